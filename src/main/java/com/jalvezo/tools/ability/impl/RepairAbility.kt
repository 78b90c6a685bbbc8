package com.jalvezo.tools.ability.impl

import com.jalvezo.tools.ability.Ability
import com.jalvezo.tools.ability.AbilityContext
import com.jalvezo.tools.ability.optB
import com.jalvezo.tools.ability.optD
import com.jalvezo.tools.ability.optI
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.infinite.InfiniteItems
import com.jalvezo.tools.util.TextParser
import com.google.gson.JsonObject
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.TagKey
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack

/**
 * Repair a damaged item the player holds or wears (the other hand first), spending the kit.
 *
 * params:
 *   "fullRepair": false
 *       B       — restore the whole item.
 *   "repairAmount": 0
 *       D       — flat durability restored when fullRepair is false.
 *   "repairPercent": 0.0
 *       D       — fraction of max durability restored (added to repairAmount when fullRepair is false).
 *   "targets": { … }
 *       JSONObject?  — filter what counts as a repairable target:
 *                      { "bases": ["minecraft:iron_sword"], "items": ["fiw:warbring"],
 *                        "tags": ["#minecraft:swords"] }
 *                      Empty/null = no restriction.
 *   "messages": { "noTarget": "&cHold a damaged item in your other hand.", "alreadyFull": "&7That item isn't damaged." }
 *       JSONObject?  — override the default messages.
 * @see Ability — contract and registration.
 */
object RepairAbility : Ability {

    /**
     * Any failure returns false before spendKit, so the kit is spent only when a repair was
     * actually applied.
     */
    override fun execute(ctx: AbilityContext): Boolean {
        val p      = ctx.params
        val player = ctx.player
        val kit    = ctx.stack

        val target = findTarget(player, p, kit)
        if (target == null) { tell(player, p, "noTarget"); return false }

        val cur = target.damageValue                                  // current damage taken
        if (cur <= 0) { tell(player, p, "alreadyFull"); return false }

        // fullRepair takes precedence and ignores repairAmount and repairPercent.
        val amount = if (optB(p, "fullRepair", false)) {
            cur                                                       // clears all damage
        } else {
            (optD(p, "repairAmount", 0.0) + optD(p, "repairPercent", 0.0) * target.maxDamage).toInt()
        }
        // A non-positive amount reuses the "alreadyFull" message and returns false, so the kit is
        // not consumed.
        if (amount <= 0) { tell(player, p, "alreadyFull"); return false }

        // Clamped so over-repair stops at 0: damage 10 with amount 62 becomes 0, not -52.
        target.damageValue = (cur - amount).coerceAtLeast(0)          // lower damage = more durable
        val tId  = FiwItems.fiwId(target)                            // apply the target's durability remainder
        val tDef = tId?.let { ItemRegistry.byId(it) }
        // Only items whose infinite mode is "damage" get the remainder applied after the damage
        // change.
        if (tDef?.infinite?.mode == "damage") {
            InfiniteItems.applyUseRemainder(target, tDef, player.level().registryAccess())
        }
        spendKit(kit, p)
        return true
    }

    /**
     * Find the first damaged, [params]-matching item the kit can repair — prefers the off-hand,
     * then the main hand, then the worn armor slots. Null if nothing qualifies.
     */
    private fun findTarget(player: ServerPlayer, params: JsonObject, kit: ItemStack): ItemStack? {
        // When "targets" is absent the filter is null and every damaged slot qualifies.
        val filter = params.getAsJsonObject("targets")
        val slots = buildList {
            add(player.offhandItem); add(player.mainHandItem)
            // Order sets priority: off-hand, then main hand, then armor slots in EquipmentSlot
            // order.
            EquipmentSlot.entries.filter { it.isArmor }.forEach { add(player.getItemBySlot(it)) }
        }
        // Identity (!==), not equality, excludes the kit stack itself, so a damaged kit cannot
        // repair itself.
        return slots.firstOrNull { s ->
            s !== kit && !s.isEmpty && s.isDamageableItem && s.damageValue > 0 &&
                (filter == null || matchesFilter(s, filter))
        }
    }

    /**
     * Default: consume the whole kit. If "consumeSelf" is off, leave it; with
     * "useKitDurability" on, wear it by "kitDurabilityPerUse" instead (broken at max).
     */
    private fun spendKit(kit: ItemStack, params: JsonObject) {
        // With consumeSelf false the kit is never altered, so it can be reused indefinitely.
        if (!optB(params, "consumeSelf", true)) return
        if (optB(params, "useKitDurability", false) && kit.isDamageableItem) {
            // Clamped to at least 1, so a zero or negative setting still wears the kit.
            val per     = optI(params, "kitDurabilityPerUse", 1).coerceAtLeast(1)
            val newDmg  = kit.damageValue + per
            // Breaks once damage would reach maxDamage: maxDamage 100, damage 99, per 1 gives 100,
            // so the kit shrinks.
            if (newDmg >= kit.maxDamage) kit.shrink(1) else kit.damageValue = newDmg
        } else {
            // Non-damageable kits fall back to being consumed even when useKitDurability is on.
            kit.shrink(1)
        }
    }

    /** Whether [s] matches the [targets] filter — by exact item id, base item id, or item tag (`#…`). */
    private fun matchesFilter(s: ItemStack, targets: JsonObject): Boolean {
        // An empty object behaves like no filter at all.
        if (targets.entrySet().isEmpty()) return true
        // Stacks without a fiw id never match "items", but can still match "bases" or "tags".
        targets.getAsJsonArray("items")?.let { arr -> FiwItems.fiwId(s)?.let { fid -> if (arr.any { it.asString == fid }) return true } }
        targets.getAsJsonArray("bases")?.let { arr ->
            val baseId = s.item.itemId()
            if (baseId?.let { b -> arr.any { it.asString == b } } == true) return true
        }
        targets.getAsJsonArray("tags")?.forEach { raw ->
            val key = raw.asString.removePrefix("#")
            val tag = Identifier.tryParse(key)
                ?.let { id -> TagKey.create(Registries.ITEM, id) } ?: return@forEach
            if (s.`is`(tag)) return true
        }
        return false
    }

    /** Registry id of the base item, or null if it isn't registered. */
    private fun Item.itemId(): String? =
        BuiltInRegistries.ITEM.getResourceKey(this).orElse(null)?.identifier()?.toString()

    private val DEFAULT_MESSAGES = mapOf(
        "noTarget"    to "&cHold a damaged item in your other hand.",
        "alreadyFull" to "&7That item isn't damaged.",
    )

    /** Action-bar [key] message to [player] — the per-item override in "messages", else the default. */
    private fun tell(player: ServerPlayer, params: JsonObject, key: String) {
        // An explicit JSON null falls back to the default. A key with no override and no default
        // sends nothing.
        val text = params.getAsJsonObject("messages")?.get(key)?.takeIf { !it.isJsonNull }?.asString
            ?: DEFAULT_MESSAGES[key] ?: return
        // An empty override string silences that message.
        if (text.isNotEmpty()) player.displayClientMessage(TextParser.parse(text), true)
    }
}
