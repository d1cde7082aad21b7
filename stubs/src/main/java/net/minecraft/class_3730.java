// Stand-in for Minecraft's SpawnReason (class_3730); the stand-in ignores it
package net.minecraft;

public enum class_3730 { field_16462 }
