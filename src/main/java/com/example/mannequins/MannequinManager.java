package com.example.mannequins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages persisted mannequins and their summoned entities.
 *
 * Each mannequin consists of:
 *  - a {@code minecraft:mannequin} body, summoned by command with the skin name,
 *    model style and tags in its NBT; right-clicking it runs the mannequin's command
 *  - one invisible, named armor stand per text LINE, stacked upward from the body's
 *    position so every line shows as its own name label.
 */
public final class MannequinManager {

    public static final Logger LOGGER = LoggerFactory.getLogger("mannequins");
    public static final String TAG = "mannequin";          // common tag on every mannequin entity
    public static final String ID_TAG_PREFIX = "mannequin_id_"; // mannequin_id_<id>
    /** Offset above the body's position where the bottom text line sits. */
    private static final double TEXT_RAISE = 0.0;
    /** World-unit spacing between stacked text lines (between consecutive lines). */
    private static final double LINE_SPACING = 0.27;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type SAVE_TYPE = new TypeToken<List<Mannequin>>() { }.getType();

    private final MinecraftServer server;
    private final java.util.Map<String, Mannequin> mannequins = new java.util.HashMap<>();
    private final Path savePath;
    private MannequinConfig config = new MannequinConfig();
    /** "uuid|mannequinId" -> epoch millis of last use. */
    private final java.util.Map<String, Long> cooldowns = new java.util.HashMap<>();
    /** playerUuid -> key of the last mannequin entity interacted with, to swallow duplicate interacts. */
    private final java.util.Map<java.util.UUID, String> lastInteract = new java.util.HashMap<>();
    /** id -> text visibility state. */
    private final java.util.Map<String, Boolean> textShownState = new java.util.HashMap<>();
    /** id -> ticks left before re-checking its entities. */
    private final java.util.Map<String, Integer> reconcileDelay = new java.util.HashMap<>();
    private int tickCounter = 0;
    private static final int RECONCILE_DELAY = 40; // ~2s
    private static final int PRUNE_INTERVAL = 5;   // ~4x/sec: gate for the entity-scanning work
                                                   //   (prune + stand reconcile), not the cheap check

    public MannequinManager(MinecraftServer server) {
        this.server = server;
        this.savePath = server.method_27050(class_5218.field_24188).resolve("mannequins.json");
        this.config = MannequinConfig.load();
    }

    // ---- lifecycle ----

    public void onStart() {
        load();
        for (Mannequin m : mannequins.values()) {
            resolveProfile(m);
            // Entities may not be available yet at this point, so check them shortly after.
            scheduleReconcile(m, RECONCILE_DELAY);
        }
        LOGGER.info("Loaded {} mannequin(s).", mannequins.size());
    }

    public void onStop() {
        save();
    }

