// Stand-in for sgui's SlotGuiInterface: a screen made of slots
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.elements.GuiElementInterface;

public interface SlotGuiInterface {
    GuiElementInterface[] slots();
}
