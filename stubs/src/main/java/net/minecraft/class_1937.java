// Stand-in for Minecraft's World (class_1937): its loaded chunks and the entities in them
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class class_1937 {
    public final class_5321<class_1937> key;
    public long time;
    public final Set<class_1923> loadedChunks = new HashSet<>();
    /** Entities in loaded chunks. */
    public final List<class_1297> entities = new ArrayList<>();
    /** Entities of unloaded chunks, back when their chunk loads. */
    public final List<class_1297> setAside = new ArrayList<>();

    public class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    public class_5321<class_1937> method_27983() { return key; }
    public long method_75260() { return time; }
    public boolean method_8477(class_2338 pos) { return loadedChunks.contains(new class_1923(pos)); }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities) {
            // Tests only each entity's position against the box, where Minecraft checks whether
            // the entity's bounding box intersects it.
            if (type.isInstance(e) && box.contains(e.x, e.y, e.z) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> found = method_8390(class_1297.class, box, filter);
        found.remove(except);
        return found;
    }

    /** Adds it to this world; false when its chunk is not loaded. */
    public boolean method_8649(class_1297 entity) {
        // Adds an entity even when its UUID is already present, which Minecraft's entity manager
        // refuses.
        if (!loadedChunks.contains(entity.chunk())) return false;
        entity.world = this;
        entities.add(entity);
        return true;
    }

    void remove(class_1297 entity) {
        entities.remove(entity);
        setAside.remove(entity);
    }

    public void setLoaded(class_1923 chunk, boolean loaded) {
        List<class_1297> from = loaded ? setAside : entities, to = loaded ? entities : setAside;
        if (loaded) loadedChunks.add(chunk); else loadedChunks.remove(chunk);
        for (class_1297 e : List.copyOf(from)) {
            if (e.chunk().equals(chunk)) {
                from.remove(e);
                to.add(e);
            }
        }
    }
}