    private void load() {
        mannequins.clear();
        // A missing file leaves no mannequins.
        if (!Files.exists(savePath)) return;
        try (Reader r = Files.newBufferedReader(savePath, StandardCharsets.UTF_8)) {
            List<Mannequin> list = GSON.fromJson(r, SAVE_TYPE);
            if (list != null) {
                for (Mannequin m : list) {
                    // Null entries and entries without an id are skipped. For a repeated id, the
                    // later entry replaces the earlier one.
                    if (m != null && m.id != null) mannequins.put(m.id, m);
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Failed to read {}", savePath, e);
            // The unreadable file is kept under another name, so the next save does not destroy it.
            try {
                Files.copy(savePath, savePath.resolveSibling(savePath.getFileName() + ".broken-" + System.currentTimeMillis()));
            } catch (IOException copyFailed) {
                LOGGER.error("Failed to keep a copy of {}", savePath, copyFailed);
            }
        }
    }

    public void save() {
        try {
            // Creates the parent directory if it does not exist yet.
            Files.createDirectories(savePath.getParent());
            try (Writer w = Files.newBufferedWriter(savePath, StandardCharsets.UTF_8)) {
                // Copied into a list so the written value matches SAVE_TYPE, a List of Mannequin.
                GSON.toJson(new ArrayList<>(mannequins.values()), SAVE_TYPE, w);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to write {}", savePath, e);
        }
    }

    // ---- skin / profile ----

    /** Asynchronously resolve the skin textures for a mannequin and store a display profile. */
    public void resolveProfile(Mannequin m) {
        SkinResolver.resolveTextures(m.skinName).whenComplete((opt, err) -> {
            if (err != null) {
                LOGGER.warn("Skin lookup failed for '{}': {}", m.skinName, err.toString());
                return;
            } else if (opt == null || opt.isEmpty()) {
                // No textures found: leave the profile unchanged.
                return;
            }
            // Back to the server thread to update the mannequin. Built defensively:
            // a failure leaves the profile unchanged.
            server.execute(() -> {
                try {
                    com.google.common.collect.LinkedHashMultimap<String, Property> props =
                            com.google.common.collect.LinkedHashMultimap.create();
                    props.put("textures", opt.get());
                    // A new random UUID is used on every resolve. The body itself is summoned by
                    // skin name, not from this profile.
                    m.profile = new GameProfile(java.util.UUID.randomUUID(), m.skinName, new PropertyMap(props));
                } catch (Throwable t) {
                    LOGGER.warn("Could not build display profile for '{}': {}", m.id, t.toString());
                }
            });
        });
    }

    // ---- tick loop ----

    /**
     * Per-tick work for persisted mannequins.
     *  - Reconcile: per-mannequin countdown; when it expires and the chunk is loaded,
     *    the entities are rebuilt.
     *  - Each 5 ticks: prune duplicate bodies, reconcile the text stands against the
     *    line count, and apply text visibility.
     */
    public void tick() {
        // The tick counter does not advance while there are no mannequins.
        if (mannequins.isEmpty()) return;
        tickCounter++;
        // True on every 5th counted tick.
        final boolean prunePass = tickCounter % PRUNE_INTERVAL == 0;

        // One server-wide player list for the whole tick.
        final List<class_3222> players = server.method_3760().method_14571();

        for (Mannequin m : mannequins.values()) {
            class_3218 level = resolveLevel(m);
            if (level == null) continue;
            boolean loaded = level.method_8477(class_2338.method_49637(m.x, m.y, m.z));

            // The countdown runs even on unloaded chunks.
            boolean reconcileThisTick = false;
            // A scheduled delay of 40 fires on the 41st tick: the value counts down 40 to 0 on 40
            // ticks, then 0 triggers. The countdown does not run while the level cannot be
            // resolved.
            Integer delay = reconcileDelay.get(m.id);
            if (delay != null) {
                if (delay <= 0) {
                    reconcileDelay.remove(m.id);
                    reconcileThisTick = true;
                } else {
                    reconcileDelay.put(m.id, delay - 1);
                }
            }

            // A countdown that expires while the chunk is not loaded has already been removed, so
            // no rebuild happens. The next chunk load schedules a fresh one.
            if (!loaded) continue;
            // Both flags follow needsRebuild. When it is false, one existing body is kept and a
            // missing body is not summoned. When it is true, every found body is discarded and a
            // new one is summoned.
            if (reconcileThisTick) buildEntities(m, level, m.needsRebuild, m.needsRebuild);
            if (!prunePass) continue;
            pruneBodies(m, level);
            // Text visibility depends on whether any player is within the text view range.
            boolean show = anyPlayerInTextRange(players, m, level);
            reconcileStands(m, level, show);
        }
    }

    private boolean anyPlayerInTextRange(List<class_3222> players, Mannequin m, class_3218 level) {
        double sq = config.textViewRange * config.textViewRange;
        // sq is a square, so it is never negative. A range of 0 always shows the text, and a
        // negative range acts like its absolute value.
        if (sq <= 0.0) return true;
        for (class_3222 pl : players) {
            if (pl.method_51469() != level) continue;
            double dx = pl.method_23317() - m.x, dy = pl.method_23318() - m.y, dz = pl.method_23321() - m.z;
            // Compares squared distances to avoid a square root. A range of 16 allows up to 256.
            if (dx * dx + dy * dy + dz * dz <= sq) return true;
        }
        return false;
    }

    /** Spawn the text as a STACK of invisible, gravity-free, named armor stands, one per
     *  line. Lines stack top-down: the last line sits at the bottom ({@link #TEXT_RAISE}
     *  above the body's position), each earlier line one {@link #LINE_SPACING} higher.
     *  The name label is shown only when {@code show} is true. */
    private void createStands(Mannequin m, class_3218 level, boolean show) {
        m.textStands().clear();
        String[] lines = splitLines(m.text);
        int count = lines.length;
        for (int li = 0; li < count; li++) {
            class_1297 e = class_1299.field_6131.method_5883(level, class_3730.field_16462);
            // Skips the line if creation gives no armor stand, leaving fewer stands than lines.
            if (!(e instanceof class_1531 stand)) continue;

            // Lines stack top-down, so the first line sits highest. With 3 lines, line 0 sits at
            // m.y + 2 * 0.27 = m.y + 0.54, line 1 at m.y + 0.27 and line 2 at m.y.
            double y = m.y + TEXT_RAISE + (count - 1 - li) * LINE_SPACING;
            stand.method_5814(m.x, y, m.z);
            stand.method_36456(m.yaw);
            stand.method_5648(true);
            stand.method_5875(true);
            stand.method_5803(true);
            stand.method_5684(true);
            stand.method_5665(TextFormat.parseLine(lines[li]));
            stand.method_5880(show);
            stand.method_5780(TAG);
            stand.method_5780(ID_TAG_PREFIX + m.id);
            stand.method_5780("refresh_entity_misc");
            level.method_8649(stand);
            m.textStands().add(stand);
        }
    }

    /** Count the mannequin's text stands near its position; on a mismatch with the
     *  line count discard them all and rebuild, otherwise just update name visibility. */
    private void reconcileStands(Mannequin m, class_3218 level, boolean show) {
        String idTag = ID_TAG_PREFIX + m.id;
        // Stands sit between m.y and m.y + (count - 1) * 0.27. This box reaches 6 above the body,
        // so it holds stacks of up to 23 lines.
        class_238 box = new class_238(m.x - 2, m.y - 1, m.z - 2, m.x + 2, m.y + 6, m.z + 2);
        List<class_1531> found = level.method_8390(class_1531.class, box,
                e -> e.method_5752().contains(idTag));
        int desired = splitLines(m.text).length;
        // Only the count is compared, not the line contents. Text edits therefore go through
        // respawn, which always rebuilds the stands.
        if (found.size() != desired) {
            // createStands clears the handle list before spawning the new stack.
            for (class_1531 s : found) s.method_31472();
            createStands(m, level, show); // rebuild: exactly one line stack
        } else {
            for (class_1531 s : found) s.method_5880(show);
        }
    }

    /** Drop a departing player's interact-dedupe entry. */
    public void onDisconnect(class_3222 p) {
        if (p != null) lastInteract.remove(p.method_5667());
    }

    /** Schedule a re-check of a mannequin's entities {@code delay} ticks out. */
    private void scheduleReconcile(Mannequin m, int delay) {
        reconcileDelay.put(m.id, delay);
    }

    /** Bodies only (stands are reconciled separately): keep the first body found
     *  and discard any further ones. Returns the number of bodies kept (0 or 1). */
    private int pruneBodies(Mannequin m, class_3218 level) {
        String idTag = ID_TAG_PREFIX + m.id;
        class_238 box = new class_238(m.x - 3, m.y - 4, m.z - 3, m.x + 3, m.y + 6, m.z + 3);
        class_1297 kept = null;
        // Stands are excluded here. A body must carry both the common tag and this mannequin's id
        // tag.
        for (class_1297 e : level.method_8333(null, box,
                e -> !(e instanceof class_1531)
                        && e.method_5752().contains(TAG) && e.method_5752().contains(idTag))) {
            if (kept == null) {
                kept = e;
            } else {
                e.method_31472();
            }
        }
        return kept == null ? 0 : 1;
    }

    /** Rebuild the mannequin's entities in its level.
     *  {@code spawnTarget}: whether this pass may summon a missing body.
     *  {@code force}: discard every found body instead of keeping one.
     *  Text stands are always discarded and rebuilt. */
    private void buildEntities(Mannequin m, class_3218 level, boolean force, boolean spawnTarget) {
        String idTag = ID_TAG_PREFIX + m.id;
        class_238 box = new class_238(m.x - 3, m.y - 4, m.z - 3, m.x + 3, m.y + 6, m.z + 3);

        // Keep at most one body (none when forced); discard found stands and extra bodies.
        class_1297 body = null;
        // The first tagged body found is kept unless force is set. Every tagged stand in the box
        // is discarded.
        for (class_1297 e : level.method_8333(null, box,
                e -> e.method_5752().contains(TAG) && e.method_5752().contains(idTag))) {
            if (e instanceof class_1531) { e.method_31472(); continue; }
            if (force || body != null) e.method_31472(); else body = e;
        }
        // Also discard the stands still referenced by handle.
        for (class_1531 s : m.textStands()) {
            if (s != null && !s.method_31481()) s.method_31472();
        }
        m.textStands().clear();
        if (body == null && spawnTarget) summonBody(m);

        // Fetches a fresh player list because this also runs outside tick, from the mutation
        // calls.
        boolean showText = anyPlayerInTextRange(server.method_3760().method_14571(), m, level);
        createStands(m, level, showText);

        // Clearing the flag ends the forced state, so later timed reconciles keep the existing
        // body.
        m.needsRebuild = false;
        m.spawnedEntities = true;
    }

    /** Summon the mannequin body via a server command, with the skin name, optional
     *  model style, cape layer, tags and rotation in its NBT. */
    private void summonBody(Mannequin m) {
        StringBuilder nbt = new StringBuilder(256);
        // A null skin name is escaped to an empty name.
        nbt.append("{profile:{name:\"").append(nbtEscape(m.skinName)).append('"');
        // Optional model field derived from the style (steve / alex); omitted otherwise.
        String model = modelFor(m.style());
        if (model != null) nbt.append(",model:\"").append(model).append('"');
        nbt.append('}');
        // Hide the cape layer unless capes are enabled in the config.
        if (!config.showCapes) {
            nbt.append(",hidden_layers:[\"cape\"]");
        }
        nbt.append(",hide_description:true");
        nbt.append(",immovable:true");
        nbt.append(",Invulnerable:1b,Silent:1b,NoGravity:1b");
        nbt.append(",Rotation:[").append(m.yaw).append("f,0f]");
        nbt.append(",Tags:[\"").append(TAG).append("\",\"")
           .append(ID_TAG_PREFIX).append(nbtEscape(m.id)).append("\",\"refresh_entity_misc\"]}");

        // Coordinates are written in Java's double text form, for example 12.5.
        String cmd = "execute in " + dimensionOf(m)
                + " run summon minecraft:mannequin " + m.x + " " + m.y + " " + m.z
                + " " + nbt.toString();
        try {
            server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not summon mannequin body for '{}': {}", m.id, e.toString());
        }
    }

    /** Map a style to the mannequin profile's {@code model} value; null for unknown styles. */
    private static String modelFor(String style) {
        return switch (style) {
            case "steve" -> "wide";
            case "alex" -> "slim";
            default -> null;
        };
    }

    /** Escape a string for embedding inside NBT double quotes. */
    private static String nbtEscape(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String dimensionOf(Mannequin m) {
        // A null or blank dimension means the overworld. resolveLevel, matchesLevel and the
        // commands all go through this, so they agree.
        return (m.dimension == null || m.dimension.isBlank()) ? "minecraft:overworld" : m.dimension;
    }

    /** Split stored text into lines at real newlines, treating a literal {@code \n}
     *  (backslash + n) as a newline too. Null or empty text has no lines. */
    private static String[] splitLines(String text) {
        // Null or empty text has no lines, so no stands are created and the reconcile expects
        // zero.
        if (text == null || text.isEmpty()) return new String[0];
        // The limit of -1 keeps trailing empty strings, so "a\n" gives two lines and two stands.
        // Literal backslash-n is turned into a real newline before splitting, so a stored line
        // containing it becomes two lines here.
        return text.replace("\\n", "\n").split("\n", -1);
    }

    /**
     * Discard the mannequin's stands by handle, then every tagged entity of this
     * mannequin (body and stands) around its position. Does NOT touch {@code mannequins}.
     */
    private void despawnEntities(Mannequin m, class_3218 level) {
        for (class_1531 s : m.textStands()) {
            if (s != null && !s.method_31481()) s.method_31472();
        }
        m.textStands().clear();
        String idTag = ID_TAG_PREFIX + m.id;
        class_238 box = new class_238(m.x - 3, m.y - 4, m.z - 3, m.x + 3, m.y + 6, m.z + 3);
        for (class_1297 e : level.method_8333(null, box,
                e -> e.method_5752().contains(TAG) && e.method_5752().contains(idTag))) {
            e.method_31472();
        }
        m.spawnedEntities = false;
    }

    // ---- interaction ----

    /** Handle a right-click on a mannequin body. Returns true if handled. */
    public boolean handleInteract(class_1657 player, class_1268 hand, class_1297 entity) {
        if (hand != class_1268.field_5808) return false;
        if (!entity.method_5752().contains(TAG)) return false;
        // The text stands are not click targets.
        if (entity instanceof class_1531) return false;

        // Only server players can run commands / have cooldowns.
        if (!(player instanceof class_3222 sp)) return false;
        String id = extractId(entity);
        if (id == null) return false;
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        // Report a duplicate interact as handled but run nothing.
        if (isDuplicateInteract(sp, entity)) return true;
        // A duplicate interact returns before this, so it neither runs the command nor touches the
        // cooldown.
        if (onCooldown(sp, m)) return true;
        runCommand(m, sp);
        return true;
    }

    /** True when this player's previous interact had the same key as this one.
     *  Records the key on every call, this one included. */
    private boolean isDuplicateInteract(class_3222 player, class_1297 entity) {
        String key = entity.method_73183().method_75260() + ":" + entity.method_5628();
        String prev = lastInteract.put(player.method_5667(), key);
        return key.equals(prev);
    }

    /** Per-player-per-mannequin command cooldown.
     *  Returns true (and tells the player, if configured) while on cooldown. */
    private boolean onCooldown(class_3222 player, Mannequin m) {
        // Seconds become milliseconds, truncated: 1.5 gives 1500. Zero or a negative value
        // disables the cooldown.
        long cdMs = (long) (config.commandCooldownSeconds * 1000.0);
        if (cdMs <= 0) return false;
        long now = System.currentTimeMillis();
        String key = player.method_5667() + "|" + m.id;
        Long last = cooldowns.get(key);
        if (last != null && (now - last) < cdMs) {
            if (config.showCooldownMessage) {
                // Rounds the remaining time up to whole seconds. With a 3000 ms cooldown and 1200
                // ms elapsed, (1800 + 999) / 1000 = 2.
                long remain = (cdMs - (now - last) + 999) / 1000;
                player.method_64398(class_2561.method_43470("Please wait " + remain + "s.")
                        .method_27694(s -> s.method_10977(class_124.field_1054)));
            }
            return true;
        }
        // The timestamp is only written when the command is allowed, so clicks during the cooldown
        // do not extend it.
        cooldowns.put(key, now);
        return false;
    }

    private String extractId(class_1297 entity) {
        for (String t : entity.method_5752()) {
            // Returns the suffix of the first tag with the prefix. An entity without one yields
            // null and is not handled.
            if (t.startsWith(ID_TAG_PREFIX)) return t.substring(ID_TAG_PREFIX.length());
        }
        return null;
    }

    /** Run a mannequin's configured command with the clicking player as the source
     *  entity, in the player's level, with the player's permissions. */
    public void runCommand(Mannequin m, class_3222 clicker) {
        if (m.command == null || m.command.isBlank()) return;
        // Only one leading slash is removed.
        String cmd = m.command.startsWith("/") ? m.command.substring(1) : m.command;
        try {
            class_2168 source = server.method_3739()
                    .method_9232(clicker)
                    .method_9227(clicker.method_51469())
                    .method_9208(clicker.method_73189())
                    .method_9217();
            server.method_3734().method_44252(source, cmd);
        } catch (RuntimeException e) {
            LOGGER.warn("Mannequin '{}' command failed: {}", m.id, e.toString());
        }
    }

    // ---- chunk load / unload ----

    /** Chunk loaded: schedule a reconcile for the mannequins standing in it. */
    public void onChunkLoad(class_3218 level, class_1923 pos) {
        for (Mannequin m : mannequins.values()) {
            if (matchesLevel(m, level) && chunkOf(m).equals(pos)) {
                // Entities may not be available immediately; check shortly after.
                scheduleReconcile(m, RECONCILE_DELAY);
            }
        }
    }

    /** Chunk unloading: forget the stand handles and any pending reconcile for the
     *  mannequins standing in it. The stored data is untouched. */
    public void onChunkUnload(class_3218 level, class_1923 pos) {
        for (Mannequin m : mannequins.values()) {
            if (matchesLevel(m, level) && chunkOf(m).equals(pos)) {
                // Only in-memory handles and the pending reconcile are dropped. The entry in
                // mannequins and the saved file stay.
                m.textStands().clear();
                reconcileDelay.remove(m.id);
                m.spawnedEntities = false;
            }
        }
    }

    private void trySpawnIfLoaded(Mannequin m) {
        class_3218 level = resolveLevel(m);
        if (level == null) return;
        if (level.method_8477(class_2338.method_49637(m.x, m.y, m.z))) {
            // Summoning a missing body is always allowed here. Discarding every found body only
            // happens when a rebuild is pending.
            buildEntities(m, level, m.needsRebuild, true);
        }
    }

    private class_1923 chunkOf(Mannequin m) {
        return new class_1923(class_2338.method_49637(m.x, m.y, m.z));
    }

    private class_3218 resolveLevel(Mannequin m) {
        class_2960 loc = class_2960.method_60654(dimensionOf(m));
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, loc);
        return server.method_3847(key);
    }

    private boolean matchesLevel(Mannequin m, class_3218 level) {
        // Matches by comparing the level's id string with the stored or defaulted dimension.
        return level.method_27983().method_29177().toString().equals(dimensionOf(m));
    }

    private void respawn(Mannequin m) {
        // The flag is set before the loaded check. If the chunk is not loaded, the reconcile
        // scheduled on chunk load still forces a full rebuild, because tick passes needsRebuild
        // through.
        m.needsRebuild = true;
        class_3218 level = resolveLevel(m);
        if (level == null) return;
        if (level.method_8477(class_2338.method_49637(m.x, m.y, m.z))) {
            buildEntities(m, level, true, true);
        }
    }

    // ---- mutation API ----

    public boolean exists(String id) { return mannequins.containsKey(id); }
    public java.util.Collection<Mannequin> all() { return mannequins.values(); }

    public boolean create(class_3222 creator, String id, String skinName, String text) {
        // An existing id is never overwritten.
        if (mannequins.containsKey(id)) return false;
        class_3218 level = creator.method_51469();
        Mannequin m = new Mannequin(id, skinName,
                level.method_27983().method_29177().toString(),
                creator.method_23317(), creator.method_23318(), creator.method_23321(),
                creator.method_36454(), "", text == null ? "" : text);
        mannequins.put(id, m);
        resolveProfile(m);
        trySpawnIfLoaded(m);
        save();
        return true;
    }

    public boolean remove(String id) {
        // Removed from the map first, so later ticks no longer rebuild it. Entities are only
        // discarded if the level resolves.
        Mannequin m = mannequins.remove(id);
        if (m == null) return false;
        class_3218 level = resolveLevel(m);
        if (level != null) despawnEntities(m, level);
        textShownState.remove(id);
        save();
        return true;
    }

    /** Set the text and rebuild the entities so they reflect the change. A literal
     *  {@code \n} (backslash + n) in incoming text is normalized to a real newline. */
    public boolean setText(String id, String text) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        // Applies the same literal backslash-n rule as splitLines, before storing.
        m.text = text == null ? "" : text.replace("\\n", "\n");
        respawn(m);
        save();
        return true;
    }

    public Mannequin get(String id) { return mannequins.get(id); }

    // ---- multi-line text editing ----

    /** A mannequin's stored text as its lines (see {@link #splitLines}); empty list if unknown. */
    public List<String> getLines(String id) {
        Mannequin m = mannequins.get(id);
        if (m == null) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(splitLines(m.text)));
    }

    /** Rebuild the text from lines, respawn, persist. */
    private void applyLines(Mannequin m, List<String> lines) {
        // An empty list joins to "", which splits back to zero lines.
        m.text = String.join("\n", lines);
        respawn(m);
        save();
    }

    public boolean addLine(String id, String line) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        List<String> lines = new ArrayList<>(Arrays.asList(splitLines(m.text)));
        lines.add(line == null ? "" : line);
        applyLines(m, lines);
        return true;
    }

