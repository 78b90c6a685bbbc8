package com.jalvezo.tools.state

import com.jalvezo.tools.build.AttributeMerge
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.imbue.ImbueMods
import com.jalvezo.tools.util.TextParser
import com.google.gson.JsonParser
import net.minecraft.core.HolderLookup
import net.minecraft.core.component.DataComponents
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.MutableComponent
import net.minecraft.util.Unit
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.enchantment.ItemEnchantments
import net.minecraft.resources.Identifier

/**
 * Reapplies persisted player/runtime state onto a freshly-rebuilt stack.
 */
object StackStatePreserver {
    /**
     * Each step copies CUSTOM_DATA from rebuilt and writes it back, so later steps add to what
     * earlier ones stored instead of replacing it.
     */
    fun carry(
        old: ItemStack,
        oldTag: CompoundTag,
        rebuilt: ItemStack,
        newDef: ItemDefinition,
        registries: HolderLookup.Provider,
        carryAwakenProgress: Boolean,
    ) {
        preserveDurabilityRewards(oldTag, rebuilt, newDef)
        preserveEnchantments(old, oldTag, rebuilt, newDef)
        preservePlayerName(old, oldTag,rebuilt,newDef)
        preserveUncursed(oldTag, rebuilt)
        preserveImbueState(oldTag, rebuilt, registries)
        preserveStackState(oldTag, rebuilt, newDef, carryAwakenProgress)
        preserveSouls(oldTag, rebuilt, newDef)
        preserveForeignAttributes(old, rebuilt)
        preserveTrimAndDye(old, rebuilt)
    }

