/*
 * Builds sgui chest and anvil menus that let a player browse, create, edit and delete mannequins,
 * with every change going through the shared manager. Screens never update in place: a callback
 * that changes state calls the manager and then calls openMain, openEdit or openTextEditor again,
 * which rebuilds the screen from current manager data. Anvil prompts take confirm and cancel
 * callbacks, so each prompt decides which screen follows it. Layouts use rows of 9 slots: the
 * first row is filler, the middle rows hold entries and the bottom row holds navigation.
 */
package com.example.mannequins;

import com.mojang.authlib.properties.Property;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElement;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.AnvilInputGui;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.Collection;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_5250;

/**
 * GUI menus for managing mannequins (opened via {@code /mannequin} with no args).
 *
 * <p>Flow: main list &rarr; edit screen per mannequin &rarr; editors for text / command /
 * skin, an anvil text-input for names, and a confirm screen for delete.
 *
 * <p><b>Text formatting:</b> mannequin text lines are edited as plain text but display as
 * color-coded Components. {@link TextFormat} parses {@code &} color codes and {@code &#RRGGBB}
 * hex into formatted runs.
 */
public final class MannequinGui {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private MannequinGui() {
    }

    private static MannequinManager mgr() {
        return Mannequins.MANAGER;
    }

    // ------------------------------------------------------------------
    // Screens
    // ------------------------------------------------------------------

    public static void openMain(class_3222 player) {
        // The layout below assumes 54 slots, matching fill(gui, 9 * 6) and the button at 9 * 5 +
        // 4.
        SimpleGui gui = new SimpleGui(class_3917.field_17327, player, false);
        gui.setTitle(label("Mannequins", class_124.field_1075));
        fill(gui, 9 * 6);

        // Entries start at slot 9, so the first row stays filler. With the cutoff at 45, at most
        // 36 mannequins appear and any further ones are not shown.
        int slot = 9;
        if (mgr() != null) {
            for (Mannequin m : mgr().all()) {
                if (slot >= 9 * 5) break;  // leave the bottom row for nav buttons
                // The callback captures only the id. openEdit looks the mannequin up again, so one
                // removed in the meantime sends the player back to this list.
                String id = m.id;
                GuiElementBuilder head = new GuiElementBuilder(class_1802.field_8575)
                        .setName(label(id, class_124.field_1054))
                        .addLoreLine(lore("Skin: " + m.skinName, class_124.field_1080))
                        .addLoreLine(lore("Command: " + orNone(m.command), class_124.field_1080))
                        .addLoreLine(lore("Lines: " + mgr().getLines(id).size(), class_124.field_1080))
                        .addLoreLine(class_2561.method_43473())
                        .addLoreLine(lore("Click to edit", class_124.field_1060));
                // Without a resolved profile the head keeps its default look.
                if (m.profile != null) {
                    applySkin(head, m);
                }
                head.setCallback((index, clickType, actionType, element) -> openEdit(player, id));
                gui.setSlot(slot++, head.build());
            }
        }

        // Slot 49 is the centre of the bottom row, which the cutoff above keeps free.
        gui.setSlot(9 * 5 + 4, button(class_1802.field_8839,
                label("Create mannequin", class_124.field_1060),
                (i, ct, at, el) -> promptCreateId(player),
                lore("Spawns at your current position", class_124.field_1080)));
        gui.open();
    }

