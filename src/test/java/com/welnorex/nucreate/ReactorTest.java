/*
 * Drives the enriched uranium block through a level from Host and checks it tick by tick. The
 * stored current activity creeps toward a target weighed from the surrounding cube, and the phase
 * and light follow the current value. A phase-3 block holds at 30 and later explodes, leaving
 * waste, fire and drops that the tests count. Radiation tests place mobs at set distances with
 * lead in line or off it. Blocks are placed with Host.set or, for a chosen phase, with
 * level.setBlock of Host.uranium(n) and flag 3, and the goggles test compares the tooltip text
 * line by line.
 */
package com.welnorex.nucreate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** The enriched uranium block: activity and phase, its radiation, criticality and the goggles. */
class ReactorTest {
    /**
     * Lays a (2r+1)-square of stone one block under center; radius 24 gives 49 by 49 blocks, the
     * stone that the removal test later checks for.
     */
    private static void floor(ServerLevel level, BlockPos center, int radius) {
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) Host.set(level, center.offset(x, -1, z), Blocks.STONE);
    }

    /**
     * Counts matching states in the whole cube of side 2r+1 around center, so radius 24 checks 49³
     * = 117,649 positions.
     */
    private static long count(ServerLevel level, BlockPos center, int radius, Block block) {
        long found = 0;
        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                for (int z = -radius; z <= radius; z++) if (level.getBlockState(center.offset(x, y, z)).is(block)) found++;
        return found;
    }

    @Test
    void activityStepsTowardsItsSurroundingsAndThePhaseSetsTheLight() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        // Two coal blocks touching the uranium, each worth 8, give the target of 16 read below.
        Host.set(level, pos.offset(1, 0, 0), Blocks.COAL_BLOCK);
        Host.set(level, pos.offset(-1, 0, 0), Blocks.COAL_BLOCK);
        Host.set(level, pos, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        // After 180 ticks the current activity is 9 of 16, which is consistent with one step per
        // 20 ticks from 0; at 9 the phase is still 0 and the light 4.
        Host.tick(level, 180);
        assertEquals(9, EnrichedUraniumBlock.getStoredCurrentActivity(pos, 0));
        assertEquals(16, EnrichedUraniumBlock.getStoredTargetActivity(pos));
        assertEquals(0, Host.phase(level, pos));
        assertEquals(4, level.getBlockState(pos).getLightEmission());
        // Twenty more ticks bring phase 1 and light 7.
        Host.tick(level, 20);
        assertEquals(1, Host.phase(level, pos));
        assertEquals(7, level.getBlockState(pos).getLightEmission());
    }

    @Test
    void activityWeighsTheCubeAroundTheBlockAndNeverGoesBelowZero() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        // Every source lies within 3 on each axis except the coal block at x+4, which is outside
        // the cube and adds nothing: coal block 8, each ore 2 and the phase-2 uranium at z+2 18,
        // so 30.
        Host.set(level, pos.offset(3, 3, 3), Blocks.COAL_BLOCK);
        Host.set(level, pos.offset(-3, 0, 0), Blocks.COAL_ORE);
        Host.set(level, pos.offset(0, -3, 0), Blocks.DEEPSLATE_COAL_ORE);
        Host.set(level, pos.offset(4, 0, 0), Blocks.COAL_BLOCK);
        level.setBlock(pos.offset(0, 0, 2), Host.uranium(2), 3);
        assertEquals(8 + 2 + 2 + 18, EnrichedUraniumBlock.calculateActivity(level, pos));
        // Water takes 3, ice 5 and packed ice 8, leaving 14.
        Host.set(level, pos.offset(0, 1, 0), Blocks.WATER);
        Host.set(level, pos.offset(0, 2, 0), Blocks.ICE);
        Host.set(level, pos.offset(1, 1, 0), Blocks.PACKED_ICE);
        assertEquals(30 - 3 - 5 - 8, EnrichedUraniumBlock.calculateActivity(level, pos));
        // Two blue ice on top of that bring the result to 0, and the assertion expects 0 rather
        // than a negative sum.
        Host.set(level, pos.offset(1, 2, 0), Blocks.BLUE_ICE);
        Host.set(level, pos.offset(2, 2, 0), Blocks.BLUE_ICE);
        assertEquals(0, EnrichedUraniumBlock.calculateActivity(level, pos));
    }

    @Test
    void phasesFallWithActivityAndRiseToCriticalAtThirty() {
        ServerLevel level = Host.level();
        BlockPos cooling = Host.corner();
        // A phase-2 state with nothing around it reads activity 19 after 20 ticks, and 19 already
        // counts as phase 1.
        level.setBlock(cooling, Host.uranium(2), 3);
        Host.tick(level, 20);
        assertEquals(19, EnrichedUraniumBlock.getStoredCurrentActivity(cooling, 2));
        assertEquals(1, Host.phase(level, cooling));

        BlockPos heating = Host.corner();
        // Steps of 4 from -2 give only the four corners (±2, 0, ±2): four coal blocks at 8 each, a
        // target of 32.
        for (int x = -2; x <= 2; x += 4)
            for (int z = -2; z <= 2; z += 4) Host.set(level, heating.offset(x, 0, z), Blocks.COAL_BLOCK);
        level.setBlock(heating, Host.uranium(2), 3);
        Host.tick(level, 180);
        assertEquals(2, Host.phase(level, heating));
        Host.tick(level, 20);
        assertEquals(3, Host.phase(level, heating));
        // Swapping the coal for blue ice lowers the weighed activity, yet after 40 more ticks the
        // block stays in phase 3 with activity held at 30.
        for (int x = -2; x <= 2; x += 4)
            for (int z = -2; z <= 2; z += 4) Host.set(level, heating.offset(x, 0, z), Blocks.BLUE_ICE);
        Host.tick(level, 40);
        assertEquals(3, Host.phase(level, heating));
        assertEquals(30, EnrichedUraniumBlock.getStoredCurrentActivity(heating, 3));
    }

    @Test
    void eachPhaseHurtsWithinItsRadiusUnlessLeadStandsBetween() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        Host.set(level, pos, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        Host.set(level, pos.offset(-2, 0, 0), NuCreate.LEAD_BLOCK.get());
        // Near is at x+4 in open air, shielded at x-4 behind the lead at x-2, and far 9 blocks
        // away on z.
        LivingEntity near = Host.mob(level, pos.offset(4, 0, 0));
        LivingEntity shielded = Host.mob(level, pos.offset(-4, 0, 0));
        LivingEntity far = Host.mob(level, pos.offset(0, 0, 9));
        // Damage comes on the 60th tick and not before: 59 ticks leave 20 health, and one more
        // tick takes exactly 1.
        Host.tick(level, 59);
        assertEquals(20.0F, near.getHealth());
        Host.tick(level, 1);
        assertEquals(19.0F, near.getHealth());
        assertEquals("nucreate.radiation", near.getLastDamageSource().type().msgId());
        assertEquals(20.0F, shielded.getHealth());
        assertEquals(20.0F, far.getHealth());
        // Radiation must also have recorded at least one particle in the level.
        assertFalse(level.particles.isEmpty());
    }

    @Test
    void leadBlocksOnlyBetweenSourceAndTarget() {
        ServerLevel level = Host.level();
        BlockPos source = Host.corner();
        BlockPos target = source.offset(6, 0, 0);
        Host.set(level, source, NuCreate.LEAD_BLOCK.get());
        Host.set(level, target, NuCreate.LEAD_BLOCK.get());
        Host.set(level, source.offset(3, 1, 0), NuCreate.LEAD_BLOCK.get());
        // Lead at the two end positions and lead one block above the line at x+3 do not count, and
        // a source compared with itself is not blocked.
        assertFalse(RadiationSourceRegistry.isRadiationBlockedByLead(level, source, target));
        assertFalse(RadiationSourceRegistry.isRadiationBlockedByLead(level, source, source));
        // Lead exactly on the straight line at x+3 does block.
        Host.set(level, source.offset(3, 0, 0), NuCreate.LEAD_BLOCK.get());
        assertTrue(RadiationSourceRegistry.isRadiationBlockedByLead(level, source, target));
    }

    @Test
    void criticalBlocksDragNearbyUraniumAndExplodeAfterThreeHundredTicks() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        // Stone floor under the whole 49 by 49 area that count scans below.
        floor(level, pos, 24);
        level.setBlock(pos, Host.uranium(3), 3);
        // Within 20 ticks the enriched block 2 away is pulled to phase 3, while the one 5 away
        // stays at phase 0.
        Host.set(level, pos.offset(2, 0, 0), NuCreate.ENRICHED_URANIUM_BLOCK.get());
        Host.set(level, pos.offset(0, 0, 5), NuCreate.ENRICHED_URANIUM_BLOCK.get());
        Host.set(level, pos.offset(0, 0, -4), NuCreate.URANIUM_BLOCK.get());
        Host.tick(level, 20);
        assertEquals(3, Host.phase(level, pos.offset(2, 0, 0)));
        assertEquals(0, Host.phase(level, pos.offset(0, 0, 5)));
        // At tick 300 the critical block is still there; 21 ticks later it is gone, and nuclear
        // waste and fire are found in the 49-cube.
        Host.tick(level, 280);
        assertEquals(3, Host.phase(level, pos));
        Host.tick(level, 21);
        assertFalse(level.getBlockState(pos).is(NuCreate.ENRICHED_URANIUM_BLOCK.get()));
        assertTrue(count(level, pos, 24, NuCreate.NUCLEAR_WASTE.get()) > 0);
        assertTrue(count(level, pos, 24, Blocks.FIRE) > 0);
        // Live item entities within 30 blocks of pos must include a uranium block item and no
        // enriched uranium block item.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(30), ItemEntity::isAlive);
        assertTrue(drops.stream().anyMatch(drop -> drop.getItem().is(NuCreate.URANIUM_BLOCK_ITEM.get())));
        assertTrue(drops.stream().noneMatch(drop -> drop.getItem().is(NuCreate.ENRICHED_URANIUM_BLOCK_ITEM.get())));
    }

    @Test
    void removingACriticalBlockOrBlastingUraniumSetsItOff() {
        ServerLevel level = Host.level();
        BlockPos critical = Host.corner();
        // The calm block sits 40 blocks away on z as a contrast; both get a 5 by 5 floor.
        BlockPos calm = critical.offset(0, 0, 40);
        floor(level, critical, 2);
        floor(level, calm, 2);
        level.setBlock(critical, Host.uranium(3), 3);
        Host.set(level, calm, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        Host.tick(level, 20);
        // removeBlock with isMoving false on each: afterwards the stone under the critical block
        // is gone, while the calm block's floor stays.
        level.removeBlock(critical, false);
        level.removeBlock(calm, false);
        assertFalse(level.getBlockState(critical.below()).is(Blocks.STONE));
        assertTrue(level.getBlockState(calm.below()).is(Blocks.STONE));
        // A fresh block at the same spot reads stored activity 0 and phase 0 after 20 ticks, so
        // nothing stored for the removed critical block carries over.
        Host.set(level, critical, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        assertEquals(0, EnrichedUraniumBlock.getStoredCurrentActivity(critical, 0));
        Host.tick(level, 20);
        assertEquals(0, Host.phase(level, critical));

        // The blast centre is 3 blocks before the phase-2 block on z, with power 10 and BLOCK
        // interaction; the dirt lies 6 blocks beyond the uranium, 9 from the centre, and it must
        // be gone as well as the uranium.
        BlockPos hit = critical.offset(0, 0, 80);
        level.setBlock(hit, Host.uranium(2), 3);
        Host.set(level, hit.offset(0, 0, 6), Blocks.DIRT);
        level.explode(null, hit.getX() + 0.5D, hit.getY() + 0.5D, hit.getZ() - 2.5D, 10.0F, Level.ExplosionInteraction.BLOCK);
        assertTrue(level.getBlockState(hit).isAir());
        assertFalse(level.getBlockState(hit.offset(0, 0, 6)).is(Blocks.DIRT));
    }

    @Test
    void gogglesListTheStateAndTheCountdownOnlyWhenCritical() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        Host.set(level, pos.offset(0, 1, 0), Blocks.COAL_BLOCK);
        Host.set(level, pos, NuCreate.ENRICHED_URANIUM_BLOCK.get());
        Host.tick(level, 20);
        List<Component> tooltip = new ArrayList<>();
        // After 20 ticks beside one coal block the tooltip reads current 1 and target 8, in seven
        // lines.
        assertTrue(((IHaveGoggleInformation) level.getBlockEntity(pos)).addToGoggleTooltip(tooltip, false));
        assertEquals(List.of("    Enriched Uranium Block", "  │ Phase: Semiactive", "  │ Activity: 1 → 8", "  │ Heat: Passive heat",
                "  │ Radiation: Low", "  │ Radius: 8 blocks", "  │ Damage: 1.0 / 60 ticks"), tooltip.stream().map(Component::getString).toList());

        // After a phase-3 state is set, the block entity at pos names the phase Critical at index
        // 1 and adds the countdown as the eighth line, index 7.
        level.setBlock(pos, Host.uranium(3), 3);
        tooltip.clear();
        ((IHaveGoggleInformation) level.getBlockEntity(pos)).addToGoggleTooltip(tooltip, false);
        assertEquals("  │ Critical: explosion countdown active", tooltip.get(7).getString());
        assertEquals("  │ Phase: Critical", tooltip.get(1).getString());
    }
}
