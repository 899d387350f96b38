// Stand-in for Minecraft's World (intermediary class_1937): a dimension key and the entities added to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Spawn is fixed at 0, 64, 0, unlike Minecraft's.
 */
public class class_1937 {
    private final class_5321<class_1937> key;
    protected final List<class_1297> entities = new ArrayList<>();

    protected class_1937(class_5321<class_1937> key) { this.key = key; }

    protected class_1937() { this(class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"))); }

    public class_5321<class_1937> method_27983() { return key; }

    /** getSpawnPos: the world spawn. */
    public class_2338 method_43126() { return new class_2338(0, 64, 0); }

    /** spawnEntity: adds the entity to this world. */
    public boolean method_8649(class_1297 entity) { entities.add(entity); entity.world = this; return true; }

    /** Entities added to this world and not removed. */
    public List<class_1297> getEntities() { entities.removeIf(class_1297::method_31481); return entities; }
}
