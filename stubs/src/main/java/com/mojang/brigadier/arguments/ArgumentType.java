// Stand-in for brigadier's ArgumentType
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** The text that this argument takes from the start of the rest of the line, or null when none fits. */
    String read(String rest);
}
