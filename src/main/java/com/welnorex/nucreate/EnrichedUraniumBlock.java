/*
 * Runs an enriched uranium block whose phase (0 to 3) follows an activity score taken from the
 * blocks around it, and which irradiates, heats and finally detonates its surroundings. Each block
 * ticks itself every game tick once placed. Every 20 ticks it recalculates activity and may change
 * phase. Each tick it applies radiation and then, when critical, handles book mutation and the
 * 300-tick countdown to explosion. Blocks inside a SableCompat sub-level use real-world positions
 * and the mobile radiation registry instead of the fixed one. All per-block state lives in static
 * maps keyed by position, filled by updatePhase and tick and cleared by onRemove and explode.
 */
package com.welnorex.nucreate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class EnrichedUraniumBlock extends Block implements EntityBlock {

    /**
     * Phase 0 is idle and 3 is critical; radiation radius, interval, damage, explosion power and
     * particle chance are all chosen by this value.
     */
    public static final IntegerProperty PHASE =
        IntegerProperty.create("phase", 0, 3);
    /**
     * Game time at which each position first went critical; tick explodes the block once 300 ticks
     * have passed since this value.
     */
    private static final Map<BlockPos, Long> CRITICAL_START_TIMES = new HashMap<>();
    /**
     * Positions being removed by explode itself, so that the onRemove it triggers does not start a
     * second detonation.
     */
    private static final Set<BlockPos> DETONATING_BLOCKS = new HashSet<>();
    /**
     * Last game time each enchanted book item entity, by UUID, was handled, so that several
     * critical blocks in range handle a given book only once per 5-tick window.
     */
    private static final Map<UUID, Long> LAST_BOOK_IRRADIATION = new HashMap<>();
    /**
     * Smoothed activity per position, moved one step at a time towards the target.
     */
    private static final Map<BlockPos, Integer> CURRENT_ACTIVITIES = new HashMap<>();
    /**
     * Latest activity computed from surroundings, or at least 30 for a critical block.
     */
    private static final Map<BlockPos, Integer> TARGET_ACTIVITIES = new HashMap<>();
    /**
     * Position and phase of the last block that left, set at the end of onRemove. wasExploded runs
     * only after a blast has set the block to air, so it reads the phase from here.
     */
    private static BlockPos lastRemovedPos;
    private static int lastRemovedPhase;

    /**
     * Random ticks are enabled only so that randomTick can restart the one-tick schedule.
     */
    public EnrichedUraniumBlock(BlockBehaviour.Properties props) {
        super(props.randomTicks());
        registerDefaultState(
            this.stateDefinition.any().setValue(PHASE, 0)
        );
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PHASE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnrichedUraniumBlockEntity(pos, state);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only the server registers the block and starts its tick chain; the first tick follows
        // one tick after placement.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide && state.getBlock() instanceof EnrichedUraniumBlock) {
            if (!SableCompat.isInSubLevel(level, pos)) RadiationSourceRegistry.add(level, pos);
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        // Reschedules the per-tick loop in case the scheduled chain has stopped.
        level.scheduleTick(pos, this, 1);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // A neighbour change can alter the activity score, so the block re-registers and ticks
        // again at once.
        if (!level.isClientSide) {
            if (!SableCompat.isInSubLevel(level, pos)) RadiationSourceRegistry.add(level, pos);
            level.scheduleTick(pos, this, 1);
        }
    }

    /**
     * Called by tick once every 20 ticks. It stores the new target activity, moves the current
     * activity one step towards it and writes any resulting phase change into the world.
     */
    private void updatePhase(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.hasProperty(PHASE) || !(state.getBlock() instanceof EnrichedUraniumBlock)) return;
        if (!SableCompat.isInSubLevel(level, pos)) RadiationSourceRegistry.add(level, pos);

        BlockPos key = pos.immutable();
        int currentPhase = state.getValue(PHASE);

        // Critical is sticky: a phase-3 block never recalculates activity, and both stored
        // activities are raised to at least 30 so readers see a critical value.
        if (currentPhase == 3) {
            CURRENT_ACTIVITIES.put(key, Math.max(CURRENT_ACTIVITIES.getOrDefault(key, 30), 30));
            TARGET_ACTIVITIES.put(key, Math.max(TARGET_ACTIVITIES.getOrDefault(key, 30), 30));
            CRITICAL_START_TIMES.putIfAbsent(key, level.getGameTime());
            forceNearbyUraniumCritical(level, pos);
            level.scheduleTick(pos, this, 1);
            return;
        }

        // The target comes from the 7×7×7 cube around the block, for example 32 when four coal
        // blocks are near.
        int targetActivity = calculateActivity(level, pos);
        TARGET_ACTIVITIES.put(key, targetActivity);

        // Activity moves one step per recalculation towards the target
        int currentActivity = CURRENT_ACTIVITIES.getOrDefault(key, currentPhaseToMinimumActivity(currentPhase));
        // Example: current 9, target 25. The next recalculation gives 10 and phase 1. Reaching 20
        // takes ten more recalculations, 200 ticks.
        if (currentActivity < targetActivity) currentActivity++;
        else if (currentActivity > targetActivity) currentActivity--;
        // A negative value cannot arise here, since the target is at least 0 and the start value
        // is at least 0.
        currentActivity = Math.max(0, currentActivity);
        CURRENT_ACTIVITIES.put(key, currentActivity);

        int phase = phaseFromActivity(currentActivity);
        if (currentPhase != phase) {
            BlockState newState = state.setValue(PHASE, phase);
            // Flag 3 notifies neighbours and clients. Adjacent uranium then gets neighborChanged
            // and ticks again.
            level.setBlock(pos, newState, 3);
            state = newState;
        }

        // Entering phase 3 here starts the countdown and spreads criticality to nearby uranium in
        // the same step.
        if (phase == 3) {
            CRITICAL_START_TIMES.putIfAbsent(key, level.getGameTime());
            forceNearbyUraniumCritical(level, pos);
            level.scheduleTick(pos, this, 1);
        }
    }

    /**
     * Lowest activity of each phase. It is the inverse of phaseFromActivity, which has bands of 10
     * per phase.
     */
    private int currentPhaseToMinimumActivity(int phase) {
        return switch (phase) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 30;
            default -> 0;
        };
    }

    /**
     * Thresholds of 10, 20 and 30. For example, activity 29 is still phase 2.
     */
    private int phaseFromActivity(int activity) {
        if (activity >= 30) return 3;
        if (activity >= 20) return 2;
        if (activity >= 10) return 1;
        return 0;
    }

    /**
     * Reads the smoothed activity for other callers. An untracked position falls back to the same
     * phase minimums used by currentPhaseToMinimumActivity.
     */
    public static int getStoredCurrentActivity(BlockPos pos, int fallbackPhase) {
        return CURRENT_ACTIVITIES.getOrDefault(pos, switch (fallbackPhase) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 30;
            default -> 0;
        });
    }

    /**
     * An untracked position reports a target of 0.
     */
    public static int getStoredTargetActivity(BlockPos pos) {
        return TARGET_ACTIVITIES.getOrDefault(pos, 0);
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.hasProperty(PHASE) || !(state.getBlock() instanceof EnrichedUraniumBlock)) return;

        // Recalculation happens only on this block's slot in the 20-tick cycle, while the effects
        // below run every tick.
        if (shouldRecalculateActivity(level, pos)) updatePhase(level, pos, state);
        // The state is read again because updatePhase may have just changed the phase.
        BlockState updatedState = level.getBlockState(pos);
        if (!updatedState.hasProperty(PHASE) || !(updatedState.getBlock() instanceof EnrichedUraniumBlock)) return;
        int phase = updatedState.getValue(PHASE);
        // Sub-level blocks radiate from their real-world position and may be set off by nearby
        // TNT. If that happens the block is gone, so the tick does not reschedule.
        if (SableCompat.isInSubLevel(level, pos)) {
            applySableMobileRadiationAndHeat(level, pos, phase);
            if (detectNearbyTntDetonation(level, pos, phase)) return;
        } else {
            applyRadiation(level, pos, phase);
            spawnRadiationParticles(level, pos, phase);
        }

        if (phase == 3) {
            processCriticalBookIrradiation(level, pos);

            // With no start recorded the elapsed time reads as 0. The next recalculation of a
            // phase-3 block records a start through putIfAbsent.
            long criticalStart = CRITICAL_START_TIMES.getOrDefault(pos.immutable(), level.getGameTime());
            if (level.getGameTime() - criticalStart >= 300L) {
                // Returning here ends the tick chain, since the block has been removed by explode.
                explode(level, pos, 40.0f);
                return;
            }
        }

        // Rescheduling by one tick keeps the block ticking every tick while it exists.
        level.scheduleTick(pos, this, 1);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Removing a critical block in any way other than a same-block state change detonates it
        // at full power. The normal removal path below still runs after the detonation.
        if (!level.isClientSide && state.hasProperty(PHASE) && state.getValue(PHASE) == 3
                && !newState.is(this) && !DETONATING_BLOCKS.contains(pos)) {
            // Power for phase 3 is 40. The check on DETONATING_BLOCKS stops the removeBlock inside
            // explode from re-entering this branch.
            explode((ServerLevel) level, pos, getExplosionPower(3));
        }
        // A state change that keeps this block, such as a phase change, keeps its registrations
        // and stored state.
        if (!newState.is(this)) {
            RadiationSourceRegistry.remove(level, pos);
            MobileRadiationRegistry.remove(level, pos);
            CRITICAL_START_TIMES.remove(pos.immutable());
            CURRENT_ACTIVITIES.remove(pos.immutable());
            TARGET_ACTIVITIES.remove(pos.immutable());
            // Recorded for wasExploded, which runs after the blast has already turned the block to
            // air.
            lastRemovedPos = pos.immutable();
            lastRemovedPhase = getSafePhase(state);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
        if (level.isClientSide) return;
        // A critical block already went off in onRemove, so it does not explode a second time.
        int phase = pos.equals(lastRemovedPos) ? lastRemovedPhase : 0;
        if (phase == 3) return;
        // The block is already air, so explode skips removeBlock and only blasts, contaminates and
        // ignites. A phase-1 block caught in a blast, for example, sets off a power-8 explosion.
        explode((ServerLevel) level, pos, getExplosionPower(phase));
    }

    @Override
    public boolean dropFromExplosion(Explosion explosion) {
        // Uranium never drops as an item when blown up.
        return false;
    }

    /**
     * Spreads criticality through the 7×7×7 cube around a critical block. Each non-critical
     * uranium block there jumps straight to phase 3, starts its own countdown and ticks next tick,
     * so a cluster tends to go critical together.
     */
    private void forceNearbyUraniumCritical(ServerLevel level, BlockPos center) {
        for (int x = -3; x <= 3; x++)
            for (int y = -3; y <= 3; y++)
                for (int z = -3; z <= 3; z++) {
                    BlockPos nearbyPos = center.offset(x, y, z);
                    if (nearbyPos.equals(center)) continue;
                    BlockState nearbyState = level.getBlockState(nearbyPos);
                    if (!(nearbyState.getBlock() instanceof EnrichedUraniumBlock)) continue;
                    if (!nearbyState.hasProperty(PHASE) || nearbyState.getValue(PHASE) == 3) continue;
                    level.setBlock(nearbyPos, nearbyState.setValue(PHASE, 3), 3);
                    CRITICAL_START_TIMES.putIfAbsent(nearbyPos.immutable(), level.getGameTime());
                    level.scheduleTick(nearbyPos, this, 1);
                }
    }

    // Spreads recalculation over 20 ticks based on the block position
    private boolean shouldRecalculateActivity(ServerLevel level, BlockPos pos) {
        // floorMod keeps the slot between 0 and 19 even for negative packed positions; a value of
        // -7 gives slot 13. Blocks spread across slots this way do not all recalculate in the same
        // tick.
        long offset = Math.floorMod(pos.asLong(), 20L);
        return level.getGameTime() % 20L == offset;
    }

    private int getSafePhase(BlockState state) {
        if (state.hasProperty(PHASE)) return state.getValue(PHASE);
        return 0;
    }

    private float getExplosionPower(int phase) {
        return switch (phase) {
            case 1 -> 8.0f;
            case 2 -> 20.0f;
            case 3 -> 40.0f;
            default -> 4.0f;
        };
    }

    /**
     * Removes the block first under the DETONATING_BLOCKS guard, then creates the blast at the
     * block centre or, inside a sub-level, at its real-world position. Finally it spreads waste
     * and fire around the point where the blast happened.
     */
    private void explode(ServerLevel level, BlockPos pos, float power) {
        // Clearing the start time first stops a later tick at this position from counting an old
        // countdown.
        CRITICAL_START_TIMES.remove(pos.immutable());
        BlockState state = level.getBlockState(pos);
        DETONATING_BLOCKS.add(pos.immutable());
        try {
            if (state.getBlock() instanceof EnrichedUraniumBlock) {
                level.removeBlock(pos, false);
            }
        } finally {
            // The finally block releases the guard even if removal throws, so later removal at
            // this position is not wrongly treated as a detonation.
            DETONATING_BLOCKS.remove(pos.immutable());
        }
        Vec3 realExplosionPos = SableCompat.isInSubLevel(level, pos)
            ? SableCompat.toRealWorldPosition(level, pos)
            : null;
        BlockPos falloutCenter = pos;
        if (realExplosionPos != null) {
            level.explode(null,
                    realExplosionPos.x,
                    realExplosionPos.y,
                    realExplosionPos.z,
                    power,
                    Level.ExplosionInteraction.BLOCK
            );
            // Fallout follows the blast into the world instead of staying at sub-level
            // coordinates.
            falloutCenter = BlockPos.containing(realExplosionPos);
        } else {
            level.explode(null,
                    pos.getX() + 0.5,
                    pos.getY() + 0.5,
                    pos.getZ() + 0.5,
                    power,
                    Level.ExplosionInteraction.BLOCK
            );
        }
        contaminateExplosionZone(level, falloutCenter, power);
        igniteExplosionZone(level, falloutCenter, power);
    }

    /**
     * Randomly samples positions in a flattened region around the blast and turns eligible blocks
     * into nuclear waste unless lead lies on the line to the centre.
     */
    private void contaminateExplosionZone(ServerLevel level, BlockPos center, float power) {
        RandomSource random = level.getRandom();
        // Radius is power × 0.55 clamped to 4..28, and attempts are power × 8 with a floor of 24.
        // Power 40 gives radius 22 and 320 attempts; power 4 gives radius 4 and 32 attempts.
        int radius = Math.max(4, Math.min(28, Math.round(power * 0.55f)));
        int attempts = Math.max(24, Math.round(power * 8f));

        for (int i = 0; i < attempts; i++) {
            // The vertical spread is narrower than the horizontal one. For radius 22 the y offset
            // is nextInt(12) − 5, so from −5 to +6.
            BlockPos target = center.offset(
                    random.nextInt(radius * 2 + 1) - radius,
                    random.nextInt(Math.max(5, radius / 2 + 1)) - Math.max(2, radius / 4),
                    random.nextInt(radius * 2 + 1) - radius
            );
            if (target.distSqr(center) > radius * radius) continue;

            BlockState targetState = level.getBlockState(target);
            // An air sample contaminates the ground beneath it instead, so surfaces exposed by the
            // blast get waste.
            if (targetState.isAir()) {
                BlockPos below = target.below();
                if (isRadiationBlockedByLead(level, center, below)) continue;
                if (!NuclearWasteBlock.canBecomeWaste(level.getBlockState(below))) continue;
                level.setBlock(below, NuCreate.NUCLEAR_WASTE.get().defaultBlockState(), 3);
                // Each new waste block gets an immediate tick from the waste block's own logic.
                level.scheduleTick(below, NuCreate.NUCLEAR_WASTE.get(), 1);
            } else if (!isRadiationBlockedByLead(level, center, target) && NuclearWasteBlock.canBecomeWaste(targetState)) {
                level.setBlock(target, NuCreate.NUCLEAR_WASTE.get().defaultBlockState(), 3);
                level.scheduleTick(target, NuCreate.NUCLEAR_WASTE.get(), 1);
            }
        }
    }

    /**
     * Places fire on air positions in a similar flattened region where fire can survive. For power
     * 40 the radius is round(18) = 18 and there are 160 attempts.
     */
    private void igniteExplosionZone(ServerLevel level, BlockPos center, float power) {
        RandomSource random = level.getRandom();
        int radius = Math.max(4, Math.min(24, Math.round(power * 0.45f)));
        int attempts = Math.max(16, Math.round(power * 4f));
        for (int i = 0; i < attempts; i++) {
            BlockPos target = center.offset(
                    random.nextInt(radius * 2 + 1) - radius,
                    random.nextInt(Math.max(5, radius / 2 + 1)) - Math.max(2, radius / 4),
                    random.nextInt(radius * 2 + 1) - radius
            );
            if (target.distSqr(center) > radius * radius) continue;
            if (isRadiationBlockedByLead(level, center, target)) continue;
            if (!level.getBlockState(target).isAir()) continue;
            if (Blocks.FIRE.defaultBlockState().canSurvive(level, target)) {
                level.setBlock(target, Blocks.FIRE.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Runs on game times divisible by 5. It is called by every critical block each tick, so
     * LAST_BOOK_IRRADIATION keeps a book from being handled by more than one of them per window.
     */
    private void processCriticalBookIrradiation(ServerLevel level, BlockPos criticalPos) {
        long gameTime = level.getGameTime();
        if (gameTime % 5L != 0L) return;
        // Stamps that no longer hold a book back are dropped, so books long gone are not kept.
        LAST_BOOK_IRRADIATION.values().removeIf(last -> last > gameTime || gameTime - last >= 5L);

        // The search box is the block's cube grown by 8 on each side, a 17-block span.
        AABB area = new AABB(criticalPos).inflate(8.0D);
        for (ItemEntity itemEntity : level.getEntitiesOfClass(
                ItemEntity.class,
                area,
                entity -> entity.isAlive() && !entity.getItem().isEmpty() && entity.getItem().is(Items.ENCHANTED_BOOK)
                        && !NuclearBookIrradiation.isAlreadyNuclearBook(entity.getItem())
        )) {
            Long lastCheck = LAST_BOOK_IRRADIATION.get(itemEntity.getUUID());
            if (lastCheck != null && gameTime - lastCheck < 5L) continue;
            LAST_BOOK_IRRADIATION.put(itemEntity.getUUID(), gameTime);

            // Critical blocks are counted around the book, in an 11×11×11 cube, not around the
            // calling block. Fewer than 4 only shows particles.
            int criticalBlocks = countCriticalUraniumAround(level, itemEntity.blockPosition(), 5);
            if (criticalBlocks < 4) {
                spawnBookIrradiationParticles(level, itemEntity);
                continue;
            }

            rollCriticalBookMutation(level, itemEntity, criticalBlocks);
        }
    }

    /**
     * Counts critical uranium in a cube of side 2 × radius + 1, including the centre itself.
     */
    private int countCriticalUraniumAround(ServerLevel level, BlockPos center, int radius) {
        int count = 0;
        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checkPos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(checkPos);
                    if (state.getBlock() instanceof EnrichedUraniumBlock
                            && state.hasProperty(PHASE)
                            && state.getValue(PHASE) == 3) {
                        count++;
                    }
                }
        return count;
    }

    /**
     * First roll: does anything happen (25% plus 5% per critical block, capped at 95%). Second
     * roll: radioactive book, RadEater book, or destruction. With 4 blocks the chances are 45% for
     * any event, then 8% radioactive, 51% RadEater and 41% destroyed. From 21 blocks the two book
     * chances sum to 1, so a book is never destroyed.
     */
    private void rollCriticalBookMutation(ServerLevel level, ItemEntity itemEntity, int criticalBlocks) {
        RandomSource random = level.getRandom();
        float eventChance = Math.min(0.95f, 0.25f + criticalBlocks * 0.05f);
        if (random.nextFloat() > eventChance) {
            spawnBookIrradiationParticles(level, itemEntity);
            return;
        }

        float radioactiveChance = Math.min(0.25f, 0.04f + criticalBlocks * 0.01f);
        float radEaterChance = Math.min(0.75f, 0.35f + criticalBlocks * 0.04f);
        float roll = random.nextFloat();
        if (roll < radioactiveChance) {
            replaceBookWithNuclearBook(level, itemEntity, true);
        } else if (roll < radioactiveChance + radEaterChance) {
            replaceBookWithNuclearBook(level, itemEntity, false);
        } else {
            itemEntity.discard();
        }
    }

    private void replaceBookWithNuclearBook(ServerLevel level, ItemEntity oldEntity, boolean radioactive) {
        ItemStack transformed = createNuclearEnchantedBook(level, radioactive);
        // If the enchantment is not registered the book is destroyed, not left unchanged.
        if (transformed.isEmpty()) {
            oldEntity.discard();
            return;
        }

        // The new item takes the old entity's position and the default pickup delay. Particles are
        // sent before the old entity is discarded.
        ItemEntity newEntity = new ItemEntity(level, oldEntity.getX(), oldEntity.getY(), oldEntity.getZ(), transformed);
        newEntity.setDefaultPickUpDelay();
        level.addFreshEntity(newEntity);
        spawnBookIrradiationParticles(level, oldEntity);
        oldEntity.discard();
    }

    private ItemStack createNuclearEnchantedBook(ServerLevel level, boolean radioactive) {
        // The enchantment is looked up in the level's registry by its RadiationProtection key. It
        // is made at level 1 with a green, non-italic custom name.
        Optional<Holder.Reference<Enchantment>> enchantment = level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(radioactive ? RadiationProtection.RADIOACTIVE : RadiationProtection.RADEATER);
        if (enchantment.isEmpty()) return ItemStack.EMPTY;

        ItemStack book = EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantment.get(), 1));
        Component name = Component.literal(radioactive ? "Radioactive Book" : "RadEater Book")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withItalic(false));
        book.set(DataComponents.CUSTOM_NAME, name);
        return book;
    }

    private void spawnBookIrradiationParticles(ServerLevel level, ItemEntity itemEntity) {
        // The colour is radiation green; the size is larger than in the ambient particles.
        DustParticleOptions radiationDust = new DustParticleOptions(
                new Vector3f(0.15f, 1.0f, 0.05f),
                1.2f
        );
        level.sendParticles(
                radiationDust,
                itemEntity.getX(),
                itemEntity.getY() + 0.25D,
                itemEntity.getZ(),
                8,
                0.25D,
                0.15D,
                0.25D,
                0.0D
        );
    }

    /**
     * Only used for sub-level blocks. Any live primed TNT within 5 blocks of the real-world
     * position with 2 or fewer fuse ticks left sets this block off at its current phase's power.
     */
    private boolean detectNearbyTntDetonation(ServerLevel level, BlockPos pos, int phase) {
        // The TNT is in the world, so it is looked for around the block's real-world position.
        Vec3 center = SableCompat.toRealWorldPosition(level, pos);
        if (center == null) return false;
        // The box is a coarse filter; the exact 5-block sphere test (25 squared) follows.
        AABB area = new AABB(BlockPos.containing(center)).inflate(5.0D);
        for (PrimedTnt tnt : level.getEntitiesOfClass(
                PrimedTnt.class,
                area,
                Entity::isAlive
        )) {
            if (tnt.distanceToSqr(center) > 25.0D || tnt.getFuse() > 2) continue;
            explode(level, pos, getExplosionPower(phase));
            return true;
        }
        return false;
    }

    /**
     * Sub-level version of applyRadiation. It refreshes the mobile registry entry every tick,
     * heats players every tick and deals damage only on the phase's interval. Lead is checked both
     * in the world and inside the sub-level.
     */
    private void applySableMobileRadiationAndHeat(ServerLevel level, BlockPos subLevelPos, int phase) {
        Vec3 realPos = SableCompat.toRealWorldPosition(level, subLevelPos);
        if (realPos == null) return;
        MobileRadiationRegistry.update(level, subLevelPos, realPos, phase);

        int radius = getRadiationRadius(phase);
        int interval = getRadiationInterval(phase);
        float damage = getRadiationDamage(phase);
        AABB area = new AABB(
                realPos.x - radius,
                realPos.y - radius,
                realPos.z - radius,
                realPos.x + radius,
                realPos.y + radius,
                realPos.z + radius
        );
        boolean shouldDamage = level.getGameTime() % interval == 0L;
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            Vec3 entityCenter = entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
            // Distance is measured from the entity's mid-height, not its feet.
            if (entityCenter.distanceToSqr(realPos) > radius * radius) continue;
            if (RadiationSourceRegistry.isRadiationBlockedByLead(level, BlockPos.containing(realPos), entity.blockPosition())) continue;

            // Also check lead shielding inside the sub-level itself
            Vec3 localEntityPos = SableCompat.toSubLevelPosition(level, subLevelPos, entityCenter);
            if (localEntityPos != null && isRadiationBlockedByLead(level, subLevelPos, BlockPos.containing(localEntityPos))) continue;

            if (entity instanceof Player player) {
                // Heat is applied before the protection check, so players that radiation
                // protection shields from damage are still heated.
                double heat = getColdSweatHeatForPhase(phase, entityCenter.distanceTo(realPos), radius);
                if (heat > 0.0D) ColdSweatCompat.applyNuclearHeat(player, Math.min(heat, 18.0D));
            }

            if (shouldDamage) {
                if (RadiationProtection.protectFromRadiation(level, entity)) continue;
                entity.hurt(NuCreate.radiationDamage(level), damage);
            }
        }
    }

    /**
     * Heat falls off with distance: factor = 1 − min(1, distance / radius), raised to 0.65. For
     * phase 3 at 24 of 48 blocks, 12 × 0.5^0.65 ≈ 7.65. At or beyond the radius it is 0.
     */
    private double getColdSweatHeatForPhase(int phase, double distance, int radius) {
        double phaseHeat = switch (phase) {
            case 1 -> 2.0D;
            case 2 -> 6.0D;
            case 3 -> 12.0D;
            default -> 0.8D;
        };

        double distanceFactor = 1.0D - Math.min(1.0D, distance / Math.max(1.0D, radius));
        return phaseHeat * Math.pow(distanceFactor, 0.65D);
    }

    /**
     * Fixed-world radiation. Every interval ticks it hurts each living entity inside the radius
     * that is not lead-shielded and not protected.
     */
    private void applyRadiation(ServerLevel level, BlockPos pos, int phase) {
        int radius = getRadiationRadius(phase);
        int interval = getRadiationInterval(phase);
        float damage = getRadiationDamage(phase);

        if (level.getGameTime() % interval != 0) return;

        AABB area = new AABB(pos).inflate(radius);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            // Distance runs from the entity's position to the block centre, and the box is only a
            // coarse filter.
            if (entity.distanceToSqr(Vec3.atCenterOf(pos)) > radius * radius) continue;
            if (isRadiationBlockedByLead(level, pos, entity.blockPosition())) continue;
            if (RadiationProtection.protectFromRadiation(level, entity)) continue;

            entity.hurt(NuCreate.radiationDamage(level), damage);
        }
    }

    /**
     * Phase tables: radius 8/16/32/48 blocks. The next two tables give intervals of 60/30/10/5
     * ticks and damage of 1/3/8/18 per hit.
     */
    public static int getRadiationRadius(int phase) {
        return switch (phase) {
            case 1 -> 16;
            case 2 -> 32;
            case 3 -> 48;
            default -> 8;
        };
    }

    public static int getRadiationInterval(int phase) {
        return switch (phase) {
            case 1 -> 30;
            case 2 -> 10;
            case 3 -> 5;
            default -> 60;
        };
    }

    public static float getRadiationDamage(int phase) {
        return switch (phase) {
            case 1 -> 3.0f;
            case 2 -> 8.0f;
            case 3 -> 18.0f;
            default -> 1.0f;
        };
    }

    // Steps along the line in quarter-block increments looking for lead; unloaded chunks are skipped
    private boolean isRadiationBlockedByLead(BlockGetter level, BlockPos source, BlockPos target) {
        Vec3 start = Vec3.atCenterOf(source);
        Vec3 end = Vec3.atCenterOf(target);
        Vec3 direction = end.subtract(start);
        double distance = direction.length();
        if (distance <= 0.0D) return false;

        Vec3 step = direction.normalize().scale(0.25D);
        int steps = (int) Math.ceil(distance / 0.25D);
        Vec3 current = start;

        for (int i = 0; i <= steps; i++) {
            BlockPos checkPos = BlockPos.containing(current.x, current.y, current.z);
            if (!checkPos.equals(source) && !checkPos.equals(target)) {
                if (level instanceof Level realLevel && !realLevel.hasChunkAt(checkPos)) {
                    current = current.add(step);
                    continue;
                }
                if (level.getBlockState(checkPos).is(NuCreate.LEAD_BLOCK.get())) return true;
            }
            current = current.add(step);
        }
        return false;
    }

    /**
     * At most one particle per tick, with a chance that rises by phase. Its position is uniform in
     * the radiation sphere: cbrt makes the density even by volume, and acos makes it even over the
     * sphere's surface. Particles behind lead are skipped.
     */
    private void spawnRadiationParticles(ServerLevel level, BlockPos pos, int phase) {
        RandomSource random = level.getRandom();
        float spawnChance = switch (phase) {
            case 1 -> 0.08f;
            case 2 -> 0.12f;
            case 3 -> 0.18f;
            default -> 0.04f;
        };

        if (random.nextFloat() > spawnChance) return;

        int radius = getRadiationRadius(phase);
        int count = 1;
        DustParticleOptions radiationDust = new DustParticleOptions(
            new Vector3f(0.15f, 1.0f, 0.05f),
            0.85f
        );
        Vec3 center = Vec3.atCenterOf(pos);

        // Uniformly distributed point inside a sphere of the radiation radius
        for (int i = 0; i < count; i++) {
            double theta = random.nextDouble() * Math.PI * 2.0D;
            double phi = Math.acos(2.0D * random.nextDouble() - 1.0D);
            double distance = radius * Math.cbrt(random.nextDouble());
            double x = center.x + distance * Math.sin(phi) * Math.cos(theta);
            double y = center.y + distance * Math.cos(phi);
            double z = center.z + distance * Math.sin(phi) * Math.sin(theta);
            BlockPos particlePos = BlockPos.containing(x, y, z);
            if (isRadiationBlockedByLead(level, pos, particlePos)) continue;
            level.sendParticles(
                radiationDust,
                x,
                y,
                z,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
            );
        }
    }

    /**
     * Sums weighted neighbours over the 342 blocks of the 7×7×7 cube, not counting the centre.
     * Coal and uranium add, while water and the ices subtract. The result is clamped at 0.
     * Example: one coal block and one phase-0 uranium neighbour give 16, so the block climbs to
     * phase 1. Higher-phase neighbours add more, so clusters reinforce each other.
     */
    public static int calculateActivity(BlockGetter level, BlockPos center) {
        int activity = 0;

        for (int x = -3; x <= 3; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -3; z <= 3; z++) {

                    BlockPos pos = center.offset(x, y, z);
                    if (pos.equals(center)) continue;

                    Block block = level.getBlockState(pos).getBlock();

                    if (block == Blocks.COAL_BLOCK)
                        activity += 8;

                    if (block == Blocks.COAL_ORE ||
                        block == Blocks.DEEPSLATE_COAL_ORE)
                        activity += 2;

                    if (block == Blocks.WATER)
                        activity -= 3;

                    if (block == Blocks.ICE)
                        activity -= 5;

                    if (block == Blocks.PACKED_ICE)
                        activity -= 8;

                    if (block == Blocks.BLUE_ICE)
                        activity -= 12;

                    if (block instanceof EnrichedUraniumBlock) {

                        if (level.getBlockState(pos).hasProperty(PHASE)) {

                            int nearbyPhase =
                                level.getBlockState(pos).getValue(PHASE);

                            activity += switch (nearbyPhase) {
                                case 0 -> 8;
                                case 1 -> 12;
                                case 2 -> 18;
                                case 3 -> 30;
                                default -> 8;
                            };
                        }
                    }

                }
            }
        }

        return Math.max(activity, 0);
    }
}
