// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResult r = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (!InteractionResult.PASS.equals(r)) return r;
        r = stack.use(level, player, hand);
        if (r instanceof InteractionResult.Success s && s.heldItemTransformedTo() != null) player.setItemInHand(hand, s.heldItemTransformedTo());
        if (player.getItemInHand(hand).isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return r;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Only the item's useOn runs here; the game first lets the clicked block handle the
        // interaction.
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        level.removeBlock(pos, false);
        ItemStack tool = player.getMainHandItem();
        if (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state)) level.dropResources(pos, state);
        if (!tool.isEmpty() && state.getDestroySpeed(level, pos) != 0.0F) tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        // Only the after-break event fires, with a null block entity; the game also fires the
        // before-break event, which can cancel the break.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, null);
        return true;
    }
}
