/*
 * Checks what loading the mod leaves behind. Most tests read the global registries and
 * Host.LOAD_LOG without building a world; the boiler heat look-up is the exception, since it needs
 * a level and a position. The tests cover the load message and registry counts, the creative tab's
 * name, placement, icon and item order, the heat the boiler reads for each phase, and the two
 * Ponder scenes played to the end.
 */
package com.welnorex.nucreate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.simibubi.create.api.boiler.BoilerHeater;

import org.junit.jupiter.api.Test;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** The host's start: loading, the creative tab, the boiler's look-up and the Ponder scenes. */
class LoadingTest {
    @Test
    void loadingRegistersTheBlocksItemsBlockEntityTabAndHeater() {
        // LOAD_LOG holds the stderr captured while Host loaded the mod, and it doubles as the
        // failure message.
        assertTrue(Host.LOAD_LOG.contains("NuCreate loaded"), Host.LOAD_LOG);
        // Counts only ids in the mod's namespace: 8 blocks and 17 items, the same 17 that the tab
        // lists below.
        long blocks = BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.namespace().equals(NuCreate.MODID)).count();
        long items = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.namespace().equals(NuCreate.MODID)).count();
        assertEquals(8, blocks);
        assertEquals(17, items);
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "enriched_uranium_block")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "nucreate_tab")));
    }

    @Test
    void creativeTabListsTheSeventeenItemsInOrderAfterBuildingBlocks() {
        CreativeModeTab tab = NuCreate.NUCREATE_TAB.get();
        assertEquals("NuCreate", tab.getDisplayName().getString());
        assertEquals(List.of(CreativeModeTabs.BUILDING_BLOCKS), tab.getTabsBefore());
        assertTrue(tab.getIconItem().is(NuCreate.URANIUM_INGOT.get()));
        List<String> ids = tab.getDisplayItems().stream().map(ItemStack::getItem).map(item -> BuiltInRegistries.ITEM.getKey(item).path()).toList();
        assertEquals(List.of("deepslate_uranium_ore", "raw_uranium", "raw_uranium_block", "uranium_ingot", "uranium_nugget",
                "uranium_block", "deepslate_lead_ore", "raw_lead", "raw_lead_block", "lead_ingot", "lead_nugget", "lead_block",
                "enriched_uranium_nugget", "enriched_uranium_ingot", "enriched_uranium_block", "nuclear_waste", "geiger_counter"), ids);
    }

    @Test
    void boilerReadsTheHeatOfEachPhaseAndNoneFromOtherBlocks() {
        ServerLevel level = Host.level();
        BlockPos pos = Host.corner();
        float[] heat = new float[4];
        // Each phase state is passed straight to the look-up without being placed. The expected
        // heats are 0, 1, 2 and 2 for phases 0 to 3.
        for (int phase = 0; phase < 4; phase++) heat[phase] = BoilerHeater.findHeat(level, pos, Host.uranium(phase));
        assertEquals("[0.0, 1.0, 2.0, 2.0]", Arrays.toString(heat));
        // Blocks from outside the mod give NO_HEAT rather than a heat of zero.
        assertEquals(BoilerHeater.NO_HEAT, BoilerHeater.findHeat(level, pos, Blocks.COAL_BLOCK.defaultBlockState()));
    }

    @Test
    void ponderScenesPlayWithTheirLangTextsAndPhases() {
        SceneBuilder uranium = PonderIndex.SCENES.get(ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "enriched_uranium_block")).get(0).play();
        assertEquals("Enriched Uranium Reactors", uranium.title);
        assertEquals(6, uranium.texts.size());
        assertEquals("Coal blocks and coal ore nearby raise its activity", uranium.texts.get(1));
        // The scene sets the block to phases 1, 2, 1 and 3, in that order.
        assertEquals(List.of(1, 2, 1, 3), uranium.statesSet.stream().map(state -> state.getValue(EnrichedUraniumBlock.PHASE)).toList());
        assertTrue(uranium.finished);

        SceneBuilder lead = PonderIndex.SCENES.get(ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "lead_block")).get(0).play();
        assertEquals("Lead Containment", lead.title);
        assertEquals(3, lead.texts.size());
        // A text that still starts with nucreate.ponder would be a lang key left unresolved.
        assertTrue(lead.texts.stream().noneMatch(text -> text.startsWith("nucreate.ponder")));
    }
}
