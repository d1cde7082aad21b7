// Stand-in for Minecraft's ServerPlayerEntity (class_3222): keeps what it is sent and its open screen
package net.minecraft;

import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3222 extends class_1657 {
    public final int permissionLevel;
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public SimpleGui screen;

    public class_3222(String name, int permissionLevel, class_3218 world) {
        super(name, world);
        this.permissionLevel = permissionLevel;
    }

    public class_3218 method_51469() { return (class_3218) world; }

    public void method_64398(class_2561 message) { messages.add(message.toString()); }

    /** The source of the commands that this player types. */
    public class_2168 commandSource() {
        return new class_2168(this, method_51469(), method_73189(), permissionLevel, method_5820(), false, messages::add);
    }
}
