// Stand-in for Minecraft's PlayerEntity (class_1657)
package net.minecraft;

import com.google.common.collect.LinkedHashMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1657 extends class_1297 {
    public final GameProfile profile;

    /** An offline-mode player: the UUID is computed from "OfflinePlayer:" and the name. */
    public class_1657(String name, class_1937 world) {
        super("minecraft:player", world);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        profile = new GameProfile(uuid, name, new PropertyMap(LinkedHashMultimap.create()));
    }

    public GameProfile method_7334() { return profile; }

    @Override
    public String method_5820() { return profile.name(); }
}
