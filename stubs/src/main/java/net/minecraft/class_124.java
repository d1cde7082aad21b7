// Stand-in for Minecraft's Formatting (class_124): the sixteen colours, the five formats and reset
package net.minecraft;

public enum class_124 {
    field_1074('0', 0x000000, null), field_1058('1', 0x0000AA, null), field_1077('2', 0x00AA00, null),
    field_1062('3', 0x00AAAA, null), field_1079('4', 0xAA0000, null), field_1064('5', 0xAA00AA, null),
    field_1065('6', 0xFFAA00, null), field_1080('7', 0xAAAAAA, null), field_1063('8', 0x555555, null),
    field_1078('9', 0x5555FF, null), field_1060('a', 0x55FF55, null), field_1075('b', 0x55FFFF, null),
    field_1061('c', 0xFF5555, null), field_1076('d', 0xFF55FF, null), field_1054('e', 0xFFFF55, null),
    field_1068('f', 0xFFFFFF, null), field_1051('k', null, "obfuscated"), field_1067('l', null, "bold"),
    field_1055('m', null, "strikethrough"), field_1073('n', null, "underline"), field_1056('o', null, "italic"),
    field_1070('r', null, null);

    public final char code;
    public final Integer color;
    /** The style flag that this format turns on; null for colours and reset. */
    public final String flag;

    class_124(char code, Integer color, String flag) {
        this.code = code;
        this.color = color;
        this.flag = flag;
    }

    public static class_124 method_544(char code) {
        for (class_124 f : values()) {
            // Compares the code exactly, so an upper-case letter gives null in this stub;
            // Minecraft's lookup lower-cases the code first.
            if (f.code == code) return f;
        }
        return null;
    }

    public boolean method_543() {
        return color != null;
    }
}
