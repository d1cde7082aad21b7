// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, where, and where its output goes
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    public final class_1297 entity;
    public final class_3218 world;
    public final class_243 pos;
    public final int permissionLevel;
    public final String name;
    public final boolean silent;
    public final Consumer<String> output;

    public class_2168(class_1297 entity, class_3218 world, class_243 pos, int permissionLevel, String name,
                      boolean silent, Consumer<String> output) {
        this.entity = entity;
        this.world = world;
        this.pos = pos;
        this.permissionLevel = permissionLevel;
        this.name = name;
        this.silent = silent;
        this.output = output;
    }

    public class_1297 method_9228() { return entity; }

    public void method_9213(class_2561 error) {
        if (!silent) output.accept("ERROR " + error);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft also sends feedback to operators when it is true.
        if (!silent) output.accept(feedback.get().toString());
    }

    public class_2168 method_9232(class_1297 entity) {
        // Names it by method_5820, where Minecraft uses the entity's own name.
        return new class_2168(entity, world, pos, permissionLevel, entity.method_5820(), silent, output);
    }

    public class_2168 method_9227(class_3218 world) {
        return new class_2168(entity, world, pos, permissionLevel, name, silent, output);
    }

    public class_2168 method_9208(class_243 pos) {
        return new class_2168(entity, world, pos, permissionLevel, name, silent, output);
    }

    public class_2168 method_9217() {
        return new class_2168(entity, world, pos, permissionLevel, name, true, output);
    }
}
