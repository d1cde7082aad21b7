// Stand-in for Minecraft's Items (class_1802): the items that the menus show
package net.minecraft;

public final class class_1802 {
    /**
     * Apart from player_head, the ids given here name no Minecraft item.
     */
    public static final class_1792 field_8575 = new class_1792("player_head");
    public static final class_1792 field_8839 = new class_1792("item_8839");
    public static final class_1792 field_8448 = new class_1792("item_8448");
    public static final class_1792 field_8866 = new class_1792("item_8866");
    public static final class_1792 field_8674 = new class_1792("item_8674");
    public static final class_1792 field_8694 = new class_1792("item_8694");
    public static final class_1792 field_8634 = new class_1792("item_8634");
    public static final class_1792 field_8251 = new class_1792("item_8251");
    public static final class_1792 field_8077 = new class_1792("item_8077");
    public static final class_1792 field_8107 = new class_1792("item_8107");
    public static final class_1792 field_8407 = new class_1792("item_8407");
    public static final class_1792 field_8871 = new class_1792("item_8871");
    public static final class_1792 field_8197 = new class_1792("item_8197");

    private class_1802() {
    }
}
