// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    final boolean bypassesArmor;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesArmor) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesArmor = bypassesArmor;
    }

    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    /**
     * Armor bypass is a flag fixed at construction here, whereas the game reads it from the damage
     * type's tags.
     */
    public boolean bypassesArmor() { return bypassesArmor; }
    public Vec3 getSourcePosition() { return directEntity != null ? directEntity.position() : null; }
    public String toString() { return "DamageSource (" + msgId + ")"; }
}
