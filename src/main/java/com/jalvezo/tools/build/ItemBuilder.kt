/*
 * Converts an ItemDefinition into an ItemStack by resolving the base item and then setting data
 * components, one concern per apply step. build is the single entry point: it makes a stack whose
 * count is clamped to 1..99, runs the apply steps in a fixed order, then clamps the count to the
 * stack's final max stack size. Bad parts of a definition are logged and skipped, and only an
 * invalid or unknown base id makes build return null. The last step writes a custom-data compound
 * with identity keys and a revision digest. That digest is cached per item id in a concurrent map,
 * which invalidateRevisions must clear when definitions change.
 */
package com.jalvezo.tools.build

import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.infinite.InfiniteItems
import com.jalvezo.tools.util.HolderAccess
import com.jalvezo.tools.util.TextParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.security.MessageDigest
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.core.Holder
import net.minecraft.core.HolderLookup
import net.minecraft.core.HolderSet
import net.minecraft.core.component.DataComponentType
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.ByteTag
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.DoubleTag
import net.minecraft.nbt.IntTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.StringTag
import net.minecraft.nbt.Tag
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.tags.TagKey
import net.minecraft.util.Unit
import net.minecraft.world.entity.EquipmentSlotGroup
import net.minecraft.world.entity.ai.attributes.Attribute
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.food.FoodProperties
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.ItemUseAnimation
import net.minecraft.world.item.Rarity
import net.minecraft.world.item.alchemy.PotionContents
import net.minecraft.world.item.component.Consumable
import net.minecraft.world.item.component.CustomData
import net.minecraft.world.item.component.DyedItemColor
import net.minecraft.world.item.component.ItemAttributeModifiers
import net.minecraft.world.item.component.ItemLore
import net.minecraft.world.item.component.Tool
import net.minecraft.world.item.component.TooltipDisplay
import net.minecraft.world.item.enchantment.ItemEnchantments
import net.minecraft.world.level.block.Block
import org.slf4j.LoggerFactory

/**
 * Turns an [ItemDefinition] into a concrete [ItemStack], applying each part
 * of the definition through data components.
 */
object ItemBuilder {

    /**
     * Keys in the stack's custom-data compound. applyCustomData writes the id, revision,
     * config-name, keep-on-death and cursed keys here.
     */
    const val FIW_TOOLS_ID_KEY = "fiw_tools_id"
    const val KEEP_ON_DEATH_KEY = "fiw_keep_on_death"
    const val REVISION_KEY = "fiw_tools_rev"
    const val CONFIG_NAME_KEY = "fiw_cfg_name"
    const val UNCURSED_KEY = "fiw_uncursed"
    const val CURSED_KEY = "fiw_cursed"
    const val IMBUE_COUNT_KEY = "fiw_imbue_count"
    const val IMBUE_LOG_KEY = "fiw_imbue_log"
    const val IMBUE_USES_KEY = "fiw_imbue_uses"

    /** Custom-data key holding this item's config enchants as a `{id: level}` JSON object. */
    const val CONFIG_ENCHANTS_KEY = "fiw_config_enchants"

    /**
     * revisionCache is keyed by def.id alone. A definition edited under the same id keeps its old
     * digest until invalidateRevisions clears the map.
     */
    private val revisionGson = Gson()
    private val revisionCache = ConcurrentHashMap<String, String>()
    /**
     * Part of the hashed input, so changing it changes the revision of every definition.
     */
    private const val BUILDER_VERSION = "1"

    /** Short digest of the definition, cached by item id. */
    fun revision(def: ItemDefinition): String =
        revisionCache.computeIfAbsent(def.id) { computeRevision(def) }

    /** Drops the cached revisions so edited definitions are hashed again. */
    fun invalidateRevisions() {
        revisionCache.clear()
    }

