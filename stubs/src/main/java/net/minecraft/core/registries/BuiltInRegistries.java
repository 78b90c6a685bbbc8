// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

/**
 * Holds only a few of the game's built-in registries, and add records each new one in the root
 * registry.
 */
public class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
        new MappedRegistry<>(ResourceKey.createRegistryKey(net.minecraft.resources.Identifier.withDefaultNamespace("root")));
    public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;
    public static final Registry<SoundEvent> SOUND_EVENT = simple(Registries.SOUND_EVENT);
    public static final Registry<MobEffect> MOB_EFFECT = simple(Registries.MOB_EFFECT);
    public static final DefaultedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "air");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = defaulted(Registries.ENTITY_TYPE, "pig");
    public static final DefaultedRegistry<Item> ITEM = defaulted(Registries.ITEM, "air");
    public static final Registry<Potion> POTION = simple(Registries.POTION);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = simple(Registries.PARTICLE_TYPE);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = simple(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = simple(Registries.RECIPE_SERIALIZER);
    public static final Registry<Attribute> ATTRIBUTE = simple(Registries.ATTRIBUTE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = simple(Registries.DATA_COMPONENT_TYPE);

    static {
        // Creates an enchantment registry with no field to reach it, unlike the game, where
        // enchantments come from data packs and BuiltInRegistries has no such registry.
        simple(Registries.ENCHANTMENT);
    }

    private static <T> Registry<T> simple(ResourceKey<Registry<T>> key) {
        return add(key, new MappedRegistry<>(key));
    }

    private static <T> DefaultedRegistry<T> defaulted(ResourceKey<Registry<T>> key, String defaultKey) {
        return add(key, new DefaultedMappedRegistry<>(defaultKey, key));
    }

    @SuppressWarnings("unchecked")
    private static <T, R extends MappedRegistry<T>> R add(ResourceKey<Registry<T>> key, R registry) {
        WRITABLE_REGISTRY.register((ResourceKey<Registry<?>>) (Object) ResourceKey.create(WRITABLE_REGISTRY.key(), key.identifier()), registry);
        return registry;
    }
}
