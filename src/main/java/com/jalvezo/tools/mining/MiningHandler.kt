package com.jalvezo.tools.mining

import com.jalvezo.tools.build.FiwItems
import com.jalvezo.tools.config.ItemDefinition
import com.jalvezo.tools.config.ItemRegistry
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.component.DataComponents
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.TagKey
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState
import org.slf4j.LoggerFactory

object MiningHandler {

    private val logger = LoggerFactory.getLogger("fiw-tools/mining")

    // Re-entrancy guard: set while a sweep is breaking blocks so the
    // resulting block breaks do not trigger nested sweeps.
    private val active = ThreadLocal.withInitial { false }

    @JvmStatic
    fun isActive(): Boolean = active.get()

    // Called after a player breaks a block. Reads the player's held FIW tool;
    // if it has a mining config, breaks the matching targets.
    fun onBlockBroken(player: ServerPlayer, level: ServerLevel, origin: BlockPos, brokenState: BlockState) {
        if (active.get()) return
        val stack = player.mainHandItem
        val id = FiwItems.fiwId(stack) ?: return
        val def = ItemRegistry.byId(id) ?: return
        val cfg = def.mining ?: return
        if (cfg.sneakToDisable && player.isShiftKeyDown) return

        active.set(true)
        try {
            val targets = when (cfg.mode) {
                "vein" -> veinTargets(level, stack, origin, brokenState, cfg)
                "tunnel" -> planeTargets(player, origin, cfg, cfg.depth)
                "area" -> planeTargets(player, origin, cfg, 0)
                else -> return  // unknown mode: no effect
            }
            for (pos in targets) {
                if (stack.isEmpty) break
                // Respect durability: never let a mining sweep use up the last
                // point of a damageable tool.
                if (stack.isDamageableItem && !stack.has(DataComponents.UNBREAKABLE)) {
                    // One point left stops the sweep: with maxDamage 250 and damageValue 249 the
                    // difference is 1, so no further block is broken; unbreakable items skip this
                    // check.
                    if (stack.maxDamage - stack.damageValue <= 1) break
                }
                // Checked again at break time: plane targets are never filtered beforehand, and
                // earlier breaks in this sweep can change what stands at a queued vein position.
                if (matches(level, stack, pos, brokenState, cfg)) {
                    player.gameMode.destroyBlock(pos)
                }
            }
        } catch (e: Exception) {
            // The sweep stops at the first failure; blocks already broken stay broken.
            logger.warn("Mining sweep for '${def.id}' failed: ${e.message}")
        } finally {
            // Cleared in finally so an exception or the unknown-mode return cannot leave this
            // thread's guard set, which would silently suppress every later sweep.
            active.set(false)
        }
    }

    // --- vein mining: BFS over neighbours that pass the filter -------------

    private fun veinTargets(
        level: ServerLevel,
        tool: ItemStack,
        origin: BlockPos,
        brokenState: BlockState,
        cfg: ItemDefinition.MiningDef
    ): List<BlockPos> {
        val out = mutableListOf<BlockPos>()
        val visited = HashSet<BlockPos>()
        val queue = ArrayDeque<BlockPos>()
        // The origin is marked visited first so it is never queued back as a target; immutable()
        // keeps the hashed key from changing.
        visited.add(origin.immutable())
        for (n in neighbours(origin, cfg.diagonal)) if (visited.add(n)) queue.add(n)
        // Non-matching positions are marked visited but never expanded, so the search stops at the
        // vein's edge; the cap counts matches only.
        while (queue.isNotEmpty() && out.size < cfg.maxBlocks) {
            val pos = queue.removeFirst()
            if (!matches(level, tool, pos, brokenState, cfg)) continue
            out.add(pos)
            for (n in neighbours(pos, cfg.diagonal)) if (visited.add(n)) queue.add(n)
        }
        return out
    }

    // --- tunnel / area: a square plane of blocks around the broken block ----

