// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AdventureModePredicate;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.UseRemainder;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = register("item_name");
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model");
    public static final DataComponentType<ItemLore> LORE = register("lore");
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<AdventureModePredicate> CAN_PLACE_ON = register("can_place_on");
    public static final DataComponentType<AdventureModePredicate> CAN_BREAK = register("can_break");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = register("tooltip_display");
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override");
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable");
    public static final DataComponentType<UseRemainder> USE_REMAINDER = register("use_remainder");
    public static final DataComponentType<Tool> TOOL = register("tool");
    public static final DataComponentType<Enchantable> ENCHANTABLE = register("enchantable");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents");
    public static final DataComponentType<ArmorTrim> TRIM = register("trim");

    private static <T> DataComponentType<T> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // The registered type objects declare no codec methods; Minecraft's DataComponentType
        // exposes codec() and streamCodec() for saving and sending component values.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, new DataComponentType<T>() {
            @Override
            public String toString() {
                return id.toString();
            }
        });
    }
}
