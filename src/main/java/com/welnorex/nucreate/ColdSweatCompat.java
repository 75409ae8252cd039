/*
 * Adds Cold Sweat world heat to players who stand near enriched uranium blocks, but only when the
 * cold_sweat mod is loaded. On each server tick, onPlayerTick throttles every player to one check
 * per 5 game ticks through LAST_CHECK. It then resolves Cold Sweat's Temperature.add once by
 * reflection in ensureReflectionReady, sums the heat from nearby sources in calculateNuclearHeat,
 * caps the total and hands it to applyColdSweatHeat. applyNuclearHeat is a second entry point that
 * skips the throttle and the cap. The reflection fields are static and shared, and both entry
 * points make sure they are ready before any heat is applied.
 */
package com.welnorex.nucreate;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ColdSweatCompat {
    private static final String COLD_SWEAT_MODID = "cold_sweat";

    private static final Map<UUID, Long> LAST_CHECK = new HashMap<>();
    /**
     * reflectionTried becomes true on the first attempt and stays true, so a failed lookup is
     * never retried and its warning is logged once; reflectionReady keeps the result of that
     * attempt.
     */
    private static boolean reflectionTried = false;
    private static boolean reflectionReady = false;

    /**
     * Set by ensureReflectionReady; worldTrait holds the WORLD constant of Cold Sweat's
     * Temperature.Trait enum, and it is passed to add so the heat goes to that trait.
     */
    private static Class<?> temperatureClass;
    private static Object worldTrait;
    private static Method addMethod;

    private ColdSweatCompat() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide || player.isSpectator()) {
            return;
        }

        // The mod-list check runs before any reflection, so Class.forName is never tried when Cold
        // Sweat is absent.
        if (!ModList.get().isLoaded(COLD_SWEAT_MODID)) {
            return;
        }

        ServerLevel level = (ServerLevel) player.level();
        long gameTime = level.getGameTime();
        UUID uuid = player.getUUID();

        Long lastCheck = LAST_CHECK.get(uuid);
        // A check is skipped when the last one was fewer than 5 ticks ago: with a last check at
        // 100, ticks 101 to 104 return here and tick 105 runs. A stored stamp later than the
        // current time does not block, so the check runs and the stamp is rewritten.
        if (lastCheck != null && lastCheck <= gameTime && gameTime - lastCheck < 5L) {
            return;
        }

        // The stamp is written before the reflection and heat steps, so a player who gets no heat,
        // or whose reflection failed, is still checked only once every 5 ticks.
        LAST_CHECK.put(uuid, gameTime);

        if (!ensureReflectionReady()) {
            return;
        }

        double heat = calculateNuclearHeat(level, player);

        if (heat <= 0.0D) {
            return;
        }

        // Cap the heat applied per check.
        heat = Math.min(heat, 18.0D);

        applyColdSweatHeat(player, heat);
    }

    /**
     * Every source that the registry reports within 56 blocks counts only if it is an
     * EnrichedUraniumBlock with a PHASE property. Its centre must also lie within its phase radius
     * of the player's mid-body, and the line to it must not be blocked by lead. Each source adds
     * baseHeat × (1 − d/r)^0.65. For example, phase 2 with radius 16 at distance 8 gives 6 ×
     * 0.5^0.65 ≈ 6 × 0.64 ≈ 3.8, and three such blocks give about 11.5.
     */
    private static double calculateNuclearHeat(ServerLevel level, Player player) {
        Vec3 playerCenter = player.position().add(0.0D, player.getBbHeight() * 0.5D, 0.0D);
        BlockPos playerPos = player.blockPosition();
        double totalHeat = 0.0D;

        for (BlockPos sourcePos : RadiationSourceRegistry.getNearbySources(level, playerPos, 56)) {
            BlockState state = level.getBlockState(sourcePos);

            if (!(state.getBlock() instanceof EnrichedUraniumBlock)) {
                continue;
            }

            if (!state.hasProperty(EnrichedUraniumBlock.PHASE)) {
                continue;
            }

            int phase = state.getValue(EnrichedUraniumBlock.PHASE);
            int radius = EnrichedUraniumBlock.getRadiationRadius(phase);

            double distance = Vec3.atCenterOf(sourcePos).distanceTo(playerCenter);

            if (distance > radius) {
                continue;
            }

            if (RadiationSourceRegistry.isRadiationBlockedByLead(level, sourcePos, playerPos)) {
                continue;
            }

            double baseHeat = switch (phase) {
                case 3 -> 12.0D;
                case 2 -> 6.0D;
                case 1 -> 2.0D;
                default -> 0.8D;
            };

            // Math.max(1, radius) keeps a radius of 0 from dividing by zero; the factor is 1 at
            // the source centre and falls to 0 at the edge of the radius.
            double distanceFactor = 1.0D - Math.min(1.0D, distance / Math.max(1.0D, radius));

            /*
             * pow < 1 => falloff ke luar lebih lambat.
             */
            double falloff = Math.pow(distanceFactor, 0.65D);

            totalHeat += baseHeat * falloff;
        }

        return totalHeat;
    }

    /**
     * Only the first call does any work. Catching Throwable covers a missing class, a missing
     * WORLD constant (Enum.valueOf throws) and a missing add(LivingEntity, Trait, double) in the
     * same way, by switching the heat off.
     */
    private static boolean ensureReflectionReady() {
        if (reflectionTried) {
            return reflectionReady;
        }

        reflectionTried = true;

        try {
            temperatureClass = Class.forName("com.momosoftworks.coldsweat.api.util.Temperature");

            @SuppressWarnings({"rawtypes", "unchecked"})
            Class<? extends Enum> traitClass =
                    (Class<? extends Enum>) Class.forName("com.momosoftworks.coldsweat.api.util.Temperature$Trait");

            @SuppressWarnings({"rawtypes", "unchecked"})
            Enum rawTrait = Enum.valueOf(traitClass, "WORLD");

            worldTrait = rawTrait;

            addMethod = temperatureClass.getMethod(
                    "add",
                    LivingEntity.class,
                    traitClass,
                    double.class
            );

            reflectionReady = true;
        } catch (Throwable throwable) {
            NuCreate.LOGGER.warn(
                    "Cold Sweat compatibility could not initialize. Nuclear heat will be disabled.",
                    throwable
            );

            reflectionReady = false;
        }

        return reflectionReady;
    }

    /**
     * Unlike onPlayerTick, this applies the given heat at once, with no 5-tick throttle and no cap
     * of 18.
     */
    public static void applyNuclearHeat(Player player, double heat) {
        if (!ModList.get().isLoaded(COLD_SWEAT_MODID)) {
            return;
        }

        if (!ensureReflectionReady()) {
            return;
        }

        applyColdSweatHeat(player, heat);
    }

    /**
     * The method is invoked with a null receiver, so it works only if Temperature.add is static.
     * Callers must first get true from ensureReflectionReady, and any failure here is logged
     * instead of being rethrown.
     */
    private static void applyColdSweatHeat(Player player, double heat) {
        try {
            addMethod.invoke(null, player, worldTrait, heat);
        } catch (Throwable throwable) {
            NuCreate.LOGGER.warn("Failed to apply Cold Sweat nuclear heat.", throwable);
        }
    }
}
