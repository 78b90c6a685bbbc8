package com.jalvezo.tools.ability

import com.jalvezo.tools.awaken.AwakeningHandler
import com.jalvezo.tools.bind.BindingHandler
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.imbue.ImbueMods
import com.jalvezo.tools.recharge.RechargeOnKillHandler
import com.jalvezo.tools.stance.StanceHandler
import com.jalvezo.tools.streak.KillstreakHandler

import net.minecraft.core.BlockPos
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.arrow.AbstractArrow
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

import org.slf4j.LoggerFactory

object AbilityDispatcher {

    private val logger = LoggerFactory.getLogger("fiw-tools/abilities")

    /**
     * Right-click with any FIW item in hand. Fires ON_SHIFT_RIGHT_CLICK when
     * sneaking and the item defines it, otherwise ON_RIGHT_CLICK.
     *
     * Carries an optional [target] and [targetPos]; when non-null, ability
     * targeting uses them instead of the player's crosshair.
     */
    fun onRightClick(
        player: ServerPlayer,
        stack: ItemStack,
        world: ServerLevel,
        target: LivingEntity?,
        targetPos: Vec3?,
    ): Boolean {
        // Sneaking falls back to ON_RIGHT_CLICK when the item has no shift ability. A sneak with
        // such an item still fires its normal right-click abilities.
        val trigger = if (player.isShiftKeyDown &&
            hasTrigger(stack, AbilityTrigger.ON_SHIFT_RIGHT_CLICK)
        ) AbilityTrigger.ON_SHIFT_RIGHT_CLICK else AbilityTrigger.ON_RIGHT_CLICK
        return fire(trigger, player, stack, world, target, targetPos)
    }

    private fun hasTrigger(stack: ItemStack, trigger: AbilityTrigger): Boolean {
        if (stack.isEmpty) return false
        val def = resolveDefinition(stack) ?: return false
        // imbue mods can add triggers the creator's definition never declares
        return ImbueMods.effectiveAbilities(stack, def)
            .any { AbilityTrigger.parse(it.trigger) == trigger }
    }

    /** Player left-clicks an entity with this FIW weapon. */
    fun onAttack(player: ServerPlayer, stack: ItemStack, world: ServerLevel, target: LivingEntity) {
        fire(AbilityTrigger.ON_ATTACK, player, stack, world, target, target.position())
    }

    /** A living entity died. Fires ON_KILL for the attacker's weapon. */
    fun onKill(entity: LivingEntity, source: DamageSource) {
        val attacker = source.entity as? ServerPlayer ?: return
        // the killing blow may come from a projectile carrying a weapon copy;
        // resolve the live hand stack instead
        val weapon = killingWeapon(attacker, source)
        fire(AbilityTrigger.ON_KILL, attacker, weapon, attacker.level(), entity, entity.position())
        val victimId = BuiltInRegistries.ENTITY_TYPE
            .getKey(entity.type).toString()
        // ON_KILL has already fired for the same kill, so a boss kill runs both sets of abilities.
        fire(AbilityTrigger.ON_BOSS_KILL, attacker, weapon, attacker.level(), entity,
            entity.position()) { ab -> bossMatches(ab, victimId) }
        // These handlers run after both kill triggers, so abilities see the state from before this
        // kill is counted.
        AwakeningHandler.onKill(attacker, weapon, entity)
        KillstreakHandler.onKill(attacker, weapon)
        RechargeOnKillHandler.onKill(attacker, entity)
    }

    /**
     * The live hand stack that scored the hit. When the blow came from an
     * arrow carrying a weapon stack, that copy is mapped back to the
     * player's held stack; otherwise the main hand is used.
     */
    private fun killingWeapon(attacker: ServerPlayer, source: DamageSource): ItemStack {
        // Melee and non-arrow projectiles fall back to the main hand, which may no longer hold the
        // weapon that dealt the blow.
        val projectile = source.directEntity as? AbstractArrow ?: return attacker.mainHandItem
        val carried = projectile.weaponItem
        if (carried == null || carried.isEmpty) return attacker.mainHandItem
        return liveStackFor(attacker, carried)
    }

    /**
     * ON_BOSS_KILL: per-ability "bosses" param (resource IDs) when present,
     * else any fiw_bosses mob or a vanilla boss.
     */
    private val DEFAULT_BOSSES = setOf(
        "minecraft:ender_dragon", "minecraft:wither",
        "minecraft:warden", "minecraft:elder_guardian",
    )

