// Stand-in for Minecraft's ChunkPos (class_1923): the 16x16 column holding a block
package net.minecraft;

public record class_1923(int x, int z) {
    public class_1923(class_2338 pos) {
        this(pos.x() >> 4, pos.z() >> 4);
    }
}