    /**
     * The NUL separator keeps the version and the JSON from running together.
     */
    private fun computeRevision(def: ItemDefinition): String {
        // SHA-256 over the builder version and the definition's JSON; the
        // first 8 bytes become 16 hex characters.
        val canonical = "$BUILDER_VERSION\u0000${revisionGson.toJson(def)}"
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(canonical.toByteArray(Charsets.UTF_8))
        val out = StringBuilder(16)
        for (i in 0 until 8) {
            // Digest bytes are signed, and the nibble masks handle that. A byte of -1 gives (-1
            // shr 4) and 15 = 15 and -1 and 15 = 15, so it is written as "ff".
            val b = digest[i].toInt()
            out.append(HEX[b shr 4 and 0x0F]).append(HEX[b and 0x0F])
        }
        return out.toString()
    }

    /** Builds `[count]` of [def], or null if its base id is invalid or unknown. */
    fun build(def: ItemDefinition, count: Int, registries: HolderLookup.Provider): ItemStack? {
        // tryParse returns null for malformed text instead of throwing.
        val baseId = Identifier.tryParse(def.base)
        if (baseId == null) {
            logger.warn("Item '${def.id}': invalid base id '${def.base}'")
            return null
        }
        // An id that parses but names no registered item yields an empty Optional.
        val baseRef = BuiltInRegistries.ITEM.get(baseId).orElse(null)
        if (baseRef == null) {
            logger.warn("Item '${def.id}': unknown base item '${def.base}'")
            return null
        }

        val item: Item = HolderAccess.value(baseRef)
        // The count is bounded before any components are set, so 0 becomes 1 and 150 becomes 99.
        val stack = ItemStack(item, count.coerceIn(1, 99))
        // The order matters: applyIdentity sets MAX_STACK_SIZE before the final clamp,
        // applyCurseLocks runs after enchantments, and applyCustomData runs late so its keys
        // reflect the full definition.
        applyIdentity(stack, def)
        applyDurability(stack, def)
        applyVisual(stack, def)
        applyEnchantments(stack, def, registries)
        applyAttributes(stack, def)
        applyFood(stack, def)
        applyChargeable(stack, def)
        applyTool(stack, def, registries)
        applyHideFlags(stack, def)
        applyCurseLocks(stack, def)
        applyCustomData(stack, def)
        InfiniteItems.applyUseRemainder(stack, def, registries)
        // This must run last, because maxStackSize reads the finished components. With stackSize
        // 16 and a requested count of 40, the stack ends with 16.
        clampCountToMaxStackSize(stack)
        return stack
    }

    /** Keeps the count within the stack's final max stack size. */
    private fun clampCountToMaxStackSize(stack: ItemStack) {
        // The count only goes down here, never up.
        if (stack.count > stack.maxStackSize) stack.count = stack.maxStackSize
    }

    /** Removes the `enchantable` component unless this definition is allowed at the table. */
    private fun applyCurseLocks(stack: ItemStack, def: ItemDefinition) {
        if (EnchantingRules.tableAllowed(def)) return
        // Only the enchantable component is removed; enchantments already set by applyEnchantments
        // stay.
        stack.remove(DataComponents.ENCHANTABLE)
    }

    private fun applyIdentity(stack: ItemStack, def: ItemDefinition) {
        // Both the name and the lore go through TextParser, so they share one markup format.
        def.displayName?.let {
            stack.set(DataComponents.CUSTOM_NAME, TextParser.parse(it))
        }

        if (def.lore.isNotEmpty()) {
            // Each line is parsed the same way as the display name.
            stack.set(DataComponents.LORE, ItemLore(def.lore.map { TextParser.parse(it) }))
        }

        def.rarity?.let { raw ->
            val rarity = runCatching { Rarity.valueOf(raw.uppercase()) }.getOrNull()
            if (rarity != null) {
                stack.set(DataComponents.RARITY, rarity)
            } else {
                logger.warn("Item '${def.id}': unknown rarity '$raw'")
            }
        }

        // The stack size is kept within 1..99, so 128 is stored as 99.
        def.stackSize?.let { stack.set(DataComponents.MAX_STACK_SIZE, it.coerceIn(1, 99)) }
        def.repairCost?.let { stack.set(DataComponents.REPAIR_COST, it) }
    }

