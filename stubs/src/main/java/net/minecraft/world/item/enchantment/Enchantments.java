// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = key("fire_protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = key("blast_protection");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = key("projectile_protection");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> FROST_WALKER = key("frost_walker");
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> SOUL_SPEED = key("soul_speed");
    public static final ResourceKey<Enchantment> SWIFT_SNEAK = key("swift_sneak");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = key("bane_of_arthropods");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> SWEEPING_EDGE = key("sweeping_edge");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> FLAME = key("flame");
    public static final ResourceKey<Enchantment> INFINITY = key("infinity");
    public static final ResourceKey<Enchantment> LOYALTY = key("loyalty");
    public static final ResourceKey<Enchantment> IMPALING = key("impaling");
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide");
    public static final ResourceKey<Enchantment> CHANNELING = key("channeling");
    public static final ResourceKey<Enchantment> MULTISHOT = key("multishot");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");
    public static final ResourceKey<Enchantment> PIERCING = key("piercing");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> VANISHING_CURSE = key("vanishing_curse");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    public static void bootstrap(Registry<Enchantment> registry) {
        register(registry, PROTECTION, ItemTags.ARMOR_ENCHANTABLE, 10, 4, 1, 11, 12, 11, 1, EnchantmentTags.ARMOR_EXCLUSIVE, EquipmentSlotGroup.ARMOR);
        register(registry, FIRE_PROTECTION, ItemTags.ARMOR_ENCHANTABLE, 5, 4, 10, 8, 18, 8, 2, EnchantmentTags.ARMOR_EXCLUSIVE, EquipmentSlotGroup.ARMOR);
        register(registry, FEATHER_FALLING, ItemTags.FOOT_ARMOR_ENCHANTABLE, 5, 4, 5, 6, 11, 6, 2, null, EquipmentSlotGroup.ARMOR);
        register(registry, BLAST_PROTECTION, ItemTags.ARMOR_ENCHANTABLE, 2, 4, 5, 8, 13, 8, 4, EnchantmentTags.ARMOR_EXCLUSIVE, EquipmentSlotGroup.ARMOR);
        register(registry, PROJECTILE_PROTECTION, ItemTags.ARMOR_ENCHANTABLE, 5, 4, 3, 6, 9, 6, 2, EnchantmentTags.ARMOR_EXCLUSIVE, EquipmentSlotGroup.ARMOR);
        register(registry, RESPIRATION, ItemTags.HEAD_ARMOR_ENCHANTABLE, 2, 3, 10, 10, 40, 10, 4, null, EquipmentSlotGroup.HEAD);
        register(registry, AQUA_AFFINITY, ItemTags.HEAD_ARMOR_ENCHANTABLE, 2, 1, 1, 0, 41, 0, 4, null, EquipmentSlotGroup.HEAD);
        register(registry, THORNS, ItemTags.ARMOR_ENCHANTABLE, 1, 3, 10, 20, 60, 20, 8, null, EquipmentSlotGroup.ANY);
        register(registry, DEPTH_STRIDER, ItemTags.FOOT_ARMOR_ENCHANTABLE, 2, 3, 10, 10, 25, 10, 4, EnchantmentTags.BOOTS_EXCLUSIVE, EquipmentSlotGroup.FEET);
        register(registry, FROST_WALKER, ItemTags.FOOT_ARMOR_ENCHANTABLE, 2, 2, 10, 10, 25, 10, 4, EnchantmentTags.BOOTS_EXCLUSIVE, EquipmentSlotGroup.FEET);
        register(registry, BINDING_CURSE, ItemTags.EQUIPPABLE_ENCHANTABLE, 1, 1, 25, 0, 50, 0, 8, null, EquipmentSlotGroup.ARMOR);
        register(registry, SOUL_SPEED, ItemTags.FOOT_ARMOR_ENCHANTABLE, 1, 3, 10, 10, 25, 10, 8, null, EquipmentSlotGroup.FEET);
        register(registry, SWIFT_SNEAK, ItemTags.LEG_ARMOR_ENCHANTABLE, 1, 3, 25, 25, 75, 25, 8, null, EquipmentSlotGroup.LEGS);
        register(registry, SHARPNESS, ItemTags.SHARP_WEAPON_ENCHANTABLE, 10, 5, 1, 11, 21, 11, 1, EnchantmentTags.DAMAGE_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, SMITE, ItemTags.WEAPON_ENCHANTABLE, 5, 5, 5, 8, 25, 8, 2, EnchantmentTags.DAMAGE_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, BANE_OF_ARTHROPODS, ItemTags.WEAPON_ENCHANTABLE, 5, 5, 5, 8, 25, 8, 2, EnchantmentTags.DAMAGE_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, KNOCKBACK, ItemTags.SWORD_ENCHANTABLE, 5, 2, 5, 20, 55, 20, 2, null, EquipmentSlotGroup.MAINHAND);
        register(registry, FIRE_ASPECT, ItemTags.FIRE_ASPECT_ENCHANTABLE, 2, 2, 10, 20, 60, 20, 4, null, EquipmentSlotGroup.MAINHAND);
        register(registry, LOOTING, ItemTags.SWORD_ENCHANTABLE, 2, 3, 15, 9, 65, 9, 4, null, EquipmentSlotGroup.MAINHAND);
        register(registry, SWEEPING_EDGE, ItemTags.SWORD_ENCHANTABLE, 2, 3, 5, 9, 20, 9, 4, null, EquipmentSlotGroup.MAINHAND);
        register(registry, EFFICIENCY, ItemTags.MINING_ENCHANTABLE, 10, 5, 1, 10, 51, 10, 1, null, EquipmentSlotGroup.MAINHAND);
        register(registry, SILK_TOUCH, ItemTags.MINING_LOOT_ENCHANTABLE, 1, 1, 15, 0, 65, 0, 8, EnchantmentTags.MINING_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, UNBREAKING, ItemTags.DURABILITY_ENCHANTABLE, 5, 3, 5, 8, 55, 8, 2, null, EquipmentSlotGroup.ANY);
        register(registry, FORTUNE, ItemTags.MINING_LOOT_ENCHANTABLE, 2, 3, 15, 9, 65, 9, 4, EnchantmentTags.MINING_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, POWER, ItemTags.BOW_ENCHANTABLE, 10, 5, 1, 10, 16, 10, 1, null, EquipmentSlotGroup.MAINHAND);
        register(registry, PUNCH, ItemTags.BOW_ENCHANTABLE, 2, 2, 12, 20, 37, 20, 4, null, EquipmentSlotGroup.MAINHAND);
        register(registry, FLAME, ItemTags.BOW_ENCHANTABLE, 2, 1, 20, 0, 50, 0, 4, null, EquipmentSlotGroup.MAINHAND);
        register(registry, INFINITY, ItemTags.BOW_ENCHANTABLE, 1, 1, 20, 0, 50, 0, 8, EnchantmentTags.BOW_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, LOYALTY, ItemTags.TRIDENT_ENCHANTABLE, 5, 3, 12, 7, 50, 0, 2, null, EquipmentSlotGroup.MAINHAND);
        register(registry, IMPALING, ItemTags.TRIDENT_ENCHANTABLE, 2, 5, 1, 8, 21, 8, 4, null, EquipmentSlotGroup.MAINHAND);
        register(registry, RIPTIDE, ItemTags.TRIDENT_ENCHANTABLE, 2, 3, 17, 7, 50, 0, 4, EnchantmentTags.RIPTIDE_EXCLUSIVE, EquipmentSlotGroup.HAND);
        register(registry, CHANNELING, ItemTags.TRIDENT_ENCHANTABLE, 1, 1, 25, 0, 50, 0, 8, null, EquipmentSlotGroup.MAINHAND);
        register(registry, MULTISHOT, ItemTags.CROSSBOW_ENCHANTABLE, 2, 1, 20, 0, 50, 0, 4, EnchantmentTags.CROSSBOW_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, QUICK_CHARGE, ItemTags.CROSSBOW_ENCHANTABLE, 5, 3, 12, 20, 50, 0, 2, null, EquipmentSlotGroup.MAINHAND);
        register(registry, PIERCING, ItemTags.CROSSBOW_ENCHANTABLE, 10, 4, 1, 10, 50, 0, 1, EnchantmentTags.CROSSBOW_EXCLUSIVE, EquipmentSlotGroup.MAINHAND);
        register(registry, MENDING, ItemTags.DURABILITY_ENCHANTABLE, 2, 1, 25, 25, 75, 25, 4, null, EquipmentSlotGroup.ANY);
        register(registry, VANISHING_CURSE, ItemTags.VANISHING_ENCHANTABLE, 1, 1, 25, 0, 50, 0, 8, null, EquipmentSlotGroup.ANY);
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, TagKey<Item> items, int weight, int maxLevel,
                                 int minBase, int minPer, int maxBase, int maxPer, int anvilCost, TagKey<Enchantment> exclusive, EquipmentSlotGroup slot) {
        HolderSet<Item> supported = ((MappedRegistry<Item>) BuiltInRegistries.ITEM).getOrCreateTagForRegistration(items);
        HolderSet<Enchantment> exclusiveSet = exclusive == null ? HolderSet.empty() : ((MappedRegistry<Enchantment>) registry).getOrCreateTagForRegistration(exclusive);
        String path = key.identifier().getPath().replace("_curse", "");
        String name = Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
        // Minecraft gives a plain translatable description with no fallback; this stub adds
        // English fallback text from the key path, so binding_curse becomes "Curse of Binding" and
        // bane_of_arthropods becomes "Bane of arthropods".
        Component description = Component.translatableWithFallback(key.identifier().toLanguageKey("enchantment"),
            key.identifier().getPath().endsWith("_curse") ? "Curse of " + name : name);
        // Every entry gets an empty primaryItems set here, while Minecraft names a narrower
        // primary item tag for several enchantments, such as sword items for sharpness and chest
        // armor for thorns.
        Registry.register(registry, key, new Enchantment(description, Enchantment.definition(supported, weight, maxLevel,
            Enchantment.dynamicCost(minBase, minPer), Enchantment.dynamicCost(maxBase, maxPer), anvilCost, slot), exclusiveSet));
    }
}
