// Stand-in for sgui's AnvilInputGui: an anvil screen with a text field
package eu.pb4.sgui.api.gui;

import net.minecraft.class_3222;
import net.minecraft.class_3917;

public class AnvilInputGui extends SimpleGui {
    /** What the player has typed. */
    public String input = "";

    public AnvilInputGui(class_3222 player, boolean manipulatePlayerSlots) {
        super(new class_3917(3), player, manipulatePlayerSlots);
    }

    public void setDefaultInputValue(String value) {
        input = value;
    }

    public String getInput() {
        return input;
    }
}
