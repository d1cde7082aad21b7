// Stand-in for sgui's GuiElementBuilder
package eu.pb4.sgui.api.elements;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_2561;

public class GuiElementBuilder {
    private final class_1792 item;
    private class_2561 name = class_2561.method_43473();
    private final List<class_2561> lore = new ArrayList<>();
    private GuiElementInterface.ClickCallback callback;
    private String texture;

    public GuiElementBuilder(class_1792 item) {
        this.item = item;
    }

    public GuiElementBuilder setName(class_2561 name) {
        this.name = name;
        return this;
    }

    public GuiElementBuilder addLoreLine(class_2561 line) {
        lore.add(line);
        return this;
    }

    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Gives a head this skin texture. */
    public GuiElementBuilder setSkullOwner(String value, String signature, UUID uuid) {
        // Keeps only the value and ignores signature and uuid, which sgui's builder puts into the
        // head's profile.
        this.texture = value;
        return this;
    }

    public GuiElement build() {
        return new GuiElement(item, name, List.copyOf(lore), callback, texture);
    }
}