    private fun bossMatches(ab: ItemDefinition.AbilityDef, victimId: String): Boolean {
        val listed = ab.params.getAsJsonArray("bosses")
        // A present "bosses" array replaces the defaults entirely, so an empty array matches no
        // victim. Non-primitive entries are skipped.
        if (listed != null) return listed.any {
            it.isJsonPrimitive && it.asString.equals(victimId, ignoreCase = true)
        }
        return victimId.startsWith("fiw_bosses:") || victimId in DEFAULT_BOSSES
    }

    /** Player finished eating/drinking an FIW item. */
    fun onConsume(player: ServerPlayer, stack: ItemStack) {
        // The consumed stack is used as given, with no mapping back to an inventory instance.
        fire(AbilityTrigger.ON_CONSUME, player, stack, player.level(), null, null)
    }

    /** Player picked up an FIW item from the ground. */
    fun onPickup(player: ServerPlayer, stack: ItemStack) {
        fire(AbilityTrigger.ON_PICKUP, player, liveInventoryStack(player, stack), player.level(), null, null)
    }

    /**
     * Map a picked-up copy back to the real instance in the inventory by
     * FIW id, preferring an exact component match and otherwise the first
     * stack with the same id. No match keeps the copy.
     */
    private fun liveInventoryStack(player: ServerPlayer, copy: ItemStack): ItemStack {
        val id = FiwItems.fiwId(copy) ?: return copy
        val inv = player.inventory
        var fallback: ItemStack? = null
        for (i in 0 until inv.containerSize) {
            val s = inv.getItem(i)
            if (s.isEmpty || FiwItems.fiwId(s) != id) continue
            // An exact component match wins over the first stack with the same id. Otherwise, with
            // duplicates, the pickup could fire on a different copy whose state differs.
            if (ItemStack.isSameItemSameComponents(s, copy)) return s
            if (fallback == null) fallback = s
        }
        return fallback ?: copy
    }

    /** Player dropped an FIW item. */
    fun onDrop(player: ServerPlayer, stack: ItemStack) {
        fire(AbilityTrigger.ON_DROP, player, stack, player.level(), null, null)
    }

    /**
     * The player died. Notifies the killstreak handler, then fires every
     * FIW item's ON_DEATH abilities.
     */
    fun onDeath(player: ServerPlayer) {
        // Killstreak state is updated before ON_DEATH abilities run.
        KillstreakHandler.onDeath(player)
        fireInventory(AbilityTrigger.ON_DEATH, player, null)
    }

    /**
     * The player respawned. Clears per-life ability state and cancels any
     * running channel, then fires ON_RESPAWN.
     */
    fun onRespawn(player: ServerPlayer) {
        // Clearing happens before ON_RESPAWN fires, so respawn abilities start from cleared
        // per-life state and no channel.
        AbilityState.clear(player)
        ChannelHandler.cancel(player.uuid)
        fireInventory(AbilityTrigger.ON_RESPAWN, player, null)
    }

    /** The player changed dimensions. Fires ON_LEAVE_DIMENSION, then ON_ENTER_DIMENSION. */
    fun onDimensionChange(player: ServerPlayer, fromId: String, toId: String) {
        // Leave fires before enter. Both scan the whole inventory, not just equipped items.
        fireInventory(AbilityTrigger.ON_LEAVE_DIMENSION, player) {
            // abilities without a dimension param, or scoped to the one being left
            paramMatches(it, "dimension", fromId)
        }
        fireInventory(AbilityTrigger.ON_ENTER_DIMENSION, player) {
            paramMatches(it, "dimension", toId)
        }
    }

    /**
     * An equipment slot changed. The previous occupant's ON_UNEQUIP fires
     * first, then the current occupant's ON_EQUIP. Filterable with a
     * "slot" param.
     */
    fun onEquipmentChange(
        player: ServerPlayer,
        slotName: String,
        previous: ItemStack,
        current: ItemStack,
    ) {
        val world = player.level()
        // The old occupant's unequip runs before the new one's equip. Either side is skipped when
        // its stack is empty.
        if (!previous.isEmpty) {
            fire(AbilityTrigger.ON_UNEQUIP, player, previous, world, null, null) {
                paramMatches(it, "slot", slotName)
            }
        }
        if (!current.isEmpty) {
            fire(AbilityTrigger.ON_EQUIP, player, current, world, null, null) {
                paramMatches(it, "slot", slotName)
            }
        }
    }

