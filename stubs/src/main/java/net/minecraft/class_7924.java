// Stand-in for Minecraft's RegistryKeys (class_7924)
package net.minecraft;

public final class class_7924 {
    /** The key of the world registry. */
    public static final class_5321<Object> field_41223 =
            new class_5321<>(class_2960.method_60654("root"), class_2960.method_60654("dimension"));

    private class_7924() {
    }
}
