// Stand-in for Minecraft's Entity (class_1297)
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int id = NEXT_ID.getAndIncrement();
    public final String type;
    public UUID uuid = UUID.randomUUID();
    public class_1937 world;
    public double x, y, z;
    public float yaw;
    public final Set<String> tags = new LinkedHashSet<>();
    public boolean invisible, noGravity, silent, invulnerable, customNameVisible, removed;
    public class_2561 customName;
    /** The SNBT that a summon command gave it, or null. */
    public String snbt;

    public class_1297(String type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public Set<String> method_5752() { return tags; }
    /**
     * Adds without limit in this stub; Minecraft refuses, returning false, once an entity has 1024
     * tags.
     */
    public boolean method_5780(String tag) { return tags.add(tag); }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public void method_5803(boolean silent) { this.silent = silent; }
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void method_5665(class_2561 name) { this.customName = name; }
    public void method_5880(boolean visible) { this.customNameVisible = visible; }
    public boolean method_31481() { return removed; }
    public class_1937 method_73183() { return world; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    /**
     * Gives the type id for entities other than players, where Minecraft gives the UUID as text.
     */
    public String method_5820() { return type; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Removes it from its world. */
    public void method_31472() {
        removed = true;
        world.remove(this);
    }

    public class_1923 chunk() {
        return new class_1923(class_2338.method_49637(x, y, z));
    }
}
