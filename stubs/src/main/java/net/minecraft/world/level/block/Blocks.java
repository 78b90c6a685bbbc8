// Stand-in for Minecraft 1.21.11 (not the real game): plain behaviour for the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().strength(0.0F, 0.0F).air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5F, 0.5F));
    public static final Block OAK_LOG = register("oak_log", BlockBehaviour.Properties.of().strength(2.0F, 2.0F));
    public static final Block CRAFTING_TABLE = register("crafting_table", BlockBehaviour.Properties.of().strength(2.5F, 2.5F));
    public static final Block IRON_ORE = register("iron_ore", BlockBehaviour.Properties.of().strength(3.0F, 3.0F).requiresCorrectToolForDrops());
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block COBWEB = register("cobweb", BlockBehaviour.Properties.of().strength(4.0F, 4.0F).requiresCorrectToolForDrops().noCollision());
    /**
     * Water is a plain Block here with no fluid state, whereas the game registers it as a liquid
     * block backed by a flowing fluid.
     */
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().strength(100.0F, 100.0F).liquid());

    private static Block register(String name, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Block block = new Block(properties.setId(ResourceKey.create(Registries.BLOCK, id)));
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }
}
