/*
 * Checks and deducts ability costs against one tool stack and its player. canPay tests each
 * positive cost field and returns false at the first one that cannot be met. pay deducts the same
 * fields without checking, so it is meant to follow a successful canPay. Item costs count, then
 * remove, matching stacks across every inventory slot. Max-health sacrifices build up in a single
 * modifier keyed by SACRIFICE_ID.
 */
package com.jalvezo.tools.ability

import com.jalvezo.tools.charge.ChargeHandler
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.recipe.CraftingHandler
import com.jalvezo.tools.util.TextParser
import net.minecraft.core.component.DataComponents
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.item.ItemStack

/**
 * Validates and consumes the resources behind an [ItemDefinition.CostDef].
 * Charges, durability, health, max-health, hunger and XP levels are checked/consumed directly
 * from the item/player systems; item-type costs use the same ingredient matching
 * as [com.jalvezo.tools.recipe.CraftingHandler].
 */
object AbilityCosts {

    /**
     * A fixed id lets each new sacrifice find and replace the earlier modifier instead of adding
     * another one.
     */
    private val SACRIFICE_ID: Identifier =
        Identifier.fromNamespaceAndPath("fiw_tools", "sacrificed_max_health")

    /**
     * Fields that are zero or negative impose no requirement.
     */
    fun canPay(player: ServerPlayer, stack: ItemStack, def: ItemDefinition, cost: ItemDefinition.CostDef): Boolean {
        if (cost.charges > 0) {
            // A charge cost on an item whose definition has no charges can never be paid.
            if (def.charges == null) return false
            if (ChargeHandler.charges(stack) < cost.charges) return false
        }
        // Unbreakable items skip the durability check, and pay skips the deduction as well.
        if (cost.durability > 0 && !stack.has(DataComponents.UNBREAKABLE)) {
            if (!stack.isDamageableItem) return false
            // A tool must keep at least 1 durability after paying the cost.
            if ((stack.maxDamage - stack.damageValue) <= cost.durability) return false
        }
        // Health must stay above the cost: with 6 health, a cost of 6 is refused.
        if (cost.health > 0f && player.health <= cost.health) return false
        // Never let a max-health sacrifice drop max health below 2.
        if (cost.maxHealth > 0f && player.maxHealth - cost.maxHealth < 2f) return false
        if (cost.hunger > 0 && player.foodData.foodLevel < cost.hunger) return false
        if (cost.xpLevels > 0 && player.experienceLevel < cost.xpLevels) return false
        // itemCount only matters when an item spec is set, and stacks from all slots are summed.
        cost.item?.let { spec ->
            if (countMatching(player, spec) < cost.itemCount) return false
        }
        return true
    }

    /**
     * The clamps below only bound the results and do not refuse payment.
     */
    fun pay(player: ServerPlayer, stack: ItemStack, cost: ItemDefinition.CostDef) {
        if (cost.charges > 0) ChargeHandler.consume(stack, cost.charges)
        if (cost.durability > 0 && !stack.has(DataComponents.UNBREAKABLE)) {
            stack.damageValue = stack.damageValue + cost.durability
        }
        // The floor of 0.5 keeps the player alive even if canPay was skipped.
        if (cost.health > 0f) player.health = (player.health - cost.health).coerceAtLeast(0.5f)
        if (cost.maxHealth > 0f) sacrificeMaxHealth(player, cost.maxHealth)
        if (cost.hunger > 0) {
            player.foodData.foodLevel = (player.foodData.foodLevel - cost.hunger).coerceAtLeast(0)
        }
        // Passing a negative amount removes levels.
        if (cost.xpLevels > 0) player.giveExperienceLevels(-cost.xpLevels)
        cost.item?.let { spec -> removeMatching(player, spec, cost.itemCount) }
    }

    /** Permanently reduces max HP via a dedicated ADD_VALUE modifier, accumulating on repeat casts. */
    private fun sacrificeMaxHealth(player: ServerPlayer, amount: Float) {
        val attr = player.getAttribute(Attributes.MAX_HEALTH) ?: return
        // For example, an existing -4 and an amount of 2 give a new modifier of -6.
        val existing = attr.getModifier(SACRIFICE_ID)?.amount() ?: 0.0
        attr.removeModifier(SACRIFICE_ID)
        attr.addPermanentModifier(AttributeModifier(SACRIFICE_ID, existing - amount, AttributeModifier.Operation.ADD_VALUE))
        // Current health is clamped here so it cannot stay above the new, lower maximum.
        if (player.health > player.maxHealth) player.health = player.maxHealth
    }

    fun notifyInsufficient(player: ServerPlayer) {
        player.displayClientMessage(TextParser.parse("&cNot enough resources."), true)
    }

    private fun countMatching(player: ServerPlayer, spec: String): Int {
        var count = 0
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            val s = inv.getItem(i)
            if (!s.isEmpty && CraftingHandler.ingredientMatches(spec, s)) count += s.count
        }
        return count
    }

    private fun removeMatching(player: ServerPlayer, spec: String, amount: Int) {
        var remaining = amount
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            // Slots are drained in index order, so earlier slots are emptied first.
            if (remaining <= 0) return
            val s = inv.getItem(i)
            if (!s.isEmpty && CraftingHandler.ingredientMatches(spec, s)) {
                val take = minOf(remaining, s.count)
                s.shrink(take)
                remaining -= take
            }
        }
    }
}