    private fun planeTargets(
        player: ServerPlayer,
        origin: BlockPos,
        cfg: ItemDefinition.MiningDef,
        depth: Int
    ): List<BlockPos> {
        // Dominant look axis picks the plane; the two remaining axes span it.
        val look = player.lookAngle
        val ax = kotlin.math.abs(look.x)
        val ay = kotlin.math.abs(look.y)
        val az = kotlin.math.abs(look.z)
        // Ties favour X, then Y: a look of (0.6, 0.6, 0.5) picks X.
        val axis = when {
            ax >= ay && ax >= az -> Direction.Axis.X
            ay >= az -> Direction.Axis.Y
            else -> Direction.Axis.Z
        }
        // Sign tells where "forward" points along the dominant axis.
        val sign = when (axis) {
            // A component of exactly zero counts as positive.
            Direction.Axis.X -> if (look.x < 0) -1 else 1
            Direction.Axis.Y -> if (look.y < 0) -1 else 1
            Direction.Axis.Z -> if (look.z < 0) -1 else 1
        }
        val (uAxis, vAxis) = when (axis) {
            Direction.Axis.X -> Direction.Axis.Y to Direction.Axis.Z
            Direction.Axis.Y -> Direction.Axis.X to Direction.Axis.Z
            Direction.Axis.Z -> Direction.Axis.X to Direction.Axis.Y
        }
        // Each layer holds (2r+1)^2 positions, minus the origin on layer 0: r = 1 and depth 2 give
        // 8 + 9 + 9 = 26 positions before the maxBlocks cap.
        val r = cfg.radius
        val out = mutableListOf<BlockPos>()
        // layers 0 .. depth (tunnel), or only layer 0 (area)
        for (f in 0..depth) {
            for (du in -r..r) {
                for (dv in -r..r) {
                    if (f == 0 && du == 0 && dv == 0) continue // the broken block itself
                    val d = IntArray(3)
                    addAxis(d, axis, f * sign)
                    addAxis(d, uAxis, du)
                    addAxis(d, vAxis, dv)
                    out.add(BlockPos(origin.x + d[0], origin.y + d[1], origin.z + d[2]))
                    if (out.size >= cfg.maxBlocks) return out
                }
            }
        }
        return out
    }

    private fun addAxis(d: IntArray, axis: Direction.Axis, n: Int) {
        when (axis) {
            Direction.Axis.X -> d[0] += n
            Direction.Axis.Y -> d[1] += n
            Direction.Axis.Z -> d[2] += n
        }
    }

    // --- helpers -----------------------------------------------------------

    private fun neighbours(pos: BlockPos, diagonal: Boolean): List<BlockPos> {
        val out = ArrayList<BlockPos>(if (diagonal) 26 else 6)
        if (diagonal) {
            for (dx in -1..1) for (dy in -1..1) for (dz in -1..1) {
                if (dx == 0 && dy == 0 && dz == 0) continue
                out.add(BlockPos(pos.x + dx, pos.y + dy, pos.z + dz))
            }
        } else {
            for (dir in Direction.entries) out.add(pos.relative(dir))
        }
        return out
    }

    // Does `pos` qualify as a block this config wants to break?
    private fun matches(
        level: ServerLevel,
        tool: ItemStack,
        pos: BlockPos,
        brokenState: BlockState,
        cfg: ItemDefinition.MiningDef
    ): Boolean {
        val state = level.getBlockState(pos)
        if (state.isAir) return false
        val hardness = state.getDestroySpeed(level, pos)
        if (hardness < 0f) return false                     // unbreakable (bedrock)
        // A negative maxHardness turns the hardness limit off.
        if (cfg.maxHardness >= 0.0 && hardness > cfg.maxHardness) return false
        if (cfg.requireCorrectTool && !tool.isCorrectToolForDrops(state)) return false
        // Empty filter list == wildcard; only vein mode narrows further to the
        // same block type when asked.
        if (cfg.whitelist.isEmpty() && cfg.tags.isEmpty()) {
            // matchBlock is only consulted here; once a whitelist or tags are set, the filter
            // alone decides.
            if (cfg.mode == "vein" && cfg.matchBlock) return state.`is`(brokenState.block)
            return true
        }
        return matchesFilter(state, cfg)
    }

    // Whitelist and tags are OR-combined: a block passes if its type is listed
    // or any of its tags is listed.
    private fun matchesFilter(state: BlockState, cfg: ItemDefinition.MiningDef): Boolean {
        if (cfg.whitelist.isNotEmpty()) {
            val id = BuiltInRegistries.BLOCK.getKey(state.block).toString()
            if (cfg.whitelist.any { it == id }) return true
        }
        for (raw in cfg.tags) {
            // The leading '#' is optional, so "#minecraft:logs" and "minecraft:logs" name the same
            // tag; unparsable ids are skipped rather than failing the match.
            val tagIdStr = if (raw.startsWith("#")) raw.substring(1) else raw
            val tagId = Identifier.tryParse(tagIdStr) ?: continue
            val key = TagKey.create(Registries.BLOCK, tagId)
            if (state.`is`(key)) return true
        }
        return false
    }
}
