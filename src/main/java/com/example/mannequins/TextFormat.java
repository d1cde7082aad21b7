package com.example.mannequins;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/** Turns a text line with {@code &} colour and format codes and {@code &#RRGGBB} hex colours into styled runs. */
public final class TextFormat {

    private TextFormat() {
    }

    /**
     * A colour code or a hex colour starts a run in that colour alone, a format code adds to the current
     * style, {@code &r} clears it. An {@code &} before anything else stays as text.
     */
    public static class_5250 parseLine(String line) {
        class_5250 result = class_2561.method_43473();
        if (line == null) return result;
        class_2583 style = class_2583.field_24360;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            class_2583 next = null;
            int skip = 0;
            if (c == '&' && i + 7 < line.length() && line.charAt(i + 1) == '#'
                    && line.substring(i + 2, i + 8).matches("[0-9A-Fa-f]{6}")) {
                next = class_2583.field_24360.method_36139(Integer.parseInt(line.substring(i + 2, i + 8), 16));
                skip = 7;
            } else if (c == '&' && i + 1 < line.length()) {
                class_124 f = class_124.method_544(Character.toLowerCase(line.charAt(i + 1)));
                if (f != null) {
                    next = (f.method_543() ? class_2583.field_24360 : style).method_27706(f);
                    skip = 1;
                }
            }
            if (next == null) {
                run.append(c);
                continue;
            }
            flush(result, run, style);
            style = next;
            i += skip;
        }
        flush(result, run, style);
        return result;
    }

    private static void flush(class_5250 result, StringBuilder run, class_2583 style) {
        if (run.length() == 0) return;
        result.method_10852(class_2561.method_43470(run.toString()).method_10862(style));
        run.setLength(0);
    }
}
