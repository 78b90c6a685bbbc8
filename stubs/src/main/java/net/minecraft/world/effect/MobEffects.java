// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import static net.minecraft.world.effect.MobEffectCategory.BENEFICIAL;
import static net.minecraft.world.effect.MobEffectCategory.HARMFUL;
import static net.minecraft.world.effect.MobEffectCategory.NEUTRAL;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE;

public class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed", attr(BENEFICIAL, 0x33EBFF, Attributes.MOVEMENT_SPEED, "speed", 0.2, ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = register("slowness", attr(HARMFUL, 0x8BAFE0, Attributes.MOVEMENT_SPEED, "slowness", -0.15, ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> HASTE = register("haste", attr(BENEFICIAL, 0xD9C043, Attributes.ATTACK_SPEED, "haste", 0.1, ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", attr(HARMFUL, 0x4A4217, Attributes.ATTACK_SPEED, "mining_fatigue", -0.1, ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> STRENGTH = register("strength", attr(BENEFICIAL, 0xFFC700, Attributes.ATTACK_DAMAGE, "strength", 3.0, ADD_VALUE));
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", attr(BENEFICIAL, 0xFDFF84, Attributes.SAFE_FALL_DISTANCE, "jump_boost", 1.0, ADD_VALUE));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new Periodic(BENEFICIAL, 0xCD5CAB, 50, 0));
    public static final Holder<MobEffect> RESISTANCE = register("resistance", new MobEffect(BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(BENEFICIAL, 0xC2FF66));
    /**
     * Registered as a plain effect with no tick behaviour, so it never drains food, unlike the
     * game's hunger, which adds exhaustion to players every tick.
     */
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(HARMFUL, 0x587653));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", attr(HARMFUL, 0x484D48, Attributes.ATTACK_DAMAGE, "weakness", -4.0, ADD_VALUE));
    /**
     * Its ticks deal generic magic damage here, whereas the game's wither effect uses its own
     * wither damage source.
     */
    public static final Holder<MobEffect> WITHER = register("wither", new Periodic(HARMFUL, 0x736156, 40, 2));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new Absorption());
    public static final Holder<MobEffect> SATURATION = register("saturation", new Instant(BENEFICIAL, 0xF82423, null));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LUCK = register("luck", attr(BENEFICIAL, 0x59C106, Attributes.LUCK, "luck", 1.0, ADD_VALUE));
    public static final Holder<MobEffect> UNLUCK = register("unluck", attr(HARMFUL, 0xC0A44D, Attributes.LUCK, "unluck", -1.0, ADD_VALUE));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", new MobEffect(BENEFICIAL, 0x88A3BE));

    private static MobEffect attr(MobEffectCategory c, int color, Holder<Attribute> a, String id, double amount, AttributeModifier.Operation op) {
        return new MobEffect(c, color).addAttributeModifier(a, Identifier.withDefaultNamespace("effect." + id), amount, op);
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(name), effect);
    }

    private static final class Periodic extends MobEffect {
        private final int interval;
        private final int kind;

        Periodic(MobEffectCategory c, int color, int interval, int kind) {
            super(c, color);
            this.interval = interval;
            this.kind = kind;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int i = interval >> amplifier;
            return i <= 0 || duration % i == 0;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amplifier) {
            if (kind == 0) {
                if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F);
            } else if (kind == 2 || e.getHealth() > 1.0F) {
                e.hurtServer(level, level.damageSources().magic(), 1.0F);
            }
            return true;
        }
    }

    private static final class Instant extends MobEffect {
        private final Boolean heal;

        Instant(MobEffectCategory c, int color, Boolean heal) {
            super(c, color);
            this.heal = heal;
        }

        @Override
        public boolean isInstantenous() {
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration >= 1;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amplifier) {
            applyInstantenousEffect(level, null, null, e, amplifier, 1.0);
            return true;
        }

        @Override
        public void applyInstantenousEffect(ServerLevel level, Entity source, Entity indirect, LivingEntity e, int amplifier, double health) {
            if (heal == null) {
                if (e instanceof Player p) p.getFoodData().eat(amplifier + 1, 1.0F);
            } else if (heal) {
                e.heal((float) (Math.max(4 << amplifier, 0) * health));
            } else {
                e.hurtServer(level, source == null ? level.damageSources().magic() : level.damageSources().indirectMagic(source, indirect),
                    (float) ((6 << amplifier) * health));
            }
        }
    }

    private static final class Absorption extends MobEffect {
        Absorption() {
            super(BENEFICIAL, 0x2552A5);
            addAttributeModifier(Attributes.MAX_ABSORPTION, Identifier.withDefaultNamespace("effect.absorption"), 4.0, ADD_VALUE);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amplifier) {
            return e.getAbsorptionAmount() > 0.0F;
        }

        @Override
        public void onEffectStarted(LivingEntity e, int amplifier) {
            e.setAbsorptionAmount(Math.max(e.getAbsorptionAmount(), 4 * (1 + amplifier)));
        }
    }
}
