// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item GRANITE = registerBlock(Blocks.GRANITE);
    public static final Item DIORITE = registerBlock(Blocks.DIORITE);
    public static final Item ANDESITE = registerBlock(Blocks.ANDESITE);
    public static final Item TUFF = registerBlock(Blocks.TUFF);
    public static final Item DEEPSLATE = registerBlock(Blocks.DEEPSLATE);
    public static final Item COBBLED_DEEPSLATE = registerBlock(Blocks.COBBLED_DEEPSLATE);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item SAND = registerBlock(Blocks.SAND);
    public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item SPRUCE_LOG = registerBlock(Blocks.SPRUCE_LOG);
    public static final Item BIRCH_LOG = registerBlock(Blocks.BIRCH_LOG);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item SPRUCE_PLANKS = registerBlock(Blocks.SPRUCE_PLANKS);
    public static final Item BIRCH_PLANKS = registerBlock(Blocks.BIRCH_PLANKS);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item COAL_ORE = registerBlock(Blocks.COAL_ORE);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item GOLD_ORE = registerBlock(Blocks.GOLD_ORE);
    public static final Item DIAMOND_ORE = registerBlock(Blocks.DIAMOND_ORE);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item BEDROCK = registerBlock(Blocks.BEDROCK);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item COBWEB = registerBlock(Blocks.COBWEB);
    public static final Item STICK = register("stick");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item EMERALD = register("emerald");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item COAL = register("coal");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item STRING = register("string");
    public static final Item FEATHER = register("feather");
    public static final Item FLINT = register("flint");
    public static final Item REDSTONE = register("redstone");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item BONE = register("bone");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item LEATHER = register("leather");
    public static final Item PAPER = register("paper");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item WHEAT = register("wheat");
    public static final Item SUGAR = register("sugar");
    public static final Item ARROW = register("arrow");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties().rarity(Rarity.RARE));
    public static final Item BOOK = register("book", new Item.Properties().enchantable(1));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).component(DataComponents.STORED_ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item SNOWBALL = register("snowball", new Item.Properties().stacksTo(16));
    public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item MILK_BUCKET = register("milk_bucket", new Item.Properties().craftRemainder(BUCKET).component(DataComponents.CONSUMABLE, Consumable.builder().animation(ItemUseAnimation.DRINK).build()).usingConvertsTo(BUCKET).stacksTo(1));
    public static final Item POTION = register("potion", new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).component(DataComponents.CONSUMABLE, Consumable.builder().animation(ItemUseAnimation.DRINK).build()).usingConvertsTo(GLASS_BOTTLE));
    public static final Item APPLE = register("apple", new Item.Properties().food(food(4, 0.3F, false)));
    public static final Item BREAD = register("bread", new Item.Properties().food(food(5, 0.6F, false)));
    public static final Item BEEF = register("beef", new Item.Properties().food(food(3, 0.3F, false)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties().food(food(8, 0.8F, false)));
    public static final Item CARROT = register("carrot", new Item.Properties().food(food(3, 0.6F, false)));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item.Properties().food(food(6, 1.2F, false)));
    public static final Item MELON_SLICE = register("melon_slice", new Item.Properties().food(food(2, 0.3F, false)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties().food(food(4, 0.1F, false)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties().rarity(Rarity.RARE).food(food(4, 1.2F, true), Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(List.of(new MobEffectInstance(MobEffects.REGENERATION, 100, 1), new MobEffectInstance(MobEffects.ABSORPTION, 2400, 0)))).build()));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true).food(food(4, 1.2F, true), Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(List.of(new MobEffectInstance(MobEffects.REGENERATION, 400, 1), new MobEffectInstance(MobEffects.RESISTANCE, 6000, 0), new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0), new MobEffectInstance(MobEffects.ABSORPTION, 2400, 3)))).build()));
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item.Properties().sword(ToolMaterial.WOOD, 3.0F, -2.4F));
    public static final Item WOODEN_SHOVEL = register("wooden_shovel", new Item.Properties().shovel(ToolMaterial.WOOD, 1.5F, -3.0F));
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new Item.Properties().pickaxe(ToolMaterial.WOOD, 1.0F, -2.8F));
    public static final Item WOODEN_AXE = register("wooden_axe", new Item.Properties().axe(ToolMaterial.WOOD, 6.0F, -3.2F));
    public static final Item WOODEN_HOE = register("wooden_hoe", new Item.Properties().hoe(ToolMaterial.WOOD, 0.0F, -3.0F));
    public static final Item STONE_SWORD = register("stone_sword", new Item.Properties().sword(ToolMaterial.STONE, 3.0F, -2.4F));
    public static final Item STONE_SHOVEL = register("stone_shovel", new Item.Properties().shovel(ToolMaterial.STONE, 1.5F, -3.0F));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new Item.Properties().pickaxe(ToolMaterial.STONE, 1.0F, -2.8F));
    public static final Item STONE_AXE = register("stone_axe", new Item.Properties().axe(ToolMaterial.STONE, 7.0F, -3.2F));
    public static final Item STONE_HOE = register("stone_hoe", new Item.Properties().hoe(ToolMaterial.STONE, -1.0F, -2.0F));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item.Properties().shovel(ToolMaterial.IRON, 1.5F, -3.0F));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().pickaxe(ToolMaterial.IRON, 1.0F, -2.8F));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().axe(ToolMaterial.IRON, 6.0F, -3.1F));
    public static final Item IRON_HOE = register("iron_hoe", new Item.Properties().hoe(ToolMaterial.IRON, -2.0F, -1.0F));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().sword(ToolMaterial.GOLD, 3.0F, -2.4F));
    public static final Item GOLDEN_SHOVEL = register("golden_shovel", new Item.Properties().shovel(ToolMaterial.GOLD, 1.5F, -3.0F));
    public static final Item GOLDEN_PICKAXE = register("golden_pickaxe", new Item.Properties().pickaxe(ToolMaterial.GOLD, 1.0F, -2.8F));
    public static final Item GOLDEN_AXE = register("golden_axe", new Item.Properties().axe(ToolMaterial.GOLD, 6.0F, -3.0F));
    public static final Item GOLDEN_HOE = register("golden_hoe", new Item.Properties().hoe(ToolMaterial.GOLD, 0.0F, -3.0F));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", new Item.Properties().shovel(ToolMaterial.DIAMOND, 1.5F, -3.0F));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item DIAMOND_AXE = register("diamond_axe", new Item.Properties().axe(ToolMaterial.DIAMOND, 5.0F, -3.0F));
    public static final Item DIAMOND_HOE = register("diamond_hoe", new Item.Properties().hoe(ToolMaterial.DIAMOND, -3.0F, 0.0F));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().sword(ToolMaterial.NETHERITE, 3.0F, -2.4F));
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel", new Item.Properties().shovel(ToolMaterial.NETHERITE, 1.5F, -3.0F));
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().pickaxe(ToolMaterial.NETHERITE, 1.0F, -2.8F));
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item.Properties().axe(ToolMaterial.NETHERITE, 5.0F, -3.0F));
    public static final Item NETHERITE_HOE = register("netherite_hoe", new Item.Properties().hoe(ToolMaterial.NETHERITE, -4.0F, 0.0F));
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384).enchantable(1));
    public static final Item CROSSBOW = register("crossbow", CrossbowItem::new, new Item.Properties().durability(465).enchantable(1));
    public static final Item SHIELD = register("shield", ShieldItem::new, new Item.Properties().durability(336));
    public static final Item TRIDENT = register("trident", new Item.Properties().rarity(Rarity.RARE).durability(250).enchantable(1).attributes(ItemAttributeModifiers.builder().add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 8.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.9, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item.Properties().durability(64));
    public static final Item SHEARS = register("shears", new Item.Properties().durability(238));
    public static final Item LEATHER_HELMET = armor("leather_helmet", EquipmentSlotGroup.HEAD, "helmet", 1, 0.0, 0.0, 55, 15);
    public static final Item LEATHER_CHESTPLATE = armor("leather_chestplate", EquipmentSlotGroup.CHEST, "chestplate", 3, 0.0, 0.0, 80, 15);
    public static final Item LEATHER_LEGGINGS = armor("leather_leggings", EquipmentSlotGroup.LEGS, "leggings", 2, 0.0, 0.0, 75, 15);
    public static final Item LEATHER_BOOTS = armor("leather_boots", EquipmentSlotGroup.FEET, "boots", 1, 0.0, 0.0, 65, 15);
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", EquipmentSlotGroup.HEAD, "helmet", 2, 0.0, 0.0, 165, 12);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", EquipmentSlotGroup.CHEST, "chestplate", 5, 0.0, 0.0, 240, 12);
    public static final Item CHAINMAIL_LEGGINGS = armor("chainmail_leggings", EquipmentSlotGroup.LEGS, "leggings", 4, 0.0, 0.0, 225, 12);
    public static final Item CHAINMAIL_BOOTS = armor("chainmail_boots", EquipmentSlotGroup.FEET, "boots", 1, 0.0, 0.0, 195, 12);
    public static final Item IRON_HELMET = armor("iron_helmet", EquipmentSlotGroup.HEAD, "helmet", 2, 0.0, 0.0, 165, 9);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", EquipmentSlotGroup.CHEST, "chestplate", 6, 0.0, 0.0, 240, 9);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", EquipmentSlotGroup.LEGS, "leggings", 5, 0.0, 0.0, 225, 9);
    public static final Item IRON_BOOTS = armor("iron_boots", EquipmentSlotGroup.FEET, "boots", 2, 0.0, 0.0, 195, 9);
    public static final Item GOLDEN_HELMET = armor("golden_helmet", EquipmentSlotGroup.HEAD, "helmet", 2, 0.0, 0.0, 77, 25);
    public static final Item GOLDEN_CHESTPLATE = armor("golden_chestplate", EquipmentSlotGroup.CHEST, "chestplate", 5, 0.0, 0.0, 112, 25);
    public static final Item GOLDEN_LEGGINGS = armor("golden_leggings", EquipmentSlotGroup.LEGS, "leggings", 3, 0.0, 0.0, 105, 25);
    public static final Item GOLDEN_BOOTS = armor("golden_boots", EquipmentSlotGroup.FEET, "boots", 1, 0.0, 0.0, 91, 25);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", EquipmentSlotGroup.HEAD, "helmet", 3, 2.0, 0.0, 363, 10);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", EquipmentSlotGroup.CHEST, "chestplate", 8, 2.0, 0.0, 528, 10);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", EquipmentSlotGroup.LEGS, "leggings", 6, 2.0, 0.0, 495, 10);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", EquipmentSlotGroup.FEET, "boots", 3, 2.0, 0.0, 429, 10);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", EquipmentSlotGroup.HEAD, "helmet", 3, 3.0, 0.1, 407, 15);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", EquipmentSlotGroup.CHEST, "chestplate", 8, 3.0, 0.1, 592, 15);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", EquipmentSlotGroup.LEGS, "leggings", 6, 3.0, 0.1, 555, 15);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", EquipmentSlotGroup.FEET, "boots", 3, 3.0, 0.1, 481, 15);

    private static FoodProperties food(int nutrition, float saturation, boolean always) {
        FoodProperties.Builder b = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturation);
        return (always ? b.alwaysEdible() : b).build();
    }

    private static Item armor(String name, EquipmentSlotGroup slot, String type, int defense, double toughness, double knockback, int durability, int enchantable) {
        Identifier id = Identifier.withDefaultNamespace("armor." + type);
        ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder()
            .add(Attributes.ARMOR, new AttributeModifier(id, defense, AttributeModifier.Operation.ADD_VALUE), slot)
            .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, toughness, AttributeModifier.Operation.ADD_VALUE), slot);
        if (knockback > 0) b.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, knockback, AttributeModifier.Operation.ADD_VALUE), slot);
        return register(name, new Item.Properties().durability(durability).enchantable(enchantable).attributes(b.build()));
    }

    private static Item registerBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return register(id.getPath(), p -> new BlockItem(block, p), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item register(String name) {
        return register(name, new Item.Properties());
    }

    private static Item register(String name, Item.Properties properties) {
        return register(name, Item::new, properties);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
