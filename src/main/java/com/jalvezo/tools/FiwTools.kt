/*
 * Entry point that wires Fabric server events to the mod's ability, recipe, mining and item-state
 * handlers. Item definitions load when the server starts and recipes are injected once it has
 * started; a data-pack reload does both again and then rebuilds outdated FIW stacks in every
 * online player's inventory. Each server tick runs the handlers in one fixed order, and a server
 * stop clears cooldowns and every static store. Keep-on-death stacks go into the file-level `kept`
 * map when a player dies through `onPlayerDeath` and come back from it on respawn.
 */
package com.jalvezo.tools

import com.jalvezo.tools.ability.AbilityCooldownTracker
import com.jalvezo.tools.ability.AbilityDispatcher
import com.jalvezo.tools.ability.AbilityState
import com.jalvezo.tools.ability.ChannelHandler
import com.jalvezo.tools.ability.ZoneEffects
import com.jalvezo.tools.ability.impl.ArrowRainAbility
import com.jalvezo.tools.ability.impl.BeamAbility
import com.jalvezo.tools.ability.impl.GrappleAbility
import com.jalvezo.tools.ability.impl.HomingBoltAbility
import com.jalvezo.tools.ability.impl.LightningRainAbility
import com.jalvezo.tools.ability.impl.LightningRayAbility
import com.jalvezo.tools.ability.impl.SlashBarrage
import com.jalvezo.tools.ability.impl.SlashWaveAbility
import com.jalvezo.tools.ability.impl.SonicBoomAbility
import com.jalvezo.tools.ability.impl.SummonAbility
import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.build.ItemBuilder
import com.jalvezo.tools.charge.ChargeHandler
import com.jalvezo.tools.config.ItemRegistry
import com.jalvezo.tools.elemental.ElementalStatusTracker
import com.jalvezo.tools.lore.DynamicLoreHandler
import com.jalvezo.tools.mining.MiningHandler
import com.jalvezo.tools.projectile.ProjectileHooks
import com.jalvezo.tools.recipe.FiwCraftingRecipe
import com.jalvezo.tools.recipe.RecipeInjector
import com.jalvezo.tools.state.StackStatePreserver
import java.util.UUID
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.event.player.AttackEntityCallback
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.minecraft.core.component.DataComponents
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.arrow.AbstractArrow
import net.minecraft.world.item.ItemStack

/** Keep-on-death stacks taken out of a dying player's inventory, by player, with their slots. */
private val kept = HashMap<UUID, List<Pair<Int, ItemStack>>>()

/** Registers the recipe serializer and every hook the mod runs on. */
class FiwTools : ModInitializer {

    override fun onInitialize() {
        // Runs at mod init, before any of the server hooks below can fire.
        FiwCraftingRecipe.register()

        // STARTING fires before STARTED, so definitions are loaded by the time recipes are
        // injected from them.
        ServerLifecycleEvents.SERVER_STARTING.register { ItemRegistry.loadAll() }
        ServerLifecycleEvents.SERVER_STARTED.register { RecipeInjector.inject(it) }
        // Definitions must be reloaded before `refresh`, which compares each stack against the
        // definition now in the registry.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register { server, _, _ ->
            ItemRegistry.loadAll()
            RecipeInjector.inject(server)
            server.playerList.players.forEach { refresh(it) }
        }
        // Cooldowns are absolute game times of this server; they must not carry into the next one.
        ServerLifecycleEvents.SERVER_STOPPING.register { server ->
            server.playerList.players.forEach(AbilityCooldownTracker::clear)
            // Runs after the per-player cooldown clear above, while the player list is still
            // available.
            clearAll()
        }
        ServerTickEvents.END_SERVER_TICK.register { tick(it) }

