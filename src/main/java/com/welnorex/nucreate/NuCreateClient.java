/*
 * Client-only entry point for the same mod id that adds the ponder plugin to the ponder index when
 * the mod is built.
 */
package com.welnorex.nucreate;

import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(value = NuCreate.MODID, dist = Dist.CLIENT)
public class NuCreateClient {
    public NuCreateClient(ModContainer container) {
        PonderIndex.addPlugin(new NuCreatePonderPlugin());
    }
}
