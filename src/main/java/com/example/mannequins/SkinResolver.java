/*
 * Resolves a player name to its skin textures with two chained asynchronous HTTP GETs. The first
 * looks the name up for an account id, and the second fetches that id's session profile with
 * unsigned=false, from which the first "textures" property is returned. A missing account at
 * either step (204 or 404) gives an empty Optional. Any other status, or a body that isn't a JSON
 * object, fails the future, so callers must handle both results.
 */
package com.example.mannequins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.properties.Property;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Looks up an account's skin through Mojang's profile API. The two base URLs are the system properties
 * {@code mannequins.profileUrl} and {@code mannequins.sessionUrl}.
 */
public final class SkinResolver {

    /**
     * One client is shared by every lookup.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private SkinResolver() {
    }

    /** The account's "textures" property; empty when there is no such account, failed when the lookup fails. */
    public static CompletableFuture<Optional<Property>> resolveTextures(String name) {
        // A null or blank name gives an empty result at once, with no request.
        if (name == null || name.isBlank()) return CompletableFuture.completedFuture(Optional.empty());
        String profileUrl = System.getProperty("mannequins.profileUrl", "https://api.mojang.com/users/profiles/minecraft/");
        String sessionUrl = System.getProperty("mannequins.sessionUrl",
                "https://sessionserver.mojang.com/session/minecraft/profile/");
        // The name is URL-encoded, so a space or slash can't change the path of the request.
        return getJson(profileUrl + URLEncoder.encode(name, StandardCharsets.UTF_8)).thenCompose(profile -> {
            // A null profile means the name lookup answered 204 or 404, so there is no account.
            if (profile == null) return CompletableFuture.completedFuture(Optional.empty());
            // unsigned=false asks the session server to include each property's signature.
            return getJson(sessionUrl + profile.get("id").getAsString() + "?unsigned=false").thenApply(session -> {
                if (session == null || !session.has("properties")) return Optional.empty();
                for (JsonElement e : session.getAsJsonArray("properties")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!"textures".equals(p.get("name").getAsString())) continue;
                    // A property without a signature still gives a Property, with a null
                    // signature.
                    String signature = p.has("signature") ? p.get("signature").getAsString() : null;
                    return Optional.of(new Property("textures", p.get("value").getAsString(), signature));
                }
                return Optional.empty();
            });
        });
    }

    /** The body of a 200 answer; null for 204 or 404 (no such account). */
    private static CompletableFuture<JsonObject> getJson(String url) {
        return HTTP.sendAsync(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    int status = response.statusCode();
                    // For example, an unknown name answering 404 gives null, which resolveTextures
                    // turns into an empty Optional rather than an error.
                    if (status == 204 || status == 404) return null;
                    if (status != 200) throw new IllegalStateException("HTTP " + status + " from " + url);
                    return JsonParser.parseString(response.body()).getAsJsonObject();
                });
    }
}
