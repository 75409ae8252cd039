/*
 * Checks that enchanted books lying near phase-3 enriched uranium are either removed or replaced
 * by named books that each hold one enchantment. The first test drives this with whole level
 * ticks, the second by posting player tick events directly. dropBooks lays fresh Radioactive III
 * books in a row beside the blocks and keeps their entities, so a test can see whether each
 * original was removed. nuclearBooks then finds the named results by scanning around the same
 * corner. Each test takes its own level and corner from Host.
 */
package com.welnorex.nucreate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Enchanted books lying near critical uranium, through the block's tick and through the player tick. */
class BookIrradiationTest {
    /**
     * Books sit 3.5 blocks east of pos, one per block along z: with six books, z runs from pos.z -
     * 2.5 to pos.z + 2.5.
     */
    private static List<ItemEntity> dropBooks(ServerLevel level, BlockPos pos, int count) {
        List<ItemEntity> books = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(Host.enchantment(level, RadiationProtection.RADIOACTIVE), 3));
            ItemEntity entity = new ItemEntity(level, pos.getX() + 3.5D, pos.getY(), pos.getZ() + i - 2.5D, book);
            level.addFreshEntity(entity);
            books.add(entity);
        }
        return books;
    }

    /** The books lying there now: each new one is named after the one enchantment it holds. */
    private static List<ItemEntity> nuclearBooks(ServerLevel level, BlockPos pos) {
        List<ItemEntity> named = new ArrayList<>();
        // Scans a 10-block margin around pos for live items. The original books carry no custom
        // name and are skipped, so only named results are checked and returned.
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(10), ItemEntity::isAlive)) {
            Component name = entity.getItem().get(DataComponents.CUSTOM_NAME);
            if (name == null) continue;
            Map<Holder<Enchantment>, Integer> stored = entity.getItem().get(DataComponents.STORED_ENCHANTMENTS);
            Holder.Reference<?> enchantment = (Holder.Reference<?>) stored.keySet().iterator().next();
            // A book named Radioactive Book must hold Radioactive; a book with any other name must
            // hold RadEater.
            assertEquals(name.getString().equals("Radioactive Book") ? RadiationProtection.RADIOACTIVE : RadiationProtection.RADEATER, enchantment.key());
            // The stored map must be exactly one entry at level 1, whatever level the source book
            // had.
            assertEquals(Map.of(stored.keySet().iterator().next(), 1), stored);
            named.add(entity);
        }
        return named;
    }

    @Test
    void booksNearFourCriticalBlocksAreMutatedOrDestroyedByTheBlocksTick() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        for (int x = 0; x < 2; x++)
            for (int z = 0; z < 2; z++) level.setBlock(pos.offset(x, 0, z), Host.uranium(3), 3);
        List<ItemEntity> books = dropBooks(level, pos, 6);
        Host.tick(level, 60);
        // 60 ticks must remove all six originals and leave at least one named book.
        assertTrue(books.stream().allMatch(ItemEntity::isRemoved));
        List<ItemEntity> made = nuclearBooks(level, pos);
        assertFalse(made.isEmpty());
        Host.tick(level, 60);
        // Another 60 ticks must leave the same named entities in the same order, so converted
        // books are neither changed again nor removed.
        assertEquals(made, nuclearBooks(level, pos));
    }

    @Test
    void playerTicksMutateBooksOncePerFiveTicksAndSkipNuclearBooks() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 2; y++)
                for (int z = -1; z <= 1; z++) level.setBlock(pos.offset(x, y, z), Host.uranium(3), 3);
        List<ItemEntity> books = dropBooks(level, pos, 4);
        ItemStack alreadyNuclear = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(Host.enchantment(level, RadiationProtection.RADEATER), 1));
        alreadyNuclear.set(DataComponents.CUSTOM_NAME, Component.literal("RadEater Book"));
        ItemEntity kept = new ItemEntity(level, pos.getX() - 2.5D, pos.getY(), pos.getZ() + 0.5D, alreadyNuclear);
        level.addFreshEntity(kept);
        var player = Host.player(level, pos.offset(20, 0, 0));
        player.setGameMode(GameType.CREATIVE);

        // The player tick is posted by hand and no level tick runs; the player stands 20 blocks
        // east of pos in creative.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        assertEquals(4, level.particles.size());
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        // A second post straight after the first adds no particles, in line with the
        // once-per-five-ticks spacing being tested.
        assertEquals(4, level.particles.size());
        // The named RadEater book stays in place, yet more than one named book must exist
        // afterwards, so at least one fresh book was converted.
        assertFalse(kept.isRemoved());
        assertTrue(books.stream().anyMatch(ItemEntity::isRemoved));
        assertTrue(nuclearBooks(level, pos).size() > 1);
    }
}
