// Stand-in for the Fabric server launcher and its console: boots the mods, ticks, and reads what the player Dev types
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1713;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private static MojangApi api;
    private static boolean modsInitialized;
    private static volatile boolean running = true;
    private static int messagesShown;
    private static SimpleGui screenShown;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = boot(Path.of(args.length > 0 ? args[0] : "run"));
        class_3222 dev = server.method_3760().method_14571().get(0);
        Thread input = new Thread(() -> read(server, dev), "input");
        input.setDaemon(true);
        input.start();
        while (running) {
            long start = System.nanoTime();
            server.tick();
            show(dev);
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        if (api != null) api.stop();
    }

    /**
     * Starts the profile API stand-in (unless both URLs are set), initialises the mods once per JVM from every
     * fabric.mod.json on the class path, starts a server on the game folder and lets Dev (level 4) join.
     */
    public static MinecraftServer boot(Path gameDir) throws Exception {
        if (api == null && (System.getProperty("mannequins.profileUrl") == null || System.getProperty("mannequins.sessionUrl") == null)) {
            api = new MojangApi();
            System.setProperty("mannequins.profileUrl", System.getProperty("mannequins.profileUrl", api.base() + MojangApi.PROFILES));
            System.setProperty("mannequins.sessionUrl", System.getProperty("mannequins.sessionUrl", api.base() + MojangApi.SESSIONS));
        }
        FabricLoader.getInstance().gameDir = gameDir;
        if (!modsInitialized) {
            modsInitialized = true;
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has("main")) continue;
                    // Only "main" entrypoints run, each read as a plain class-name string, whereas
                    // Fabric Loader also runs "server" entrypoints on a dedicated server and
                    // accepts entries written as objects.
                    for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
                        ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                    }
                }
            }
        }
        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        server.join("Dev", 4);
        return server;
    }

    /** Hands each line to the server thread, one a tick, in order; "wait n" holds the input for n ticks. */
    private static void read(MinecraftServer server, class_3222 dev) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
                String typed = line.stripLeading();
                if (typed.startsWith("wait ")) {
                    long until = server.ticks + Long.parseLong(typed.substring(5).strip());
                    while (server.ticks < until) Thread.sleep(5);
                } else if (!typed.isBlank()) {
                    CompletableFuture.runAsync(() -> handle(server, dev, typed), server::execute).join();
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR " + e);
        }
        server.execute(() -> {
            try {
                server.stop();
            } catch (IOException e) {
                System.out.println("ERROR " + e);
            }
            running = false;
        });
    }

    private static void handle(MinecraftServer server, class_3222 dev, String line) {
        String word = line.split(" ", 2)[0];
        String arg = line.length() > word.length() ? line.substring(word.length() + 1) : "";
        try {
            switch (word) {
                case "click", "rclick" -> click(dev, Integer.parseInt(arg.strip()), word.equals("click") ? ClickType.MOUSE_LEFT : ClickType.MOUSE_RIGHT);
                case "type" -> {
                    if (dev.screen instanceof AnvilInputGui anvil) anvil.input = arg;
                    else System.out.println("ERROR no anvil is open");
                }
                case "close" -> {
                    if (dev.screen != null) dev.screen.close();
                }
                case "use" -> use(server, dev, Integer.parseInt(arg.strip()));
                case "entities" -> entities(server);
                case "leave" -> server.leave(dev);
                default -> server.method_3734().method_44252(dev.commandSource(), line);
            }
        } catch (RuntimeException e) {
            System.out.println("ERROR " + e);
        }
    }

    private static void click(class_3222 dev, int slot, ClickType type) {
        GuiElementInterface element = dev.screen == null || slot < 0 || slot >= dev.screen.slots().length ? null : dev.screen.slots()[slot];
        if (element == null || element.callback() == null) {
            System.out.println("ERROR nothing to click at slot " + slot);
            return;
        }
        element.callback().click(slot, type, class_1713.PICKUP, dev.screen);
    }

    private static void use(MinecraftServer server, class_3222 dev, int id) {
        for (class_3218 world : server.worlds.values()) {
            for (class_1297 e : world.entities) {
                if (e.method_5628() == id) {
                    server.use(dev, e);
                    return;
                }
            }
        }
        System.out.println("ERROR no loaded entity " + id);
    }

    private static void entities(MinecraftServer server) {
        for (class_3218 world : server.worlds.values()) {
            for (class_1297 e : world.entities) {
                System.out.println(e.method_5628() + " " + e.type + " " + world.key.value() + " " + e.x + " " + e.y + " " + e.z
                        + " yaw " + e.yaw + " tags " + e.tags
                        + (e.customName == null ? "" : " name " + e.customName + (e.customNameVisible ? " (shown)" : " (hidden)"))
                        + (e.snbt == null ? "" : " " + e.snbt));
            }
        }
    }

    /** Prints what Dev was sent since the last call, and the screen Dev has newly opened. */
    private static void show(class_3222 dev) {
        while (messagesShown < dev.messages.size()) System.out.println(dev.messages.get(messagesShown++));
        if (dev.screen == screenShown) return;
        screenShown = dev.screen;
        if (screenShown == null) return;
        System.out.println("== " + screenShown.title.method_10851() + " ==");
        GuiElementInterface[] slots = screenShown.slots();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null || slots[i].name().method_10851().isEmpty()) continue;
            StringBuilder sb = new StringBuilder("  " + i + ": " + slots[i].name());
            for (class_2561 lore : slots[i].lore()) sb.append(" | ").append(lore.method_10851());
            System.out.println(sb.append(slots[i].texture() == null ? "" : " [textured]"));
        }
    }
}
