// Stand-in for Minecraft's MutableText (class_5250): a styled run with appended siblings
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    public final String text;
    public class_2583 style = class_2583.field_24360;
    public final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styler) {
        return method_10862(styler.apply(style));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String method_10851() {
        StringBuilder sb = new StringBuilder(text);
        for (class_2561 s : siblings) sb.append(s.method_10851());
        return sb.toString();
    }

    /** Each run with its style, e.g. {@code {#FFAA00 bold}Shop{#55FFFF}Welcome}; unstyled runs bare. */
    @Override
    public String toString() {
        String s = style.toString();
        StringBuilder sb = new StringBuilder(text.isEmpty() || s.isEmpty() ? text : "{" + s + "}" + text);
        // Siblings show only their own style, though Minecraft renders them with this run's style
        // beneath theirs.
        for (class_2561 sibling : siblings) sb.append(sibling);
        return sb.toString();
    }
}
