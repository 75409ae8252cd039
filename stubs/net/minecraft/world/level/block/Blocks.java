// Stand-in for Minecraft's vanilla blocks that the mod names, with their strength, plus a chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = register("air", 0.0F, 0.0F);
    public static final Block STONE = register("stone", 1.5F, 6.0F);
    public static final Block GRASS_BLOCK = register("grass_block", 0.6F, 0.6F);
    public static final Block DIRT = register("dirt", 0.5F, 0.5F);
    public static final Block COARSE_DIRT = register("coarse_dirt", 0.5F, 0.5F);
    public static final Block PODZOL = register("podzol", 0.5F, 0.5F);
    public static final Block COBBLESTONE = register("cobblestone", 2.0F, 6.0F);
    public static final Block BEDROCK = register("bedrock", -1.0F, 3600000.0F);
    /**
     * A plain block here, not a liquid block with a fluid as in Minecraft.
     */
    public static final Block WATER = register("water", 100.0F, 100.0F);
    public static final Block SAND = register("sand", 0.5F, 0.5F);
    public static final Block RED_SAND = register("red_sand", 0.5F, 0.5F);
    public static final Block GRAVEL = register("gravel", 0.6F, 0.6F);
    public static final Block COAL_ORE = register("coal_ore", 3.0F, 3.0F);
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", 4.5F, 3.0F);
    public static final Block OBSIDIAN = register("obsidian", 50.0F, 1200.0F);
    /**
     * Survives on any non-air block below; Minecraft's fire needs a sturdy top face below or a
     * flammable neighbour, and this one never spreads or burns out.
     */
    public static final Block FIRE = register("fire", new Block(Properties.of()) {
        @Override
        public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
            return !level.getBlockState(pos.below()).isAir();
        }
    });
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F, 2.5F)));
    public static final Block ICE = register("ice", 0.5F, 0.5F);
    public static final Block NETHERRACK = register("netherrack", 0.4F, 0.4F);
    public static final Block MYCELIUM = register("mycelium", 0.6F, 0.6F);
    public static final Block COAL_BLOCK = register("coal_block", 5.0F, 6.0F);
    public static final Block PACKED_ICE = register("packed_ice", 0.5F, 0.5F);
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", 50.0F, 1200.0F);
    public static final Block BLUE_ICE = register("blue_ice", 2.8F, 2.8F);
    public static final Block TUFF = register("tuff", 1.5F, 6.0F);
    public static final Block CALCITE = register("calcite", 0.75F, 0.75F);
    public static final Block DEEPSLATE = register("deepslate", 3.0F, 6.0F);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", 3.5F, 6.0F);
    public static final Block ROOTED_DIRT = register("rooted_dirt", 0.5F, 0.5F);

    private Blocks() {
    }

    /**
     * Makes plain Blocks, so sand and gravel do not fall, ice does not melt and grass does not
     * spread, unlike Minecraft's own block classes.
     */
    private static Block register(String name, float destroyTime, float explosionResistance) {
        return register(name, new Block(Properties.of().strength(destroyTime, explosionResistance)));
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
