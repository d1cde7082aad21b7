/*
 * Registers the /mannequin command tree with Brigadier and routes each subcommand to a handler
 * that checks the shared manager, hands the change to it and reports the outcome to the command
 * source. Each handler returns 1 on success and 0 on failure, which Brigadier passes back as the
 * command result. The manager is read through mgr() on every call, so a handler run while
 * Mannequins.MANAGER is still null takes its not-ready or not-found branch instead of failing.
 * Running the bare command opens the GUI menu instead of a subcommand.
 */
package com.example.mannequins;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** {@code /mannequin} commands — create, remove, list, and configure mannequins. */
public final class MannequinCommand {

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private MannequinCommand() {
    }

    /**
     * StringArgumentType.word() takes a single token without spaces, while greedyString() takes
     * the rest of the input. Ids and skin names therefore cannot contain spaces, but text and
     * command values can. The create branch has two executes points, so its text is optional and
     * defaults to an empty string.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires predicate sits on the root literal, so it gates the bare menu and every
        // subcommand together.
        dispatcher.register(class_2170.method_9247("mannequin")
                .requires(class_2170.method_71774(class_2170.field_31839))
                // No subcommand = open the GUI menu.
                .executes(MannequinCommand::menu)
                // create <id> <skin> [text...]  — spawns at your current position
                .then(class_2170.method_9247("create")
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                .then(class_2170.method_9244("skin", StringArgumentType.word())
                                        .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "skin"), ""))
                                        .then(class_2170.method_9244("text", StringArgumentType.greedyString())
                                                .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "skin"),
                                                        StringArgumentType.getString(ctx, "text")))))))
                // remove <id>
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                .executes(ctx -> remove(ctx, StringArgumentType.getString(ctx, "id")))))
                // list
                .then(class_2170.method_9247("list").executes(MannequinCommand::list))
                // text <id> <text...>
                .then(class_2170.method_9247("text")
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                .then(class_2170.method_9244("text", StringArgumentType.greedyString())
                                        .executes(ctx -> text(ctx, StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "text"))))))
                // command <id> <command...>
                .then(class_2170.method_9247("command")
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                .then(class_2170.method_9244("command", StringArgumentType.greedyString())
                                        .executes(ctx -> command(ctx, StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "command"))))))
                // skin <id> <skin>
                .then(class_2170.method_9247("skin")
                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                .then(class_2170.method_9244("skin", StringArgumentType.word())
                                        .executes(ctx -> skin(ctx, StringArgumentType.getString(ctx, "id"),
                                                StringArgumentType.getString(ctx, "skin"))))))
                // reload — reload from disk
                .then(class_2170.method_9247("reload").executes(MannequinCommand::reload)));
    }

    /**
     * Each handler null-checks this result before using it.
     */
    private static MannequinManager mgr() {
        return Mannequins.MANAGER;
    }

    /**
     * A player source is required because the manager takes the player for the spawn position, so
     * console and command-block sources get an error. A false return from the manager is reported
     * as a duplicate id.
     */
    private static int create(CommandContext<class_2168> ctx, String id, String skin, String text) {
        class_2168 src = ctx.getSource();
        // The pattern binds player only when method_9228 returns a class_3222, the type
        // MannequinManager.create accepts.
        if (!(src.method_9228() instanceof class_3222 player)) {
            src.method_9213(class_2561.method_43470("Only a player can create a mannequin (it uses your position)."));
            return 0;
        }
        if (mgr() == null) {
            src.method_9213(class_2561.method_43470("Mannequin system not ready yet."));
            return 0;
        }
        if (!mgr().create(player, id, skin, text)) {
            src.method_9213(class_2561.method_43470("A mannequin with id '" + id + "' already exists."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("Created mannequin '" + id + "' with skin '" + skin + "'."), true);
        return 1;
    }

    private static int remove(CommandContext<class_2168> ctx, String id) {
        class_2168 src = ctx.getSource();
        // A null manager and an unknown id produce the same message, so the reply does not tell
        // the two apart. The text, command and skin handlers below follow the same rule.
        if (mgr() == null || !mgr().remove(id)) {
            src.method_9213(class_2561.method_43470("No mannequin with id '" + id + "'."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("Removed mannequin '" + id + "'."), true);
        return 1;
    }

    /**
     * An empty or unavailable list still returns 1, because nothing failed. Example: mannequin a
     * (skin Foo, no command) and mannequin b (skin Bar, command spawn) give "Mannequins:", then "
     * - a  (skin: Foo)" and " - b  (skin: Bar)  cmd: spawn". The cmd part is appended only for
     * non-blank commands.
     */
    private static int list(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (mgr() == null || mgr().all().isEmpty()) {
            src.method_9226(() -> class_2561.method_43470("No mannequins defined."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("Mannequins:");
        for (Mannequin m : mgr().all()) {
            sb.append("\n - ").append(m.id)
                    .append("  (skin: ").append(m.skinName).append(")")
                    .append(m.command == null || m.command.isBlank() ? "" : "  cmd: " + m.command);
        }
        src.method_9226(() -> class_2561.method_43470(sb.toString()), false);
        return 1;
    }

    /**
     * The whole greedy string goes to setText unchanged. The reply reminds the user that \n marks
     * a new line.
     */
    private static int text(CommandContext<class_2168> ctx, String id, String text) {
        class_2168 src = ctx.getSource();
        if (mgr() == null || !mgr().setText(id, text)) {
            src.method_9213(class_2561.method_43470("No mannequin with id '" + id + "'."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("Updated text for '" + id + "'. (Use \\n for new lines.)"), true);
        return 1;
    }

    /**
     * The command is passed on exactly as typed, spaces included, and echoed back in the reply.
     */
    private static int command(CommandContext<class_2168> ctx, String id, String command) {
        class_2168 src = ctx.getSource();
        if (mgr() == null || !mgr().setCommand(id, command)) {
            src.method_9213(class_2561.method_43470("No mannequin with id '" + id + "'."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("Set command for '" + id + "' to: " + command), true);
        return 1;
    }

    private static int skin(CommandContext<class_2168> ctx, String id, String skin) {
        class_2168 src = ctx.getSource();
        if (mgr() == null || !mgr().setSkin(id, skin)) {
            src.method_9213(class_2561.method_43470("No mannequin with id '" + id + "'."));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("Set skin for '" + id + "' to '" + skin + "'."), true);
        return 1;
    }

    /**
     * Only a null manager can fail here. reload() returns nothing, so success is reported as soon
     * as it returns.
     */
    private static int reload(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (mgr() == null) {
            src.method_9213(class_2561.method_43470("Mannequin system not ready yet."));
            return 0;
        }
        mgr().reload();
        src.method_9226(() -> class_2561.method_43470("Reloaded mannequins from disk."), true);
        return 1;
    }

    /**
     * Target of the bare /mannequin command. Like create, it needs a player, because the GUI opens
     * on that player's screen.
     */
    private static int menu(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (!(src.method_9228() instanceof class_3222 player)) {
            src.method_9213(class_2561.method_43470("Only a player can open the menu."));
            return 0;
        }
        if (mgr() == null) {
            src.method_9213(class_2561.method_43470("Mannequin system not ready yet."));
            return 0;
        }
        MannequinGui.openMain(player);
        return 1;
    }
}
