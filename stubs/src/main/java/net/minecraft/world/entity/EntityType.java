// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 1.62F, attrs(20, 1, 0.1, 0, 0));
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 0.6F, 1.95F, 1.74F, attrs(20, 3, 0.23, 2, 0));
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 0.6F, 1.99F, 1.74F, attrs(20, 2, 0.25, 0, 0));
    public static final EntityType<Monster> WARDEN = register("warden", Monster::new, 0.9F, 2.9F, 2.465F, attrs(500, 30, 0.3, 0, 1));
    public static final EntityType<Monster> WITHER = register("wither", Monster::new, 0.9F, 3.5F, 2.975F, attrs(300, 2, 0.6, 4, 0));
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", Monster::new, 2.0F, 2.0F, 1.0F, attrs(80, 8, 0.3, 0, 0));
    public static final EntityType<Monster> ENDER_DRAGON = register("ender_dragon", Monster::new, 16.0F, 8.0F, 6.8F, attrs(200, 10, 0.3, 0, 1));
    public static final EntityType<Animal> PIG = register("pig", Animal::new, 0.9F, 0.9F, 0.765F, attrs(10, 0, 0.25, 0, 0));
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new, 0.6F, 0.85F, 0.68F, attrs(8, 4, 0.3, 0, 0));
    public static final EntityType<PathfinderMob> IRON_GOLEM = register("iron_golem", PathfinderMob::new, 1.4F, 2.7F, 2.295F, attrs(100, 15, 0.25, 0, 1));
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F, 0.13F, null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0.2125F, null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F, 0.425F, null);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F, 0.0F, null);

    private final EntityFactory<T> factory;
    final float width, height, eyeHeight;
    final AttributeSupplier attributes;
    private final String description;

    private EntityType(String name, EntityFactory<T> factory, float width, float height, float eyeHeight, AttributeSupplier attributes) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.attributes = attributes;
        StringBuilder sb = new StringBuilder();
        for (String w : name.split("_")) sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        this.description = sb.toString();
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float w, float h, float eye, AttributeSupplier attributes) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>(name, factory, w, h, eye, attributes));
    }

    private static AttributeSupplier attrs(double health, double attack, double speed, double armor, double knockbackResistance) {
        AttributeSupplier.Builder b = AttributeSupplier.builder();
        for (Holder<Attribute> a : List.of(Attributes.ARMOR_TOUGHNESS, Attributes.ATTACK_SPEED, Attributes.ATTACK_KNOCKBACK, Attributes.MAX_ABSORPTION,
            Attributes.SAFE_FALL_DISTANCE, Attributes.FALL_DAMAGE_MULTIPLIER, Attributes.LUCK, Attributes.SCALE, Attributes.GRAVITY, Attributes.STEP_HEIGHT,
            Attributes.JUMP_STRENGTH, Attributes.BLOCK_INTERACTION_RANGE, Attributes.ENTITY_INTERACTION_RANGE, Attributes.BLOCK_BREAK_SPEED,
            Attributes.MINING_EFFICIENCY, Attributes.SWEEPING_DAMAGE_RATIO, Attributes.FOLLOW_RANGE)) b.add(a);
        return b.add(Attributes.MAX_HEALTH, health).add(Attributes.ATTACK_DAMAGE, attack).add(Attributes.MOVEMENT_SPEED, speed)
            .add(Attributes.ARMOR, armor).add(Attributes.KNOCKBACK_RESISTANCE, knockbackResistance).build();
    }

    String description() { return description; }

    /**
     * Here only a null factory gives null, and the reason is ignored; the game's create also
     * returns null when the type is not enabled by the level's feature flags.
     */
    public T create(Level level, EntitySpawnReason reason) { return factory == null ? null : factory.create(this, level); }

    /**
     * Yaw is always zero here, and mobs get no spawn setup; the game randomises yaw and calls
     * finalizeSpawn on mobs with the given reason.
     */
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T e = create(level, reason);
        if (e == null) return null;
        e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        return level.addFreshEntity(e) ? e : null;
    }

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
}
