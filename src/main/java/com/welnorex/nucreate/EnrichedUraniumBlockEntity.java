/*
 * Shows an enriched uranium block's state in Create's goggle overlay. addToGoggleTooltip reads the
 * block's PHASE, pulls the stored activity and the radiation figures from static helpers on
 * EnrichedUraniumBlock keyed by this position, and builds a header and one line per figure. The
 * private switch helpers map a phase to a label or colour; phases 3, 2 and 1 have their own
 * entries, and every other value shares the default.
 */
package com.welnorex.nucreate;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EnrichedUraniumBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * The block entity type is read from NuCreate's registered supplier, so it has to be
     * registered before this constructor runs.
     */
    public EnrichedUraniumBlockEntity(BlockPos pos, BlockState state) {
        super(NuCreate.ENRICHED_URANIUM_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Returning false when there is no level or no PHASE property leaves the overlay without this
     * block's lines, and true means lines were added.
     */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        if (level == null) {
            return false;
        }

        BlockState state = getBlockState();

        if (!state.hasProperty(EnrichedUraniumBlock.PHASE)) {
            return false;
        }

        int phase = state.getValue(EnrichedUraniumBlock.PHASE);
        // Current and target activity come from storage keyed by worldPosition, not from this
        // block entity's own fields. The current value also takes the phase, and the two are shown
        // as "current → target".
        int activity = EnrichedUraniumBlock.getStoredCurrentActivity(worldPosition, phase);
        int targetActivity = EnrichedUraniumBlock.getStoredTargetActivity(worldPosition);

        int radius = EnrichedUraniumBlock.getRadiationRadius(phase);
        float damage = EnrichedUraniumBlock.getRadiationDamage(phase);
        int interval = EnrichedUraniumBlock.getRadiationInterval(phase);

        tooltip.add(Component.literal("    Enriched Uranium Block")
                .withStyle(ChatFormatting.GOLD));

        tooltip.add(Component.literal("  │ Phase: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(phaseName(phase))
                        .withStyle(phaseColor(phase))));

        tooltip.add(Component.literal("  │ Activity: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(activity + " → " + targetActivity)
                        .withStyle(ChatFormatting.YELLOW)));

        tooltip.add(Component.literal("  │ Heat: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(heatName(phase))
                        .withStyle(heatColor(phase))));

        tooltip.add(Component.literal("  │ Radiation: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(radiationName(phase))
                        .withStyle(phaseColor(phase))));

        tooltip.add(Component.literal("  │ Radius: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(radius + " blocks")
                        .withStyle(ChatFormatting.GREEN)));

        // Reads as damage per interval, for example "3.0 / 20 ticks", with both numbers taken from
        // the phase helpers.
        tooltip.add(Component.literal("  │ Damage: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(damage + " / " + interval + " ticks")
                        .withStyle(ChatFormatting.RED)));

        // Only phase 3 adds the critical line; the other phases end after the damage line.
        if (phase == 3) {
            tooltip.add(Component.literal("  │ Critical: ")
                    .withStyle(ChatFormatting.DARK_RED)
                    .append(Component.literal("explosion countdown active")
                            .withStyle(ChatFormatting.RED)));
        }

        return true;
    }

    private static String phaseName(int phase) {
        return switch (phase) {
            case 3 -> "Critical";
            case 2 -> "Superactive";
            case 1 -> "Active";
            default -> "Semiactive";
        };
    }

    private static ChatFormatting phaseColor(int phase) {
        return switch (phase) {
            case 3 -> ChatFormatting.RED;
            case 2 -> ChatFormatting.GOLD;
            case 1 -> ChatFormatting.YELLOW;
            default -> ChatFormatting.GREEN;
        };
    }

    /**
     * Phases 2 and 3 share the "Overheated" label and the red colour in heatColor.
     */
    private static String heatName(int phase) {
        return switch (phase) {
            case 3, 2 -> "Overheated";
            case 1 -> "Normal heat";
            default -> "Passive heat";
        };
    }

    private static ChatFormatting heatColor(int phase) {
        return switch (phase) {
            case 3, 2 -> ChatFormatting.RED;
            case 1 -> ChatFormatting.YELLOW;
            default -> ChatFormatting.AQUA;
        };
    }

    private static String radiationName(int phase) {
        return switch (phase) {
            case 3 -> "Extreme";
            case 2 -> "High";
            case 1 -> "Medium";
            default -> "Low";
        };
    }
}
