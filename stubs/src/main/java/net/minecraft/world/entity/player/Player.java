// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        // Always derives the offline-mode UUID from the name; Minecraft takes the UUID from the
        // player's profile.
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public boolean canEat(boolean canAlwaysEat) { return canAlwaysEat || foodData.needsFood(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }
    public void giveExperiencePoints(int amount) {
        // Negative amounts never take levels away here, unlike Minecraft, and no score is added.
        experienceProgress += (float) amount / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + amount);
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }
    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void displayClientMessage(Component message, boolean overlay) {}

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }
    public abstract ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName);

    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel sl) || !target.isAlive()) return;
        if (!InteractionResult.PASS.equals(AttackEntityCallback.EVENT.invoker().interact(this, level(), InteractionHand.MAIN_HAND, target, null))) return;
        detectEquipmentUpdates();
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Minecraft's attack also weighs attack-strength charge, enchantments, knockback and
        // sweeping, and denies a critical hit while sprinting, climbing, in water, blinded or
        // riding.
        boolean crit = fallDistance > 0 && !onGround() && target instanceof LivingEntity;
        if (crit) damage *= 1.5F;
        if (target.hurtServer(sl, damageSources().playerAttack(this), damage) && crit) crit(target);
    }

    public void crit(Entity target) {}

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, null);
    }

    /**
     * Minecraft honours keepInventory and removes vanishing-cursed items before dropping; this
     * stub always drops everything.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) { inventory.dropAll(); }

    public void tick() {
        super.tick();
        if (!isAlive()) return;
        for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), Entity::isAlive)) e.playerTouch(this);
    }
}
