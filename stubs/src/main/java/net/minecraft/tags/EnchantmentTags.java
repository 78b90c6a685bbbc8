// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = create("curse");
    public static final TagKey<Enchantment> ARMOR_EXCLUSIVE = create("exclusive_set/armor");
    public static final TagKey<Enchantment> BOOTS_EXCLUSIVE = create("exclusive_set/boots");
    public static final TagKey<Enchantment> BOW_EXCLUSIVE = create("exclusive_set/bow");
    public static final TagKey<Enchantment> CROSSBOW_EXCLUSIVE = create("exclusive_set/crossbow");
    public static final TagKey<Enchantment> DAMAGE_EXCLUSIVE = create("exclusive_set/damage");
    public static final TagKey<Enchantment> MINING_EXCLUSIVE = create("exclusive_set/mining");
    public static final TagKey<Enchantment> RIPTIDE_EXCLUSIVE = create("exclusive_set/riptide");

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
