// Stand-in for Minecraft's Level: block states by position (air where unset), block entities by
// chunk (every chunk counts as loaded), entities, game time, randomness, sounds played and
// explosions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.resources.ResourceKey;

public abstract class Level implements BlockGetter {
    public final boolean isClientSide;
    /**
     * Seeded with 0, so each run draws the same numbers; Minecraft's level random is unseeded.
     */
    public final RandomSource random = RandomSource.create(0L);
    public final List<Sound> sounds = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, ClassLoader dataPacks) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = new RegistryAccess(dataPacks);
    }

    public abstract void scheduleTick(BlockPos pos, Block block, int delay);

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean hasChunk(int x, int z) {
        return true;
    }

    /**
     * Creates an empty chunk on demand instead of loading or generating one as Minecraft does.
     */
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), key -> new LevelChunk());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntitiesAt(pos).get(pos);
    }

    private Map<BlockPos, BlockEntity> blockEntitiesAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntities();
    }

    /**
     * Runs the old state's onRemove and the new state's onPlace on every change (server side),
     * keeps, makes or drops the block entity, and with flag 1 tells the six neighbours.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Only flag bit 1 is read, and positions outside Minecraft's build height are stored like
        // any other.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!isClientSide) old.getBlock().onRemove(old, this, pos, state, false);
        Map<BlockPos, BlockEntity> blockEntities = blockEntitiesAt(pos);
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null && !blockEntity.getType().isValid(state)) blockEntities.remove(pos);
        if (!isClientSide) state.getBlock().onPlace(state, this, pos, old, false);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = blockEntities.get(pos);
            if (blockEntity == null) {
                blockEntity = entityBlock.newBlockEntity(pos, state);
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
            blockEntity.setBlockState(state);
        }
        if ((flags & 1) != 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                neighbor.getBlock().neighborChanged(neighbor, this, neighborPos, state.getBlock(), pos, false);
            }
        }
        return true;
    }

    /**
     * Ignores isMoving and always sets air; Minecraft sets the position's fluid block instead, so
     * a waterlogged block leaves water behind.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Always adds, even an entity already listed; Minecraft's server refuses one whose UUID is
     * already present.
     */
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Tests the entity's position point, where Minecraft tests its bounding box against
            // the area.
            if (type.isInstance(entity) && !entity.isRemoved() && area.contains(entity.position()) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /**
     * Only records the sound; the player argument is not left out of hearing it, as Minecraft's
     * server does.
     */
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, new Vec3(x, y, z), volume, pitch));
    }

    /**
     * Removes the blocks in a sphere of a third of the power whose explosion resistance is below
     * the power; each is set to air before its wasExploded runs, and leaves its item where
     * dropFromExplosion says so. Living entities within twice that reach are hurt.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // No rays or randomness: walls give no cover, and knockback, fire and the interaction
        // argument play no part.
        Explosion explosion = new Explosion(this, source, new Vec3(x, y, z), radius);
        double reach = radius / 3.0D;
        int cells = (int) Math.ceil(reach);
        BlockPos origin = BlockPos.containing(x, y, z);
        DamageSource damage = new DamageSource(Holder.direct(new DamageType("explosion")));
        for (LivingEntity entity : getEntitiesOfClass(LivingEntity.class, new AABB(origin).inflate(reach * 2.0D), LivingEntity::isAlive)) {
            double closeness = 1.0D - entity.position().distanceTo(explosion.center()) / (reach * 2.0D);
            // A linear falloff, not Minecraft's exposure-based damage formula.
            if (closeness > 0.0D) entity.hurt(damage, (float) (closeness * radius * 2.0D));
        }
        List<BlockPos> inReach = new ArrayList<>();
        for (int dx = -cells; dx <= cells; dx++)
            for (int dy = -cells; dy <= cells; dy++)
                for (int dz = -cells; dz <= cells; dz++) {
                    BlockPos pos = origin.offset(dx, dy, dz);
                    if (Vec3.atCenterOf(pos).distanceToSqr(explosion.center()) <= reach * reach) inReach.add(pos);
                }
        for (BlockPos pos : inReach) {
            BlockState state = getBlockState(pos);
            Block block = state.getBlock();
            if (state.isAir() || block.getExplosionResistance() >= radius) continue;
            setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            block.wasExploded(this, pos, explosion);
            Item item = block.asItem();
            if (block.dropFromExplosion(explosion) && item != Items.AIR) {
                addFreshEntity(new ItemEntity(this, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, new ItemStack(item)));
            }
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        BLOCK
    }

    public record Sound(SoundEvent sound, Vec3 pos, float volume, float pitch) {
    }
}
