package com.jalvezo.tools

import java.nio.file.Path
import net.fabricmc.loader.api.FabricLoader

/** Where this mod's files live on the running game. */
object FiwToolsPlatform {
    /** The loader's config directory + `fiw_tools`, holding one JSON file per item. */
    fun configRoot(): Path = FabricLoader.getInstance().configDir.resolve("fiw_tools")
}
