/*
 * Turns dropped enchanted books lying near critical uranium into special enchanted books, or
 * deletes them, driven from each server player's tick. On every fifth game tick, a scan around
 * each player finds eligible book item entities within 48 blocks and counts phase-3 enriched
 * uranium blocks in a 13x13x13 cube around each one. When at least four are found, it sends
 * particles and rolls a random outcome. A static map from book UUID to check tick is shared by all
 * players and levels, so a book near two players is handled once per tick. Books renamed by this
 * class are excluded from later scans by their custom name.
 */
package com.welnorex.nucreate;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Rare book mutation caused by critical uranium blocks.
 *
 * Dropped enchanted books near enough critical uranium blocks may be replaced by a Radioactive
 * or RadEater enchanted book, or destroyed.
 */
public final class NuclearBookIrradiation {
    /**
     * Holds only stamps from the current check tick, because the cleanup at the start of each
     * check removes anything five or more ticks old. A stamp's only effect is to stop a second
     * player's scan in the same tick from rolling the same book again.
     */
    private static final Map<UUID, Long> LAST_CHECK_BY_BOOK = new HashMap<>();
    private static final int PLAYER_SCAN_RADIUS = 48;
    private static final int CRITICAL_BLOCK_SCAN_RADIUS = 6;
    private static final int MIN_CRITICAL_BLOCKS = 4;

