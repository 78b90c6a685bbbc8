package com.jalvezo.tools

import net.minecraft.world.effect.MobEffects
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SmokeTest {
    @Test
    fun rightClickFiresAbility() = TestWorld(abilityItem("blade", ability("apply_effect", "on_right_click", """{"effect":"speed","duration":100}"""))).use { w ->
        val p = w.join()
        w.hold(p, "blade")
        w.use(p)
        assertTrue(p.hasEffect(MobEffects.SPEED))
    }
}
