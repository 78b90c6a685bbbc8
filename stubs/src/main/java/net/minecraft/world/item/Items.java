// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers a small set of item constants into the item registry, each keyed by its name in the
 * default namespace, with block items named after their block's registry key. Unlike the game,
 * several items lack components they carry there. The netherite sword is not fire resistant, and
 * the totem has no death protection. The milk bucket's consumable clears no effects, the enchanted
 * book has no glint override, and the leather helmet has no equippable component, so its slot
 * appears only in its armor modifiers.
 */
public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item BEDROCK = registerBlock(Blocks.BEDROCK);
    public static final Item STICK = register("stick");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item EMERALD = register("emerald");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item STRING = register("string");
    public static final Item FEATHER = register("feather");
    public static final Item FLINT = register("flint");
    public static final Item REDSTONE = register("redstone");
    public static final Item BONE = register("bone");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item PAPER = register("paper");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item ARROW = register("arrow");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties().rarity(Rarity.RARE));
    public static final Item BOOK = register("book", new Item.Properties().enchantable(1));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).component(DataComponents.STORED_ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item MILK_BUCKET = register("milk_bucket", new Item.Properties().craftRemainder(BUCKET).component(DataComponents.CONSUMABLE, Consumable.builder().animation(ItemUseAnimation.DRINK).build()).usingConvertsTo(BUCKET).stacksTo(1));
    public static final Item POTION = register("potion", new Item.Properties().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).component(DataComponents.CONSUMABLE, Consumable.builder().animation(ItemUseAnimation.DRINK).build()).usingConvertsTo(GLASS_BOTTLE));
    public static final Item APPLE = register("apple", new Item.Properties().food(food(4, 0.3F, false)));
    public static final Item BREAD = register("bread", new Item.Properties().food(food(5, 0.6F, false)));
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item.Properties().sword(ToolMaterial.WOOD, 3.0F, -2.4F));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F));
    public static final Item IRON_AXE = register("iron_axe", new Item.Properties().axe(ToolMaterial.IRON, 6.0F, -3.1F));
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().sword(ToolMaterial.GOLD, 3.0F, -2.4F));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item.Properties().sword(ToolMaterial.NETHERITE, 3.0F, -2.4F));
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384).enchantable(1));
    public static final Item SHIELD = register("shield", ShieldItem::new, new Item.Properties().durability(336));
    public static final Item LEATHER_HELMET = armor("leather_helmet", EquipmentSlotGroup.HEAD, "helmet", 1, 0.0, 0.0, 55, 15);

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
