// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;

public class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        for (String c : new String[]{"net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.effect.MobEffects", "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer"}) {
            try {
                Class.forName(c, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
        }
        // In the game, enchantments are loaded from data packs with the world rather than
        // registered during bootstrap, so this stub fills the enchantment registry much earlier
        // than the game does.
        Registry<Enchantment> enchantments = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY).lookupOrThrow(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        // The game binds no tags during bootstrap; tags are read from data pack files when the
        // server loads. Here they are built from registered names, either by suffix or from short
        // fixed lists. Most tags therefore hold far fewer entries than in the game, and several,
        // such as the crossbow and trident enchantable tags, are bound empty.
        bindItemTags((MappedRegistry<Item>) BuiltInRegistries.ITEM);
        bindBlockTags((MappedRegistry<Block>) BuiltInRegistries.BLOCK);
        MappedRegistry<Enchantment> e = (MappedRegistry<Enchantment>) enchantments;
        bind(e, EnchantmentTags.CURSE, "binding_curse", "vanishing_curse");
        bind(e, EnchantmentTags.ARMOR_EXCLUSIVE, "protection", "fire_protection", "blast_protection", "projectile_protection");
        bind(e, EnchantmentTags.BOOTS_EXCLUSIVE, "frost_walker", "depth_strider");
        bind(e, EnchantmentTags.BOW_EXCLUSIVE, "infinity", "mending");
        bind(e, EnchantmentTags.CROSSBOW_EXCLUSIVE, "multishot", "piercing");
        bind(e, EnchantmentTags.DAMAGE_EXCLUSIVE, "sharpness", "smite", "bane_of_arthropods");
        bind(e, EnchantmentTags.MINING_EXCLUSIVE, "fortune", "silk_touch");
        bind(e, EnchantmentTags.RIPTIDE_EXCLUSIVE, "loyalty", "channeling");
    }

    private static void bindItemTags(MappedRegistry<Item> r) {
        List<Holder<Item>> swords = bindSuffix(r, ItemTags.SWORDS, "_sword");
        List<Holder<Item>> axes = bindSuffix(r, ItemTags.AXES, "_axe");
        List<Holder<Item>> tools = new ArrayList<>(bindSuffix(r, ItemTags.PICKAXES, "_pickaxe"));
        tools.addAll(axes);
        tools.addAll(bindSuffix(r, ItemTags.SHOVELS, "_shovel"));
        tools.addAll(bindSuffix(r, ItemTags.HOES, "_hoe"));
        bindSuffix(r, ItemTags.LOGS, "_log");
        bindSuffix(r, ItemTags.PLANKS, "_planks");
        List<Holder<Item>> armor = new ArrayList<>(bindSuffix(r, ItemTags.HEAD_ARMOR, "_helmet"));
        armor.addAll(bindSuffix(r, ItemTags.CHEST_ARMOR, "_chestplate"));
        armor.addAll(bindSuffix(r, ItemTags.LEG_ARMOR, "_leggings"));
        armor.addAll(bindSuffix(r, ItemTags.FOOT_ARMOR, "_boots"));
        bindSuffix(r, ItemTags.HEAD_ARMOR_ENCHANTABLE, "_helmet");
        bindSuffix(r, ItemTags.CHEST_ARMOR_ENCHANTABLE, "_chestplate");
        bindSuffix(r, ItemTags.LEG_ARMOR_ENCHANTABLE, "_leggings");
        bindSuffix(r, ItemTags.FOOT_ARMOR_ENCHANTABLE, "_boots");
        r.bindTag(ItemTags.ARMOR_ENCHANTABLE, armor);
        r.bindTag(ItemTags.EQUIPPABLE_ENCHANTABLE, armor);
        r.bindTag(ItemTags.SWORD_ENCHANTABLE, swords);
        r.bindTag(ItemTags.FIRE_ASPECT_ENCHANTABLE, swords);
        List<Holder<Item>> weapons = new ArrayList<>(swords);
        weapons.addAll(axes);
        r.bindTag(ItemTags.SHARP_WEAPON_ENCHANTABLE, weapons);
        r.bindTag(ItemTags.WEAPON_ENCHANTABLE, weapons);
        r.bindTag(ItemTags.MINING_LOOT_ENCHANTABLE, tools);
        r.bindTag(ItemTags.MINING_ENCHANTABLE, tools);
        List<Holder<Item>> durable = new ArrayList<>();
        r.listElements().filter(h -> h.value().getDefaultInstance().has(DataComponents.MAX_DAMAGE)).forEach(durable::add);
        r.bindTag(ItemTags.DURABILITY_ENCHANTABLE, durable);
        r.bindTag(ItemTags.VANISHING_ENCHANTABLE, durable);
        bind(r, ItemTags.BOW_ENCHANTABLE, "bow");
        bind(r, ItemTags.CROSSBOW_ENCHANTABLE);
        bind(r, ItemTags.TRIDENT_ENCHANTABLE);
        bind(r, ItemTags.ARROWS, "arrow");
        bindSuffix(r, ItemTags.WOODEN_TOOL_MATERIALS, "_planks");
        bind(r, ItemTags.STONE_TOOL_MATERIALS);
        bind(r, ItemTags.IRON_TOOL_MATERIALS, "iron_ingot");
        bind(r, ItemTags.GOLD_TOOL_MATERIALS);
        bind(r, ItemTags.DIAMOND_TOOL_MATERIALS, "diamond");
        bind(r, ItemTags.NETHERITE_TOOL_MATERIALS, "netherite_ingot");
    }

