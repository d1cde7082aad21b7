// Stand-in for Minecraft's Style (class_2583): an immutable colour and set of format flags
package net.minecraft;

import java.util.Map;
import java.util.TreeMap;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, new TreeMap<>());

    public final Integer color;
    /** bold, italic, obfuscated, strikethrough, underline: true or false where set. */
    public final Map<String, Boolean> flags;

    private class_2583(Integer color, Map<String, Boolean> flags) {
        this.color = color;
        this.flags = flags;
    }

    private class_2583 withFlag(String flag, Boolean value) {
        Map<String, Boolean> copy = new TreeMap<>(flags);
        copy.put(flag, value);
        return new class_2583(color, copy);
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, flags);
    }

    public class_2583 method_10977(class_124 color) {
        return method_36139(color.color);
    }

    public class_2583 method_10978(Boolean italic) {
        return withFlag("italic", italic);
    }

    public class_2583 method_27706(class_124 formatting) {
        if (formatting == class_124.field_1070) return field_24360;
        return formatting.method_543() ? method_10977(formatting) : withFlag(formatting.flag, true);
    }

    /** "#RRGGBB bold …": the colour and the flags that are on; empty when neither. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(color == null ? "" : String.format("#%06X", color));
        flags.forEach((flag, on) -> {
            if (Boolean.TRUE.equals(on)) sb.append(sb.length() == 0 ? "" : " ").append(flag);
        });
        return sb.toString();
    }
}
