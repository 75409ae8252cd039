/*
 * Covers the two optional integrations by adding their mod ids to the shared ModList, or leaving
 * them out, and removing them after each test. With Cold Sweat present, nuclear heat reaches the
 * player's world temperature. Without either mod, the compat calls give neutral answers and a
 * block in a sub-level plot radiates from the plot itself. With Sable present, a sub-level posed
 * 500 blocks south makes blocks and containers in its plot radiate from their world position, and
 * primed TNT near that position removes the plot block.
 */
package com.welnorex.nucreate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.momosoftworks.coldsweat.api.util.Temperature;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/** Cold Sweat and Sable, installed and not. */
class CompatTest {
    /** Sub-levels are placed 500 blocks south of their plot. */
    private static final BlockPos OFFSET = new BlockPos(0, 0, 500);

    @AfterEach
    void uninstall() {
        // ModList is shared by all tests, so ids added by one test are taken out before the next
        // one runs.
        ModList.get().getModIds().removeAll(List.of("cold_sweat", "sable"));
    }

    /**
     * Places two phase-3 blocks two apart with a creative player midway, and runs one tick before
     * the temperature is read.
     */
    private static Player heatedPlayer(ServerLevel level) {
        BlockPos pos = Host.corner();
        level.setBlock(pos, Host.uranium(3), 3);
        level.setBlock(pos.offset(2, 0, 0), Host.uranium(3), 3);
        Player player = Host.player(level, pos.offset(1, 0, 0));
        player.setGameMode(GameType.CREATIVE);
        Host.tick(level, 1);
        return player;
    }

    private static BlockPos subLevel(ServerLevel level) {
        BlockPos plot = Host.corner();
        // Registers a sub-level covering the chunk that holds the corner, posed at OFFSET. The
        // returned position is in plot space.
        SubLevelContainer.getContainer(level).add(new SubLevel(level, List.of(new ChunkPos(plot)), new Pose3d(new Vec3(OFFSET.getX(), OFFSET.getY(), OFFSET.getZ()))));
        return plot;
    }

    @Test
    void coldSweatTakesNuclearHeatCappedAtEighteenACheck() {
        ModList.get().getModIds().add("cold_sweat");
        assertEquals(18.0D, Temperature.get(heatedPlayer(Host.level()), Temperature.Trait.WORLD));
    }

    @Test
    void withoutColdSweatOrSableNothingIsTouchedAndTheAnswersAreNeutral() {
        ServerLevel level = Host.level();
        // Without Cold Sweat the same player reads 0.0.
        assertEquals(0.0D, Temperature.get(heatedPlayer(level), Temperature.Trait.WORLD));
        BlockPos plot = subLevel(level);
        Host.set(level, plot, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        // The sub-level is registered, but with Sable absent SableCompat treats the plot as
        // ordinary world: it is not in a sub-level, has no world position, and there are no loaded
        // sub-level chunks.
        assertFalse(SableCompat.isInSubLevel(level, plot));
        assertNull(SableCompat.toRealWorldPosition(level, plot));
        assertTrue(SableCompat.getLoadedSubLevelChunks(level).isEmpty());
        // So the block radiates from the plot itself, reading 1 at 3 blocks.
        assertEquals(1, RadiationSourceRegistry.getRadiationLevelAt(level, plot.offset(3, 0, 0)));
    }

    @Test
    void sableBlocksRadiateFromTheirWorldPositionAndGoOffByPrimedTnt() {
        ModList.get().getModIds().add("sable");
        ServerLevel level = Host.level();
        BlockPos plot = subLevel(level);
        // world is where the plot shows in the world: plot + (0, 0, 500).
        BlockPos world = plot.offset(OFFSET.getX(), OFFSET.getY(), OFFSET.getZ());
        Host.set(level, plot, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        LivingEntity inWorld = Host.mob(level, world.offset(3, 0, 0));
        LivingEntity byPlot = Host.mob(level, plot.offset(3, 0, 0));
        Host.tick(level, 60);
        // Over 60 ticks, the mob 3 blocks from the world position loses 1 health and the mob by
        // the plot loses none. The mobile registry holds the reading, and the fixed registry
        // reports nothing at the plot.
        assertEquals(19.0F, inWorld.getHealth());
        assertEquals(20.0F, byPlot.getHealth());
        assertEquals(1, MobileRadiationRegistry.getRadiationLevelAt(level, world.offset(3, 0, 0)));
        assertEquals(0, RadiationSourceRegistry.getRadiationLevelAt(level, plot.offset(3, 0, 0)));

        PrimedTnt tnt = new PrimedTnt(level, world.getX() + 2.5D, world.getY(), world.getZ() + 0.5D);
        level.addFreshEntity(tnt);
        Host.tick(level, 1);
        // After one tick at the default fuse the block is still there; with the fuse set to 2, one
        // more tick leaves air.
        assertTrue(level.getBlockState(plot).is(NuCreate.ENRICHED_URANIUM_BLOCK.get()));
        tnt.setFuse(2);
        Host.tick(level, 1);
        assertTrue(level.getBlockState(plot).isAir());
    }

    @Test
    void sableContainersRadiateFromTheirWorldPosition() {
        ModList.get().getModIds().add("sable");
        ServerLevel level = Host.level();
        BlockPos plot = subLevel(level);
        BlockPos world = plot.offset(OFFSET.getX(), OFFSET.getY(), OFFSET.getZ());
        Host.set(level, plot, Blocks.CHEST);
        ((ChestBlockEntity) level.getBlockEntity(plot)).setItem(0, new ItemStack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 4));
        // Four enriched ingots make 36 points, in the tier from 27 up that RadiationTest maps to
        // radius 12 and 2.0 damage. That is why the mob 10 blocks from the world position loses 2
        // and the reading there is 2.
        LivingEntity inWorld = Host.mob(level, world.offset(10, 0, 0));
        LivingEntity byPlot = Host.mob(level, plot.offset(3, 0, 0));
        Host.player(level, world.offset(-30, 0, 0)).setGameMode(GameType.CREATIVE);
        Host.tick(level, 20);
        assertEquals(18.0F, inWorld.getHealth());
        assertEquals(20.0F, byPlot.getHealth());
        assertEquals(2, MobileRadiationRegistry.getRadiationLevelAt(level, world.offset(10, 0, 0)));
    }
}
