/*
 * Bundles everything that an Ability's execute call reads when it runs on the server.
 */
package com.jalvezo.tools.ability

import com.google.gson.JsonObject
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.ItemStack
import net.minecraft.world.phys.Vec3

/**
 * Target, targetPos and damageSource default to null and damageAmount to zero; params has no
 * default, so every caller must pass it.
 */
data class AbilityContext(
    val player: ServerPlayer,
    val stack: ItemStack,
    val world: ServerLevel,
    val target: LivingEntity? = null,
    val targetPos: Vec3? = null,
    val params: JsonObject,
    val damageSource: DamageSource? = null,
    val damageAmount: Float = 0f,
)
