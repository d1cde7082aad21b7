/*
 * End-to-end tests that boot the mod through Main.boot in a fresh temporary game directory and
 * then drive it the way a player would: commands, right clicks, moving between chunks, menu
 * clicks, and edits to the files it reads under world/ and config/. The helpers read state back
 * from the server: entities tagged with a mannequin id, the player's last message, the saved JSON
 * and the slots of the open screen. Time advances only when a test ticks the server. The until
 * helper adds real sleeps so the asynchronous skin lookup can finish.
 */
package com.example.mannequins;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.AnvilInputGui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1713;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

/** Each test boots the mod as the host does, on a fresh server, and acts as the player Dev. */
class MannequinsTest {

    /**
     * JUnit gives each test a new directory, which serves as the game folder holding config/ and
     * world/.
     */
    @TempDir
    Path game;
    MinecraftServer server;
    class_3222 dev;

    @BeforeEach
    void boot() throws Exception {
        server = Main.boot(game);
        // The booted server already has the player Dev joined, as the first entry of method_14571.
        dev = server.method_3760().method_14571().get(0);
        server.tick(); // loads the chunks around Dev
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    private void run(String command) {
        // Runs the line as Dev; replies end up in dev.messages, and both the slash and no-slash
        // forms are used below.
        server.method_3734().method_44252(dev.commandSource(), command);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps (about five seconds), ticking each round so
        // the manager can apply results of the lookup.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            server.tick();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private String lastMessage() {
        // Throws when Dev has no messages, so call it only after something that replies.
        return dev.messages.get(dev.messages.size() - 1);
    }

    private List<class_1297> tagged(String id) {
        List<class_1297> found = new ArrayList<>();
        // Scans every world for the tag mannequin_id_ plus the id, which finds a mannequin's body
        // and text stands together.
        server.worlds.values().forEach(w -> w.entities.stream()
                .filter(e -> e.tags.contains("mannequin_id_" + id)).forEach(found::add));
        return found;
    }

    private List<class_1297> bodies(String id) {
        // Anything with the id tag that is not a class_1531 counts as a body; the class_1531
        // entities are the text stands.
        return tagged(id).stream().filter(e -> !(e instanceof class_1531)).toList();
    }

    /** Stand names from the top down. */
    private List<String> standNames(String id) {
        // Sorting by negated y puts the highest stand first, matching line order. A hidden name
        // gets " (hidden)" appended so visibility shows up in the compared strings.
        return tagged(id).stream().filter(e -> e instanceof class_1531).sorted(Comparator.comparingDouble(e -> -e.y))
                .map(e -> e.customName + (e.customNameVisible ? "" : " (hidden)")).toList();
    }

    private String saved() throws Exception {
        // The per-world save file, separate from config/mannequins.json.
        return Files.readString(game.resolve("world/mannequins.json"));
    }

    private void click(int slot, ClickType type) {
        // Calls the slot's callback directly with a PICKUP action, as a click on that slot of the
        // open screen would.
        dev.screen.slots()[slot].callback().click(slot, type, class_1713.PICKUP, dev.screen);
    }

    private void click(int slot) {
        click(slot, ClickType.MOUSE_LEFT);
    }

    private void typeAndConfirm(String text) {
        ((AnvilInputGui) dev.screen).input = text;
        click(2);
    }

    private String profileSkin(String id) {
        Mannequin m = Mannequins.MANAGER.get(id);
        // Takes the first textures value and Base64-decodes it into its JSON text so tests can
        // search for profileName.
        String value = m.profile.properties().get("textures").iterator().next().value();
        return new String(Base64.getDecoder().decode(value));
    }

    @Test
    void createSummonsBodyAndStandsAndSaves() throws Exception {
        // The literal backslash-n splits the text into two stands, top to bottom, and &6 and &b
        // give the colours shown below.
        run("/mannequin create shop Notch &6Shop\\n&bWelcome");
        assertEquals("Created mannequin 'shop' with skin 'Notch'.", lastMessage());
        class_1297 body = bodies("shop").get(0);
        assertEquals("minecraft:mannequin", body.type);
        assertTrue(body.snbt.startsWith("{profile:{name:\"Notch\"}"), body.snbt);
        assertTrue(body.tags.contains("mannequin"));
        assertEquals(List.of("{#FFAA00}Shop", "{#55FFFF}Welcome"), standNames("shop"));
        assertTrue(saved().contains("\"id\": \"shop\""));

        // Reusing an existing id is refused and leaves the single body alone.
        run("mannequin create shop Steve");
        assertEquals("ERROR A mannequin with id 'shop' already exists.", lastMessage());
        assertEquals(1, bodies("shop").size());
    }

    @Test
    void removeDiscardsEntitiesAndSaves() throws Exception {
        run("mannequin create shop Notch a");
        run("mannequin remove shop");
        assertEquals("Removed mannequin 'shop'.", lastMessage());
        assertTrue(tagged("shop").isEmpty());
        assertFalse(saved().contains("shop"));
        // A second remove of the same id reports an error.
        run("mannequin remove shop");
        assertEquals("ERROR No mannequin with id 'shop'.", lastMessage());
    }

    @Test
    void listShowsEachMannequin() {
        run("mannequin list");
        assertEquals("No mannequins defined.", lastMessage());
        run("mannequin create shop Notch");
        run("mannequin command shop warp shop");
        run("mannequin list");
        assertEquals("Mannequins:\n - shop  (skin: Notch)  cmd: warp shop", lastMessage());
        // A command of only spaces clears it, so the cmd part drops out of the list.
        run("mannequin command shop  ");
        run("mannequin list");
        assertEquals("Mannequins:\n - shop  (skin: Notch)", lastMessage());
    }

    @Test
    void textRebuildsStandsTopDown() {
        run("mannequin create shop Notch old");
        // &l after a hex colour keeps the colour and adds bold. Rewriting the text rebuilds the
        // stands but keeps the one body.
        run("mannequin text shop &6Shop\\n&#55FFFF&lWelcome\\nthird");
        assertEquals(List.of("{#FFAA00}Shop", "{#55FFFF bold}Welcome", "third"), standNames("shop"));
        assertEquals(1, bodies("shop").size());
    }

    @Test
    void rightClickRunsCommandOnceThenCoolsDown() {
        run("mannequin create shop Notch");
        run("mannequin command shop say hello");
        class_1297 body = bodies("shop").get(0);
        // server.use acts as a right click on the body. The command runs as Dev, so say prints
        // "[Dev] hello".
        server.use(dev, body);
        assertEquals(1, dev.messages.stream().filter("[Dev] hello"::equals).count());
        tick(1);
        // One tick later is well inside the default 1.0 second cooldown, so the second use only
        // gets the wait message.
        server.use(dev, body);
        assertEquals("{#FFFF55}Please wait 1s.", lastMessage());
        assertEquals(1, dev.messages.stream().filter("[Dev] hello"::equals).count());
    }

    @Test
    void skinResummonsBodyAndFollowsLookup() throws Exception {
        run("mannequin create shop Notch");
        // The profile is filled in asynchronously, so the test waits for it.
        until(() -> Mannequins.MANAGER.get("shop").profile != null);
        assertTrue(profileSkin("shop").contains("\"profileName\":\"Notch\""));
        class_1297 old = bodies("shop").get(0);
        run("mannequin skin shop Alex");
        // Changing the skin discards the old body and summons a new one with the new name.
        assertTrue(old.removed);
        assertTrue(bodies("shop").get(0).snbt.startsWith("{profile:{name:\"Alex\"}"));
        until(() -> profileSkin("shop").contains("\"profileName\":\"Alex\""));
        run("mannequin skin shop ab"); // no account can have it
        // After 20 ticks the lookup for ab has given no textures, and the profile still carries
        // Alex's.
        tick(20);
        assertTrue(profileSkin("shop").contains("\"profileName\":\"Alex\""));
    }

    @Test
    void reloadPicksUpSavedFileAndConfig() throws Exception {
        run("mannequin create shop Notch old");
        // Changes the saved file behind the manager's back, turning the text line old into new.
        Files.writeString(game.resolve("world/mannequins.json"), saved().replace("\"old\"", "\"new\""));
        // Per the config's own docs, zero turns off both the cooldown and the view-range limit.
        Files.writeString(game.resolve("config/mannequins.json"), "{\"commandCooldownSeconds\": 0, \"textViewRange\": 0}");
        run("mannequin reload");
        assertEquals(List.of("new"), standNames("shop"));
        run("mannequin command shop say hi");
        server.use(dev, bodies("shop").get(0));
        tick(1);
        server.use(dev, bodies("shop").get(0));
        // Both uses run the command because the reloaded zero cooldown is in effect.
        assertEquals(2, dev.messages.stream().filter("[Dev] hi"::equals).count());
    }

    @Test
    void disconnectForgetsTheLastInteract() throws Exception {
        Files.writeString(game.resolve("config/mannequins.json"), "{\"commandCooldownSeconds\": 0}");
        run("mannequin reload");
        run("mannequin create shop Notch");
        run("mannequin command shop say hi");
        server.use(dev, bodies("shop").get(0));
        // Leaving fires the disconnect event that Mannequins passes on to the manager.
        server.leave(dev);
        class_3222 again = server.join("Dev", 4);
        server.use(again, bodies("shop").get(0)); // same tick: a duplicate, had the manager not forgotten it
        // The rejoined player sees exactly one hi, from its own use.
        assertEquals(List.of("[Dev] hi"), again.messages);
    }

    @Test
    void menuCreatesAndEditsMannequins() throws Exception {
        run("mannequin");
        // Slot 49 of the list screen starts a new mannequin, asking first for its id and then for
        // its skin. The padded " shop " ends up as the id shop.
        click(49);
        typeAndConfirm(" shop ");
        typeAndConfirm("Notch");
        assertEquals("Edit: shop", dev.screen.title.method_10851());
        assertEquals(1, bodies("shop").size());

        // Slots 10 and 11 of the edit screen set the skin and the command through the anvil input.
        click(10);
        typeAndConfirm("Alex");
        assertEquals("Alex", Mannequins.MANAGER.get("shop").skinName);
        click(11);
        typeAndConfirm("say menu");
        assertEquals("say menu", Mannequins.MANAGER.get("shop").command);

        // Slot 12 opens the text lines, and 49 there adds a line. Each line's item is named with
        // its number and its parsed text, as slot 9 shows.
        click(12);
        click(49);
        typeAndConfirm("&cone");
        click(49);
        typeAndConfirm("two");
        assertEquals("{#AAAAAA}1: {#FF5555}one", dev.screen.slots()[9].name().toString());
        // A left click edits a line. A right click on the second line, at slot 10, deletes it and
        // leaves only uno.
        click(9);
        typeAndConfirm("uno");
        click(10, ClickType.MOUSE_RIGHT);
        assertEquals(List.of("uno"), standNames("shop"));
        // Slot 45 leaves the text lines; the clicks that follow are on the edit screen again.
        click(45);

        // Slot 13 steps the model from none to wide to slim and back to none.
        for (String model : new String[] {"model:\"wide\"", "model:\"slim\""}) {
            click(13);
            assertTrue(bodies("shop").get(0).snbt.contains(model));
        }
        click(13);
        assertFalse(bodies("shop").get(0).snbt.contains("model:"));

        run("tp @s 5 64 5");
        run("mannequin");
        // Reopening the menu and picking the mannequin at slot 9: 14 moves it to Dev, and 15
        // teleports Dev to it.
        click(9);
        click(14);
        assertEquals(5.0, bodies("shop").get(0).x);
        run("tp @s 0 64 0");
        click(15);
        assertEquals(5.0, dev.x);

        run("mannequin");
        click(9);
        // Slot 16 asks to confirm removal. 15 cancels back to the edit screen; 11 confirms,
        // returns to the list and removes every tagged entity.
        click(16);
        click(15);
        assertEquals("Edit: shop", dev.screen.title.method_10851());
        click(16);
        click(11);
        assertEquals("Mannequins", dev.screen.title.method_10851());
        assertTrue(tagged("shop").isEmpty());
    }

    @Test
    void restartLoadsWhatWasSaved() throws Exception {
        run("mannequin create shop Notch");
        server.stop();
        // Restarting on the same game directory, so the list can only come from the saved file.
        server = Main.boot(game);
        dev = server.method_3760().method_14571().get(0);
        run("mannequin list");
        assertEquals("Mannequins:\n - shop  (skin: Notch)", lastMessage());
    }

    @Test
    void textShowsOnlyWithinViewRange() {
        run("mannequin create shop Notch hi");
        // At 20 blocks Dev is beyond the default 16-block range, so the stand's name is hidden; at
        // 10 it shows again.
        run("tp @s 20 64 0");
        tick(5);
        assertEquals(List.of("hi (hidden)"), standNames("shop"));
        run("tp @s 10 64 0");
        tick(5);
        assertEquals(List.of("hi"), standNames("shop"));
    }

    @Test
    void chunkUnloadDropsHandlesAndLoadRebuildsStands() {
        run("mannequin create shop Notch a\\nb");
        // This is the manager's live list, not a copy, so the asserts below see it emptied and
        // refilled.
        List<class_1531> handles = Mannequins.MANAGER.get("shop").textStands();
        assertEquals(2, handles.size());
        // Moving 500 blocks away unloads the mannequin's chunk within one tick, which empties the
        // handles.
        run("tp @s 500 64 0");
        tick(1);
        assertTrue(handles.isEmpty());
        run("tp @s 0 64 0");
        // After returning, the stands are still missing at 40 ticks and back at 41, which pins the
        // rebuild to that tick.
        tick(40);
        assertTrue(handles.isEmpty());
        tick(1);
        assertEquals(2, handles.size());
        assertEquals(List.of("a", "b"), standNames("shop"));
    }

    @Test
    void textFormatCodes() {
        // Covers each rule: &L is lowercased to bold and added to gold, &r drops back to plain, a
        // hex code sets only a colour, and &z, the short &#12G and a trailing & stay as text.
        assertEquals("{#FFAA00}a{#FFAA00 bold}bc{#12AB34}d&zx&#12G&",
                TextFormat.parseLine("&6a&Lb&rc&#12ab34d&zx&#12G&").toString());
        // A null line gives empty text instead of throwing.
        assertEquals("", TextFormat.parseLine(null).method_10851());
    }

    @Test
    void onlyGameMastersAndPlayersGetTheirCommands() {
        class_3222 guest = server.join("Guest", 0);
        // Guest fails the command's requirement, so the command does not parse at all for it.
        server.method_3734().method_44252(guest.commandSource(), "mannequin list");
        assertTrue(guest.messages.get(0).startsWith("ERROR Unknown or incomplete command"));

        List<String> console = new ArrayList<>();
        // A source with no entity whose output is collected in console.
        class_2168 source = new class_2168(null, dev.method_51469(), dev.method_73189(), 4, "Server", false, console::add);
        server.method_3734().method_44252(source, "mannequin create shop Notch");
        server.method_3734().method_44252(source, "mannequin");
        // Both commands need a player and refuse, so nothing is created.
        assertEquals(List.of("ERROR Only a player can create a mannequin (it uses your position).",
                "ERROR Only a player can open the menu."), console);
        assertTrue(Mannequins.MANAGER.all().isEmpty());
    }

    @Test
    void duplicateBodiesArePrunedToOne() {
        run("mannequin create shop Notch");
        // A second body with the same tags is summoned by hand; within five ticks the manager
        // prunes back to one.
        run("summon minecraft:mannequin 1 64 1 {Tags:[\"mannequin\",\"mannequin_id_shop\"]}");
        assertEquals(2, bodies("shop").size());
        tick(5);
        assertEquals(1, bodies("shop").size());
    }

    @Test
    void savedNullAndIdlessEntriesAreSkippedAndABrokenFileIsKept() throws Exception {
        Files.createDirectories(game.resolve("world"));
        // A null entry and an entry without an id are skipped, leaving only ok.
        Files.writeString(game.resolve("world/mannequins.json"), "[null, {\"skinName\": \"x\"}, {\"id\": \"ok\", \"skinName\": \"Steve\"}]");
        run("mannequin reload");
        run("mannequin list");
        assertEquals("Mannequins:\n - ok  (skin: Steve)", lastMessage());

        // Without its closing bracket this text cannot be parsed.
        String broken = "[{\"id\": \"shop\", \"skinName\": \"Notch\"},";
        Files.writeString(game.resolve("world/mannequins.json"), broken);
        run("mannequin reload");
        // After the reload and a create that saves, exactly one mannequins.json.broken- file holds
        // the broken text unchanged.
        run("mannequin create door Alex");
        try (var kept = Files.list(game.resolve("world"))) {
            assertEquals(List.of(broken), kept.filter(f -> f.getFileName().toString().startsWith("mannequins.json.broken-"))
                    .map(f -> assertDoesNotThrow(() -> Files.readString(f))).toList());
        }
    }
}