    /** Fire a trigger for every FIW item in the player's inventory. */
    private fun fireInventory(
        trigger: AbilityTrigger,
        player: ServerPlayer,
        abilityFilter: ((ItemDefinition.AbilityDef) -> Boolean)?,
    ) {
        val world = player.level()
        val inv = player.inventory
        for (i in 0 until inv.containerSize) {
            val stack = inv.getItem(i)
            if (stack.isEmpty) continue
            // Non-FIW stacks reach fire and are dropped there because they have no definition.
            fire(trigger, player, stack, world, null, null, abilityFilter = abilityFilter)
        }
    }

    private fun paramMatches(
        ab: ItemDefinition.AbilityDef,
        key: String,
        value: String,
    ): Boolean {
        val p = ab.params.get(key)
        if (p == null || p.isJsonNull || !p.isJsonPrimitive) return true
        // A missing, null or non-primitive param matches every value, so an ability without it
        // fires for all slots or dimensions. The comparison ignores case, and a null string also
        // counts as a match.
        return p.asString?.equals(value, ignoreCase = true) != false
    }

    /** The player dealt outgoing damage. [amount] is the pre-hit value. */
    fun onDamageDealt(attacker: ServerPlayer, source: DamageSource, amount: Float) {
        AwakeningHandler.onDamageDealt(
            attacker, killingWeapon(attacker, source), amount,
        )
    }

    /**
     * The player took damage. Fires the trigger for both hands, with the
     * attacker and source for damage conversions.
     */
    fun onHurt(player: ServerPlayer, source: DamageSource, amount: Float) {
        val world = player.level()
        // record the hit time for combat detection
        AbilityState.recordDamage(player.uuid, world.gameTime)
        val attacker = source.entity as? LivingEntity
        val attackerPos = attacker?.position()
        fire(AbilityTrigger.ON_HURT, player, player.mainHandItem, world, attacker, attackerPos, source, amount)
        val offhand = player.offhandItem
        // This compares references, not contents. It only skips the second call when both hands
        // hold the same instance. Two separate but identical stacks each fire.
        if (offhand !== player.mainHandItem) {
            fire(AbilityTrigger.ON_HURT, player, offhand, world, attacker, attackerPos, source, amount)
        }
    }

    /**
     * A projectile left an FIW ranged weapon. [weapon] is mapped back to
     * the live hand stack before abilities fire.
     */
    fun onShoot(player: ServerPlayer, weapon: ItemStack) {
        fire(AbilityTrigger.ON_SHOOT, player, liveStackFor(player, weapon), player.level(), null, null)
    }

    /** The player's FIW arrow hit a living target. */
    fun onArrowHit(player: ServerPlayer, weapon: ItemStack, target: LivingEntity) {
        fire(AbilityTrigger.ON_ARROW_HIT, player, liveStackFor(player, weapon), player.level(), target, target.position())
    }

    /**
     * The player's shield blocked an attack. [attacker] may be null.
     * [blocking] is the shield stack when known, so its own abilities fire
     * directly; otherwise both hands are given the trigger.
     */
    fun onShieldBlock(
        player: ServerPlayer,
        attacker: LivingEntity?,
        blocked: Float,
        blocking: ItemStack?,
    ) {
        val world = player.level()
        // When the blocking stack is known, only that stack fires and the hands are not scanned.
        if (blocking != null && !blocking.isEmpty) {
            fire(AbilityTrigger.ON_SHIELD_BLOCK, player, blocking, world, attacker, attacker?.position(), null, blocked)
            return
        }
        fire(AbilityTrigger.ON_SHIELD_BLOCK, player, player.mainHandItem, world, attacker, attacker?.position(), null, blocked)
        val offhand = player.offhandItem
        if (offhand !== player.mainHandItem) {
            fire(AbilityTrigger.ON_SHIELD_BLOCK, player, offhand, world, attacker, attacker?.position(), null, blocked)
        }
    }

    /** A melee hit landed as a vanilla critical. */
    fun onCrit(player: ServerPlayer, target: LivingEntity) {
        fire(AbilityTrigger.ON_CRIT, player, player.mainHandItem, player.level(), target, target.position())
    }

