// Stand-in for Minecraft's EntityType (class_1299)
package net.minecraft;

import java.util.function.Function;

public record class_1299(Function<class_1937, class_1297> factory) {
    public static final class_1299 field_6131 = new class_1299(class_1531::new);

    /** A new entity of this type, not yet spawned. */
    public class_1297 method_5883(class_1937 world, class_3730 reason) {
        return factory.apply(world);
    }
}
