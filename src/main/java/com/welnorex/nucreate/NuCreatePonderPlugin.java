/*
 * Registers two ponder storyboards, one for the enriched uranium block and one for the lead block,
 * using scene builders from NuCreatePonderScenes.
 */
package com.welnorex.nucreate;

import java.util.function.Function;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class NuCreatePonderPlugin implements PonderPlugin {
    @Override
    public String getModId() {
        return NuCreate.MODID;
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The identity key function lets the components below be named directly by
        // ResourceLocation, so each name must match the registry id of its block.
        PonderSceneRegistrationHelper<ResourceLocation> registration = helper.withKeyFunction(Function.identity());
        registration.forComponents(ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "enriched_uranium_block"))
                .addStoryBoard("enriched_uranium/intro", NuCreatePonderScenes::enrichedUraniumIntro);
        registration.forComponents(ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "lead_block"))
                .addStoryBoard("lead_containment/intro", NuCreatePonderScenes::leadContainmentIntro);
    }
}
