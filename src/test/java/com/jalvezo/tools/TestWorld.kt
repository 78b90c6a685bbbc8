package com.jalvezo.tools

import com.jalvezo.tools.build.ItemBuilder
import com.jalvezo.tools.config.ItemRegistry
import net.fabricmc.loader.impl.launch.StandInLauncher
import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntitySpawnReason
import net.minecraft.world.entity.EntityType
import net.minecraft.world.item.ItemStack
import java.nio.file.Files
import java.nio.file.Path

/**
 * Starts the stand-in server with the mod, as the example does (launcher + mixin agent), over a fresh
 * config dir holding [items] (one JSON object per file), and acts for the tests as the host would.
 */
class TestWorld(vararg items: String) : AutoCloseable {
    val dir: Path = Files.createTempDirectory("fiw")
    val configDir: Path = dir.resolve("config/fiw_tools").also { Files.createDirectories(it) }
    init { items.forEachIndexed { i, json -> writeItem("item$i.json", json) } }
    val server: MinecraftServer = StandInLauncher.start(dir)
    val level: ServerLevel get() = server.overworld()

    fun writeItem(file: String, json: String): Path = Files.writeString(configDir.resolve(file), json)

    /** Joins a new player standing at (0, 64, 0) in the overworld. */
    fun join(name: String = "Alex"): ServerPlayer =
        ServerPlayer(server, level, name).also { it.snapTo(0.5, 64.0, 0.5, 0f, 0f); server.playerList.placeNewPlayer(it) }

    fun tick(n: Int = 1) = repeat(n) { server.tickServer { true } }

    /** A FIW stack of [id], built from its loaded definition. */
    fun stack(id: String, count: Int = 1): ItemStack =
        ItemBuilder.build(ItemRegistry.byId(id) ?: error("no item $id"), count, server.registryAccess())!!

    /** Gives [player] the FIW item [id] in the main hand (and returns the live stack). */
    fun hold(player: ServerPlayer, id: String, hand: InteractionHand = InteractionHand.MAIN_HAND): ItemStack {
        player.setItemInHand(hand, stack(id)); return player.getItemInHand(hand)
    }

    fun <T : Entity> spawn(type: EntityType<T>, x: Int = 3, y: Int = 64, z: Int = 0): T =
        type.spawn(level, BlockPos(x, y, z), EntitySpawnReason.COMMAND)!!

    /** Right-click with the main-hand item, as the game mode does. */
    fun use(player: ServerPlayer, hand: InteractionHand = InteractionHand.MAIN_HAND) =
        player.gameMode.useItem(player, level, player.getItemInHand(hand), hand)

    override fun close() = server.stopServer()
}

/** One item definition as JSON: [extra] is appended inside the object (start it with a comma). */
fun item(id: String, base: String = "minecraft:diamond_sword", extra: String = "") = """{"id":"$id","base":"$base"$extra}"""

/** One ability entry as JSON. */
fun ability(type: String, trigger: String, params: String = "{}", extra: String = "") =
    """{"type":"$type","trigger":"$trigger","params":$params$extra}"""

/** An item carrying [abilities]. */
fun abilityItem(id: String, vararg abilities: String, base: String = "minecraft:diamond_sword", extra: String = "") =
    item(id, base, ""","abilities":[${abilities.joinToString(",")}]$extra""")
