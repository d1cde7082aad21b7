// Stand-in for Minecraft's ScreenHandlerType (class_3917): a container screen's slot count
package net.minecraft;

public record class_3917(int size) {
    public static final class_3917 field_17327 = new class_3917(54);
    public static final class_3917 field_17326 = new class_3917(27);
}
