/*
 * Wires the mod into the server's lifecycle. Commands are registered at init. One MannequinManager
 * is built and started when the server starts, and stopped and cleared when it stops. Tick, entity
 * use, chunk load and unload, and disconnect events reach the manager only while it exists.
 * Because the field is null before start and after stop, every event handler after the command
 * registration checks it first.
 */
package com.example.mannequins;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;

/** The mod's entry point: creates the manager when the server starts and joins it to the server's events. */
public class Mannequins implements ModInitializer {

    /** Null until the server has started, and again once it stops. */
    public static MannequinManager MANAGER;

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                MannequinCommand.register(dispatcher));
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The manager is built and only then started, and onStart runs before any later tick
            // sees the field.
            MANAGER = new MannequinManager(server);
            MANAGER.onStart();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (MANAGER == null) return;
            // onStop runs while MANAGER is still set, and the field is cleared only afterwards.
            MANAGER.onStop();
            MANAGER = null;
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (MANAGER != null) MANAGER.tick();
        });
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) ->
                MANAGER != null && MANAGER.handleInteract(player, hand, entity) ? class_1269.field_5812 : class_1269.field_5811);
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (MANAGER != null) MANAGER.onChunkLoad(world, chunk.method_12004());
        });
        ServerChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {
            if (MANAGER != null) MANAGER.onChunkUnload(world, chunk.method_12004());
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The manager is given handler.field_14140 on disconnect, so it can forget that
            // player's last interact.
            if (MANAGER != null) MANAGER.onDisconnect(handler.field_14140);
        });
    }
}
