package com.example.mannequins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Settings read from {@code config/mannequins.json}; a missing key keeps its default. */
public class MannequinConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Seconds between two runs of a mannequin's command by one player; zero or less disables it. */
    public double commandCooldownSeconds = 1.0;
    public boolean showCooldownMessage = true;
    /** Blocks within which a player makes the text show; zero always shows it. */
    public double textViewRange = 16.0;
    public boolean showCapes = false;

    /** Reads the file, writing the defaults there when it is missing; defaults when it can't be read. */
    public static MannequinConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("mannequins.json");
        try {
            if (!Files.exists(path)) {
                MannequinConfig defaults = new MannequinConfig();
                Files.createDirectories(path.getParent());
                Files.writeString(path, GSON.toJson(defaults), StandardCharsets.UTF_8);
                return defaults;
            }
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                MannequinConfig config = GSON.fromJson(r, MannequinConfig.class);
                return config == null ? new MannequinConfig() : config;
            }
        } catch (IOException | RuntimeException e) {
            MannequinManager.LOGGER.warn("Could not read {}, using defaults: {}", path, e.toString());
            return new MannequinConfig();
        }
    }
}
