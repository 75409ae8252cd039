// Stand-in for Minecraft's sound events that the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT =
            Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace("block.note_block.hat")));

    private SoundEvents() {
    }
}
