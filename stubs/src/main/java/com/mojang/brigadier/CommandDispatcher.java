// Stand-in for brigadier's CommandDispatcher: the registered command tree and the parse of a line against it
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    /** Runs the command that the whole line reaches; unknown or incomplete input is a syntax error. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, String> arguments = new HashMap<>();
        Command<S> command = walk(root, input, source, arguments);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Children are tried in the order they were added, and the first whose subtree reaches a
     * command wins, unlike brigadier, which prefers a matching literal and keeps the best parse.
     */
    private Command<S> walk(ArgumentBuilder<S, ?> node, String rest, S source, Map<String, String> arguments) {
        if (rest.isEmpty()) return node.command;
        for (ArgumentBuilder<S, ?> child : node.children) {
            String taken = child.requirement.test(source) ? child.read(rest) : null;
            if (taken == null) continue;
            String after = rest.substring(taken.length());
            if (!after.isEmpty() && after.charAt(0) != ' ') continue;
            if (child instanceof RequiredArgumentBuilder) arguments.put(child.name, taken);
            Command<S> found = walk(child, after.isEmpty() ? after : after.substring(1), source, arguments);
            if (found != null) return found;
        }
        return null;
    }
}
