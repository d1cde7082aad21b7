// Stand-in for Minecraft's Box (class_238)
package net.minecraft;

public record class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
    public boolean contains(double x, double y, double z) {
        // Upper bounds count as inside here, unlike Minecraft's Box, whose contains excludes the
        // max corner.
        return x >= x1 && x <= x2 && y >= y1 && y <= y2 && z >= z1 && z <= z2;
    }
}
