// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    protected boolean dead;
    public int deathTime;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(type.attributes);
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (health > 0.0F) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0.0F, amount); }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        Holder<MobEffect> type = effect.getEffect();
        MobEffectInstance old = activeEffects.get(type);
        if (old == null) activeEffects.put(type, effect);
        else if (old.update(effect)) type.value().removeAttributeModifiers(attributes);
        else return false;
        type.value().addAttributeModifiers(attributes, activeEffects.get(type).getAmplifier());
        effect.onEffectStarted(this);
        return true;
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) return false;
        effect.value().removeAttributeModifiers(attributes);
        setAbsorptionAmount(Math.min(absorptionAmount, (float) getAttributeValue(Attributes.MAX_ABSORPTION)));
        return true;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(slotOf(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(slotOf(hand), stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    private static EquipmentSlot slotOf(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }

    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack prev = lastEquipment.getOrDefault(slot, ItemStack.EMPTY), cur = getItemBySlot(slot);
            if (ItemStack.matches(prev, cur)) continue;
            lastEquipment.put(slot, cur.copy());
            forEachModifier(prev, slot, (a, m) -> {
                AttributeInstance i = attributes.getInstance(a);
                if (i != null) i.removeModifier(m.id());
            });
            forEachModifier(cur, slot, (a, m) -> {
                AttributeInstance i = attributes.getInstance(a);
                if (i != null) {
                    i.removeModifier(m.id());
                    i.addTransientModifier(m);
                }
            });
            ServerEntityEvents.EQUIPMENT_CHANGE.invoker().onChange(this, slot, prev, cur);
        }
    }

    private static void forEachModifier(ItemStack stack, EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        if (stack.isEmpty()) return;
        for (ItemAttributeModifiers.Entry e : stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
            // The game tests each entry with its slot group's own predicate, so ARMOR also matches
            // BODY there and SADDLE matches the saddle slot; this switch never does.
            boolean match = switch (e.slot()) {
                case ANY -> true;
                case MAINHAND -> slot == EquipmentSlot.MAINHAND;
                case OFFHAND -> slot == EquipmentSlot.OFFHAND;
                case HAND -> slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND;
                case FEET -> slot == EquipmentSlot.FEET;
                case LEGS -> slot == EquipmentSlot.LEGS;
                case CHEST -> slot == EquipmentSlot.CHEST;
                case HEAD -> slot == EquipmentSlot.HEAD;
                case ARMOR -> slot.isArmor() && slot != EquipmentSlot.BODY;
                case BODY -> slot == EquipmentSlot.BODY;
                default -> false;
            };
            if (match) action.accept(e.attribute(), e.modifier());
        }
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }
    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }
    public void releaseUsingItem() {
        ItemStack stack = getItemInHand(usedHand);
        if (!useItem.isEmpty() && ItemStack.isSameItem(stack, useItem)) {
            useItem = stack;
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }
    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        InteractionHand hand = usedHand;
        if (useItem != getItemInHand(hand)) {
            releaseUsingItem();
            return;
        }
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }
    /**
     * Unlike the game, no per-tick onUseTick call reaches the item while it is being used.
     */
    private void updateUsingItem() {
        if (!isUsingItem()) return;
        ItemStack stack = getItemInHand(usedHand);
        if (!ItemStack.isSameItem(stack, useItem)) {
            stopUsingItem();
            return;
        }
        useItem = stack;
        if (--useItemRemaining == 0) completeUsingItem();
    }
    public ItemStack getItemBlockingWith() { return isUsingItem() && useItem.getUseAnimation() == ItemUseAnimation.BLOCK ? useItem : null; }
    public boolean isBlocking() { return getItemBlockingWith() != null; }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTime = tickCount;
    }

    /**
     * Unlike the game, this skips invulnerability checks and a Totem of Undying, and the cooldown
     * branch ignores damage types tagged to bypass it.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        amount = Math.max(0.0F, amount);
        float blocked = applyItemBlocking(level, source, amount);
        amount -= blocked;
        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
        }
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        if (fresh) {
            hurtMarked = blocked <= 0 || amount > 0;
            Vec3 from = source.getSourcePosition();
            if (from != null) knockback(0.4, from.x - getX(), from.z - getZ());
        }
        if (isDeadOrDying() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) die(source);
        return blocked <= 0 || amount > 0;
    }

    /**
     * A shield blocks from its first tick of use here; the game waits out the item's block delay
     * and tests a bypasses-shield damage tag, not bypassesArmor.
     */
    protected float applyItemBlocking(ServerLevel level, DamageSource source, float amount) {
        ItemStack stack = getItemBlockingWith();
        Vec3 from = source.getSourcePosition();
        if (amount <= 0.0F || stack == null || from == null || source.bypassesArmor()) return 0.0F;
        double yaw = getYRot() * Math.PI / 180;
        if ((from.x - getX()) * -Math.sin(yaw) + (from.z - getZ()) * Math.cos(yaw) < 0) return 0.0F;
        if (amount >= 3.0F) stack.hurtAndBreak(1 + (int) Math.floor(amount), this, slotOf(usedHand));
        return amount;
    }

    /**
     * The game also applies enchantment protection and wears down armor; this stub does neither.
     */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (!source.bypassesArmor()) {
            float armor = (float) getAttributeValue(Attributes.ARMOR), f = 2.0F + (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) / 4.0F;
            amount *= 1.0F - Math.max(armor * 0.2F, Math.min(armor - amount / f, 20.0F)) / 25.0F;
        }
        MobEffectInstance res = getEffect(MobEffects.RESISTANCE);
        if (res != null) amount = Math.max(amount * (25 - (res.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        float absorbed = Math.min(absorptionAmount, amount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        if (amount - absorbed != 0.0F) setHealth(health - (amount - absorbed));
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        Vec3 v = getDeltaMovement(), w = x * x + z * z < 1.0E-5 ? Vec3.ZERO : new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - w.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - w.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel sl) dropAllDeathLoot(sl, source);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    /**
     * An empty body here, so nothing drops; the game drops loot-table items, equipment and
     * experience.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {}

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.floor((fallDistance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0 || !(level() instanceof ServerLevel sl)) return false;
        hurtServer(sl, source, damage);
        return true;
    }

    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel sl)) return;
        if (health > getMaxHealth()) setHealth(health);
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTime > 100)) lastHurtByMob = null;
        detectEquipmentUpdates();
        for (MobEffectInstance e : List.copyOf(activeEffects.values())) {
            if (!e.tickServer(sl, this, () -> {}) && activeEffects.get(e.getEffect()) == e) removeEffect(e.getEffect());
        }
        updateUsingItem();
        if (isDeadOrDying() && ++deathTime >= 20) remove(RemovalReason.KILLED);
    }
}
