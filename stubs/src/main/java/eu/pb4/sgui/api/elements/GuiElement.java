// Stand-in for sgui's GuiElement: an item in a screen slot
package eu.pb4.sgui.api.elements;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2561;

public record GuiElement(class_1792 item, class_2561 name, List<class_2561> lore, ClickCallback callback, String texture)
        implements GuiElementInterface {
}