    private fun preserveDurabilityRewards(oldTag: CompoundTag, rebuilt: ItemStack, def: ItemDefinition) {
        val bonus = oldTag.getInt("fiw_recharge_bonus_max_damage").orElse(0)
        val earnedUnbreakable = oldTag.getBoolean("fiw_recharge_unbreakable").orElse(false)
        if (bonus <= 0 && !earnedUnbreakable) return
        // With no CUSTOM_DATA on the rebuilt stack, earned rewards are dropped entirely, including
        // the max damage bonus.
        val data = rebuilt.get(DataComponents.CUSTOM_DATA) ?: return
        val tag = data.copyTag()
        if (bonus > 0) {
            // Example: base 250, bonus 100, cap 300 gives 300. The full bonus is stored rather
            // than the clamped gain, so a later rebuild with a higher cap can apply all of it.
            val cap = def.rechargeOnKill?.maxDamageCap ?: Int.MAX_VALUE
            val base = rebuilt.getMaxDamage().coerceAtLeast(0)
            val next = (base + bonus).coerceAtMost(cap)
            // Only ever raises max damage. A base already above the cap is left alone.
            if (next > rebuilt.getMaxDamage()) rebuilt.set(DataComponents.MAX_DAMAGE, next)
            tag.putInt("fiw_recharge_bonus_max_damage", bonus)
        }
        if (earnedUnbreakable) {
            rebuilt.set(DataComponents.UNBREAKABLE, Unit.INSTANCE)
            tag.putBoolean("fiw_recharge_unbreakable", true)
        }
        rebuilt.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /**
     * Carries enchantments from [old] onto [rebuilt], deciding per id against the
     * last-applied config levels stamped in `fiw_config_enchants`:
     *  1. Config lists the id: the old level is kept only when a stamp exists and
     *     the old level differs from it; otherwise the config level stays.
     *  2. Config does not list the id and the old level equals the stamp: config
     *     wrote it, so it is not carried.
     *  3. Otherwise (no stamp entry or a different level): treated as player-added
     *     and kept.
     */
    private fun preserveEnchantments(old: ItemStack, oldTag: CompoundTag, rebuilt: ItemStack, newDef: ItemDefinition) {
        val playerEnchants = old.get(DataComponents.ENCHANTMENTS) ?: return
        if (playerEnchants.isEmpty) return
        val configIds = newDef.enchantments.keys
            .mapNotNull { Identifier.tryParse(it)?.toString() }.toSet()
        // A missing or unparseable stamp yields an empty map. Config-listed ids then keep the
        // config level, and every other old enchantment is kept.
        val stamp = parseStamp(oldTag.getString("fiw_config_enchants").orElse(""))
        // Starts from the rebuilt enchantments, so config levels stay unless an entry below
        // overrides them.
        val builder = ItemEnchantments.Mutable(
            rebuilt.get(DataComponents.ENCHANTMENTS) ?: ItemEnchantments.EMPTY,
        )
        for (entry in playerEnchants.entrySet()) {
            // Enchantments whose holder has no registry key are skipped.
            val id = entry.key.unwrapKey().orElse(null)?.identifier()?.toString() ?: continue
            val level = entry.intValue
            val stampLevel = stamp[id]
            when {
                id in configIds -> {
                    // Config owns this id: only a level changed since the last stamp survives.
                    if (stampLevel != null && level != stampLevel) {
                        builder.set(entry.key, level)
                    }
                }
                stampLevel != null && level == stampLevel -> {}
                else -> builder.set(entry.key, level)
            }
        }
        rebuilt.set(DataComponents.ENCHANTMENTS, builder.toImmutable())
    }

    /** Parses the enchant stamp JSON object (id -> int level) to a Kotlin map; bad entries are skipped. */
    private fun parseStamp(raw: String): Map<String, Int> {
        if (raw.isEmpty()) return emptyMap()
        // Input that is not a JSON object gives an empty map instead of throwing.
        val obj = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull() ?: return emptyMap()
        val out = HashMap<String, Int>()
        // Each entry is tried on its own, so one non-numeric level does not discard the rest.
        for ((k, v) in obj.entrySet()) runCatching { out[k] = v.asInt }
        return out
    }

    private fun preservePlayerName(old: ItemStack, oldTag: CompoundTag, rebuilt: ItemStack, def: ItemDefinition) {
        // A null enchanting block still allows renames. Only an explicit false drops the name.
        if (def.enchanting?.allowRename == false) return
        val currentName = old.get(DataComponents.CUSTOM_NAME) ?: return
        // The name is config-owned iff it equals the component parsed from the
        // last applied config name.
        val lastCfgName: MutableComponent? =
            oldTag.getString("fiw_cfg_name").orElse("").takeIf { it.isNotEmpty() }?.let(TextParser::parse)
        // Without a stamped config name, lastCfgName is null, so any custom name is kept.
        if (currentName != lastCfgName) rebuilt.set(DataComponents.CUSTOM_NAME, currentName)
    }

    private fun preserveUncursed(oldTag: CompoundTag, rebuilt: ItemStack) {
        if (!oldTag.getBoolean("fiw_uncursed").orElse(false)) return
        val data = rebuilt.get(DataComponents.CUSTOM_DATA) ?: return
        val tag = data.copyTag()
        tag.putBoolean("fiw_uncursed", true)
        rebuilt.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    private fun preserveImbueState(oldTag: CompoundTag, rebuilt: ItemStack, registries: HolderLookup.Provider) {
        val logJson = oldTag.getString("fiw_imbue_log").orElse(null)
        val count = oldTag.getInt("fiw_imbue_count").orElse(0)
        if (logJson.isNullOrEmpty() && count == 0) return
        // Unlike most steps here, this one creates CUSTOM_DATA when it is absent, so the imbue log
        // is never dropped for that reason.
        val data = rebuilt.get(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY
        val tag = data.copyTag()
        if (!logJson.isNullOrEmpty()) {
            tag.putString("fiw_imbue_log", logJson)
        }
        if (count > 0) {
            tag.putInt("fiw_imbue_count", count)
        }
        // The log and count are written before the replay call, so the stack passed to it already
        // carries them.
        rebuilt.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
        // Replay the imbue mods onto the fresh build. See [ImbueMods.replayLog].
        ImbueMods.replayLog(rebuilt, registries)
    }

    private fun preserveStackState(oldTag: CompoundTag, rebuilt: ItemStack, def: ItemDefinition, carryAwakenProgress: Boolean) {
        // When carryAwakenProgress is false, progress is dropped even if it was stored.
        val progress = if (carryAwakenProgress) oldTag.getDouble("fiw_awaken_progress").orElse(null) else null
        val boundOwner = oldTag.getString("fiw_bound_owner").orElse(null)
        val boundName = oldTag.getString("fiw_bound_name").orElse(null)
        // Charges, streak and stance are only carried while the new definition
        // still has the matching feature block.
        val oldCharges = oldTag.getInt("fiw_charges").orElse(-1)
        val keepCharges = oldCharges >= 0 && def.charges != null
        val oldStreak = oldTag.getInt("fiw_streak").orElse(0)
        val keepStreak = oldStreak > 0 && def.killstreak != null
        val oldStance = oldTag.getString("fiw_stance").orElse(null)
        val keepStance = oldStance != null && def.stances.isNotEmpty()
        // boundName alone never triggers a write. It is only carried alongside other state.
        if (progress == null && boundOwner == null && !keepCharges && !keepStreak && !keepStance) return
        val data = rebuilt.get(DataComponents.CUSTOM_DATA) ?: return
        val tag = data.copyTag()
        if (progress != null) tag.putDouble("fiw_awaken_progress", progress)
        if (boundOwner != null) tag.putString("fiw_bound_owner", boundOwner)
        if (boundName != null) tag.putString("fiw_bound_name", boundName)
        // Example: 7 old charges with a max of 5 are stored as 5.
        if (keepCharges) tag.putInt("fiw_charges", oldCharges.coerceAtMost(def.charges!!.max))
        if (keepStreak) tag.putInt("fiw_streak", oldStreak)
        if (keepStance) tag.putString("fiw_stance", oldStance)
        rebuilt.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    private fun preserveSouls(oldTag: CompoundTag, rebuilt: ItemStack, def: ItemDefinition) {
        // Souls are only carried while the definition has a soul capacity, clamped to it.
        val cap = def.soulCapacity ?: return
        val souls = oldTag.getInt("fiw_souls").orElse(0)
        if (souls <= 0) return
        val data = rebuilt.get(DataComponents.CUSTOM_DATA) ?: CustomData.EMPTY
        val tag = data.copyTag()
        // Example: 40 souls with a capacity of 25 are stored as 25.
        tag.putInt("fiw_souls", souls.coerceAtMost(cap))
        rebuilt.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /**
     * Merges the foreign attribute modifiers of the previous stack onto [rebuilt].
     * See [AttributeMerge.mergeForeign].
     */
    private fun preserveForeignAttributes(old: ItemStack, rebuilt: ItemStack) {
        AttributeMerge.mergeForeign(old.get(DataComponents.ATTRIBUTE_MODIFIERS), rebuilt)
    }

    private fun preserveTrimAndDye(old: ItemStack, rebuilt: ItemStack) {
        // Trims and dyes are cosmetic choices carried over from the old stack.
        old.get(DataComponents.TRIM)?.let { rebuilt.set(DataComponents.TRIM, it) }
        val oldDye = old.get(DataComponents.DYED_COLOR)
        // The rebuilt stack is left untouched when the dye already matches.
        if (oldDye != null && oldDye != rebuilt.get(DataComponents.DYED_COLOR)) {
            rebuilt.set(DataComponents.DYED_COLOR, oldDye)
        }
    }
}
