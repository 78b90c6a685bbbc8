package com.jalvezo.tools.recipe

import com.google.gson.Gson
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec

/** Sends a [RecipeDefinition] as its Gson JSON text, so every field round-trips. */
object RecipeDefinitionStreamCodec : StreamCodec<RegistryFriendlyByteBuf, RecipeDefinition> {
    private val gson = Gson()

    override fun encode(buf: RegistryFriendlyByteBuf, value: RecipeDefinition) {
        buf.writeUtf(gson.toJson(value))
    }

    override fun decode(buf: RegistryFriendlyByteBuf): RecipeDefinition =
        gson.fromJson(buf.readUtf(), RecipeDefinition::class.java)
}
