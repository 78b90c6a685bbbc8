/*
 * Scans the config directory tree for .json files, parses each one into an ItemDefinition, and
 * publishes the results as an id-keyed map held in an AtomicReference. byId, all and ids read
 * whichever map is current when they are called. loadAll builds a fresh map and swaps it in whole,
 * so readers see either the old set or the new set, never a partial one.
 */
package com.jalvezo.tools.config

import com.jalvezo.tools.FiwToolsPlatform
import com.jalvezo.tools.build.ItemBuilder
import com.google.gson.GsonBuilder
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference
import org.slf4j.LoggerFactory

/**
 * In-memory store of all loaded item definitions.
 *
 * Points at a single config directory tree; [loadAll] rescans it.
 */
object ItemRegistry {
    private val logger = LoggerFactory.getLogger("fiw-tools/registry")
    private val gson = GsonBuilder().create()

    private val current = AtomicReference<Map<String, ItemDefinition>>(emptyMap())

    /** The local config root, resolved via [FiwToolsPlatform]. */
    val configRoot: Path get() = FiwToolsPlatform.configRoot()

    /**
     * Each failed entry pairs a file name with its reason.
     */
    data class ReloadReport(val loaded: Int, val failed: List<Pair<String, String>>)

    /** (Re)scans the config root and replaces the live registry atomically. */
    fun loadAll(): ReloadReport {
        val root = configRoot
        // Creates the root on first use so the walk has a directory to scan.
        if (!Files.exists(root)) Files.createDirectories(root)
        // Keeps walk order, which decides which of two files with the same id is kept.
        val defs = LinkedHashMap<String, ItemDefinition>()
        val failed = mutableListOf<Pair<String, String>>()

        Files.walk(root).use { stream ->
            stream.filter { Files.isRegularFile(it) && it.toString().endsWith(".json") }
                .forEach { file ->
                    try {
                        val def = ItemConfigParser.parse(Files.readString(file))
                        // The first file with an id wins, and later ones are reported as failures.
                        if (defs.containsKey(def.id)) {
                            failed += file.fileName.toString() to "duplicate id '${def.id}'"
                            logger.warn("Skipped ${file.fileName}: duplicate id '${def.id}'")
                        } else defs[def.id] = def
                    } catch (e: Exception) {
                        // Falls back to the exception class name when there is no message.
                        failed += file.fileName.toString() to (e.message ?: e.javaClass.simpleName)
                        logger.warn("Failed to load ${file.fileName}: ${e.message}")
                    }
                }
        }

        current.set(defs)
        // Runs after the new map is live, so rebuilt items see the new definitions.
        ItemBuilder.invalidateRevisions()
        logger.info("Loaded ${defs.size} item(s); ${failed.size} failed.")
        return ReloadReport(defs.size, failed)
    }

    fun byId(id: String): ItemDefinition? = current.get()[id]
    fun all(): Collection<ItemDefinition> = current.get().values
    fun ids(): Set<String> = current.get().keys
}