    private fun applyDurability(stack: ItemStack, def: ItemDefinition) {
        // Only an explicit true adds the component; null or false leaves the base item's
        // durability components as they are.
        if (def.unbreakable == true) stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE)
        def.maxDamage?.let { stack.set(DataComponents.MAX_DAMAGE, it) }
        def.damage?.let { stack.set(DataComponents.DAMAGE, it) }
    }

    private fun applyVisual(stack: ItemStack, def: ItemDefinition) {
        def.enchantmentGlint?.let { stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, it) }

        def.potionColor?.let { raw ->
            val color = parseColor(raw)
            // The potion-contents component carries only the custom color, with no potion, no
            // effects and no custom name.
            if (color != null) {
                stack.set(
                    DataComponents.POTION_CONTENTS,
                    PotionContents(Optional.empty(), Optional.of(color), emptyList(), Optional.empty()),
                )
            } else {
                logger.warn("Item '${def.id}': invalid potionColor '$raw'")
            }
        }

        def.dyedColor?.let { raw ->
            val color = parseColor(raw)
            if (color != null) stack.set(DataComponents.DYED_COLOR, DyedItemColor(color))
            else logger.warn("Item '${def.id}': invalid dyedColor '$raw'")
        }

        def.itemModel?.let { raw ->
            val id = Identifier.tryParse(raw)
            if (id != null) stack.set(DataComponents.ITEM_MODEL, id)
            else logger.warn("Item '${def.id}': invalid itemModel '$raw'")
        }
    }

    /** `"#FF8800"`, decimal, or bare hex such as `"FF8800"`. */
    private fun parseColor(raw: String): Int? {
        val value = raw.trim()
        return when {
            // Decimal is tried before hex, so "FF8800" falls through to hex while "008800" is read
            // as decimal 8800. The toInt call keeps the low 32 bits of wider values.
            value.startsWith("#") -> value.substring(1).toLongOrNull(16)?.toInt()
            else -> value.toLongOrNull()?.toInt()
                ?: value.toLongOrNull(16)?.toInt()
        }
    }

    private fun applyEnchantments(
        stack: ItemStack,
        def: ItemDefinition,
        registries: HolderLookup.Provider,
    ) {
        if (def.enchantments.isEmpty()) return

        // This throws if the provider has no enchantment registry. It is only reached when at
        // least one enchantment is configured.
        val enchantments = registries.lookupOrThrow(Registries.ENCHANTMENT)
        // The mutable set starts from EMPTY, so the result replaces the base item's enchantments
        // rather than adding to them.
        val mutable = ItemEnchantments.Mutable(ItemEnchantments.EMPTY)

        for ((rawId, level) in def.enchantments) {
            val location = Identifier.tryParse(rawId)
            if (location == null) {
                logger.warn("Item '${def.id}': invalid enchantment id '$rawId'")
                continue
            }
            val key = ResourceKey.create(Registries.ENCHANTMENT, location)
            val holder = enchantments.get(key).orElse(null)
            if (holder == null) {
                logger.warn("Item '${def.id}': unknown enchantment '$rawId'")
                continue
            }
            // Raw ids that parse to the same key, such as "sharpness" and "minecraft:sharpness",
            // share one entry, and the later level is kept.
            mutable.set(holder, level)
        }

        // This is set even when every entry was skipped, which leaves an empty enchantment list on
        // the stack.
        stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable())
    }

    internal fun applyAttributes(stack: ItemStack, def: ItemDefinition) {
        if (def.attributes.isEmpty()) return
        val builder = ItemAttributeModifiers.builder()
        // The index counts skipped attributes too, so each remaining modifier keeps the same
        // derived id when an earlier entry fails to resolve.
        def.attributes.forEachIndexed { index, attr ->
            val attribute = resolveAttribute(attr.type)
            if (attribute == null) {
                logger.warn("Item '${def.id}': unknown attribute '${attr.type}'")
                return@forEachIndexed
            }
            // An explicit id is honored as given; the default is derived from
            // the item, the attribute and its position, never random, so two
            // items can modify the same attribute without colliding.
            val id = attr.id?.let { Identifier.tryParse(it) }
                ?: Identifier.fromNamespaceAndPath("fiw_tools", modifierPath(def.id, attr.type, index))
            builder.add(
                attribute,
                AttributeModifier(id, attr.amount, parseOperation(attr.operation)),
                parseSlot(attr.slot),
            )
        }
        // The built modifiers replace the base item's attribute modifiers.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build())
    }

    private fun applyChargeable(stack: ItemStack, def: ItemDefinition) {
        val chargeable = def.chargeable ?: return
        // An unknown animation name falls back to BOW instead of dropping the charge setup.
        val animation = try {
            ItemUseAnimation.valueOf(chargeable.animation.uppercase())
        } catch (e: IllegalArgumentException) {
            ItemUseAnimation.BOW
        }

        // Charging is expressed through the consumable component, without
        // consume particles.
        stack.set(
            DataComponents.CONSUMABLE,
            Consumable.builder()
                .consumeSeconds(chargeable.maxSeconds)
                .animation(animation)
                .hasConsumeParticles(false)
                .build(),
        )
    }

    /** `food` becomes a `minecraft:food` component. */
    private fun applyFood(stack: ItemStack, def: ItemDefinition) {
        val food = def.food ?: return
        val builder = FoodProperties.Builder()
            .nutrition(food.nutrition)
            .saturationModifier(food.saturation)
        // Without this call, the food is only eaten when hunger is not full.
        if (food.canAlwaysEat) builder.alwaysEdible()
        stack.set(DataComponents.FOOD, builder.build())
    }

    /** `tool` becomes a `minecraft:tool` component — the same component vanilla uses. */
    private fun applyTool(
        stack: ItemStack,
        def: ItemDefinition,
        registries: HolderLookup.Provider,
    ) {
        val tool = def.tool ?: return
        val blocks = registries.lookupOrThrow(Registries.BLOCK)
        // Rules whose block spec cannot be resolved are dropped, and the tool keeps the rest. A
        // null speed or correctForDrops becomes an empty Optional.
        val rules = tool.rules.mapNotNull { rule ->
            val holders = resolveBlocks(def.id, rule.blocks, blocks) ?: return@mapNotNull null
            Tool.Rule(holders, Optional.ofNullable(rule.speed), Optional.ofNullable(rule.correctForDrops))
        }
        // The tool can destroy blocks in creative mode.
        stack.set(DataComponents.TOOL, Tool(rules, tool.defaultMiningSpeed, tool.damagePerBlock, true))
    }

    /** `#namespace:path` is a tag, anything else is a block id. */
    private fun resolveBlocks(
        itemId: String,
        spec: String,
        blocks: HolderLookup.RegistryLookup<Block>,
    ): HolderSet<Block>? {
        // "#minecraft:logs" is looked up as a tag in the provided registry lookup, while a plain
        // id goes to the built-in block registry.
        if (spec.startsWith("#")) {
            val tagId = Identifier.tryParse(spec.substring(1))
            if (tagId == null) {
                logger.warn("Item '$itemId': invalid block tag '$spec'")
                return null
            }
            val resolved = blocks.get(TagKey.create(Registries.BLOCK, tagId)).orElse(null)
            if (resolved == null) logger.warn("Item '$itemId': unknown block tag '$spec'")
            // An unknown tag returns null after the warning, so the caller drops the rule.
            return resolved
        }
        val id = Identifier.tryParse(spec)
        if (id == null) {
            logger.warn("Item '$itemId': invalid block id '$spec'")
            return null
        }
        val block = BuiltInRegistries.BLOCK.get(id).orElse(null)
        if (block == null) {
            logger.warn("Item '$itemId': unknown block '$spec'")
            return null
        }
        // A single block is wrapped as a one-element direct set, so tags and single ids give the
        // same type.
        return HolderSet.direct(block)
    }

    /** Hides the named tooltip components; `all` hides the whole tooltip. */
    private fun applyHideFlags(stack: ItemStack, def: ItemDefinition) {
        if (def.hideFlags.isEmpty()) return
        // Flags are applied one after another onto an immutable display, and each withHidden
        // returns a new value.
        var display = TooltipDisplay.DEFAULT
        for (flag in def.hideFlags) {
            if (flag.equals("all", ignoreCase = true)) {
                // "all" hides the whole tooltip but keeps the components collected so far, and
                // flags listed after it are still added.
                display = TooltipDisplay(true, display.hiddenComponents())
                continue
            }
            val type = hideFlagComponent(flag)
            if (type == null) {
                logger.warn("Item '${def.id}': unknown hideFlag '$flag'")
                continue
            }
            display = display.withHidden(type, true)
        }
        stack.set(DataComponents.TOOLTIP_DISPLAY, display)
    }

    /**
     * customData must be a JSON object, because its converted tag is cast to CompoundTag before
     * merging. The finished compound replaces any custom data the base item had.
     */
    private fun applyCustomData(stack: ItemStack, def: ItemDefinition) {
        val tag = CompoundTag()
        // The schema's own data first, so the fiw_ identity keys win any collision.
        def.customData?.let { tag.merge(jsonToTag(it) as CompoundTag) }
        tag.putString(FIW_TOOLS_ID_KEY, def.id)
        tag.putString(REVISION_KEY, revision(def))
        def.displayName?.let { tag.putString(CONFIG_NAME_KEY, it) }
        // Cursed items never get the keep-on-death marker.
        if (def.keepOnDeath && !def.cursed) tag.putBoolean(KEEP_ON_DEATH_KEY, true)
        // The counter is stored under a literal key, with the definition's effectiveStart as its
        // starting value.
        def.charges?.let { tag.putInt("fiw_charges", it.effectiveStart) }
        if (def.cursed) tag.putBoolean(CURSED_KEY, true)
        stampConfigEnchants(tag, def)
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag))
    }

    /** Writes the config's enchants as a `{id: level}` object; malformed ids are skipped. */
    private fun stampConfigEnchants(tag: CompoundTag, def: ItemDefinition) {
        if (def.enchantments.isEmpty()) return
        val map = JsonObject()
        for ((rawId, level) in def.enchantments) {
            // Ids are normalized through Identifier, so "sharpness" is stored as
            // "minecraft:sharpness". Ids that parse but are not registered are still stamped,
            // unlike in applyEnchantments.
            val id = Identifier.tryParse(rawId) ?: continue
            map.addProperty(id.toString(), level)
        }
        // The map is stored as a JSON string, not as a nested compound.
        tag.putString(CONFIG_ENCHANTS_KEY, map.toString())
    }

    /** Accepts a full id, or a bare or legacy-prefixed name in the `minecraft` namespace. */
    private fun resolveAttribute(raw: String): Holder<Attribute>? {
        // A full id that resolves directly wins. The fallback only runs when that lookup fails.
        Identifier.tryParse(raw)?.let { found ->
            BuiltInRegistries.ATTRIBUTE.get(found).orElse(null)?.let { return it }
        }
        // Legacy prefixes are stripped, then the name is retried bare and
        // under each old prefix.
        val bare = raw.lowercase().substringAfter(':')
            .removePrefix("generic.").removePrefix("player.")
            .removePrefix("zombie.").removePrefix("horse.")
            .removePrefix("generic_").removePrefix("player_")
        // The bare name is tried first. For example, "generic.max_health" becomes "max_health",
        // which is checked before "generic.max_health".
        val candidates = listOf(
            bare,
            "generic.$bare",
            "player.$bare",
            "zombie.$bare",
            "horse.$bare",
        )
        // All candidates are parsed eagerly, but registry lookups stop at the first attribute
        // found.
        return candidates
            .mapNotNull { Identifier.tryParse("minecraft:$it") }
            .asSequence()
            .mapNotNull { BuiltInRegistries.ATTRIBUTE.get(it).orElse(null) }
            .firstOrNull()
    }

    private fun modifierPath(itemId: String, type: String, index: Int): String {
        // For item "fire_sword", type "minecraft:Attack_Damage" and index 0, the result is
        // "fire_sword.minecraft.attack_damage.0". The item id is not lowercased, so "Fire Sword"
        // turns into "_ire__word".
        val raw = "$itemId.${type.lowercase().replace(":", ".")}.$index"
        // Characters outside the identifier path alphabet become underscores, which keeps the
        // fromNamespaceAndPath call valid.
        return raw.replace(Regex("[^a-z0-9._/-]"), "_")
    }

    /**
     * Both the old and the current operation names are accepted, and anything else adds a flat
     * value.
     */
    private fun parseOperation(raw: String): AttributeModifier.Operation = when (raw.lowercase()) {
        "addition", "add_value" -> AttributeModifier.Operation.ADD_VALUE
        "multiply_base", "add_multiplied_base" -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        "multiply_total", "add_multiplied_total" -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        else -> AttributeModifier.Operation.ADD_VALUE
    }

    /** Unknown slots fall back to `any` rather than silently dropping the modifier. */
    private fun parseSlot(raw: String): EquipmentSlotGroup = when (raw.lowercase()) {
        "mainhand" -> EquipmentSlotGroup.MAINHAND
        "offhand" -> EquipmentSlotGroup.OFFHAND
        "hand" -> EquipmentSlotGroup.HAND
        "head" -> EquipmentSlotGroup.HEAD
        "chest" -> EquipmentSlotGroup.CHEST
        "legs" -> EquipmentSlotGroup.LEGS
        "feet" -> EquipmentSlotGroup.FEET
        "armor" -> EquipmentSlotGroup.ARMOR
        "body" -> EquipmentSlotGroup.BODY
        else -> EquipmentSlotGroup.ANY
    }

    /** Maps a hideFlag name to the component it hides, or null if unknown. */
    private fun hideFlagComponent(flag: String): DataComponentType<*>? = when (flag.lowercase()) {
        "attributes" -> DataComponents.ATTRIBUTE_MODIFIERS
        "enchantments" -> DataComponents.ENCHANTMENTS
        "stored_enchantments" -> DataComponents.STORED_ENCHANTMENTS
        "unbreakable" -> DataComponents.UNBREAKABLE
        "can_place_on" -> DataComponents.CAN_PLACE_ON
        "can_break" -> DataComponents.CAN_BREAK
        "dyed_color" -> DataComponents.DYED_COLOR
        "trim" -> DataComponents.TRIM
        else -> null
    }

    /** GSON tree to NBT; integral numbers within int range become ints, other numbers doubles. */
    private fun jsonToTag(element: JsonElement): Tag = when {
        // Objects and arrays convert recursively. JSON null reaches the final branch and becomes
        // an empty compound.
        element.isJsonObject -> CompoundTag().also { tag ->
            for ((key, value) in element.asJsonObject.entrySet()) {
                tag.put(key, jsonToTag(value))
            }
        }
        element.isJsonArray -> ListTag().also { list ->
            for (value in element.asJsonArray) list.add(jsonToTag(value))
        }
        element.isJsonPrimitive -> {
            val primitive = element.asJsonPrimitive
            when {
                // Booleans become byte tags holding 1 or 0.
                primitive.isBoolean -> ByteTag.valueOf(primitive.asBoolean)
                primitive.isNumber -> {
                    val number = primitive.asBigDecimal
                    // 5 becomes an IntTag and 5.0 a DoubleTag, because its scale is 1. 1e2 has a
                    // negative scale and becomes IntTag 100. The comparison is strict, so
                    // 2147483647 and -2147483648 both become doubles.
                    if (number.scale() <= 0 && number.abs() < BigDecimal(Int.MAX_VALUE)) {
                        IntTag.valueOf(number.toInt())
                    } else {
                        DoubleTag.valueOf(number.toDouble())
                    }
                }
                else -> StringTag.valueOf(primitive.asString)
            }
        }
        else -> CompoundTag()
    }

    private val logger = LoggerFactory.getLogger("fiw-tools/builder")
    /**
     * Lowercase digits, so every revision is lowercase hex.
     */
    private const val HEX = "0123456789abcdef"
}