    private static void bindBlockTags(MappedRegistry<Block> r) {
        List<Holder<Block>> logs = bindSuffix(r, BlockTags.LOGS, "_log");
        List<Holder<Block>> wood = new ArrayList<>(logs);
        wood.addAll(bindSuffix(r, BlockTags.PLANKS, "_planks"));
        wood.addAll(select(r, p -> p.equals("crafting_table")));
        r.bindTag(BlockTags.MINEABLE_WITH_AXE, wood);
        List<Holder<Block>> stone = bind(r, BlockTags.BASE_STONE_OVERWORLD, "stone");
        List<Holder<Block>> pick = new ArrayList<>(stone);
        pick.addAll(select(r, p -> p.endsWith("_ore")));
        r.bindTag(BlockTags.MINEABLE_WITH_PICKAXE, pick);
        bind(r, BlockTags.MINEABLE_WITH_SHOVEL, "dirt");
        bind(r, BlockTags.MINEABLE_WITH_HOE);
        bind(r, BlockTags.SWORD_EFFICIENT);
        bind(r, BlockTags.INCORRECT_FOR_WOODEN_TOOL, "iron_ore");
        bind(r, BlockTags.INCORRECT_FOR_GOLD_TOOL, "iron_ore");
        bind(r, BlockTags.INCORRECT_FOR_STONE_TOOL);
        bind(r, BlockTags.INCORRECT_FOR_IRON_TOOL);
        bind(r, BlockTags.INCORRECT_FOR_DIAMOND_TOOL);
        bind(r, BlockTags.INCORRECT_FOR_NETHERITE_TOOL);
    }

    private static <T> List<Holder<T>> select(MappedRegistry<T> r, Predicate<String> path) {
        List<Holder<T>> out = new ArrayList<>();
        r.listElements().filter(h -> h.key().identifier().getNamespace().equals("minecraft") && path.test(h.key().identifier().getPath())).forEach(out::add);
        return out;
    }

    private static <T> List<Holder<T>> bindSuffix(MappedRegistry<T> r, TagKey<T> tag, String suffix) {
        List<Holder<T>> l = select(r, p -> p.endsWith(suffix));
        r.bindTag(tag, l);
        return l;
    }

    private static <T> List<Holder<T>> bind(MappedRegistry<T> r, TagKey<T> tag, String... paths) {
        List<Holder<T>> l = select(r, p -> List.of(paths).contains(p));
        r.bindTag(tag, l);
        return l;
    }
}
