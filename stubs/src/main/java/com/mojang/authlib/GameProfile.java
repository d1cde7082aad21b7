// Stand-in for authlib's GameProfile: an account's id, name and properties (such as its skin textures)
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.util.UUID;

public record GameProfile(UUID id, String name, PropertyMap properties) {
}
