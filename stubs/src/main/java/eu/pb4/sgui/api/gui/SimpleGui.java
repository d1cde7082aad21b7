// Stand-in for sgui's SimpleGui: a chest screen that a player has open
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.elements.GuiElementInterface;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class SimpleGui implements SlotGuiInterface {
    public final class_3222 player;
    private final GuiElementInterface[] slots;
    public class_2561 title = class_2561.method_43473();

    public SimpleGui(class_3917 type, class_3222 player, boolean manipulatePlayerSlots) {
        this.player = player;
        this.slots = new GuiElementInterface[type.size()];
    }

    @Override
    public GuiElementInterface[] slots() {
        return slots;
    }

    public void setTitle(class_2561 title) {
        this.title = title;
    }

    public void setSlot(int index, GuiElementInterface element) {
        slots[index] = element;
    }

    /** Makes this the player's open screen, in place of any other. */
    public boolean open() {
        player.screen = this;
        return true;
    }

    public void close() {
        if (player.screen == this) player.screen = null;
    }
}
