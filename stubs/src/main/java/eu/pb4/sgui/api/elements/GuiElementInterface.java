// Stand-in for sgui's GuiElementInterface: what a screen slot shows and does on a click
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SlotGuiInterface;

import java.util.List;

import net.minecraft.class_1713;
import net.minecraft.class_2561;

public interface GuiElementInterface {
    class_2561 name();

    List<class_2561> lore();

    ClickCallback callback();

    /** A head's skin texture value, or null. */
    String texture();

    @FunctionalInterface
    interface ClickCallback {
        void click(int index, ClickType type, class_1713 action, SlotGuiInterface gui);
    }
}
