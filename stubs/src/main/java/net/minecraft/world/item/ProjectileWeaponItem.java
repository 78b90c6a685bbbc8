// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

/**
 * Bow-style base: use starts charging only if an arrow is found, and shootArrow spawns one arrow,
 * wears the weapon and spends the arrow unless Infinity is on. Only plain arrows count as ammo
 * here, and creative players get no free arrow as in the game.
 */
public abstract class ProjectileWeaponItem extends Item {
    protected ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }

    protected static ItemStack findAmmo(Player player) {
        if (player.getOffhandItem().is(Items.ARROW)) return player.getOffhandItem();
        if (player.getMainHandItem().is(Items.ARROW)) return player.getMainHandItem();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(Items.ARROW)) return s;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (findAmmo(player).isEmpty()) return InteractionResult.FAIL;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    protected void shootArrow(Level level, Player player, ItemStack weapon, float velocity, boolean crit) {
        ItemStack ammo = findAmmo(player);
        if (ammo.isEmpty()) return;
        boolean infinite = false;
        for (Holder<Enchantment> e : weapon.getEnchantments().keySet()) infinite |= e.is(Enchantments.INFINITY);
        Arrow arrow = new Arrow(level, player, ammo.copyWithCount(1), weapon.copy());
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, velocity, 1.0F);
        if (crit) arrow.setCritArrow(true);
        if (infinite) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        level.addFreshEntity(arrow);
        weapon.hurtAndBreak(1, player, player.getOffhandItem() == weapon ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
        if (!infinite) ammo.shrink(1);
    }
}
