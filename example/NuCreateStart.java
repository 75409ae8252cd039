// The start: plays the host's part through the stand-in host in stubs/ (loader, world, ticks,
// goggle overlay, creative tab and Ponder) and prints what the mod does in a small world.
import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.welnorex.nucreate.EnrichedUraniumBlock;
import com.welnorex.nucreate.NuCreate;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModLoader;

public class NuCreateStart {
    public static void main(String[] args) throws Exception {
        // Loading comes first, because every NuCreate entry read through get() below is registered
        // by it.
        ModLoader.load(Dist.CLIENT);
        ServerLevel level = new ServerLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld")));
        // Builds a 25 by 25 stone floor at y 0, from -12 to 12 on both axes. Flag 2 sends the
        // change without neighbour updates; the single blocks below use 3, which also updates
        // neighbours.
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState(), 2);

        // The block whose phase, activity and light the loop reports, and whose block entity gives
        // the goggle lines.
        BlockPos uranium = new BlockPos(0, 1, 0);
        level.setBlock(uranium, NuCreate.ENRICHED_URANIUM_BLOCK.get().defaultBlockState(), 3);
        // Coal blocks touch the uranium block on its north and east faces. The Ponder text checked
        // in LoadingTest says nearby coal raises activity.
        level.setBlock(new BlockPos(0, 1, -1), Blocks.COAL_BLOCK.defaultBlockState(), 3);
        level.setBlock(new BlockPos(1, 1, 0), Blocks.COAL_BLOCK.defaultBlockState(), 3);
        // Lead two blocks west of the uranium block, between it and Bob at x -3.5.
        level.setBlock(new BlockPos(-2, 1, 0), NuCreate.LEAD_BLOCK.get().defaultBlockState(), 3);
        // A chest seven blocks south of Alice's spot, stocked with four enriched nuggets as a
        // stored source of the kind ContainerRadiation counts.
        BlockPos chestPos = new BlockPos(4, 1, 7);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) level.getBlockEntity(chestPos)).setItem(0, new ItemStack(NuCreate.ENRICHED_URANIUM_NUGGET.get(), 4));

        Player alice = new Player(level, "Alice", 4.5D, 1.0D, 0.5D);
        // Kept in a variable because the counter writes its reading into this stack's custom model
        // data, which the loop prints.
        ItemStack counter = new ItemStack(NuCreate.GEIGER_COUNTER.get());
        alice.getInventory().items.set(0, counter);
        Player bob = new Player(level, "Bob", -3.5D, 1.0D, 0.5D);
        level.addFreshEntity(alice);
        level.addFreshEntity(bob);
        System.out.println("Alice stands 4 blocks east of the enriched uranium block with a Geiger counter;"
                + " Bob 4 blocks west, behind a lead block; a chest of 4 enriched nuggets lies 7 blocks from Alice.");

        // 320 ticks with a report every 20, sixteen reports in all.
        for (int tick = 1; tick <= 320; tick++) {
            level.tick();
            if (tick % 20 == 0) {
                BlockState state = level.getBlockState(uranium);
                int phase = state.getValue(EnrichedUraniumBlock.PHASE);
                // getStoredCurrentActivity takes the phase as well as the position. level.sounds
                // is never cleared here, so the click count is a running total.
                System.out.printf("tick %3d: phase %d, activity %d -> %d, light %d, counter reads %s, %d clicks so far; Alice %.1f, Bob %.1f%n",
                        tick, phase, EnrichedUraniumBlock.getStoredCurrentActivity(uranium, phase),
                        EnrichedUraniumBlock.getStoredTargetActivity(uranium), state.getLightEmission(),
                        counter.get(DataComponents.CUSTOM_MODEL_DATA).value(), level.sounds.size(), alice.getHealth(), bob.getHealth());
            }
        }

        // The false argument is Create's sneaking flag, so the tooltip is built as for a player
        // who is not sneaking.
        List<Component> tooltip = new ArrayList<>();
        ((IHaveGoggleInformation) level.getBlockEntity(uranium)).addToGoggleTooltip(tooltip, false);
        System.out.println("Goggles on the uranium block:");
        tooltip.forEach(line -> System.out.println(line.getString()));

        CreativeModeTab tab = NuCreate.NUCREATE_TAB.get();
        System.out.println("Creative tab \"" + tab.getDisplayName().getString() + "\" after " + tab.getTabsBefore().get(0).location()
                + ", icon " + tab.getIconItem() + ": " + tab.getDisplayItems());

        // Each Ponder scene is played in full before printing. texts.get(0) assumes every scene
        // has at least one text.
        PonderIndex.SCENES.forEach((component, scenes) -> scenes.forEach(entry -> {
            SceneBuilder scene = entry.play();
            System.out.println("Ponder scene for " + component + ": \"" + scene.title + "\", " + scene.texts.size()
                    + " texts over " + scene.idleTicks + " ticks, first: " + scene.texts.get(0));
        }));
    }
}
