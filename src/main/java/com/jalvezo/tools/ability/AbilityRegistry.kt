/*
 * Resolves the `type` string of an ability entry to its singleton Ability object through a fixed
 * table. Lookup trims and lowercases the name, so config type names are matched
 * case-insensitively, and an unknown name gives null rather than an error.
 */
package com.jalvezo.tools.ability

import com.jalvezo.tools.ability.impl.*

/** Ability types by config name: the class name without `Ability`, in snake_case. */
object AbilityRegistry {
    // Built once and never changed. Every key is lowercase snake_case, which is what `get`
    // normalizes to: " Beam " becomes "beam", which maps to BeamAbility. Any type name not in this
    // table cannot be reached from config.
    private val types: Map<String, Ability> = mapOf(
        "aegis_shield" to AegisShieldAbility, "altar_sacrifice" to AltarSacrificeAbility,
        "apply_effect" to ApplyEffectAbility, "aqua_kit" to AquaKitAbility,
        "arc_slash_barrage" to ArcSlashBarrageAbility, "arc_slash_storm" to ArcSlashStormAbility,
        "arrow_rain" to ArrowRainAbility, "beacon_aura" to BeaconAuraAbility, "beacon_ping" to BeaconPingAbility,
        "beam" to BeamAbility, "blood_debt" to BloodDebtAbility, "blood_pact" to BloodPactAbility,
        "chill_aura" to ChillAuraAbility, "cleave" to CleaveAbility, "combat_focus" to CombatFocusAbility,
        "coward_mark" to CowardMarkAbility, "grapple" to GrappleAbility, "grappling_pull" to GrapplingPullAbility,
        "gravity_singularity" to GravitySingularityAbility, "gravity_well" to GravityWellAbility,
        "ground_slam" to GroundSlamAbility, "heal_on_hit" to HealOnHitAbility, "healing_totem" to HealingTotemAbility,
        "heartbeat_cast" to HeartbeatCastAbility, "hemorrhage" to HemorrhageAbility,
        "holder_debuff" to HolderDebuffAbility, "homing_bolt" to HomingBoltAbility,
        "hornet_swarm" to HornetSwarmAbility, "ice_lance" to IceLanceAbility, "ignite" to IgniteAbility,
        "ley_line" to LeyLineAbility, "lightning_rain" to LightningRainAbility, "lightning_ray" to LightningRayAbility,
        "lightning_strike" to LightningStrikeAbility, "magnet" to MagnetAbility, "marionette" to MarionetteAbility,
        "mending_aura" to MendingAuraAbility, "meteor_strike" to MeteorStrikeAbility,
        "passive_buff" to PassiveBuffAbility, "phase_dash" to PhaseDashAbility, "phase_shade" to PhaseShadeAbility,
        "prank_swap" to PrankSwapAbility, "rally_aura" to RallyAuraAbility, "rally_banner" to RallyBannerAbility,
        "repair" to RepairAbility, "repulse_ward" to RepulseWardAbility, "riposte" to RiposteAbility,
        "riptide_dash" to RiptideDashAbility, "runic_sequence" to RunicSequenceAbility,
        "sanguine_strike" to SanguineStrikeAbility, "sanguine_tether" to SanguineTetherAbility,
        "saturation_aura" to SaturationAuraAbility, "second_wind" to SecondWindAbility,
        "slash_wave" to SlashWaveAbility, "sonic_boom" to SonicBoomAbility, "soul_collector" to SoulCollectorAbility,
        "soul_harvest" to SoulHarvestAbility, "soul_lash" to SoulLashAbility, "summon" to SummonAbility,
        "taunt" to TauntAbility,
    )

    /** Case-insensitive; null for an unknown type. */
    fun get(type: String): Ability? = types[type.trim().lowercase()]
}
