/*
 * Builds two Ponder tutorial scenes, each scripted as a timeline on the SceneBuilder: set the
 * title and a 7x7 base plate, reveal blocks, then alternate timed text overlays with idle pauses
 * before marking the scene finished. Each showText duration is shorter than the idle that follows
 * it, so every caption fades out 15 to 35 ticks before the next step begins. Positions come from
 * util.grid(), and overlays point at the top face of a block through util.vector().topOf. Captions
 * are given as translation keys under nucreate.ponder, so the wording lives in the language files.
 */
package com.welnorex.nucreate;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class NuCreatePonderScenes {
    /**
     * Walks the enriched uranium block at (3,1,3) through PHASE values 1, 2, 1 and finally 3,
     * pairing each change with a caption aimed at that block or a neighbour; phase 3 is the value
     * NuclearBookIrradiation counts as critical.
     */
    public static void enrichedUraniumIntro(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("enriched_uranium", "Enriched Uranium Reactors");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.85f);
        scene.showBasePlate();
        scene.idle(20);

        BlockPos uranium = util.grid().at(3, 1, 3);
        BlockPos coal1 = util.grid().at(2, 1, 3);
        BlockPos uranium2 = util.grid().at(3, 1, 2);
        BlockPos ice = util.grid().at(3, 1, 4);

        // Reveals the whole y=1 layer, x and z from 0 to 6, in one step, so every block of the
        // setup appears together.
        scene.world().showSection(util.select().fromTo(0, 1, 0, 6, 1, 6), Direction.DOWN);
        scene.overlay().showText(120)
            .text("nucreate.ponder.enriched_uranium.text_1")
            .pointAt(util.vector().topOf(uranium))
            .placeNearTarget();
        scene.idle(145);

        scene.overlay().showText(120)
            .colored(PonderPalette.INPUT)
            .text("nucreate.ponder.enriched_uranium.text_2")
            .pointAt(util.vector().topOf(coal1))
            .placeNearTarget();
        scene.idle(135);

        // Replaces the block with a fresh default state of the enriched uranium block with only
        // PHASE set, so no other property of the incoming state is carried over.
        scene.world().modifyBlock(uranium, state -> NuCreate.ENRICHED_URANIUM_BLOCK.get().defaultBlockState().setValue(EnrichedUraniumBlock.PHASE, 1), true);
        scene.overlay().showText(110)
            .colored(PonderPalette.MEDIUM)
            .text("nucreate.ponder.enriched_uranium.text_3")
            .pointAt(util.vector().topOf(uranium))
            .placeNearTarget();
        scene.idle(145);

        scene.world().modifyBlock(uranium, state -> NuCreate.ENRICHED_URANIUM_BLOCK.get().defaultBlockState().setValue(EnrichedUraniumBlock.PHASE, 2), true);
        scene.overlay().showText(120)
            .colored(PonderPalette.RED)
            .text("nucreate.ponder.enriched_uranium.text_4")
            .pointAt(util.vector().topOf(uranium2))
            .placeNearTarget();
        scene.idle(145);

        // Steps PHASE back down from 2 to 1 while the next caption points at the block at (3,1,4).
        scene.world().modifyBlock(uranium, state -> NuCreate.ENRICHED_URANIUM_BLOCK.get().defaultBlockState().setValue(EnrichedUraniumBlock.PHASE, 1), true);
        scene.overlay().showText(120)
            .colored(PonderPalette.BLUE)
            .text("nucreate.ponder.enriched_uranium.text_5")
            .pointAt(util.vector().topOf(ice))
            .placeNearTarget();
        scene.idle(145);

        scene.world().modifyBlock(uranium, state -> NuCreate.ENRICHED_URANIUM_BLOCK.get().defaultBlockState().setValue(EnrichedUraniumBlock.PHASE, 3), true);
        scene.overlay().showText(130)
            .colored(PonderPalette.RED)
            .text("nucreate.ponder.enriched_uranium.text_6")
            .pointAt(util.vector().topOf(uranium))
            .placeNearTarget();
        scene.idle(150);
        scene.markAsFinished();
    }

    /**
     * Shows a lone block at (2,1,3) first, then the three blocks at x=3, z=2 to 4 beside it, and
     * aims both later captions at the middle one of those three at (3,1,3).
     */
    public static void leadContainmentIntro(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("lead_containment", "Lead Containment");
        scene.configureBasePlate(0, 0, 7);
        scene.scaleSceneView(0.85f);
        scene.showBasePlate();
        scene.idle(20);

        BlockPos uranium = util.grid().at(2, 1, 3);
        BlockPos leadCenter = util.grid().at(3, 1, 3);

        scene.world().showSection(util.select().position(uranium), Direction.DOWN);
        scene.overlay().showText(120)
            .colored(PonderPalette.RED)
            .text("nucreate.ponder.lead_containment.text_1")
            .pointAt(util.vector().topOf(uranium))
            .placeNearTarget();
        scene.idle(145);

        scene.world().showSection(util.select().fromTo(3, 1, 2, 3, 1, 4), Direction.WEST);
        scene.overlay().showText(130)
            .colored(PonderPalette.GREEN)
            .text("nucreate.ponder.lead_containment.text_2")
            .pointAt(util.vector().topOf(leadCenter))
            .placeNearTarget();
        scene.idle(150);

        scene.overlay().showText(130)
            .colored(PonderPalette.OUTPUT)
            .text("nucreate.ponder.lead_containment.text_3")
            .pointAt(util.vector().topOf(leadCenter))
            .placeNearTarget();
        scene.idle(150);
        scene.markAsFinished();
    }
}