    /**
     * The player placed a block (either hand). Carries the placed block's
     * center as the target position.
     */
    fun onBlockPlace(player: ServerPlayer, pos: BlockPos) {
        val world = player.level()
        // The target is the block center. For example, BlockPos(1, 64, -3) becomes (1.5, 64.5,
        // -2.5).
        val placedAt = Vec3.atCenterOf(pos)
        fire(AbilityTrigger.ON_BLOCK_PLACE, player, player.mainHandItem, world, null, placedAt)
        val offhand = player.offhandItem
        if (offhand !== player.mainHandItem) {
            fire(AbilityTrigger.ON_BLOCK_PLACE, player, offhand, world, null, placedAt)
        }
    }

    /**
     * The player finished a fall. Only abilities whose minDistance param
     * the fall actually met fire.
     */
    fun onFall(player: ServerPlayer, distance: Double) {
        val world = player.level()
        // With no minDistance the minimum is 0.0, so every fall passes. The fall distance is
        // passed on as the amount.
        val atLeastMin: (ItemDefinition.AbilityDef) -> Boolean = { ab ->
            val min = ab.params.get("minDistance")
                .let { if (it == null || it.isJsonNull || !it.isJsonPrimitive) 0.0 else it.asDouble }
            distance >= min
        }
        fire(AbilityTrigger.ON_FALL, player, player.mainHandItem, world, null, null,
            damageAmount = distance.toFloat(), abilityFilter = atLeastMin)
        val offhand = player.offhandItem
        if (offhand !== player.mainHandItem) {
            fire(AbilityTrigger.ON_FALL, player, offhand, world, null, null,
                damageAmount = distance.toFloat(), abilityFilter = atLeastMin)
        }
    }

    /**
     * A channeled use ended. Abilities fire only when the hold lies within
     * their minChargeTicks/maxChargeTicks params; the charge time is passed
     * on as the amount.
     */
    fun onChargeRelease(player: ServerPlayer, stack: ItemStack, chargeTicks: Int) {
        val withinChargeWindow: (ItemDefinition.AbilityDef) -> Boolean = { ab ->
            val min = ab.params.get("minChargeTicks")
                .let { if (it == null || it.isJsonNull || !it.isJsonPrimitive) 0 else it.asInt }
            val max = ab.params.get("maxChargeTicks")
                .let { if (it == null || it.isJsonNull || !it.isJsonPrimitive) Int.MAX_VALUE else it.asInt }
            chargeTicks in min..max
        }
        fire(AbilityTrigger.ON_CHARGE_RELEASE, player, stack, player.level(),
            target = null, targetPos = null, damageAmount = chargeTicks.toFloat(), abilityFilter = withinChargeWindow)
    }

    /**
     * Map a copied FIW stack back to the live hand stack by FIW id, main
     * hand first. No matching instance keeps the copy.
     */
    private fun liveStackFor(player: ServerPlayer, copy: ItemStack): ItemStack {
        val id = FiwItems.fiwId(copy) ?: return copy
        // Only the two hands are searched, main hand first. If both hands hold the same FIW id,
        // the main hand is chosen.
        if (FiwItems.fiwId(player.mainHandItem) == id) return player.mainHandItem
        if (FiwItems.fiwId(player.offhandItem) == id) return player.offhandItem
        return copy
    }

    /** Player broke a block. */
    fun onBlockBreak(player: ServerPlayer, world: ServerLevel, pos: BlockPos) {
        // Only the main hand fires, and the broken block's center is the target position.
        fire(AbilityTrigger.ON_BLOCK_BREAK, player, player.mainHandItem, world, null, Vec3.atCenterOf(pos))
    }

