// Stand-in for brigadier's StringArgumentType: a single word, or the rest of the line
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private static final String WORD_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-.+";
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String read(String rest) {
        if (greedy) return rest.isEmpty() ? null : rest;
        int end = 0;
        while (end < rest.length() && WORD_CHARS.indexOf(rest.charAt(end)) >= 0) end++;
        return end == 0 ? null : rest.substring(0, end);
    }
}