    private NuclearBookIrradiation() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide || player.isSpectator()) return;
        ServerLevel level = (ServerLevel) player.level();
        long gameTime = level.getGameTime();
        // Runs only on ticks divisible by 5; other ticks return before touching the map.
        if (gameTime % 5L != 0L) return;
        // Stamps that no longer hold a book back are dropped, so books long gone are not kept.
        LAST_CHECK_BY_BOOK.values().removeIf(last -> last > gameTime || gameTime - last >= 5L);

        // The box is the player's block inflated by 48 each way, about 97 blocks across; a book
        // outside every player's box is never checked.
        AABB scanArea = new AABB(player.blockPosition()).inflate(PLAYER_SCAN_RADIUS);
        for (ItemEntity itemEntity : level.getEntitiesOfClass(ItemEntity.class, scanArea, NuclearBookIrradiation::isValidEnchantedBookEntity)) {
            Long lastCheck = LAST_CHECK_BY_BOOK.get(itemEntity.getUUID());
            if (lastCheck != null && gameTime - lastCheck < 5L) continue;
            LAST_CHECK_BY_BOOK.put(itemEntity.getUUID(), gameTime);

            int criticalBlocks = countCriticalUraniumAround(level, itemEntity.blockPosition(), CRITICAL_BLOCK_SCAN_RADIUS);
            if (criticalBlocks < MIN_CRITICAL_BLOCKS) continue;

            // Intensity is capped at 12, so the burst goes from 8 particles at the minimum of four
            // blocks up to 16.
            spawnBookIrradiationParticles(level, itemEntity, Math.min(criticalBlocks, 12));
            rollCriticalBookMutation(level, itemEntity, criticalBlocks);
        }
    }

    private static boolean isValidEnchantedBookEntity(ItemEntity entity) {
        return entity.isAlive()
                && !entity.getItem().isEmpty()
                && entity.getItem().is(Items.ENCHANTED_BOOK)
                && !isAlreadyNuclearBook(entity.getItem());
    }

    /**
     * Matches the custom name text exactly against four fixed strings. The two English ones are
     * the names createNuclearBook gives, so its output is never mutated again, while a book with
     * no custom name always counts as ordinary.
     */
    static boolean isAlreadyNuclearBook(ItemStack stack) {
        var customName = stack.get(DataComponents.CUSTOM_NAME);
        if (customName == null) return false;
        String name = customName.getString();
        return name.equals("RadEater Book")
                || name.equals("Radioactive Book")
                || name.equals("Livre RadEater")
                || name.equals("Livre Radioactive");
    }

    /**
     * Checks every position in a cube of side 2*radius+1, which is 2197 block states for radius 6,
     * and counts only enriched uranium blocks whose PHASE is exactly 3.
     */
    private static int countCriticalUraniumAround(ServerLevel level, BlockPos center, int radius) {
        int count = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    if (state.getBlock() instanceof EnrichedUraniumBlock
                            && state.hasProperty(EnrichedUraniumBlock.PHASE)
                            && state.getValue(EnrichedUraniumBlock.PHASE) == 3) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static void rollCriticalBookMutation(ServerLevel level, ItemEntity itemEntity, int criticalBlocks) {
        RandomSource random = level.getRandom();
        // The chance that anything happens grows 3.5 points per critical block from 18 percent: 4
        // blocks give 0.18+0.14=0.32, and the 0.90 cap is reached at 21 blocks.
        float eventChance = Math.min(0.90F, 0.18F + criticalBlocks * 0.035F);
        if (random.nextFloat() > eventChance) return;

        // A second roll splits the outcome: below radioactiveChance gives a Radioactive book, the
        // next band of width radEaterChance gives a RadEater book, and the rest destroys the book.
        // With 4 blocks that is 0.057, 0.42 and about 0.52; once both caps apply (25 or more
        // blocks) it is 0.22, 0.70 and 0.08.
        float radioactiveChance = Math.min(0.22F, 0.025F + criticalBlocks * 0.008F);
        float radEaterChance = Math.min(0.70F, 0.28F + criticalBlocks * 0.035F);
        float roll = random.nextFloat();
        if (roll < radioactiveChance) {
            replaceBook(level, itemEntity, true);
        } else if (roll < radioactiveChance + radEaterChance) {
            replaceBook(level, itemEntity, false);
        } else {
            itemEntity.discard();
        }
    }

    /**
     * If no book can be built, the old one is still discarded, so a failed replacement acts like
     * destruction.
     */
    private static void replaceBook(ServerLevel level, ItemEntity oldEntity, boolean radioactive) {
        ItemStack newBook = createNuclearBook(level, radioactive);
        if (newBook.isEmpty()) {
            oldEntity.discard();
            return;
        }

        ItemEntity newEntity = new ItemEntity(level, oldEntity.getX(), oldEntity.getY(), oldEntity.getZ(), newBook);
        // The new entity appears at the old position with a small upward nudge and the normal
        // pickup delay; the old entity is discarded only after the new one is added.
        newEntity.setDeltaMovement(0.0D, 0.08D, 0.0D);
        newEntity.setDefaultPickUpDelay();
        level.addFreshEntity(newEntity);
        oldEntity.discard();
    }

    private static ItemStack createNuclearBook(ServerLevel level, boolean radioactive) {
        Optional<Holder.Reference<Enchantment>> enchantmentHolder = level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(radioactive ? RadiationProtection.RADIOACTIVE : RadiationProtection.RADEATER);
        // Returns an empty stack when the registry has no entry for the chosen key, which
        // replaceBook treats as destruction.
        if (enchantmentHolder.isEmpty()) return ItemStack.EMPTY;

        // Always builds a level 1 enchantment; the green, non-italic custom name is what
        // isAlreadyNuclearBook later recognises.
        ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantmentHolder.get(), 1));
        Component name = Component.literal(radioactive ? "Radioactive Book" : "RadEater Book")
                .withStyle(ChatFormatting.GREEN)
                .withStyle(style -> style.withItalic(false));
        book.set(DataComponents.CUSTOM_NAME, name);
        return book;
    }

    private static void spawnBookIrradiationParticles(ServerLevel level, ItemEntity itemEntity, int intensity) {
        DustParticleOptions radiationDust = new DustParticleOptions(new Vector3f(0.15F, 1.00F, 0.05F), 1.2F);
        // Particles start a quarter block above the item and spread 0.35 horizontally and 0.25
        // vertically.
        level.sendParticles(
                radiationDust,
                itemEntity.getX(),
                itemEntity.getY() + 0.25D,
                itemEntity.getZ(),
                4 + intensity,
                0.35D,
                0.25D,
                0.35D,
                0.0D
        );
    }
}
