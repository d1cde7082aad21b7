// Stand-in for Minecraft's CommandManager (class_2170): the dispatcher, and the vanilla commands that the mod runs
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;

public class class_2170 {
    public static final int field_31839 = 2;
    private static final Pattern TAGS = Pattern.compile("Tags:\\[([^\\]]*)]");
    private static final Pattern ROTATION = Pattern.compile("Rotation:\\[([^f,\\]]*)f?,");

    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server;

    public enum class_5364 { DEDICATED }

    public class_2170(MinecraftServer server) {
        this.server = server;
        vanilla("execute", this::execute);
        vanilla("summon", this::summon);
        vanilla("tp", this::tp);
        vanilla("say", this::say);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.permissionLevel >= level;
    }

    /** Runs a command line; a parse error or an unknown command goes to the source as an error. */
    public void method_44252(class_2168 source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    private interface Vanilla {
        int run(class_2168 source, String args) throws CommandSyntaxException;
    }

    /** A game-master command whose one greedy argument the command parses itself. */
    private void vanilla(String name, Vanilla command) {
        dispatcher.register(method_9247(name).requires(method_71774(field_31839))
                .then(method_9244("args", StringArgumentType.greedyString())
                        .executes(ctx -> command.run(ctx.getSource(), StringArgumentType.getString(ctx, "args")))));
    }

    /** execute in <dimension> run <command…> */
    private int execute(class_2168 source, String args) throws CommandSyntaxException {
        String[] a = args.split(" ", 4);
        // Only the in … run form is understood here; Minecraft's execute has many other
        // subcommands.
        if (a.length < 4 || !a[0].equals("in") || !a[2].equals("run")) {
            throw new CommandSyntaxException("Usage: execute in <dimension> run <command>");
        }
        class_3218 world = server.world(a[1]);
        if (world == null) throw new CommandSyntaxException("Unknown dimension: " + a[1]);
        return dispatcher.execute(a[3], source.method_9227(world));
    }

    /** summon <type> <x> <y> <z> [<snbt>] */
    private int summon(class_2168 source, String args) throws CommandSyntaxException {
        class_1297 e = summoned(source.world, args);
        if (!source.world.method_8649(e)) throw new CommandSyntaxException("That position is not loaded");
        source.method_9226(() -> class_2561.method_43470("Summoned new " + e.type), true);
        return 1;
    }

    /** The entity that summon's arguments describe, not yet spawned; it takes Tags and the yaw of Rotation from the SNBT. */
    public class_1297 summoned(class_3218 world, String args) throws CommandSyntaxException {
        String[] a = args.split(" ", 5);
        if (a.length < 4) throw new CommandSyntaxException("Usage: summon <type> <x> <y> <z> [<snbt>]");
        // Any type id is accepted here, where Minecraft rejects one that is not a summonable
        // entity type.
        class_1297 e = a[0].equals("minecraft:armor_stand") ? new class_1531(world) : new class_1297(a[0], world);
        e.method_5814(number(a[1]), number(a[2]), number(a[3]));
        // The rest of the SNBT is only stored, where Minecraft's summon applies every key of the
        // compound to the entity.
        if (a.length == 5) {
            e.snbt = a[4];
            Matcher tags = TAGS.matcher(a[4]);
            if (tags.find()) {
                for (String tag : tags.group(1).split(",")) e.method_5780(tag.trim().replaceAll("^\"|\"$", ""));
            }
            Matcher rotation = ROTATION.matcher(a[4]);
            if (rotation.find()) e.yaw = (float) number(rotation.group(1));
        }
        return e;
    }

    /** tp <player|@s> <x> <y> <z>: into the source's world. */
    private int tp(class_2168 source, String args) throws CommandSyntaxException {
        String[] a = args.split(" ");
        if (a.length != 4) throw new CommandSyntaxException("Usage: tp <player> <x> <y> <z>");
        // Only a player name or @s resolves; other selectors, which Minecraft accepts, fail with
        // No entity was found.
        class_1297 target = a[0].equals("@s") ? source.entity : null;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5820().equals(a[0])) target = p;
        }
        if (target == null) throw new CommandSyntaxException("No entity was found");
        target.world = source.world;
        target.method_5814(number(a[1]), number(a[2]), number(a[3]));
        String name = target.method_5820();
        source.method_9226(() -> class_2561.method_43470("Teleported " + name + " to " + args.substring(a[0].length() + 1)), true);
        return 1;
    }

    /** say <message…>: to every player and the console. */
    private int say(class_2168 source, String message) {
        String line = "[" + source.name + "] " + message;
        for (class_3222 p : server.method_3760().method_14571()) p.messages.add(line);
        server.method_3739().output.accept(line);
        return 1;
    }

    private static double number(String text) throws CommandSyntaxException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number: " + text);
        }
    }
}
