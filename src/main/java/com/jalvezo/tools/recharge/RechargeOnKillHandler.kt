/*
 * When a player kills something, this walks both hands and then every inventory slot, and rewards
 * each stack whose registry definition has a recharge-on-kill rule. A stack is rewarded only if
 * the rule's slot, binding, victim and chance checks all pass. Rewards clear or shorten the
 * selected ability cooldowns, add charges and apply durability changes. onKill drives visit for
 * each stack with one shared identity set. Durability changes are also written to the stack's
 * custom data, and when they change an infinite item its use remainder is applied again.
 */
package com.jalvezo.tools.recharge

import com.jalvezo.tools.ability.AbilityCooldownTracker
import com.jalvezo.tools.bind.BindingHandler
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.charge.ChargeHandler
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.imbue.ImbueMods
import com.jalvezo.tools.infinite.InfiniteItems
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerPlayer
import net.minecraft.util.Unit
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import java.util.Collections
import java.util.IdentityHashMap
import java.util.Locale
import java.util.concurrent.ThreadLocalRandom

/**
 * Recharges matching items carried by a player when that player scores a kill.
 *
 * Both hands and every inventory slot are checked; each stack is handled at most once.
 */
object RechargeOnKillHandler {
    const val BONUS_MAX_DAMAGE_KEY = "fiw_recharge_bonus_max_damage"
    const val UNBREAKABLE_KEY = "fiw_recharge_unbreakable"