    public static void openEdit(class_3222 player, String id) {
        // A missing manager or an unknown id falls back to the main list instead of opening an
        // empty editor.
        Mannequin m = mgr() == null ? null : mgr().get(id);
        if (m == null) {
            openMain(player);
            return;
        }
        // 27 slots: the head sits at 4, the action buttons fill slots 10 to 16 in the middle row,
        // and Back sits at 22.
        SimpleGui gui = new SimpleGui(class_3917.field_17326, player, false);
        gui.setTitle(label("Edit: " + id, class_124.field_1075));
        fill(gui, 9 * 3);

        GuiElementBuilder head = new GuiElementBuilder(class_1802.field_8575)
                .setName(label(id, class_124.field_1054))
                .addLoreLine(lore("Skin: " + m.skinName, class_124.field_1080))
                .addLoreLine(lore("Model: " + styleLabel(m.style()), class_124.field_1080))
                .addLoreLine(lore("Command: " + orNone(m.command), class_124.field_1080));
        if (m.profile != null) {
            applySkin(head, m);
        }
        gui.setSlot(4, head.build());

        gui.setSlot(10, button(class_1802.field_8448, label("Change skin", class_124.field_1065),
                (i, ct, at, el) -> promptSkin(player, id), lore("Current: " + m.skinName, class_124.field_1080)));
        gui.setSlot(11, button(class_1802.field_8866, label("Set command", class_124.field_1065),
                (i, ct, at, el) -> promptCommand(player, id),
                lore("Runs on right-click", class_124.field_1080),
                lore("Current: " + orNone(m.command), class_124.field_1080)));
        gui.setSlot(12, button(class_1802.field_8674, label("Edit text", class_124.field_1065),
                (i, ct, at, el) -> openTextEditor(player, id),
                lore("Add / edit / remove lines", class_124.field_1080)));
        gui.setSlot(13, button(class_1802.field_8694, label("Model: " + styleLabel(m.style()),
                        class_124.field_1065),
                (i, ct, at, el) -> {
                    // Reopening builds a fresh screen whose m and label come from the manager
                    // again, so repeated clicks keep cycling from the stored style.
                    mgr().setStyle(id, nextStyle(m.style()));
                    openEdit(player, id); // refresh so the label shows the new mode
                },
                lore("Click to cycle: Auto \u2192 Steve \u2192 Alex", class_124.field_1080),
                lore("Steve = wide arms, Alex = slim arms", class_124.field_1080),
                lore("Auto = the skin account's own model", class_124.field_1080)));
        gui.setSlot(14, button(class_1802.field_8634, label("Move here", class_124.field_1065),
                (i, ct, at, el) -> {
                    mgr().moveHere(player, id);
                    openEdit(player, id); // refresh the screen
                },
                lore("Teleport this mannequin to you", class_124.field_1080)));
        gui.setSlot(15, button(class_1802.field_8251, label("Teleport to", class_124.field_1065),
                (i, ct, at, el) -> {
                    // The menu is closed first and no screen is reopened after the teleport.
                    gui.close();
                    mgr().teleportTo(player, id);
                },
                lore("Teleport you to this mannequin", class_124.field_1080)));
        // Delete opens a confirmation screen instead of removing at once.
        gui.setSlot(16, button(class_1802.field_8077, label("Delete", class_124.field_1061),
                (i, ct, at, el) -> openDeleteConfirm(player, id)));

        gui.setSlot(9 * 2 + 4, button(class_1802.field_8107, label("Back", class_124.field_1068),
                (i, ct, at, el) -> openMain(player)));
        gui.open();
    }

    public static void openTextEditor(class_3222 player, String id) {
        // Falls back to the main list when the manager or mannequin is gone.
        if (mgr() == null || mgr().get(id) == null) {
            openMain(player);
            return;
        }
        SimpleGui gui = new SimpleGui(class_3917.field_17327, player, false);
        gui.setTitle(label("Text: " + id, class_124.field_1075));
        fill(gui, 9 * 6);

        List<String> lines = mgr().getLines(id);
        int slot = 9;
        // The loop stops at whichever runs out first, the lines or the free slots. Lines past slot
        // 44 stay stored but are not listed.
        for (int li = 0; li < lines.size() && slot < 9 * 5; li++) {
            // A final copy of li for the callback, since li itself changes every iteration.
            final int index = li;
            // A preview showing the line itself in its color.
            class_5250 preview = class_2561.method_43470((li + 1) + ": ")
                    .method_27694(s -> s.method_10977(class_124.field_1080).method_10978(false));
            // The name is a 1-based number prefix in field_1080 followed by the line parsed by
            // TextFormat. For example, the first line shows as "1: " followed by its formatted
            // text.
            preview.method_10852(TextFormat.parseLine(lines.get(li)));
            gui.setSlot(slot++, new GuiElementBuilder(class_1802.field_8407)
                    .setName(preview)
                    .addLoreLine(lore("Left-click: edit", class_124.field_1060))
                    .addLoreLine(lore("Right-click: remove", class_124.field_1061))
                    .setCallback((i, ct, at, el) -> {
                        // Right-click and shift-right-click remove the line; any other click type
                        // opens the edit prompt. Reopening after removal renumbers the remaining
                        // lines, so every callback's index matches the stored list again.
                        if (ct == ClickType.MOUSE_RIGHT
                                || ct == ClickType.MOUSE_RIGHT_SHIFT) {
                            mgr().removeLine(id, index);
                            openTextEditor(player, id);
                        } else {
                            promptEditLine(player, id, index);
                        }
                    })
                    .build());
        }

        // Add sits at the bottom centre (49) and Back at the bottom-left corner (45).
        gui.setSlot(9 * 5 + 4, button(class_1802.field_8839, label("Add line", class_124.field_1060),
                (i, ct, at, el) -> promptAddLine(player, id),
                lore("Use & for colors, &#RRGGBB for hex", class_124.field_1080)));
        gui.setSlot(9 * 5, button(class_1802.field_8107, label("Back", class_124.field_1068),
                (i, ct, at, el) -> openEdit(player, id)));
        gui.open();
    }

