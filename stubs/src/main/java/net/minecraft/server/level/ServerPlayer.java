// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection;
    public final List<Component> chatMessages = new ArrayList<>();
    public final List<Component> actionBarMessages = new ArrayList<>();
    public final Set<ResourceKey<Recipe<?>>> knownRecipes = new HashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) { super(level, name); }

    public ServerLevel level() { return (ServerLevel) super.level(); }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    /**
     * Messages are only stored in these lists; the game sends them to the player's client.
     */
    public void sendSystemMessage(Component message, boolean overlay) { (overlay ? actionBarMessages : chatMessages).add(message); }
    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    /**
     * Only recipe ids are recorded; the game also sends the unlocked recipes to the client and
     * skips special recipes.
     */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int n = 0;
        for (RecipeHolder<?> r : recipes) if (knownRecipes.add(r.id())) n++;
        return n;
    }

    public void die(DamageSource source) { super.die(source); }

    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        item.teleportTo(getX(), getY(), getZ());
        item.setPos(getX(), getEyeY() - 0.3, getZ());
        item.setPickUpDelay(40);
        if (!dropAround) {
            Vec3 look = getLookAngle();
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        level().addFreshEntity(item);
        return item;
    }

    public boolean teleportTo(ServerLevel dest, double x, double y, double z, Set<Relative> relative, float yRot, float xRot, boolean setCamera) {
        ServerLevel origin = level();
        super.teleportTo(dest, x, y, z, relative, yRot, xRot, setCamera);
        if (origin != dest) ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, dest);
        return true;
    }
}
