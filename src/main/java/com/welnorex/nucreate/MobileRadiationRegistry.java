/*
 * Tracks radiation sources that move, per dimension, each under a long key with a world position,
 * radius, Geiger level and expiry game time. Each update replaces the entry for its key, so a
 * source stays live only while it keeps being refreshed. Lookups drop expired entries as they scan
 * and return the strongest level that reaches the target and is not blocked by lead.
 */
package com.welnorex.nucreate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MobileRadiationRegistry {
    private static final Map<ResourceKey<Level>, Map<Long, MobileSource>> SOURCES = new HashMap<>();

    private MobileRadiationRegistry() {}

    public static void update(ServerLevel level, BlockPos subLevelPos, Vec3 realWorldPos, int phase) {
        int radius = EnrichedUraniumBlock.getRadiationRadius(phase);
        // Maps the block phase to a Geiger level: phase 1 gives 2, 2 gives 3, 3 gives 4, and 0 or
        // any other value gives 1.
        int geigerLevel = switch (phase) {
            case 1 -> 2;
            case 2 -> 3;
            case 3 -> 4;
            default -> 1;
        };
        // The packed sub-level position is the key and the entry lives 40 ticks from now unless it
        // is updated again.
        updateCustom(level, subLevelPos.asLong(), realWorldPos, radius, geigerLevel, level.getGameTime() + 40L);
    }

    public static void updateCustom(ServerLevel level, long sourceKey, Vec3 realWorldPos, int radius, int geigerLevel, long expiresAt) {
        SOURCES.computeIfAbsent(level.dimension(), ignored -> new HashMap<>())
                .put(sourceKey, new MobileSource(realWorldPos, radius, geigerLevel, expiresAt));
    }

    public static void remove(Level level, BlockPos subLevelPos) {
        Map<Long, MobileSource> byPos = SOURCES.get(level.dimension());
        if (byPos != null) {
            byPos.remove(subLevelPos.asLong());
        }
    }

    public static int getRadiationLevelAt(ServerLevel level, BlockPos targetPos) {
        Map<Long, MobileSource> byPos = SOURCES.get(level.dimension());
        if (byPos == null || byPos.isEmpty()) {
            return 0;
        }
        long gameTime = level.getGameTime();
        Vec3 targetCenter = Vec3.atCenterOf(targetPos);
        int strongest = 0;
        Iterator<Map.Entry<Long, MobileSource>> iterator = byPos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, MobileSource> entry = iterator.next();
            MobileSource source = entry.getValue();
            // An entry expires only once game time passes expiresAt, so it still counts on the
            // tick equal to it.
            if (source.expiresAt() < gameTime) {
                iterator.remove();
                continue;
            }
            int radius = source.radius();
            double distance = source.realWorldPos().distanceTo(targetCenter);
            int detectedLevel = 0;
            // Full level inside the radius, level 1 in an 8-block band beyond it: with radius 5
            // and level 3, distance 4 gives 3, distance 10 gives 1 and distance 14 gives 0.
            if (distance <= radius) {
                detectedLevel = source.geigerLevel();
            } else if (distance <= radius + 8) {
                detectedLevel = 1;
            }
            if (detectedLevel > 0 && !RadiationSourceRegistry.isRadiationBlockedByLead(level, BlockPos.containing(source.realWorldPos()), targetPos)) {
                strongest = Math.max(strongest, detectedLevel);
                // 4 is the top level, so the scan stops early; entries after this point are not
                // checked for expiry on this call.
                if (strongest >= 4) {
                    return 4;
                }
            }
        }
        return strongest;
    }

    private record MobileSource(Vec3 realWorldPos, int radius, int geigerLevel, long expiresAt) {}
}
