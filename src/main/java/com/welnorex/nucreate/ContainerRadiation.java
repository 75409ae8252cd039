/*
 * Lets containers that hold enriched uranium or nuclear waste irradiate nearby living entities,
 * and answers Geiger-style level queries. On each player's staggered tick, onPlayerTick scans
 * container block entities in a 7×7 chunk area around the player and in every loaded Sable
 * sub-level chunk. scanContainerBlockEntities throttles each container through the shared
 * LAST_CONTAINER_CHECK map and turns its contents into points with getContainerRadiationPoints.
 * RadiationStats.fromPoints turns those points into a radius, damage and Geiger level, and
 * emitContainerRadiation then hurts entities that are not shielded and may spawn a particle.
 * Containers inside a sub-level act from their real-world position and are also registered in
 * MobileRadiationRegistry. getContainerRadiationLevelNear runs the same lookup for one position
 * without dealing damage.
 */
package com.welnorex.nucreate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

public final class ContainerRadiation {
    private static final int PLAYER_SCAN_CHUNK_RADIUS = 3;
    private static final long CHECK_INTERVAL = 20L;

    /**
     * This map is shared by all players, so when the scan areas of several players overlap, a
     * container is still handled at most once per 20 ticks.
     */
    private static final Map<ContainerKey, Long> LAST_CONTAINER_CHECK = new HashMap<>();

