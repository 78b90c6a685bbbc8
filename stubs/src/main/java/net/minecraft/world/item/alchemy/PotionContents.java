// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Applies the base potion's effects, then the custom ones, on the server only; instant effects
 * fire at once, others get duration times scale, at least 1 tick (3 × 0.25 → 1).
 */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects,
                             Optional<String> customName) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of(), Optional.empty());

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> all.addAll(p.value().getEffects()));
        all.addAll(customEffects);
        return all;
    }

    public void applyToLivingEntity(LivingEntity entity, float durationScale) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        Player source = entity instanceof Player p ? p : null;
        for (MobEffectInstance e : getAllEffects()) {
            if (e.getEffect().value().isInstantenous()) {
                e.getEffect().value().applyInstantenousEffect(level, source, source, entity, e.getAmplifier(), 1.0);
            } else {
                int d = e.isInfiniteDuration() ? e.getDuration() : Math.max(1, (int) (e.getDuration() * durationScale));
                entity.addEffect(new MobEffectInstance(e.getEffect(), d, e.getAmplifier(), e.isAmbient(), e.isVisible(), e.showIcon()));
            }
        }
    }
}
