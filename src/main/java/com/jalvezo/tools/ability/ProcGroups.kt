package com.jalvezo.tools.ability

import java.util.concurrent.ThreadLocalRandom

/**
 * "Pick one per group" resolver. Given the active candidates, return which of them actually
 * fires once you account for ChanceToActivate and ProcGroup.
 *
 * Rules:
 *   - No candidate has a ProcGroup -> every candidate whose roll passes fires (independent).
 *   - Otherwise group candidates by ProcGroup (case-insensitive). Groups with one member
 *     collapse to that member rolling independently. Groups with two or more use a weighted
 *     pick across group members BY ChanceToActivate: at most one member fires, none of the
 *     others do. Candidates with no ProcGroup always roll independently.
 *   - chance >= 1.0 always fires, chance <= 0.0 never does.
 */
object ProcGroups {

    /** One fireable candidate: its index in the caller's config list, its ChanceToActivate,
     *  and its (possibly null/empty) ProcGroup key. */
    data class Candidate(val index: Int, val chance: Float, val procGroup: String?)

    /**
     * Returns the set of [Candidate.index] values that should fire.
     */
    fun resolve(candidates: List<Candidate>): Set<Int> {
        if (candidates.isEmpty()) return emptySet()

        // Fast path: if no candidate is grouped, every candidate rolls independently.
        if (candidates.all { it.procGroup.isNullOrEmpty() }) {
            return buildSet {
                for (c in candidates) if (rollsThrough(c.chance)) add(c.index)
            }
        }

        val winners = HashSet<Int>()
        val groups = mutableMapOf<String, MutableList<Candidate>>()
        for (c in candidates) {
            val g = c.procGroup
            if (g.isNullOrEmpty()) {
                // Ungrouped candidates roll independently.
                if (rollsThrough(c.chance)) winners.add(c.index)
            } else {
                // The key is lowercased, so "Fire" and "fire" fall into one group.
                groups.getOrPut(g.lowercase()) { mutableListOf() }.add(c)
            }
        }

        for (members in groups.values) {
            pickOne(members)?.let { winners.add(it) }
        }
        return winners
    }

    /** Independent roll: chance >= 1 always passes, chance <= 0 never does. */
    private fun rollsThrough(chance: Float): Boolean =
        chance >= 1.0f || ThreadLocalRandom.current().nextFloat() < chance

    /**
     * Weighted pick across [members] by ChanceToActivate. The roll spans at least 1.0, so when
     * the chances sum to less than 1 the remainder means no member fires.
     */
    private fun pickOne(members: List<Candidate>): Int? {
        // A lone member rolls exactly as an ungrouped candidate would.
        if (members.size == 1) return if (rollsThrough(members[0].chance)) members[0].index else null

        // Padding the range to at least 1.0 leaves unclaimed room when chances are small. For
        // example, 0.2 and 0.3 give a range of 1.0, so half the rolls pick nobody. When chances
        // sum past 1 they become relative weights and one member always fires: 0.6 and 0.9 give a
        // range of 1.5, or 40% and 60%.
        val total = members.sumOf { it.chance.toDouble() }.coerceAtLeast(1.0)
        var roll = ThreadLocalRandom.current().nextDouble(total)
        var picked: Candidate? = null
        // Each member takes the next slice of the range in list order. A member fires when the
        // roll lands inside its slice.
        for (c in members) {
            if (roll < c.chance) { picked = c; break }
            roll -= c.chance
        }
        return picked?.index  // null: roll landed past every member's share
    }
}
