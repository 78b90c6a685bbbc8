package com.jalvezo.tools.config

import com.google.gson.JsonObject
import com.jalvezo.tools.recipe.RecipeDefinition

/**
 * One item file: its base item, its look and components, its feature blocks and its abilities.
 *
 * Plain data read by [ItemConfigParser]; JSON keys are the property names. Every parameter has a
 * default so Gson gets a no-arg constructor, and [com.jalvezo.tools.build.ItemBuilder] hashes the
 * whole definition with Gson, so nothing here may hold game objects.
 */
data class ItemDefinition(
    val id: String = "",
    /** Vanilla item id the stack is built on. */
    val base: String = "",
    val displayName: String? = null,
    val lore: List<String> = emptyList(),
    val rarity: String? = null,
    val stackSize: Int? = null,
    val repairCost: Int? = null,
    val unbreakable: Boolean? = null,
    val maxDamage: Int? = null,
    val damage: Int? = null,
    val enchantmentGlint: Boolean? = null,
    /** `#FF8800`, `FF8800` or a decimal number, as for [dyedColor]. */
    val potionColor: String? = null,
    val dyedColor: String? = null,
    val itemModel: String? = null,
    /** Enchantment id to level, in file order. */
    val enchantments: Map<String, Int> = emptyMap(),
    val attributes: List<AttributeDef> = emptyList(),
    val chargeable: ChargeableDef? = null,
    val food: FoodDef? = null,
    val tool: ToolDef? = null,
    val hideFlags: List<String> = emptyList(),
    val customData: JsonObject? = null,
    val keepOnDeath: Boolean = false,
    val cursed: Boolean = false,
    val charges: ChargesDef? = null,
    val enchanting: EnchantingDef? = null,
    val binding: BindingDef? = null,
    val infinite: InfiniteDef? = null,
    val killstreak: KillstreakDef? = null,
    /** The first entry is the default stance. */
    val stances: List<String> = emptyList(),
    val mining: MiningDef? = null,
    val rechargeOnKill: RechargeOnKillDef? = null,
    /** Lore templates with `{placeholder}`s, refreshed every second. */
    val dynamicLore: List<String> = emptyList(),
    val soulCapacity: Int? = null,
    val awakening: AwakeningDef? = null,
    val abilities: List<AbilityDef> = emptyList(),
    val recipes: List<RecipeDefinition> = emptyList(),
) {
    /** One ability: its [type] fires on [trigger] with its own [params] object. */
    data class AbilityDef(
        val type: String = "",
        val trigger: String = "",
        val params: JsonObject = JsonObject(),
        val stance: String? = null,
        val cooldownTicks: Int = 0,
        val cooldownGroup: String? = null,
        val cost: CostDef? = null,
        /** Activation chance, 1 = always. */
        val chance: Float = 1f,
        val procGroup: String? = null,
        val scaling: List<ScalingDef> = emptyList(),
    )

    /** Adds [stat] × [perPoint], capped at [cap] when set, to the numeric param [param]. */
    data class ScalingDef(
        val stat: String = "",
        val perPoint: Double = 0.0,
        val cap: Double? = null,
        val param: String = "",
    )

    /** What an ability costs; zero or null parts are free. [item] is an ingredient spec. */
    data class CostDef(
        val charges: Int = 0,
        val durability: Int = 0,
        val health: Float = 0f,
        val maxHealth: Float = 0f,
        val hunger: Int = 0,
        val xpLevels: Int = 0,
        val item: String? = null,
        val itemCount: Int = 1,
    )

    /** A charge bar: up to [max], [regenAmount] back every [regenTicks] (0 = no regen). */
    data class ChargesDef(
        val max: Int = 0,
        /** Charges a new stack starts with; null = full. */
        val start: Int? = null,
        val regenTicks: Int = 0,
        val regenAmount: Int = 1,
    ) {
        val effectiveStart: Int get() = (start ?: max).coerceAtMost(max).coerceAtLeast(0)
    }

    /** Station toggles; null leaves the per-toggle default of EnchantingRules. */
    data class EnchantingDef(
        val table: Boolean? = null,
        val anvil: Boolean? = null,
        val grindstone: Boolean? = null,
        val smithing: Boolean? = null,
        val allowRename: Boolean? = null,
        val allowEnchant: Boolean? = null,
    )

    /** Streak tiers: one per [killsPerTier] kills (at least 1), up to [maxTier]. */
    data class KillstreakDef(
        val killsPerTier: Int = 5,
        val maxTier: Int = 3,
        val buffs: List<String> = emptyList(),
        val buffDuration: Int = 100,
        /** Action-bar text on a tier crossing; `{streak}` and `{tier}` are filled in. */
        val tierMessage: String? = null,
        val resetOnDeath: Boolean = false,
    )

    /** Multi-block breaking: `vein`, `tunnel` or `area`. A negative [maxHardness] is no limit. */
    data class MiningDef(
        val mode: String = "vein",
        val depth: Int = 1,
        val radius: Int = 1,
        val maxBlocks: Int = 64,
        val diagonal: Boolean = false,
        val sneakToDisable: Boolean = true,
        val maxHardness: Double = -1.0,
        val requireCorrectTool: Boolean = false,
        val whitelist: List<String> = emptyList(),
        val tags: List<String> = emptyList(),
        val matchBlock: Boolean = true,
    )

    /** Rewards for a kill made with the item. */
    data class RechargeOnKillDef(
        val hand: String = "any",
        val target: String = "any",
        val entities: List<String> = emptyList(),
        val players: List<String> = emptyList(),
        val chance: Float = 1f,
        val resetCooldowns: Boolean = false,
        val cooldownTicks: Int = 0,
        val cooldownPercent: Float = 0f,
        val cooldownAbilityTypes: List<String> = emptyList(),
        val cooldownTriggers: List<String> = emptyList(),
        val charges: Int = 0,
        val addMaxDamage: Int = 0,
        val maxDamageCap: Int? = null,
        val unbreakable: Boolean = false,
        val fullRepair: Boolean = false,
        val repairPercent: Float = 0f,
        val repairDamage: Int = 0,
    )

    /** An attribute modifier; a null [id] is derived from the item, [type] and position. */
    data class AttributeDef(
        val type: String = "",
        val id: String? = null,
        val amount: Double = 0.0,
        val operation: String = "add_value",
        val slot: String = "any",
    )

    /** Held use, through a consumable component with this [animation]. */
    data class ChargeableDef(val animation: String = "bow", val maxSeconds: Float = 3600f)

    data class FoodDef(val nutrition: Int = 0, val saturation: Float = 0f, val canAlwaysEat: Boolean = false)

    data class ToolDef(
        val rules: List<ToolRuleDef> = emptyList(),
        val defaultMiningSpeed: Float = 1f,
        val damagePerBlock: Int = 1,
    )

    /** [blocks] is one block id or `#` block tag. */
    data class ToolRuleDef(val blocks: String = "", val speed: Float? = null, val correctForDrops: Boolean? = null)

    /** At [count] progress (kills, or damage with mode `damage`) the stack becomes [into]. */
    data class AwakeningDef(val count: Double = 10.0, val mode: String = "kills", val into: String? = null)

    /** Present = the first deliberate use binds the item to that player. */
    class BindingDef

    /** The stack leaves a copy of itself behind when used up; mode `damage` adds one damage. */
    data class InfiniteDef(val mode: String = "keep")
}
