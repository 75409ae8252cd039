/*
 * A block that, once placed on the server, keeps a one-tick scheduled loop going to hurt living
 * entities within 16 blocks and to emit green dust and smoke particles. It registers its position
 * in RadiationSourceRegistry on placement and on every tick. It unregisters when replaced by a
 * different block or when a tick finds a different state. Both damage and dust particles stop at
 * lead blocks, tested by stepping along the straight line from the block's centre. canBecomeWaste
 * is a separate static test that decides which block states may be turned into this block.
 */
package com.welnorex.nucreate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class NuclearWasteBlock extends Block {
    private static final int RADIATION_RADIUS = 16;
    private static final int RADIATION_INTERVAL = 30;
    private static final float RADIATION_DAMAGE = 3.0F;

    public NuclearWasteBlock(BlockBehaviour.Properties properties) {
        // Random ticks are switched on here so randomTick can restart the scheduled loop.
        super(properties.randomTicks());
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide) {
            RadiationSourceRegistry.add(level, pos);
            // Starts the loop: each tick schedules the next one, so the block acts on every game
            // tick from here on.
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A tick can arrive after the block has been swapped out; the position is then
        // unregistered and the loop ends because nothing is rescheduled.
        if (!state.is(this)) {
            RadiationSourceRegistry.remove(level, pos);
            return;
        }

        RadiationSourceRegistry.add(level, pos);
        applyRadiation(level, pos);
        spawnRadiationParticles(level, pos);
        spawnAshParticles(level, pos);
        level.scheduleTick(pos, this, 1);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Restarts the scheduled tick loop in case it was lost.
        level.scheduleTick(pos, this, 1);
    }

    /**
     * The gate uses world game time, so every waste block in a level deals its 3.0 damage on the
     * same ticks, once every 1.5 seconds.
     */
    private void applyRadiation(ServerLevel level, BlockPos pos) {
        // Damage is only applied once every RADIATION_INTERVAL ticks.
        if (level.getGameTime() % RADIATION_INTERVAL != 0L) return;
        // The inflated box is a 33-block cube, and the next check trims it to a sphere of radius
        // 16 from the block's centre. An entity 12 blocks off along each of two axes, about 17
        // away, is skipped.
        AABB area = new AABB(pos).inflate(RADIATION_RADIUS);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            if (entity.distanceToSqr(Vec3.atCenterOf(pos)) > RADIATION_RADIUS * RADIATION_RADIUS) continue;
            // Lead shielding is tested before protection, so shielded entities never reach
            // protectFromRadiation.
            if (isRadiationBlockedByLead(level, pos, entity.blockPosition())) continue;
            if (RadiationProtection.protectFromRadiation(level, entity)) continue;
            entity.hurt(NuCreate.radiationDamage(level), RADIATION_DAMAGE);
        }
    }

    private void spawnRadiationParticles(ServerLevel level, BlockPos pos) {
        RandomSource random = level.getRandom();
        if (random.nextFloat() > 0.04F) return;

        DustParticleOptions radiationDust = new DustParticleOptions(new Vector3f(0.15F, 1.00F, 0.05F), 0.85F);
        Vec3 center = Vec3.atCenterOf(pos);
        int count = 1;
        for (int i = 0; i < count; i++) {
            // Uniformly random point inside the radiation sphere.
            double theta = random.nextDouble() * Math.PI * 2.0D;
            double phi = Math.acos(2.0D * random.nextDouble() - 1.0D);
            // The cube root keeps the density even across the volume: half of the points land
            // within 16 times cbrt(0.5), about 12.7 blocks, rather than within 8.
            double distance = RADIATION_RADIUS * Math.cbrt(random.nextDouble());
            double x = center.x + distance * Math.sin(phi) * Math.cos(theta);
            double y = center.y + distance * Math.cos(phi);
            double z = center.z + distance * Math.sin(phi) * Math.sin(theta);
            BlockPos particlePos = BlockPos.containing(x, y, z);
            // A point with lead on the line back to the block is dropped, so shielded areas show
            // no dust; with the 4 percent gate and one point per pass, that averages one attempt
            // every 25 ticks.
            if (isRadiationBlockedByLead(level, pos, particlePos)) continue;
            level.sendParticles(radiationDust, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void spawnAshParticles(ServerLevel level, BlockPos pos) {
        RandomSource random = level.getRandom();
        if (random.nextFloat() > 0.025F) return;
        // Smoke starts just above the top face, within 0.35 of the centre on x and z, on 2.5
        // percent of ticks.
        level.sendParticles(
                ParticleTypes.SMOKE,
                pos.getX() + 0.5D + (random.nextDouble() - 0.5D) * 0.7D,
                pos.getY() + 1.05D,
                pos.getZ() + 0.5D + (random.nextDouble() - 0.5D) * 0.7D,
                1,
                0.02D,
                0.03D,
                0.02D,
                0.0D
        );
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block unregisters the position; a state change that keeps
        // this block leaves the registration in place.
        if (!level.isClientSide && !newState.is(this)) {
            RadiationSourceRegistry.remove(level, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }


    /**
     * Returns true only for the listed natural terrain blocks. Anything else, including air, lead,
     * waste, enriched uranium, bedrock, obsidian and any block with a block entity, is never
     * converted.
     */
    public static boolean canBecomeWaste(BlockState state) {
        if (state.isAir()) return false;
        if (state.is(NuCreate.LEAD_BLOCK.get()) || state.is(NuCreate.NUCLEAR_WASTE.get())) return false;
        if (state.getBlock() instanceof EnrichedUraniumBlock) return false;

        // Only common natural blocks are converted.
        if (state.is(Blocks.BEDROCK) || state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)) return false;
        if (state.hasBlockEntity()) return false;

        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.STONE)
                || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.COBBLESTONE)
                || state.is(Blocks.COBBLED_DEEPSLATE)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)
                || state.is(Blocks.NETHERRACK)
                || state.is(Blocks.TUFF)
                || state.is(Blocks.CALCITE);
    }

    private boolean isRadiationBlockedByLead(BlockGetter level, BlockPos source, BlockPos target) {
        Vec3 start = Vec3.atCenterOf(source);
        Vec3 end = Vec3.atCenterOf(target);
        Vec3 direction = end.subtract(start);

        double distance = direction.length();
        // Coincident centres count as unblocked.
        if (distance <= 0.0D) return false;

        Vec3 step = direction.normalize().scale(0.25D);
        // Samples every quarter block along the line: a distance of 5 gives 20 steps and 21
        // samples, from the source centre to the target.
        int steps = (int) Math.ceil(distance / 0.25D);
        Vec3 current = start;

        for (int i = 0; i <= steps; i++) {
            BlockPos checkPos = BlockPos.containing(current.x, current.y, current.z);

            // The source and target cells are never tested, so a lead block at either end does not
            // count as shielding.
            if (!checkPos.equals(source) && !checkPos.equals(target)) {
                // Cells in unloaded chunks are skipped rather than read, so they count as
                // unshielded.
                if (level instanceof Level realLevel && !realLevel.hasChunkAt(checkPos)) {
                    current = current.add(step);
                    continue;
                }

                if (level.getBlockState(checkPos).is(NuCreate.LEAD_BLOCK.get())) {
                    return true;
                }
            }

            current = current.add(step);
        }

        return false;
    }
}
