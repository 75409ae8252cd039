// Stand-in for Minecraft's ServerLevel: scheduled block ticks, player ticks and particles sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level {
    public final List<Particles> particles = new ArrayList<>();
    private final Map<ScheduledTick, Long> scheduledTicks = new LinkedHashMap<>();

    public ServerLevel(ResourceKey<Level> dimension) {
        this(dimension, ServerLevel.class.getClassLoader());
    }

    /** The class loader stands for the data packs that the level's data-driven registries read. */
    public ServerLevel(ResourceKey<Level> dimension, ClassLoader dataPacks) {
        super(dimension, false, dataPacks);
    }

    /** One pending tick per position and block: a later request for the same one is dropped. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.putIfAbsent(new ScheduledTick(pos.immutable(), block), gameTime + delay);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        particles.add(new Particles(type, new Vec3(x, y, z), count));
        return count;
    }

    /**
     * One game tick: the due scheduled ticks whose block still stands, then each living player's
     * inventory and PlayerTickEvent.Post.
     */
    public void tick() {
        gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.entrySet().removeIf(entry -> entry.getValue() <= gameTime && due.add(entry.getKey()));
        for (ScheduledTick scheduled : due) {
            BlockState state = getBlockState(scheduled.pos());
            if (state.is(scheduled.block())) scheduled.block().tick(state, this, scheduled.pos(), random);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (entity instanceof Player player && player.isAlive()) {
                player.getInventory().tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
        }
    }

    private record ScheduledTick(BlockPos pos, Block block) {
    }

    public record Particles(ParticleOptions options, Vec3 pos, int count) {
    }
}
