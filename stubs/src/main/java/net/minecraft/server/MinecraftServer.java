// Stand-in for Minecraft's server: three worlds, the players, the commands, the task queue and the tick
package net.minecraft.server;

import com.google.common.collect.Iterables;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_3966;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.slf4j.LoggerFactory;

public class MinecraftServer {
    /** How many chunks around a player stay loaded. */
    private static final int VIEW = 2;

    public final Path gameDir;
    public final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170(this);
    private final class_2168 console;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public volatile long ticks;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        for (String id : List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end")) {
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
            worlds.put(key, new class_3218(key));
        }
        console = new class_2168(null, world("minecraft:overworld"), new class_243(0, 0, 0), 4, "Server", false,
                LoggerFactory.getLogger("Server")::info);
    }

    public Path method_27050(class_5218 path) { return gameDir.resolve("world").resolve(path.path()).normalize(); }
    public class_3324 method_3760() { return playerManager; }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_2168 method_3739() { return console; }
    public class_2170 method_3734() { return commandManager; }

    /** The world with this id ("minecraft:the_nether"), or null. */
    public class_3218 world(String id) {
        return method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id)));
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Summoned entities are saved here on stop, one "world summon-arguments" line each. */
    private Path entitiesFile() {
        return method_27050(class_5218.field_24188).resolve("entities.txt");
    }

    /** Loads the saved entities (set aside until their chunk loads), then fires command registration and SERVER_STARTED. */
    public void start() throws IOException, CommandSyntaxException {
        if (Files.exists(entitiesFile())) {
            for (String line : Files.readAllLines(entitiesFile(), StandardCharsets.UTF_8)) {
                String[] saved = line.split(" ", 2);
                class_3218 world = world(saved[0]);
                world.setAside.add(commandManager.summoned(world, saved[1]));
            }
        }
        // Listeners get null for the command registry access and register before SERVER_STARTED,
        // while Fabric passes them a real CommandRegistryAccess; SERVER_STARTING never fires in
        // this stub.
        for (var l : CommandRegistrationCallback.EVENT.listeners) l.register(commandManager.dispatcher, null, class_2170.class_5364.DEDICATED);
        for (var l : ServerLifecycleEvents.SERVER_STARTED.listeners) l.onServerStarted(this);
    }

    public void stop() throws IOException {
        // Only SERVER_STOPPING fires here, never SERVER_STOPPED, and entities are written as lines
        // of a text file rather than saved with their chunks in Minecraft's NBT region files.
        for (var l : ServerLifecycleEvents.SERVER_STOPPING.listeners) l.onServerStopping(this);
        List<String> lines = new ArrayList<>();
        for (class_3218 world : worlds.values()) {
            for (class_1297 e : Iterables.concat(world.entities, world.setAside)) {
                if (e.snbt != null) lines.add(world.key.value() + " " + e.type + " " + e.x + " " + e.y + " " + e.z + " " + e.snbt);
            }
        }
        Files.createDirectories(entitiesFile().getParent());
        Files.write(entitiesFile(), lines, StandardCharsets.UTF_8);
    }

    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) tasks.poll().run();
        for (class_3218 world : worlds.values()) {
            world.time++;
            Set<class_1923> wanted = new HashSet<>();
            for (class_3222 p : playerManager.players) {
                if (p.world != world) continue;
                class_1923 c = p.chunk();
                // Chunks load in a fixed 5 by 5 square (VIEW of 2) around each player, loading and
                // unloading within the same tick, whereas Minecraft takes the radius from its
                // view-distance setting and loads chunks in the background.
                for (int dx = -VIEW; dx <= VIEW; dx++) {
                    for (int dz = -VIEW; dz <= VIEW; dz++) wanted.add(new class_1923(c.x() + dx, c.z() + dz));
                }
            }
            for (class_1923 c : List.copyOf(world.loadedChunks)) {
                if (wanted.contains(c)) continue;
                world.setLoaded(c, false);
                for (var l : ServerChunkEvents.CHUNK_UNLOAD.listeners) l.onChunkUnload(world, new class_2818(c));
            }
            for (class_1923 c : wanted) {
                if (world.loadedChunks.contains(c)) continue;
                world.setLoaded(c, true);
                for (var l : ServerChunkEvents.CHUNK_LOAD.listeners) l.onChunkLoad(world, new class_2818(c));
            }
        }
        // Only END_SERVER_TICK fires; Fabric's START_SERVER_TICK and its per-world tick events
        // never fire in this stub.
        for (var l : ServerTickEvents.END_SERVER_TICK.listeners) l.onEndTick(this);
        ticks++;
    }

    /** A player joins at 0 64 0 in the overworld. */
    public class_3222 join(String name, int permissionLevel) {
        class_3222 player = new class_3222(name, permissionLevel, world("minecraft:overworld"));
        player.method_5814(0, 64, 0);
        // Joining fires no INIT or JOIN connection event, unlike Fabric, which fires both when a
        // player connects.
        playerManager.players.add(player);
        return player;
    }

    public void leave(class_3222 player) {
        playerManager.players.remove(player);
        for (var l : ServerPlayConnectionEvents.DISCONNECT.listeners) l.onPlayDisconnect(new class_3244(player), this);
    }

    /** A right-click: interact-at and interact with the main hand, then both with the off hand if they passed. */
    public void use(class_3222 player, class_1297 entity) {
        for (class_1268 hand : class_1268.values()) {
            boolean passed = true;
            for (int i = 0; i < 2; i++) {
                for (var l : UseEntityCallback.EVENT.listeners) {
                    if (l.interact(player, player.world, hand, entity, new class_3966(entity)) != class_1269.field_5811) {
                        passed = false;
                        break;
                    }
                }
            }
            if (!passed) return;
        }
    }
}
