/*
 * Works out a per-player radiation level and shows it on every Geiger counter the player carries.
 * On the server, at most every 10 ticks, it takes the highest level from five lookups: nearby
 * block sources, the player's inventory, containers, radioactive auras and mobile sources. That
 * level is cached per player UUID, written into each carried stack's custom model data clamped to
 * 0 to 4, and used to click a note-block hat sound while this stack is in a hand. The two static
 * maps are shared by all counters and by both logical sides in the same process.
 */
package com.welnorex.nucreate;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

public class GeigerCounterItem extends Item {
    /**
     * Game time of the last server scan for each player UUID; a concurrent map because the client
     * and server ticks may both touch it.
     */
    private static final Map<UUID, Long> LAST_SCAN = new ConcurrentHashMap<>();
    /**
     * Last computed level per player UUID; it is read after the scan block as well, so a tick that
     * skips the scan still uses the previous result.
     */
    private static final Map<UUID, Integer> LAST_LEVEL = new ConcurrentHashMap<>();

    public GeigerCounterItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        if (!(entity instanceof Player player)) {
            return;
        }

        long gameTime = level.getGameTime();
        UUID uuid = player.getUUID();
        Long lastScan = LAST_SCAN.get(uuid);
        // Rescans at most every 10 game ticks per player. The first tick always scans because no
        // entry exists yet, and so does one after a stamp left ahead of now by another world.
        if (lastScan == null || lastScan > gameTime || gameTime - lastScan >= 10L) {
            // The sources are combined by maximum, not by sum: block 2, inventory 1 and mobile 3
            // give 3.
            int radiationLevel = 0;
            if (!level.isClientSide) {
                radiationLevel = Math.max(
                        RadiationSourceRegistry.getRadiationLevelAt(level, player.blockPosition()),
                        RadiationSourceRegistry.getInventoryRadiationLevel(player)
                );
                // Container, aura and mobile lookups need a ServerLevel, so they run only when the
                // level can be cast to one.
                if (level instanceof ServerLevel serverLevel) {
                    radiationLevel = Math.max(
                            radiationLevel,
                            ContainerRadiation.getContainerRadiationLevelNear(serverLevel, player.blockPosition())
                    );
                    radiationLevel = Math.max(radiationLevel, RadiationProtection.getRadioactiveAuraLevelNear(serverLevel, player));
                    radiationLevel = Math.max(
                            radiationLevel,
                            MobileRadiationRegistry.getRadiationLevelAt(serverLevel, player.blockPosition())
                    );
                }
                LAST_LEVEL.put(uuid, radiationLevel);
                // Only the server stamps the scan, so a client tick never holds back its scan.
                LAST_SCAN.put(uuid, gameTime);
            } else {
                // The client does not compute a level itself. It shows the cached value for this
                // player, or keeps the variant the server synced when there is none.
                CustomModelData synced = stack.get(DataComponents.CUSTOM_MODEL_DATA);
                radiationLevel = LAST_LEVEL.getOrDefault(uuid, synced == null ? 0 : synced.value());
                setModelData(stack, radiationLevel);
            }
        }
        // Every counter the player carries shows the shared level, not only the one that scanned.
        if (!level.isClientSide) setModelData(stack, LAST_LEVEL.getOrDefault(uuid, 0));
        // The sound plays only when this exact stack instance is in a hand, so carrying a counter
        // in the inventory updates its model but stays silent.
        if (!level.isClientSide && isHeld(player, stack)) {
            playGeigerSound(level, player, LAST_LEVEL.getOrDefault(uuid, 0), gameTime);
        }
    }

    private static boolean isHeld(Player player, ItemStack stack) {
        // Compares by reference, so an equal but different stack does not count as held.
        return player.getMainHandItem() == stack || player.getOffhandItem() == stack;
    }

    private static void setModelData(ItemStack stack, int radiationLevel) {
        // Clamps to the model range 0 to 4: a level of 7 shows as 4, and -1 shows as 0.
        int modelData = Math.max(0, Math.min(4, radiationLevel));
        CustomModelData current = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // Sets the component only when the value changes, so an unchanged level does not rewrite
        // the stack every tick.
        if (current == null || current.value() != modelData) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(modelData));
        }
    }

    private static void playGeigerSound(Level level, Player player, int radiationLevel, long gameTime) {
        if (radiationLevel <= 0) {
            return;
        }
        // Ticks between clicks; higher levels click faster, and any level above 3 uses the fastest
        // rate.
        int interval = switch (radiationLevel) {
            case 1 -> 32;
            case 2 -> 16;
            case 3 -> 7;
            default -> 3;
        };
        // Uses absolute game time, so clicks follow the world clock: at level 3 they fall on game
        // times 7, 14, 21, and so on.
        if (gameTime % interval != 0L) {
            return;
        }

        float volume = switch (radiationLevel) {
            case 1 -> 0.25f;
            case 2 -> 0.35f;
            case 3 -> 0.45f;
            default -> 0.55f;
        };
        float pitch = switch (radiationLevel) {
            case 1 -> 1.7f;
            case 2 -> 1.45f;
            case 3 -> 1.15f;
            default -> 0.85f;
        };
        // A null player argument sends the sound to every nearby player, the holder included.
        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.NOTE_BLOCK_HAT.value(),
                SoundSource.PLAYERS,
                volume,
                pitch
        );
    }
}
