package com.jalvezo.tools.ability

import net.minecraft.server.MinecraftServer

/** Deferred and repeating server-tick actions of zone abilities. */
object ZoneEffects {
    private class Task(var wait: Int, val period: Int, var runs: Int, val action: () -> Unit)

    private val tasks = ArrayList<Task>()

    /** Runs [action] on the next tick, then every [periodTicks] (at least 1) while within [durationTicks]. */
    fun repeating(durationTicks: Int, periodTicks: Int, action: () -> Unit) {
        val p = periodTicks.coerceAtLeast(1)
        if (durationTicks > 0) tasks += Task(1, p, (durationTicks - 1) / p + 1, action)
    }

    /** Runs [action] once, [delayTicks] ticks from now (the next tick at the earliest). */
    fun schedule(delayTicks: Int, action: () -> Unit) {
        tasks += Task(delayTicks.coerceAtLeast(1), 1, 1, action)
    }

    /** Once per server tick; a throwing action is ignored; tasks added meanwhile start next tick. */
    fun tick(server: MinecraftServer) {
        for (t in tasks.toList()) {
            if (--t.wait > 0) continue
            try { t.action() } catch (_: Exception) {}
            if (--t.runs > 0) t.wait = t.period else tasks.remove(t)
        }
    }

    fun clear() = tasks.clear()
}