    private ContainerRadiation() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide || player.isSpectator()) {
            return;
        }

        ServerLevel level = (ServerLevel) player.level();
        long gameTime = level.getGameTime();

        // Each player gets a fixed tick offset from 0 to 19 taken from the UUID, which spreads the
        // scans of different players over the interval. floorMod keeps the offset non-negative
        // even when the bits are negative: −3 gives 17, so that player scans when gameTime % 20 ==
        // 17.
        long stagger = Math.floorMod(player.getUUID().getLeastSignificantBits(), CHECK_INTERVAL);

        if (gameTime % CHECK_INTERVAL != stagger) {
            return;
        }

        // Stamps older than the interval, or ahead of now (left from a world whose time ran
        // further), are dropped, so the map holds only containers handled in the last 20 ticks.
        LAST_CONTAINER_CHECK.values().removeIf(last -> last > gameTime || gameTime - last >= CHECK_INTERVAL);

        int playerChunkX = player.chunkPosition().x;
        int playerChunkZ = player.chunkPosition().z;

        // A chunk radius of 3 covers 7 × 7 = 49 chunks. hasChunk skips chunks that are not loaded,
        // so the scan never forces a chunk to load.
        for (int chunkX = playerChunkX - PLAYER_SCAN_CHUNK_RADIUS; chunkX <= playerChunkX + PLAYER_SCAN_CHUNK_RADIUS; chunkX++) {
            for (int chunkZ = playerChunkZ - PLAYER_SCAN_CHUNK_RADIUS; chunkZ <= playerChunkZ + PLAYER_SCAN_CHUNK_RADIUS; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }

                LevelChunk chunk = level.getChunk(chunkX, chunkZ);
                scanContainerBlockEntities(level, chunk.getBlockEntities().values());
            }
        }

        // Sub-level chunks are scanned on every pass, however far they are from the player, and
        // they share the same per-container throttle.
        for (LevelChunk chunk : SableCompat.getLoadedSubLevelChunks(level)) {
            scanContainerBlockEntities(level, chunk.getBlockEntities().values());
        }
    }

    private static void scanContainerBlockEntities(ServerLevel level, Iterable<BlockEntity> blockEntities) {
        long gameTime = level.getGameTime();

        for (BlockEntity blockEntity : blockEntities) {
            if (!(blockEntity instanceof Container container)) {
                continue;
            }

            BlockPos pos = blockEntity.getBlockPos();

            // The key holds the dimension name as well as the packed position, so containers at
            // the same coordinates in two dimensions are throttled separately.
            ContainerKey key = new ContainerKey(
                    level.dimension().location().toString(),
                    pos.asLong()
            );

            Long last = LAST_CONTAINER_CHECK.get(key);

            if (last != null && gameTime - last < CHECK_INTERVAL) {
                continue;
            }

            // The stamp is recorded even when the container turns out to be empty, so it is not
            // read again within the next 20 ticks.
            LAST_CONTAINER_CHECK.put(key, gameTime);

            int points = getContainerRadiationPoints(container);

            if (points <= 0) {
                continue;
            }

            emitContainerRadiation(level, pos, points);
        }
    }

    /**
     * A nugget counts 1, an ingot 9, and a block item or nuclear waste 81 each. For example, one
     * block, 3 ingots and 5 nuggets give 81 + 27 + 5 = 113 points, which is the tier with radius
     * 16, damage 3 and Geiger level 2. The early return at 729 matches the top threshold in
     * RadiationStats.fromPoints.
     */
    public static int getContainerRadiationPoints(Container container) {
        int points = 0;

        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            points += getStackRadiationPoints(container.getItem(slot));

            // Stop counting once the strongest tier is reached.
            if (points >= 729) {
                return points;
            }
        }

        return points;
    }

    public static int getStackRadiationPoints(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }

        if (stack.is(NuCreate.ENRICHED_URANIUM_NUGGET.get())) {
            return stack.getCount();
        }

        if (stack.is(NuCreate.ENRICHED_URANIUM_INGOT.get())) {
            return stack.getCount() * 9;
        }

        if (stack.is(NuCreate.ENRICHED_URANIUM_BLOCK_ITEM.get())) {
            return stack.getCount() * 81;
        }

        if (stack.is(NuCreate.NUCLEAR_WASTE_ITEM.get())) {
            return stack.getCount() * 81;
        }

        return 0;
    }

    /**
     * If the container is not in a sub-level, or its real-world position cannot be resolved, the
     * damage is centred on the block itself. A box inflated by the radius finds candidates, and a
     * squared-distance test trims them to a sphere measured to each entity's position. Each entity
     * is then checked for lead shielding and for protection before it is hurt.
     */
    private static void emitContainerRadiation(ServerLevel level, BlockPos sourcePos, int points) {
        RadiationStats stats = RadiationStats.fromPoints(points);

        /*
         * Kalau container-nya di sub-level Sable, efek radiasinya pakai posisi real-world.
         * Tapi terhalang lead tetap dicek di local sub-level.
         */
        Vec3 realSource = SableCompat.isInSubLevel(level, sourcePos)
                ? SableCompat.toRealWorldPosition(level, sourcePos)
                : null;

        if (realSource != null) {
            emitProjectedContainerRadiation(level, sourcePos, realSource, stats);
            return;
        }

        AABB area = new AABB(sourcePos).inflate(stats.radius());
        Vec3 sourceCenter = Vec3.atCenterOf(sourcePos);

        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                LivingEntity::isAlive
        )) {
            if (entity.distanceToSqr(sourceCenter) > stats.radius() * stats.radius()) {
                continue;
            }

            if (RadiationSourceRegistry.isRadiationBlockedByLead(level, sourcePos, entity.blockPosition())) {
                continue;
            }

            if (RadiationProtection.protectFromRadiation(level, entity)) {
                continue;
            }

            entity.hurt(
                    NuCreate.radiationDamage(level),
                    stats.damage()
            );
        }

        spawnVeryLightParticles(level, sourcePos, stats.radius());
    }

    private static void emitProjectedContainerRadiation(
            ServerLevel level,
            BlockPos subLevelSourcePos,
            Vec3 realSource,
            RadiationStats stats
    ) {
        // XOR with a fixed constant turns the packed sub-level position into a registry key. All
        // three call sites build the key the same way, so they refresh one entry for each
        // container.
        long sourceKey = subLevelSourcePos.asLong() ^ 0x5A7E000000000000L;

        // The entry expires 40 ticks from now, twice the 20-tick scan interval, so it stays live
        // until the next scan refreshes it.
        MobileRadiationRegistry.updateCustom(
                level,
                sourceKey,
                realSource,
                stats.radius(),
                stats.geigerLevel(),
                level.getGameTime() + 40L
        );

        AABB area = new AABB(
                realSource.x - stats.radius(),
                realSource.y - stats.radius(),
                realSource.z - stats.radius(),
                realSource.x + stats.radius(),
                realSource.y + stats.radius(),
                realSource.z + stats.radius()
        );

        for (LivingEntity entity : level.getEntitiesOfClass(
                LivingEntity.class,
                area,
                LivingEntity::isAlive
        )) {
            // Distance is measured to the entity's mid-body, and the box around the real-world
            // source is built by hand because the source is a Vec3, not a block position.
            Vec3 entityCenter = entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);

            if (entityCenter.distanceToSqr(realSource) > stats.radius() * stats.radius()) {
                continue;
            }

            if (RadiationSourceRegistry.isRadiationBlockedByLead(
                    level,
                    BlockPos.containing(realSource),
                    entity.blockPosition()
            )) {
                continue;
            }

            // Lead is checked twice: once in the real world along the line from the projected
            // source, and once inside the sub-level along the line from the container to the
            // entity mapped back into local coordinates. When that mapping returns null, only the
            // real-world check applies.
            Vec3 localEntityPos = SableCompat.toSubLevelPosition(level, subLevelSourcePos, entityCenter);

            if ((localEntityPos != null
                    && RadiationSourceRegistry.isRadiationBlockedByLead(
                    level,
                    subLevelSourcePos,
                    BlockPos.containing(localEntityPos)
            ))
                    || RadiationProtection.protectFromRadiation(level, entity)) {
                continue;
            }

            entity.hurt(NuCreate.radiationDamage(level), stats.damage());
        }

        spawnVeryLightProjectedParticles(level, subLevelSourcePos, realSource, stats.radius());
    }

    /**
     * A particle is emitted only about 18% of the time. Its horizontal distance is radius × ∛u ×
     * 0.7, with a minimum of 1, and the cube root pushes samples outward: with radius 16 and u =
     * 0.125 the distance is 16 × 0.5 × 0.7 = 5.6. The height offset ranges from −0.5 to +1.5
     * around the block centre, and no particle appears where lead blocks the line from the source.
     */
    private static void spawnVeryLightParticles(ServerLevel level, BlockPos sourcePos, int radius) {
        RandomSource random = level.getRandom();

        if (random.nextFloat() > 0.18F) {
            return;
        }

        Vec3 center = Vec3.atCenterOf(sourcePos);

        double distance = Math.max(1.0D, radius * Math.cbrt(random.nextDouble()) * 0.7D);
        double angle = random.nextDouble() * Math.PI * 2.0D;

        double x = center.x + Math.cos(angle) * distance;
        // (u − 0.25) × 2 ranges from −0.5 to 1.5, so more particles rise above the centre than
        // fall below it.
        double y = center.y + (random.nextDouble() - 0.25D) * 2.0D;
        double z = center.z + Math.sin(angle) * distance;

        BlockPos particlePos = BlockPos.containing(x, y, z);

        if (RadiationSourceRegistry.isRadiationBlockedByLead(level, sourcePos, particlePos)) {
            return;
        }

        DustParticleOptions dust = new DustParticleOptions(
                new Vector3f(0.15F, 1.0F, 0.05F),
                0.75F
        );

        level.sendParticles(
                dust,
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

    /**
     * This works like spawnVeryLightParticles, but it samples around the real-world position and
     * also drops the particle when lead inside the sub-level blocks its mapped local position.
     */
    private static void spawnVeryLightProjectedParticles(
            ServerLevel level,
            BlockPos subLevelSourcePos,
            Vec3 realSource,
            int radius
    ) {
        RandomSource random = level.getRandom();

        if (random.nextFloat() > 0.18F) {
            return;
        }

        double distance = Math.max(1.0D, radius * Math.cbrt(random.nextDouble()) * 0.7D);
        double angle = random.nextDouble() * Math.PI * 2.0D;

        double x = realSource.x + Math.cos(angle) * distance;
        double y = realSource.y + (random.nextDouble() - 0.25D) * 2.0D;
        double z = realSource.z + Math.sin(angle) * distance;

        BlockPos particlePos = BlockPos.containing(x, y, z);

        if (RadiationSourceRegistry.isRadiationBlockedByLead(
                level,
                BlockPos.containing(realSource),
                particlePos
        )) {
            return;
        }

        Vec3 localParticlePos = SableCompat.toSubLevelPosition(
                level,
                subLevelSourcePos,
                new Vec3(x, y, z)
        );

        if (localParticlePos != null
                && RadiationSourceRegistry.isRadiationBlockedByLead(
                level,
                subLevelSourcePos,
                BlockPos.containing(localParticlePos)
        )) {
            return;
        }

        DustParticleOptions dust = new DustParticleOptions(
                new Vector3f(0.15F, 1.0F, 0.05F),
                0.75F
        );

        level.sendParticles(
                dust,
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

    /**
     * Returns the strongest detection from 0 to 4 at targetPos. A target within a container's
     * radius gets that container's Geiger level, and one within radius + 8 gets 1. For example,
     * 243 points give radius 24 and level 3, so a target 20 blocks away reads 3 and one 30 blocks
     * away reads 1. As a side effect, it refreshes MobileRadiationRegistry entries for sub-level
     * containers.
     */
    public static int getContainerRadiationLevelNear(ServerLevel level, BlockPos targetPos) {
        int strongest = 0;

        int targetChunkX = targetPos.getX() >> 4;
        int targetChunkZ = targetPos.getZ() >> 4;
        Vec3 targetCenter = Vec3.atCenterOf(targetPos);

        // The same 7×7 chunk window as the player scan, centred on the target's chunk. The
        // containers here are read directly, without the throttle map.
        for (int chunkX = targetChunkX - PLAYER_SCAN_CHUNK_RADIUS; chunkX <= targetChunkX + PLAYER_SCAN_CHUNK_RADIUS; chunkX++) {
            for (int chunkZ = targetChunkZ - PLAYER_SCAN_CHUNK_RADIUS; chunkZ <= targetChunkZ + PLAYER_SCAN_CHUNK_RADIUS; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }

                LevelChunk chunk = level.getChunk(chunkX, chunkZ);

                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    if (!(blockEntity instanceof Container container)) {
                        continue;
                    }

                    int points = getContainerRadiationPoints(container);

                    if (points <= 0) {
                        continue;
                    }

                    BlockPos sourcePos = blockEntity.getBlockPos();
                    RadiationStats stats = RadiationStats.fromPoints(points);

                    Vec3 sourceCenter = Vec3.atCenterOf(sourcePos);
                    Vec3 realSource = SableCompat.isInSubLevel(level, sourcePos)
                            ? SableCompat.toRealWorldPosition(level, sourcePos)
                            : null;

                    // For a container in a sub-level, distance is taken from its real-world
                    // position, and its registry entry is refreshed before the range test, even
                    // when the target turns out to be out of range.
                    if (realSource != null) {
                        sourceCenter = realSource;

                        long sourceKey = sourcePos.asLong() ^ 0x5A7E000000000000L;
                        MobileRadiationRegistry.updateCustom(
                                level,
                                sourceKey,
                                realSource,
                                stats.radius(),
                                stats.geigerLevel(),
                                level.getGameTime() + 40L
                        );
                    }

                    double distance = sourceCenter.distanceTo(targetCenter);
                    int detectedLevel = 0;

                    if (distance <= stats.radius()) {
                        detectedLevel = stats.geigerLevel();
                    } else if (distance <= stats.radius() + 8) {
                        detectedLevel = 1;
                    }

                    if (detectedLevel <= 0) {
                        continue;
                    }

                    if (realSource != null) {
                        if (RadiationSourceRegistry.isRadiationBlockedByLead(
                                level,
                                BlockPos.containing(realSource),
                                targetPos
                        )) {
                            continue;
                        }

                        Vec3 localTarget = SableCompat.toSubLevelPosition(
                                level,
                                sourcePos,
                                targetCenter
                        );

                        if (localTarget != null
                                && RadiationSourceRegistry.isRadiationBlockedByLead(
                                level,
                                sourcePos,
                                BlockPos.containing(localTarget)
                        )) {
                            continue;
                        }
                    } else if (RadiationSourceRegistry.isRadiationBlockedByLead(
                            level,
                            sourcePos,
                            targetPos
                    )) {
                        continue;
                    }

                    strongest = Math.max(strongest, detectedLevel);

                    // 4 is the highest Geiger level fromPoints can give, so there is no need to
                    // look further.
                    if (strongest >= 4) {
                        return 4;
                    }
                }
            }
        }

        // Sub-level chunks are checked separately by their projected real-world positions;
        // containers whose position cannot be resolved are skipped. Here the registry entry is
        // refreshed only after the container is found within range.
        for (LevelChunk chunk : SableCompat.getLoadedSubLevelChunks(level)) {
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (!(blockEntity instanceof Container container)) {
                    continue;
                }

                int points = getContainerRadiationPoints(container);

                if (points <= 0) {
                    continue;
                }

                BlockPos sourcePos = blockEntity.getBlockPos();
                RadiationStats stats = RadiationStats.fromPoints(points);

                Vec3 realSource = SableCompat.toRealWorldPosition(level, sourcePos);

                if (realSource == null) {
                    continue;
                }

                double distance = realSource.distanceTo(targetCenter);
                int detectedLevel = 0;

                if (distance <= stats.radius()) {
                    detectedLevel = stats.geigerLevel();
                } else if (distance <= stats.radius() + 8) {
                    detectedLevel = 1;
                }

                if (detectedLevel <= 0) {
                    continue;
                }

                // Same key derivation as emitProjectedContainerRadiation, so this refreshes that
                // container's existing entry.
                long sourceKey = sourcePos.asLong() ^ 0x5A7E000000000000L;
                MobileRadiationRegistry.updateCustom(
                        level,
                        sourceKey,
                        realSource,
                        stats.radius(),
                        stats.geigerLevel(),
                        level.getGameTime() + 40L
                );

                if (RadiationSourceRegistry.isRadiationBlockedByLead(
                        level,
                        BlockPos.containing(realSource),
                        targetPos
                )) {
                    continue;
                }

                Vec3 localTarget = SableCompat.toSubLevelPosition(level, sourcePos, targetCenter);

                if (localTarget != null
                        && RadiationSourceRegistry.isRadiationBlockedByLead(
                        level,
                        sourcePos,
                        BlockPos.containing(localTarget)
                )) {
                    continue;
                }

                strongest = Math.max(strongest, detectedLevel);

                if (strongest >= 4) {
                    return 4;
                }
            }
        }

        return strongest;
    }

    /**
     * Record equality on the dimension name and the packed position makes this usable as a map
     * key.
     */
    private record ContainerKey(String dimension, long pos) {
    }

    /**
     * Six tiers with thresholds of 9, 27, 81, 243 and 729 points, each three times the last. Fewer
     * than 9 points, including 0, fall to the lowest tier with radius 4, damage 1 and level 1. The
     * callers here pass only positive points.
     */
    public record RadiationStats(int radius, float damage, int geigerLevel) {
        public static RadiationStats fromPoints(int points) {
            if (points >= 729) {
                return new RadiationStats(32, 8.0F, 4);
            }

            if (points >= 243) {
                return new RadiationStats(24, 5.0F, 3);
            }

            if (points >= 81) {
                return new RadiationStats(16, 3.0F, 2);
            }

            if (points >= 27) {
                return new RadiationStats(12, 2.0F, 2);
            }

            if (points >= 9) {
                return new RadiationStats(8, 1.5F, 1);
            }

            return new RadiationStats(4, 1.0F, 1);
        }
    }
}