    /**
     * Unlike openEdit, this does not check that the id still exists. Confirm ignores remove's
     * result and returns to the main list either way.
     */
    public static void openDeleteConfirm(class_3222 player, String id) {
        SimpleGui gui = new SimpleGui(class_3917.field_17326, player, false);
        gui.setTitle(label("Delete " + id + "?", class_124.field_1061));
        fill(gui, 9 * 3);
        gui.setSlot(11, button(class_1802.field_8839, label("Confirm delete", class_124.field_1061),
                (i, ct, at, el) -> {
                    if (mgr() != null) {
                        mgr().remove(id);
                    }
                    openMain(player);
                }));
        gui.setSlot(15, button(class_1802.field_8197, label("Cancel", class_124.field_1068),
                (i, ct, at, el) -> openEdit(player, id)));
        gui.open();
    }

    // ------------------------------------------------------------------
    // Anvil text prompts
    // ------------------------------------------------------------------

    private static void promptCreateId(class_3222 player) {
        // Input is trimmed. A blank id or one already in use returns to the main list, the latter
        // with a chat message. Only a free, non-empty id moves on to the skin prompt.
        anvil(player, "Enter an id", "", input -> {
            String id = input.trim();
            if (id.isEmpty()) {
                openMain(player);
                return;
            }
            if (mgr().exists(id)) {
                player.method_64398(label("A mannequin '" + id + "' already exists.", class_124.field_1061));
                openMain(player);
                return;
            }
            promptCreateSkin(player, id);
        }, () -> openMain(player));
    }

    private static void promptCreateSkin(class_3222 player, String id) {
        // Prefilled with player.method_7334().name(). create's result is ignored; if no mannequin
        // with that id exists afterwards, openEdit falls back to the main list.
        anvil(player, "Skin username", player.method_7334().name(), input -> {
            String skin = input.trim();
            if (skin.isEmpty()) {
                openMain(player);
                return;
            }
            mgr().create(player, id, skin, "");
            openEdit(player, id);
        }, () -> openMain(player));
    }

    /**
     * A blank entry leaves the skin unchanged; the editor reopens either way.
     */
    private static void promptSkin(class_3222 player, String id) {
        Mannequin m = mgr().get(id);
        anvil(player, "Skin username", m == null ? "" : m.skinName, input -> {
            String skin = input.trim();
            if (!skin.isEmpty()) {
                mgr().setSkin(id, skin);
            }
            openEdit(player, id);
        }, () -> openEdit(player, id));
    }

    /**
     * Unlike the skin prompt, blank input is passed through. Confirming an empty box sets the
     * command to an empty string, which the screens show as (none).
     */
    private static void promptCommand(class_3222 player, String id) {
        Mannequin m = mgr().get(id);
        anvil(player, "Command (no slash)", m == null ? "" : safe(m.command), input -> {
            mgr().setCommand(id, input.trim());
            openEdit(player, id);
        }, () -> openEdit(player, id));
    }

    /**
     * Input is not trimmed, so leading and trailing spaces in a line are kept.
     */
    private static void promptAddLine(class_3222 player, String id) {
        anvil(player, "New line", "", input -> {
            mgr().addLine(id, input);
            openTextEditor(player, id);
        }, () -> openTextEditor(player, id));
    }

    /**
     * The index is bounds-checked only for the prefill, so a stale index shows an empty box
     * instead of throwing. setLine still receives the index as given.
     */
    private static void promptEditLine(class_3222 player, String id, int index) {
        List<String> lines = mgr().getLines(id);
        String current = (index >= 0 && index < lines.size()) ? lines.get(index) : "";
        anvil(player, "Edit line " + (index + 1), current, input -> {
            mgr().setLine(id, index, input);
            openTextEditor(player, id);
        }, () -> openTextEditor(player, id));
    }