        // SUCCESS when the dispatcher reports the use as handled; PASS lets vanilla item use go
        // on. Use in the air has no target entity and no target position.
        UseItemCallback.EVENT.register { player, _, hand ->
            if (player is ServerPlayer &&
                AbilityDispatcher.onRightClick(player, player.getItemInHand(hand), player.level(), null, null)
            ) InteractionResult.SUCCESS else InteractionResult.PASS
        }
        // The clicked living entity is passed as the target, along with its position.
        UseEntityCallback.EVENT.register { player, _, hand, entity, _ ->
            if (player is ServerPlayer && entity is LivingEntity &&
                AbilityDispatcher.onRightClick(player, player.getItemInHand(hand), player.level(), entity, entity.position())
            ) InteractionResult.SUCCESS else InteractionResult.PASS
        }
        // Abilities run alongside the attack: the result is always PASS, so vanilla damage still
        // happens.
        AttackEntityCallback.EVENT.register { player, _, hand, entity, _ ->
            if (player is ServerPlayer && entity is LivingEntity) {
                AbilityDispatcher.onAttack(player, player.getItemInHand(hand), player.level(), entity)
            }
            InteractionResult.PASS
        }

        // If AbilityState cancels the hit, no dispatcher hook sees it. When it reduces a hit, it
        // re-deals the remainder, which comes back through here and fires the hooks at the reduced
        // amount.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register { victim, source, amount ->
            if (!AbilityState.onDamage(victim, source, amount)) return@register false
            if (victim is ServerPlayer) AbilityDispatcher.onHurt(victim, source, amount)
            (source.entity as? ServerPlayer)?.let { AbilityDispatcher.onDamageDealt(it, source, amount) }
            // Arrow hits count only when the arrow was fired by a server player and still holds
            // the weapon it was shot from.
            val arrow = source.directEntity as? AbstractArrow
            val shooter = arrow?.owner as? ServerPlayer
            val weapon = arrow?.weaponItem
            if (shooter != null && weapon != null) AbilityDispatcher.onArrowHit(shooter, weapon, victim)
            // True lets the hit go through.
            true
        }
        // Fires for every living entity that dies, not only players.
        ServerLivingEntityEvents.AFTER_DEATH.register { entity, source -> AbilityDispatcher.onKill(entity, source) }
        ServerPlayerEvents.AFTER_RESPAWN.register { _, player, _ ->
            val inv = player.inventory
            // `remove` makes the stash restore only once, and a player with nothing stashed gets
            // an empty list. Each stack goes back to its old slot if that slot is empty; otherwise
            // it is added anywhere, and if the inventory is full it is dropped at the player.
            for ((slot, stack) in kept.remove(player.uuid).orEmpty()) {
                if (inv.getItem(slot).isEmpty) inv.setItem(slot, stack)
                else if (!inv.add(stack)) player.drop(stack, false)
            }
            // Runs after the kept stacks are back in the inventory.
            AbilityDispatcher.onRespawn(player)
        }
        // Dimensions are passed as identifier strings, e.g. "minecraft:the_nether".
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register { player, origin, destination ->
            AbilityDispatcher.onDimensionChange(player,
                origin.dimension().identifier().toString(), destination.dimension().identifier().toString())
        }
        ServerEntityEvents.EQUIPMENT_CHANGE.register { entity, slot, previous, current ->
            if (entity is ServerPlayer) AbilityDispatcher.onEquipmentChange(entity, slot.getName(), previous, current)
        }
        // Every entity loaded into a server level is offered to both handlers.
        ServerEntityEvents.ENTITY_LOAD.register { entity, _ ->
            ProjectileHooks.onEntityLoad(entity)
            SummonAbility.onEntityLoad(entity)
        }
        PlayerBlockBreakEvents.AFTER.register { level, player, pos, state, _ ->
            if (player is ServerPlayer && level is ServerLevel) {
                // Blocks a mining sweep breaks are not the player's own breaks.
                if (!MiningHandler.isActive()) AbilityDispatcher.onBlockBreak(player, level, pos)
                // The mining handler sees every break, including those made by its own sweep.
                MiningHandler.onBlockBroken(player, level, pos, state)
            }
        }
        // Recipes are unlocked first, then outdated stacks in the joining player's inventory are
        // rebuilt.
        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            RecipeInjector.unlock(handler.player)
            refresh(handler.player)
        }
    }

    // Called at END_SERVER_TICK. State handlers run first, then the per-ability ticks, which take
    // no server.
    private fun tick(server: MinecraftServer) {
        ChannelHandler.tick(server)
        ChargeHandler.tick(server)
        ElementalStatusTracker.processTick(server)
        DynamicLoreHandler.tick(server)
        ZoneEffects.tick(server)
        AbilityState.tick(server)
        ArrowRainAbility.tick()
        BeamAbility.tick()
        GrappleAbility.tick()
        HomingBoltAbility.tick()
        LightningRainAbility.tick()
        LightningRayAbility.tick()
        SlashBarrage.tick()
        SlashWaveAbility.tick()
        SonicBoomAbility.tick()
        SummonAbility.tick()
    }

    // Empties every static store, so nothing from this server reaches the next one.
    private fun clearAll() {
        ChannelHandler.clear()
        AbilityState.clear()
        ZoneEffects.clear()
        ElementalStatusTracker.reset()
        ArrowRainAbility.clear()
        BeamAbility.clear()
        GrappleAbility.clear()
        HomingBoltAbility.clear()
        LightningRainAbility.clear()
        LightningRayAbility.clear()
        SlashBarrage.clear()
        SlashWaveAbility.clear()
        SonicBoomAbility.clear()
        SummonAbility.clear()
        // Stacks still stashed for a player who has not respawned by now are not restored
        // afterwards.
        kept.clear()
    }

    // `@JvmStatic` exposes `onPlayerDeath` as a static method of FiwTools for the Java mixin.
    companion object {
        /**
         * Called where a player really dies (PlayerDeathMixin), before anything drops, so ON_DEATH
         * sees the whole inventory and kept stacks never drop.
         */
        @JvmStatic
        fun onPlayerDeath(player: ServerPlayer) {
            AbilityDispatcher.onDeath(player)
            stash(player)
        }

        /** Takes every stack marked keep-on-death out of the inventory until the player respawns. */
        private fun stash(player: ServerPlayer) {
            val inv = player.inventory
            val out = mutableListOf<Pair<Int, ItemStack>>()
            for (i in 0 until inv.containerSize) {
                val stack = inv.getItem(i)
                // Stacks without custom data cannot carry the mark, so they stay in the inventory.
                val tag = stack.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: continue
                // A missing or non-boolean flag reads as false.
                if (!tag.getBoolean(ItemBuilder.KEEP_ON_DEATH_KEY).orElse(false)) continue
                // The slot index is kept so respawn can put the stack back where it was; the slot
                // is then emptied so the death drop never sees the stack.
                out += i to stack
                inv.setItem(i, ItemStack.EMPTY)
            }
            // Appends to a stash not yet restored, e.g. [(0, sword)] plus [(3, axe)] gives [(0,
            // sword), (3, axe)].
            if (out.isNotEmpty()) kept.merge(player.uuid, out) { a, b -> a + b }
        }
    }

    /**
     * Rebuilds every FIW stack whose definition changed since it was built (its fiw_tools_rev
     * differs), keeping the player's state on it. A stack with only a fiw_tools_id becomes the full item.
     */
    private fun refresh(player: ServerPlayer) {
        val inv = player.inventory
        val registries = player.level().registryAccess()
        for (i in 0 until inv.containerSize) {
            val old = inv.getItem(i)
            // Skips stacks with no FIW id, or with an id the registry no longer knows.
            val def = ItemRegistry.byId(FiwItems.fiwId(old) ?: continue) ?: continue
            val tag = old.get(DataComponents.CUSTOM_DATA)?.copyTag() ?: continue
            // A stack whose stored revision equals its definition's current one is left as it is.
            if (tag.getString(ItemBuilder.REVISION_KEY).orElse("") == ItemBuilder.revision(def)) continue
            // The rebuilt stack keeps the old count; if the build fails, the old stack stays.
            val rebuilt = ItemBuilder.build(def, old.count, registries) ?: continue
            // The base item's own default modifiers are not foreign ones; they must not come back.
            val source = if (old.get(DataComponents.ATTRIBUTE_MODIFIERS) != old.item.defaultInstance.get(DataComponents.ATTRIBUTE_MODIFIERS)) old
                else old.copy().also { it.remove(DataComponents.ATTRIBUTE_MODIFIERS) }
            // Unlike awakening, a refresh carries awakening progress over to the rebuilt stack.
            StackStatePreserver.carry(source, tag, rebuilt, def, registries, carryAwakenProgress = true)
            inv.setItem(i, rebuilt)
        }
    }
}
