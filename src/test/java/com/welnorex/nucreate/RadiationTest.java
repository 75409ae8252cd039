/*
 * Tests radiation from nuclear waste blocks and from enriched uranium that players carry or chests
 * store, and how the Geiger counter reads it. Each test builds its own level and corner through
 * Host, places sources and entities at set distances, ticks a fixed number of times and checks
 * health, counter readings or recorded sounds. Points are the common measure. The stored-points
 * test fixes what each item is worth and which tier a total falls into. The carried and stored
 * tests show those tiers as hurt intervals, damage and radius. The last test calls the source
 * registry directly for readings at chosen distances.
 */
package com.welnorex.nucreate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/** Nuclear waste, carried and stored radioactive items, and the Geiger counter. */
class RadiationTest {
    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    private static ChestBlockEntity chest(ServerLevel level, BlockPos pos, ItemStack... contents) {
        Host.set(level, pos, Blocks.CHEST);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        // Fills slots from 0 in the order given.
        for (int slot = 0; slot < contents.length; slot++) chest.setItem(slot, contents[slot]);
        return chest;
    }

    private static int reading(ItemStack counter) {
        // The counter keeps its reading in the custom model data value.
        return counter.get(DataComponents.CUSTOM_MODEL_DATA).value();
    }

    @Test
    void nuclearWasteHurtsEveryThirtyTicksWithinSixteenBlocksAndReadsAsASource() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        Host.set(level, pos, NuCreate.NUCLEAR_WASTE.get());
        // Lead two blocks west shields the mob 5 blocks west, but not the one 5 blocks east.
        Host.set(level, pos.offset(-2, 0, 0), NuCreate.LEAD_BLOCK.get());
        LivingEntity near = Host.mob(level, pos.offset(5, 0, 0));
        LivingEntity shielded = Host.mob(level, pos.offset(-5, 0, 0));
        LivingEntity far = Host.mob(level, pos.offset(0, 0, 17));
        Player player = Host.player(level, pos.offset(0, 0, 12));
        player.setGameMode(GameType.CREATIVE);
        ItemStack counter = new ItemStack(NuCreate.GEIGER_COUNTER.get());
        player.getInventory().items.set(0, counter);
        // In 30 ticks the near mob loses 3 and the mob 17 blocks south is out of reach. The
        // creative player 12 blocks away gets a counter reading of 2.
        Host.tick(level, 30);
        assertEquals(17.0F, near.getHealth());
        assertEquals(20.0F, shielded.getHealth());
        assertEquals(20.0F, far.getHealth());
        assertEquals(2, reading(counter));
    }

    @Test
    void carriedEnrichedUraniumHurtsSurvivalPlayersOnly() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        Player survival = Host.player(level, pos);
        Player creative = Host.player(level, pos.offset(0, 0, 2));
        Player spectator = Host.player(level, pos.offset(0, 0, 4));
        creative.setGameMode(GameType.CREATIVE);
        spectator.setGameMode(GameType.SPECTATOR);
        // Each player gets one enriched ingot, 9 points: the amount that the next test first hurts
        // at tick 40 for 3 damage.
        for (Player player : new Player[]{survival, creative, spectator}) {
            player.getInventory().items.set(3, stack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 1));
        }
        Host.tick(level, 40);
        // Only the survival player is hurt; the creative and spectator players keep 20.
        assertEquals(17.0F, survival.getHealth());
        assertEquals(20.0F, creative.getHealth());
        assertEquals(20.0F, spectator.getHealth());
    }

    @Test
    void carriedPointsSetHowOftenAndHowHardThePlayerIsHurt() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        Player[] players = new Player[4];
        for (int i = 0; i < 4; i++) players[i] = Host.player(level, pos.offset(0, 0, 2 * i));
        // The four players carry 8, 9, 27 and 81 points. The second player's 9 are split as 5
        // nuggets in the main inventory and 4 in the offhand.
        players[0].getInventory().items.set(0, stack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 8));
        players[1].getInventory().items.set(0, stack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 5));
        players[1].getInventory().offhand.set(0, stack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 4));
        players[2].getInventory().items.set(0, stack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 3));
        players[3].getInventory().items.set(9, stack(NuCreate.NUCLEAR_WASTE_ITEM.get(), 1));
        int[] firstHit = new int[4];
        float[] damage = new float[4];
        for (int tick = 1; tick <= 80; tick++) {
            level.tick();
            for (int i = 0; i < 4; i++) {
                // Records the tick at which each player first drops below 20 health, and how much
                // health was lost by then.
                if (firstHit[i] == 0 && players[i].getHealth() < 20.0F) {
                    firstHit[i] = tick;
                    damage[i] = 20.0F - players[i].getHealth();
                }
            }
        }
        // Higher points mean earlier and harder hits: 8 points first hurt at tick 80 for 1, 9 at
        // tick 40 for 3, 27 at tick 20 for 7, and 81 at tick 10 for 12.
        assertArrayEquals(new int[]{80, 40, 20, 10}, firstHit);
        assertArrayEquals(new float[]{1.0F, 3.0F, 7.0F, 12.0F}, damage);
    }

    @Test
    void containersHoldingEnrichedUraniumHurtTheEntitiesAroundThem() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        // 3 ingots and 5 nuggets make 32 points, in the tier from 27 up: radius 12 and 2.0 damage.
        chest(level, pos, stack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 3), stack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 5));
        LivingEntity near = Host.mob(level, pos.offset(10, 0, 0));
        LivingEntity far = Host.mob(level, pos.offset(0, 0, 13));
        Player player = Host.player(level, pos.offset(-20, 0, 0));
        ItemStack counter = new ItemStack(NuCreate.GEIGER_COUNTER.get());
        player.getInventory().items.set(0, counter);
        Host.tick(level, 20);
        // So the mob 10 blocks off loses 2 in 20 ticks and the one 13 blocks off is outside the
        // radius; the counter 20 blocks away reads 1.
        assertEquals(18.0F, near.getHealth());
        assertEquals(20.0F, far.getHealth());
        assertEquals(1, reading(counter));

        Host.tick(level, 80);
        // A new level under the same dimension key, with the same chest at the same position, is
        // treated like a reload. It must hurt the mob again within its first 20 ticks.
        ServerLevel reloaded = new ServerLevel(level.dimension());
        chest(reloaded, pos, stack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 3), stack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 5));
        LivingEntity again = Host.mob(reloaded, pos.offset(10, 0, 0));
        Host.player(reloaded, pos.offset(-20, 0, 0));
        Host.tick(reloaded, 20);
        assertEquals(18.0F, again.getHealth());
    }

    @Test
    void storedPointsFallIntoTiersOfRadiusDamageAndReading() {
        ServerLevel level = Host.level();
        ChestBlockEntity chest = chest(level, Host.corner(), stack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 2),
                stack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 2), stack(NuCreate.ENRICHED_URANIUM_BLOCK_ITEM.get(), 1),
                stack(NuCreate.NUCLEAR_WASTE_ITEM.get(), 1), stack(NuCreate.URANIUM_INGOT.get(), 64));
        // There is one term per radioactive stack, so a nugget is worth 1, an enriched ingot 9, a
        // block item 81 and a waste item 81. The 64 plain uranium ingots add nothing.
        assertEquals(2 + 18 + 81 + 81, ContainerRadiation.getContainerRadiationPoints(chest));
        chest.setItem(5, stack(NuCreate.NUCLEAR_WASTE_ITEM.get(), 9));
        chest.setItem(6, stack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 10));
        assertEquals(182 + 729, ContainerRadiation.getContainerRadiationPoints(chest));
        // 8 sits one point under 9 and gets the smallest tier listed. From 9 up, each value is a
        // power of three that opens a larger tier, ending at radius 32, 8.0 damage and reading 4
        // for 729.
        int[] thresholds = {8, 9, 27, 81, 243, 729};
        String[] tiers = new String[thresholds.length];
        for (int i = 0; i < thresholds.length; i++) tiers[i] = ContainerRadiation.RadiationStats.fromPoints(thresholds[i]).toString();
        assertArrayEquals(new String[]{
                "RadiationStats[radius=4, damage=1.0, geigerLevel=1]", "RadiationStats[radius=8, damage=1.5, geigerLevel=1]",
                "RadiationStats[radius=12, damage=2.0, geigerLevel=2]", "RadiationStats[radius=16, damage=3.0, geigerLevel=2]",
                "RadiationStats[radius=24, damage=5.0, geigerLevel=3]", "RadiationStats[radius=32, damage=8.0, geigerLevel=4]"}, tiers);
    }

    @Test
    void geigerCounterReadsTheStrongestSourceAndClicksFasterAndLowerAsItRises() {
        ServerLevel quiet = Host.level();
        ServerLevel loud = Host.level();
        // Two separate levels, so each counter's clicks land in its own sounds list.
        Player[] players = {Host.player(quiet, Host.corner()), Host.player(loud, Host.corner())};
        ItemStack[] counters = new ItemStack[2];
        for (int i = 0; i < 2; i++) {
            players[i].setGameMode(GameType.CREATIVE);
            counters[i] = new ItemStack(NuCreate.GEIGER_COUNTER.get());
            players[i].getInventory().items.set(0, counters[i]);
        }
        // The quiet player carries one nugget, the loud player a whole block item.
        players[0].getInventory().items.set(1, stack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 1));
        players[1].getInventory().items.set(1, stack(NuCreate.ENRICHED_URANIUM_BLOCK_ITEM.get(), 1));
        // A counter lying in slot 5 rather than slot 0 still takes readings; the ingot carried
        // with it gives 2.
        ItemStack pocketed = new ItemStack(NuCreate.GEIGER_COUNTER.get());
        Player pocket = Host.player(quiet, Host.corner());
        pocket.getInventory().items.set(5, pocketed);
        pocket.getInventory().items.set(1, stack(NuCreate.ENRICHED_URANIUM_INGOT.get(), 1));
        pocket.setGameMode(GameType.CREATIVE);
        Host.tick(quiet, 64);
        Host.tick(loud, 64);
        // Readings after 64 ticks: 1 for the nugget, 4 for the block item and 2 for the ingot.
        assertEquals(1, reading(counters[0]));
        assertEquals(4, reading(counters[1]));
        assertEquals(2, reading(pocketed));
        // The quiet level records 2 sounds and the loud one 21, and the louder source also gives a
        // lower pitch and a higher volume.
        assertEquals(2, quiet.sounds.size());
        assertEquals(21, loud.sounds.size());
        assertTrue(quiet.sounds.get(0).pitch() > loud.sounds.get(0).pitch());
        assertTrue(quiet.sounds.get(0).volume() < loud.sounds.get(0).volume());

        ServerLevel server = Host.level();
        // Serves as the client level: it is built with true as its second argument, and
        // scheduleTick is overridden to do nothing.
        Level client = new Level(server.dimension(), true, getClass().getClassLoader()) {
            @Override
            public void scheduleTick(BlockPos pos, Block block, int delay) {
            }
        };
        Player holder = Host.player(server, Host.corner());
        holder.getInventory().items.set(1, stack(NuCreate.ENRICHED_URANIUM_BLOCK_ITEM.get(), 1));
        ItemStack synced = new ItemStack(NuCreate.GEIGER_COUNTER.get());
        synced.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(3));
        // Ticked on the client, the counter keeps the reading of 3 it was given. Ticked on the
        // server with the same holder, a new counter scans and reads 4 from the block item.
        synced.inventoryTick(client, holder, 0, false);
        ItemStack scanned = new ItemStack(NuCreate.GEIGER_COUNTER.get());
        scanned.inventoryTick(server, holder, 1, false);
        assertEquals(3, reading(synced));
        assertEquals(4, reading(scanned));
    }

    @Test
    void geigerLevelsFollowThePhaseRadiusAndARingEightBlocksBeyond() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        // A phase-1 block reads 2 at 16 blocks and 1 at 24, the ring eight blocks further out.
        level.setBlock(pos, Host.uranium(1), 3);
        assertEquals(2, RadiationSourceRegistry.getRadiationLevelAt(level, pos.offset(16, 0, 0)));
        assertEquals(1, RadiationSourceRegistry.getRadiationLevelAt(level, pos.offset(24, 0, 0)));
        // Lead 5 blocks east cuts the reading 10 blocks east to 0, and 25 blocks south lies past
        // the ring and also reads 0.
        Host.set(level, pos.offset(5, 0, 0), NuCreate.LEAD_BLOCK.get());
        assertEquals(0, RadiationSourceRegistry.getRadiationLevelAt(level, pos.offset(10, 0, 0)));
        assertEquals(0, RadiationSourceRegistry.getRadiationLevelAt(level, pos.offset(0, 0, 25)));
        // With a search distance of 56, the source is found from 10 blocks away but not from 40.
        assertEquals(List.of(pos), RadiationSourceRegistry.getNearbySources(level, pos.offset(0, 0, 10), 56));
        assertTrue(RadiationSourceRegistry.getNearbySources(level, pos.offset(0, 0, 40), 56).isEmpty());
        assertEquals(2, RadiationSourceRegistry.getRadiationLevelAt(level, pos.offset(0, 0, 10)));
        // At phase 3 the reading is 4 at 48 blocks and 1 at 56.
        level.setBlock(pos, Host.uranium(3), 3);
        assertEquals(4, RadiationSourceRegistry.getRadiationLevelAt(level, pos.offset(0, 0, 48)));
        assertEquals(1, RadiationSourceRegistry.getRadiationLevelAt(level, pos.offset(0, 0, 56)));
    }
}