    /** Opens a 3-slot anvil input GUI; calls onConfirm with the typed text, onCancel on back. */
    private static void anvil(class_3222 player, String title, String defaultValue,
                              InputHandler onConfirm, Runnable onCancel) {
        // An empty or null default is shown as a single space in the item name, while
        // setDefaultInputValue prefills the typed text with "" in that case. Back in slot 1 runs
        // onCancel, and Confirm in slot 2 passes getInput with null turned into "".
        AnvilInputGui gui = new AnvilInputGui(player, false);
        gui.setTitle(label(title, class_124.field_1075));
        gui.setSlot(0, new GuiElementBuilder(class_1802.field_8407)
                .setName(label(defaultValue == null || defaultValue.isEmpty() ? " " : defaultValue,
                        class_124.field_1068))
                .build());
        gui.setDefaultInputValue(defaultValue == null ? "" : defaultValue);
        gui.setSlot(1, button(class_1802.field_8077, label("Back", class_124.field_1061),
                (i, ct, at, el) -> onCancel.run()));
        gui.setSlot(2, button(class_1802.field_8839, label("Confirm", class_124.field_1060),
                (i, ct, at, el) -> {
                    String text = gui.getInput();
                    onConfirm.accept(text == null ? "" : text);
                }));
        gui.open();
    }

    /**
     * Receives the confirmed text, which anvil never passes as null.
     */
    @FunctionalInterface
    private interface InputHandler {
        void accept(String value);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Applies the mannequin's skin (textures property) onto a player-head builder. */
    private static void applySkin(GuiElementBuilder head, Mannequin m) {
        // Returns without change when the profile is unresolved or has no textures entry.
        // Otherwise only the first textures value is used, together with the profile id.
        if (m.profile == null) {
            return;
        }
        Collection<Property> textures = m.profile.properties().get("textures");
        if (textures.isEmpty()) {
            return;
        }
        Property t = textures.iterator().next();
        head.setSkullOwner(t.value(), null, m.profile.id());
    }

    /**
     * Lore lines are added in argument order; with no lore arguments the element has only its name
     * and callback.
     */
    private static GuiElement button(class_1792 item, class_2561 name, GuiElementInterface.ClickCallback cb,
                                     class_2561... lore) {
        GuiElementBuilder b = new GuiElementBuilder(item).setName(name);
        for (class_2561 l : lore) {
            b.addLoreLine(l);
        }
        b.setCallback(cb);
        return b.build();
    }

    private static void fill(SimpleGui gui, int size) {
        // One filler element is shared by every slot up to size. Later setSlot calls overwrite
        // chosen slots, so fill must run before the buttons are placed.
        GuiElement glass = new GuiElementBuilder(class_1802.field_8871).setName(class_2561.method_43473()).build();
        for (int i = 0; i < size; i++) {
            gui.setSlot(i, glass);
        }
    }

    private static class_5250 label(String text, class_124 color) {
        return class_2561.method_43470(text)
                .method_27694(s -> s.method_10977(color).method_10978(false));
    }

    /**
     * Builds exactly the same styled text as label; only the name differs.
     */
    private static class_5250 lore(String text, class_124 color) {
        return class_2561.method_43470(text)
                .method_27694(s -> s.method_10977(color).method_10978(false));
    }

    private static String orNone(String s) {
        // Null and blank values both display as "(none)".
        return (s == null || s.isBlank()) ? "(none)" : s;
    }

    private static String safe(String s) {
        // Turns null into "", so the anvil prefill is never null from this path.
        return s == null ? "" : s;
    }

    private static String styleLabel(String style) {
        // Unknown values show as "Auto", the same fallback that style() uses.
        return switch (style) {
            case "steve" -> "Steve";
            case "alex" -> "Alex";
            default -> "Auto";
        };
    }

    private static String nextStyle(String style) {
        // The cycle is auto, steve, alex, then auto again. The default arm covers alex and any
        // unrecognised value, so an unexpected stored style restarts the cycle at auto.
        return switch (style) {
            case "auto" -> "steve";
            case "steve" -> "alex";
            default -> "auto";
        };
    }
}