    fun onKill(player: ServerPlayer, victim: LivingEntity) {
        // The set compares by identity, so a held stack that is also reached through its inventory
        // slot is rewarded once. Because hands are visited first, that stack is labelled "main" or
        // "off" rather than "inventory".
        val visited: MutableSet<ItemStack> = Collections.newSetFromMap(IdentityHashMap())
        visit(player, player.mainHandItem, victim, "main", visited)
        visit(player, player.offhandItem, victim, "off", visited)

        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            visit(player, inv.getItem(i), victim, "inventory", visited)
        }
    }

    private fun visit(
        player: ServerPlayer,
        stack: ItemStack,
        victim: LivingEntity,
        actualSlot: String,
        visited: MutableSet<ItemStack>
    ) {
        if (!visited.add(stack)) return
        if (stack.isEmpty) return
        val itemId = FiwItems.fiwId(stack) ?: return
        val def = ItemRegistry.byId(itemId) ?: return
        val recharge = def.rechargeOnKill ?: return
        // Inventory stacks carry the label "inventory", so only a hand setting of "any" lets them
        // through.
        if (!matchesSlot(recharge.hand, actualSlot)) return
        if (def.binding != null && BindingHandler.blocksUse(player, stack, def)) return
        if (!matchesTarget(recharge, victim)) return
        // A chance of 1 or more never rolls. With 0.25, a roll above 0.25 skips the stack, so
        // roughly one kill in four pays out.
        if (recharge.chance < 1f && ThreadLocalRandom.current().nextFloat() > recharge.chance) return

        val abilities = ImbueMods.effectiveAbilities(stack, def)
        val keys = selectedCooldownKeys(itemId, abilities, recharge)
        // Clearing runs before reducing, so with both enabled the reduction acts on keys that were
        // already cleared.
        if (recharge.resetCooldowns) AbilityCooldownTracker.clearKeys(player, keys)
        if (recharge.cooldownTicks > 0 || recharge.cooldownPercent > 0f) {
            AbilityCooldownTracker.reduceKeys(
                player,
                keys,
                recharge.cooldownTicks,
                recharge.cooldownPercent
            )
        }
        if (recharge.charges > 0) ChargeHandler.add(stack, def, recharge.charges)
        val durabilityChanged = applyDurabilityRewards(stack, recharge)
        // The use remainder is applied again only when a durability reward actually changed the
        // stack, not after cooldown or charge rewards alone.
        if (durabilityChanged && def.infinite != null) {
            InfiniteItems.applyUseRemainder(stack, def, player.level().registryAccess())
        }
    }

    private fun selectedCooldownKeys(
        itemId: String,
        abilities: List<ItemDefinition.AbilityDef>,
        recharge: ItemDefinition.RechargeOnKillDef
    ): List<String> {
        // An empty type or trigger list matches every ability, and all comparisons ignore case.
        val types = recharge.cooldownAbilityTypes.map { it.lowercase(Locale.ROOT) }.toSet()
        val triggers = recharge.cooldownTriggers.map { it.lowercase(Locale.ROOT) }.toSet()

        // Keys are built from each ability's position in the effective list, and distinct makes a
        // key produced twice get cleared or reduced once.
        return abilities.mapIndexedNotNull { index, ability ->
            val typeMatches = types.isEmpty() ||
                ability.type.lowercase(Locale.ROOT) in types
            val triggerMatches = triggers.isEmpty() ||
                ability.trigger.lowercase(Locale.ROOT) in triggers
            if (typeMatches && triggerMatches) {
                AbilityCooldownTracker.keyFor(itemId, index, ability.cooldownGroup)
            } else {
                null
            }
        }.distinct()
    }

    /**
     * An unknown hand setting matches no slot. "both" means either hand, never inventory.
     */
    private fun matchesSlot(configured: String, actual: String): Boolean = when (configured) {
        "any" -> true
        "both" -> actual == "main" || actual == "off"
        "main" -> actual == "main"
        "off" -> actual == "off"
        else -> false
    }

    private fun matchesTarget(
        recharge: ItemDefinition.RechargeOnKillDef,
        victim: LivingEntity
    ): Boolean {
        val entityId = BuiltInRegistries.ENTITY_TYPE.getKey(victim.type).toString()
        // An unknown target value rejects every victim.
        val categoryMatches = when (recharge.target) {
            "any" -> true
            "players" -> victim is Player
            "mobs" -> victim !is Player
            "entities" -> entityId in recharge.entities
            else -> false
        }
        if (!categoryMatches) return false
        // A non-empty player list restricts rewards to player victims whose UUID or name is
        // listed, ignoring case, so a mob kill then never matches.
        if (recharge.players.isNotEmpty()) {
            val player = victim as? Player ?: return false
            val allowed = recharge.players.map { it.lowercase(Locale.ROOT) }.toSet()
            val uuid = player.uuid.toString().lowercase(Locale.ROOT)
            val name = player.name.string.lowercase(Locale.ROOT)
            if (uuid !in allowed && name !in allowed) return false
        }
        // For targets other than "entities", a non-empty entity list still filters. For example,
        // target "mobs" with a list containing only "minecraft:zombie" rewards zombie kills only.
        return recharge.target == "entities" ||
            recharge.entities.isEmpty() ||
            entityId in recharge.entities
    }

    /** Returns true when the item state changed. */
    private fun applyDurabilityRewards(
        stack: ItemStack,
        recharge: ItemDefinition.RechargeOnKillDef
    ): Boolean {
        var changed = false
        if (recharge.addMaxDamage > 0) {
            val before = stack.maxDamage.coerceAtLeast(0)
            val cap = recharge.maxDamageCap ?: Int.MAX_VALUE
            // For example, max damage 100 with 50 added and a cap of 120 gives 120, and a bonus of
            // 20 is recorded. A cap below the current value leaves the stack unchanged.
            val after = (before + recharge.addMaxDamage).coerceAtMost(cap)
            if (after > before && after > 0) {
                stack.set(DataComponents.MAX_DAMAGE, after)
                recordMaxDamageBonus(stack, after - before)
                changed = true
            }
        }

        // The flag is set and recorded only once, so a stack that is already unbreakable never
        // counts as changed here.
        if (recharge.unbreakable && !stack.has(DataComponents.UNBREAKABLE)) {
            stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE)
            recordUnbreakable(stack)
            changed = true
        }

        if (repair(stack, recharge) > 0) changed = true
        return changed
    }

    private fun recordMaxDamageBonus(stack: ItemStack, delta: Int) {
        // The bonus is recorded only on stacks that already carry custom data. The new delta is
        // added to any earlier total.
        val custom = stack.get(DataComponents.CUSTOM_DATA) ?: return
        val tag = custom.copyTag()
        tag.putInt(
            BONUS_MAX_DAMAGE_KEY,
            tag.getInt(BONUS_MAX_DAMAGE_KEY).orElse(0) + delta
        )
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    private fun recordUnbreakable(stack: ItemStack) {
        val custom = stack.get(DataComponents.CUSTOM_DATA) ?: return
        val tag = custom.copyTag()
        tag.putBoolean(UNBREAKABLE_KEY, true)
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /** Returns durability actually restored; it can be below the requested amount. */
    private fun repair(
        stack: ItemStack,
        recharge: ItemDefinition.RechargeOnKillDef
    ): Int {
        val damage = stack.damageValue
        if (damage <= 0) return 0
        // A full repair ignores the flat and percent amounts and reports all the damage as
        // restored.
        if (recharge.fullRepair) {
            stack.damageValue = 0
            return damage
        }

        // The percent share is rounded up. With max damage 250, 0.1 gives 25 and 0.03 gives 8.
        val percent = if (recharge.repairPercent > 0f && stack.maxDamage > 0) {
            Math.ceil((stack.maxDamage * recharge.repairPercent).toDouble()).toInt()
        } else {
            0
        }
        val amount = recharge.repairDamage + percent
        if (amount <= 0) return 0

        // The result is clamped at zero. With damage 5 and amount 20, only 5 is restored and
        // returned.
        stack.damageValue = (damage - amount).coerceAtLeast(0)
        return damage - stack.damageValue
    }
}