    private fun fire(
        trigger: AbilityTrigger,
        player: ServerPlayer,
        stack: ItemStack,
        world: ServerLevel,
        target: LivingEntity?,
        targetPos: Vec3?,
        damageSource: DamageSource? = null,
        damageAmount: Float = 0f,
        abilityFilter: ((ItemDefinition.AbilityDef) -> Boolean)? = null,
    ): Boolean {
        if (stack.isEmpty) return false
        val def = resolveDefinition(stack) ?: return false

        if (def.binding != null) {
            // Deliberate triggers go through BindingHandler.onUse, which can refuse. Every other
            // trigger is only stopped when the binding blocks use.
            val deliberate = trigger == AbilityTrigger.ON_RIGHT_CLICK
                || trigger == AbilityTrigger.ON_SHIFT_RIGHT_CLICK
                || trigger == AbilityTrigger.ON_ATTACK
            if (deliberate) {
                if (!BindingHandler.onUse(player, stack, def)) return false
            } else if (BindingHandler.blocksUse(player, stack, def)) {
                return false
            }
        }

        val abilities = ImbueMods.effectiveAbilities(stack, def)
        if (abilities.isEmpty()) return false

        val eligible = mutableListOf<Int>()
        for ((i, ab) in abilities.withIndex()) {
            if (AbilityTrigger.parse(ab.trigger) != trigger) continue
            // stance-gated abilities fire only while that stance is active
            val requiredStance = ab.stance
            if (requiredStance != null &&
                !requiredStance.equals(
                    StanceHandler.activeStance(stack, def),
                    ignoreCase = true,
                )
            ) continue
            // per-trigger ability filter
            if (abilityFilter != null && !abilityFilter(ab)) continue
            // The cooldown key includes the ability's index in the effective list, so reordering
            // abilities or adding imbue mods can shift keys and leave cooldowns on the wrong
            // entry.
            val key = AbilityCooldownTracker.keyFor(def.id, i, ab.cooldownGroup)
            if (!AbilityCooldownTracker.isReady(player, key)) continue
            // passive conditions from the ability params must hold
            if (!PassiveConditions.met(player, world, ab.params)) continue
            // the cost must be affordable; deliberate uses tell the player
            // when it isn't
            val cost = ab.cost
            if (cost != null && !AbilityCosts.canPay(player, stack, def, cost)) {
                // Each unaffordable ability notifies on its own, so several at once can notify the
                // player more than once in a single pass.
                if (trigger == AbilityTrigger.ON_RIGHT_CLICK ||
                    trigger == AbilityTrigger.ON_SHIFT_RIGHT_CLICK ||
                    trigger == AbilityTrigger.ON_ATTACK
                ) AbilityCosts.notifyInsufficient(player)
                continue
            }
            eligible += i
        }
        if (eligible.isEmpty()) return false

        // proc-group rolls decide which eligible abilities actually fire
        val rolled = ProcGroups.resolve(eligible.map {
            ProcGroups.Candidate(it, abilities[it].chance, abilities[it].procGroup)
        })

        var anyFired = false
        for (i in eligible) {
            // Iterating over eligible rather than rolled keeps the definition order for firing and
            // cost payment, whatever order the roll result has.
            if (i !in rolled) continue
            val ab = abilities[i]
            val cost = ab.cost
            // This check runs again because each earlier ability in this pass has already paid its
            // cost by now. Costs are paid in eligible-index order, so earlier abilities get first
            // claim.
            if (cost != null && !AbilityCosts.canPay(player, stack, def, cost)) continue
            val ability = AbilityRegistry.get(ab.type) ?: run {
                logger.warn("Unknown ability type '${ab.type}' on '${def.id}'")
                continue
            }
            val key = AbilityCooldownTracker.keyFor(def.id, i, ab.cooldownGroup)
            val params = AbilityScaling.resolve(player, stack, def, ab)
            // Catching here keeps one failing ability from stopping the rest of the pass. An
            // ability that throws arms no cooldown and pays no cost, unless the throw comes from
            // arm or pay themselves.
            try {
                // cooldown and cost apply only when execute() reports success
                if (ability.execute(
                        AbilityContext(
                            player,
                            stack,
                            world,
                            target,
                            targetPos,
                            params,
                            damageSource,
                            damageAmount,
                        ),
                    )
                ) {
                    // The cooldown is armed before the cost is paid, and both happen only when
                    // execute() returns true.
                    AbilityCooldownTracker.arm(player, key, ab.cooldownTicks)
                    if (cost != null) AbilityCosts.pay(player, stack, cost)
                    anyFired = true
                }
            } catch (e: Exception) {
                logger.warn("Ability '${ab.type}' on '${def.id}' threw: ${e.message}")
            }
        }
        // This is true when at least one ability's execute() succeeded. A false result means
        // nothing fired, whether from gating, cost, roll or failure.
        return anyFired
    }

    private fun resolveDefinition(stack: ItemStack): ItemDefinition? {
        val customData = stack.get(DataComponents.CUSTOM_DATA) ?: return null
        val nbt = customData.copyTag()
        // Without the id tag, or with an id the registry doesn't know, the stack is treated as
        // non-FIW and every trigger is ignored.
        val id = nbt.getString("fiw_tools_id").orElse(null) ?: return null
        return ItemRegistry.byId(id)
    }
}
