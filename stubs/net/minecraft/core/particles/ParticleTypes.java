// Stand-in for Minecraft's plain particle types that the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");

    private ParticleTypes() {
    }

    public record SimpleParticleType(String name) implements ParticleOptions {
    }
}