    public boolean setLine(String id, int index, String line) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        List<String> lines = new ArrayList<>(Arrays.asList(splitLines(m.text)));
        // Indexes are zero-based. Out-of-range values change nothing and return false.
        if (index < 0 || index >= lines.size()) return false;
        lines.set(index, line == null ? "" : line);
        applyLines(m, lines);
        return true;
    }

    public boolean removeLine(String id, int index) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        List<String> lines = new ArrayList<>(Arrays.asList(splitLines(m.text)));
        if (index < 0 || index >= lines.size()) return false;
        lines.remove(index);
        applyLines(m, lines);
        return true;
    }

    /** Move the mannequin to the player's current location (any dimension). */
    public boolean moveHere(class_3222 player, String id) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        class_3218 oldLevel = resolveLevel(m);
        // Despawn must run before the position changes, because it searches around the stored
        // coordinates and dimension.
        if (oldLevel != null) despawnEntities(m, oldLevel);
        m.x = player.method_23317();
        m.y = player.method_23318();
        m.z = player.method_23321();
        m.yaw = player.method_36454();
        m.dimension = player.method_51469().method_27983().method_29177().toString();
        trySpawnIfLoaded(m);
        save();
        return true;
    }

    /** Teleport the player to the mannequin: `tp <player> x y z` in the mannequin's
     *  dimension. Returns true only if the command was dispatched without throwing. */
    public boolean teleportTo(class_3222 player, String id) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        String cmd = "execute in " + dimensionOf(m) + " run tp " + player.method_5820()
                + " " + m.x + " " + m.y + " " + m.z;
        try {
            server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
            return true;
        } catch (Throwable t) {
            LOGGER.warn("Teleport to mannequin '{}' failed: {}", id, t.toString());
            return false;
        }
    }

    public boolean setCommand(String id, String command) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        // No respawn is needed because the command is read at click time.
        m.command = command == null ? "" : command;
        save();
        return true;
    }

    public boolean setSkin(String id, String skinName) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        m.skinName = skinName;
        // The skin lookup completes later, but the respawn summons the body straight away with the
        // new skinName in its NBT.
        resolveProfile(m);
        respawn(m);
        save();
        return true;
    }

    public boolean setStyle(String id, String style) {
        Mannequin m = mannequins.get(id);
        if (m == null) return false;
        m.style = style;
        respawn(m);
        save();
        return true;
    }

    /** Reload config, discard every entity, then reload persisted state + rebuild. */
    public void reload() {
        config = MannequinConfig.load();
        cooldowns.clear();
        textShownState.clear();
        reconcileDelay.clear();
        // Discard current entities using the OLD in-memory positions BEFORE reloading,
        // so an entity left behind by a position change isn't orphaned.
        for (Mannequin m : mannequins.values()) {
            class_3218 level = resolveLevel(m);
            if (level != null) despawnEntities(m, level);
        }
        // load replaces the map, so each mannequin is rebuilt from the saved data below.
        load();
        for (Mannequin m : mannequins.values()) {
            resolveProfile(m);
            // Forces every reloaded mannequin to discard found bodies and summon a new one.
            m.needsRebuild = true;
            trySpawnIfLoaded(m);
        }
    }
}
