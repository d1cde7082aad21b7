package com.example.mannequins;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1531;

/** One persisted mannequin. */
public class Mannequin {

    /**
     * Expected to be unique among mannequins; the command and menu report an existing id instead
     * of creating a second one.
     */
    public String id;
    public String skinName;       // Mojang username used for the skin
    public String dimension;
    public double x, y, z;
    public float yaw;
    public String command;        // server command run on interaction (no leading slash)
    public String text;           // line(s) shown above the mannequin (\n separates lines)

    /**
     * Rendered arm model: "auto" (follow the skin account), "steve" (wide arms) or "alex"
     * (slim arms). {@link #style()} normalizes it.
     */
    public String style = "auto";

    // Not saved to disk; the resolved skin profile.
    public transient GameProfile profile;

    // Not saved to disk; runtime tracking for the live entities spawned for this mannequin.
    public transient boolean spawnedEntities = false;
    public transient boolean needsRebuild = false;
    public transient List<class_1531> textStands;      // the armor-stand text hologram

    /** Lazily-created list of this mannequin's text-hologram armor stands. */
    public List<class_1531> textStands() {
        // Created on first use, so callers should go through this accessor rather than read the
        // field, which may still be null.
        if (textStands == null) textStands = new ArrayList<>();
        return textStands;
    }

    /** The arm model, falling back to "auto" when unset or blank. */
    public String style() {
        // Blank counts as unset, so "" and "  " both give "auto". Any other value is returned
        // unchanged, including names other than the three listed.
        return (style == null || style.isBlank()) ? "auto" : style;
    }

    public Mannequin() {
    }

    /**
     * Style is not a parameter and stays "auto". The transient runtime state starts cleared.
     */
    public Mannequin(String id, String skinName, String dimension, double x, double y, double z,
                     float yaw, String command, String text) {
        this.id = id;
        this.skinName = skinName;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.command = command;
        this.text = text;
    }
}
