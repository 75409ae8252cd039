/*
 * Sets up the host for the tests. The mod is loaded once, in a static initialiser, with stderr
 * captured into LOAD_LOG. Helpers then build levels, far-apart corners, uranium states, entities,
 * enchantment holders and enchanted armour. Two static counters give each new level a new
 * dimension id and each corner a new spot, so no call hands out a level id or corner given before.
 */
package com.welnorex.nucreate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModLoader;

/**
 * Plays the host for the tests: the mod is loaded once for the whole run, as on a client, and each
 * test gets its own level and its own corner of the world, since the mod keys some state by
 * position alone.
 */
final class Host {
    /**
     * Everything written to stderr while the mod loads; LoadingTest searches it for the load
     * message.
     */
    static final String LOAD_LOG;
    private static int levels;
    private static int corners;

    static {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each write reach the buffer at once. The finally block puts the old
        // stderr back even when loading throws. A failure is wrapped in
        // ExceptionInInitializerError because a static initialiser cannot throw a checked
        // exception.
        System.setErr(new PrintStream(log, true));
        try {
            ModLoader.load(Dist.CLIENT);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        } finally {
            System.setErr(err);
        }
        LOAD_LOG = log.toString();
    }

    private Host() {
    }

    static ServerLevel level() {
        return level(Host.class.getClassLoader());
    }

    static ServerLevel level(ClassLoader dataPacks) {
        // Dimension ids run test:level0, test:level1 and so on. ProtectionTest passes a class
        // loader that hides resources under /enchantment/, to get a level without those
        // enchantments.
        return new ServerLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("test", "level" + levels++)), dataPacks);
    }

    static BlockPos corner() {
        // Corners lie 2000 blocks apart along x at y 64: the first call gives (2000, 64, 0), the
        // second (4000, 64, 0).
        return new BlockPos(2000 * ++corners, 64, 0);
    }

    static BlockState uranium(int phase) {
        return NuCreate.ENRICHED_URANIUM_BLOCK.get().defaultBlockState().setValue(EnrichedUraniumBlock.PHASE, phase);
    }

    static void set(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
    }

    static int phase(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getValue(EnrichedUraniumBlock.PHASE);
    }

    static LivingEntity mob(ServerLevel level, BlockPos pos) {
        // Centred on the block in x and z, standing at its y; player below is placed the same way.
        LivingEntity mob = new LivingEntity(level, "mob", pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        level.addFreshEntity(mob);
        return mob;
    }

    static Player player(ServerLevel level, BlockPos pos) {
        Player player = new Player(level, "player", pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        level.addFreshEntity(player);
        return player;
    }

    static Holder<Enchantment> enchantment(ServerLevel level, ResourceKey<Enchantment> key) {
        // Throws when the level's enchantment registry lacks the key.
        return level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(key);
    }

    /** A full set of damageable armour, each piece with the enchantment at the level given. */
    static void wear(ServerLevel level, LivingEntity entity, ResourceKey<Enchantment> key, int enchantmentLevel) {
        // Every slot gets netherite leggings, so all four pieces are the same damageable item
        // type.
        for (EquipmentSlot slot : EnumSet.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack piece = new ItemStack(Items.NETHERITE_LEGGINGS);
            piece.enchant(enchantment(level, key), enchantmentLevel);
            entity.setItemSlot(slot, piece);
        }
    }
}
