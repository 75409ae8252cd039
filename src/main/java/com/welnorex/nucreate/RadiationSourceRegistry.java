/*
 * Keeps a server-side index of radiation source block positions for each dimension, grouped into
 * buckets by the chunk's X and Z. Callers add and remove positions. Queries scan only the buckets
 * near a target, read the block now at each indexed position to work out its strength, and drop
 * positions whose block no longer radiates. getRadiationLevelAt also traces a ray that a lead
 * block can break. getInventoryRadiationLevel turns the radioactive items a player carries into
 * the same 0 to 4 scale.
 */
package com.welnorex.nucreate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RadiationSourceRegistry {
	// Source positions per dimension, bucketed by chunk.
	private static final Map<ResourceKey<Level>, Map<Long, Set<BlockPos>>> SOURCES = new HashMap<>();

	private RadiationSourceRegistry() {
	}

	/**
	 * Positions for which SableCompat.isInSubLevel returns true are not indexed. immutable() keeps
	 * a mutable position from changing after it has been stored as a set key.
	 */
	public static void add(Level level, BlockPos pos) {
		if (level.isClientSide || SableCompat.isInSubLevel(level, pos)) {
			return;
		}
		SOURCES.computeIfAbsent(level.dimension(), ignored -> new HashMap<>())
				.computeIfAbsent(chunkKey(pos), ignored -> new HashSet<>())
				.add(pos.immutable());
	}

	/**
	 * Empty chunk buckets are removed, but the dimension's map stays in place even when it is
	 * empty.
	 */
	public static void remove(Level level, BlockPos pos) {
		if (level.isClientSide) {
			return;
		}
		Map<Long, Set<BlockPos>> byChunk = SOURCES.get(level.dimension());
		if (byChunk == null) {
			return;
		}
		long key = chunkKey(pos);
		Set<BlockPos> positions = byChunk.get(key);
		if (positions == null) {
			return;
		}
		positions.remove(pos);
		if (positions.isEmpty()) {
			byChunk.remove(key);
		}
	}

	/**
	 * Returns the strongest level from 0 to 4 that reaches the target, and stops early once it
	 * reaches 4.
	 */
	public static int getRadiationLevelAt(Level level, BlockPos targetPos) {
		Map<Long, Set<BlockPos>> byChunk = SOURCES.get(level.dimension());
		if (byChunk == null || byChunk.isEmpty()) {
			return 0;
		}

		// Query the chunk neighborhood around the target.
		int maxDetectionRadius = 56;
		int chunkRadius = 4;
		int targetChunkX = targetPos.getX() >> 4;
		int targetChunkZ = targetPos.getZ() >> 4;

		int strongest = 0;
		Vec3 targetCenter = Vec3.atCenterOf(targetPos);

		for (int chunkX = targetChunkX - chunkRadius; chunkX <= targetChunkX + chunkRadius; chunkX++) {
			for (int chunkZ = targetChunkZ - chunkRadius; chunkZ <= targetChunkZ + chunkRadius; chunkZ++) {
				Set<BlockPos> positions = byChunk.get(chunkKey(chunkX, chunkZ));
				if (positions == null || positions.isEmpty()) {
					continue;
				}

				Iterator<BlockPos> iterator = positions.iterator();
				while (iterator.hasNext()) {
					BlockPos sourcePos = iterator.next();
					if (sourcePos.distSqr(targetPos) > maxDetectionRadius * maxDetectionRadius) {
						continue;
					}

					BlockState sourceState = level.getBlockState(sourcePos);
					int sourceLevel = getSourceRadiationLevel(sourceState, sourcePos, targetCenter);
					if (sourceLevel <= 0) {
						// A position leaves the index only when its block is no longer a source, even
						// at its own position; a live source too far from this target is skipped.
						// Removing through the iterator avoids a ConcurrentModificationException.
						if (getSourceRadiationLevel(sourceState, sourcePos, Vec3.atCenterOf(sourcePos)) <= 0) iterator.remove();
						continue;
					}
					// A source is ignored when lead lies between it and the target, even if it is
					// within range.
					if (isRadiationBlockedByLead(level, sourcePos, targetPos)) {
						continue;
					}

					strongest = Math.max(strongest, sourceLevel);
					if (strongest >= 4) {
						return 4;
					}
				}
			}
		}

		return strongest;
	}

	/**
	 * Lists indexed sources within maxRadius whose range, including the falloff ring, reaches the
	 * target center. Lead is not considered here. For maxRadius 20 the scan spans (20 >> 4) + 1 =
	 * 2 chunks on each side.
	 */
	public static List<BlockPos> getNearbySources(Level level, BlockPos targetPos, int maxRadius) {
		List<BlockPos> result = new ArrayList<>();
		Map<Long, Set<BlockPos>> byChunk = SOURCES.get(level.dimension());
		if (byChunk == null || byChunk.isEmpty()) {
			return result;
		}

		int chunkRadius = Math.max(1, (maxRadius >> 4) + 1);
		int targetChunkX = targetPos.getX() >> 4;
		int targetChunkZ = targetPos.getZ() >> 4;
		int maxRadiusSq = maxRadius * maxRadius;

		for (int chunkX = targetChunkX - chunkRadius; chunkX <= targetChunkX + chunkRadius; chunkX++) {
			for (int chunkZ = targetChunkZ - chunkRadius; chunkZ <= targetChunkZ + chunkRadius; chunkZ++) {
				Set<BlockPos> positions = byChunk.get(chunkKey(chunkX, chunkZ));
				if (positions == null || positions.isEmpty()) {
					continue;
				}
				Iterator<BlockPos> iterator = positions.iterator();
				while (iterator.hasNext()) {
					BlockPos sourcePos = iterator.next();
					if (sourcePos.distSqr(targetPos) > maxRadiusSq) {
						continue;
					}
					BlockState sourceState = level.getBlockState(sourcePos);
					if (getSourceRadiationLevel(sourceState, sourcePos, Vec3.atCenterOf(targetPos)) <= 0) {
						if (getSourceRadiationLevel(sourceState, sourcePos, Vec3.atCenterOf(sourcePos)) <= 0) iterator.remove();
						continue;
					}
					result.add(sourcePos);
				}
			}
		}

		return result;
	}

	/**
	 * Example: one ingot and two nuggets give 9 + 2 = 11 points, which is level 2. Only the main
	 * inventory and the offhand are counted, not the armor slots.
	 */
	public static int getInventoryRadiationLevel(Player player) {
		int points = 0;
		for (ItemStack stack : player.getInventory().items) {
			points += getStackRadiationPoints(stack);
		}
		for (ItemStack stack : player.getInventory().offhand) {
			points += getStackRadiationPoints(stack);
		}
		if (points >= 81) {
			return 4;
		}
		if (points >= 27) {
			return 3;
		}
		if (points >= 9) {
			return 2;
		}
		if (points > 0) {
			return 1;
		}
		return 0;
	}

	private static int getStackRadiationPoints(ItemStack stack) {
		if (stack.is(NuCreate.ENRICHED_URANIUM_NUGGET.get())) {
			return stack.getCount();
		}
		if (stack.is(NuCreate.ENRICHED_URANIUM_INGOT.get())) {
			return stack.getCount() * 9;
		}
		if (stack.is(NuCreate.ENRICHED_URANIUM_BLOCK_ITEM.get())) {
			return stack.getCount() * 81;
		}
		if (stack.is(NuCreate.NUCLEAR_WASTE_ITEM.get())) {
			return stack.getCount() * 81;
		}
		return 0;
	}

	/**
	 * Enriched uranium phases 1, 2 and 3 reach 16, 32 and 48 blocks at levels 2, 3 and 4; any
	 * other phase reaches 8 blocks at level 1. Each source also gives level 1 in a further 8-block
	 * ring. Nuclear waste gives 2 within 16 blocks and 1 within 24.
	 */
	private static int getSourceRadiationLevel(BlockState state, BlockPos sourcePos, Vec3 targetCenter) {
		if (state.getBlock() instanceof EnrichedUraniumBlock
				&& state.hasProperty(EnrichedUraniumBlock.PHASE)) {
			int phase = state.getValue(EnrichedUraniumBlock.PHASE);
			int radius = switch (phase) {
				case 1 -> 16;
				case 2 -> 32;
				case 3 -> 48;
				default -> 8;
			};

			double distance = Vec3.atCenterOf(sourcePos).distanceTo(targetCenter);
			if (distance <= radius) {
				return switch (phase) {
					case 1 -> 2;
					case 2 -> 3;
					case 3 -> 4;
					default -> 1;
				};
			}

			// Falloff ring outside the phase radius.
			if (distance <= radius + 8) {
				return 1;
			}
			return 0;
		}

		if (state.is(NuCreate.NUCLEAR_WASTE.get())) {
			double distance = Vec3.atCenterOf(sourcePos).distanceTo(targetCenter);
			if (distance <= 16.0) {
				return 2;
			}
			if (distance <= 24.0) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Samples the segment between block centers every quarter block. A distance of 10 gives 40
	 * steps, which is 41 samples including both ends. The source and target blocks are excluded,
	 * and samples in unloaded chunks never count as blocking.
	 */
	public static boolean isRadiationBlockedByLead(BlockGetter level, BlockPos source, BlockPos target) {
		Vec3 start = Vec3.atCenterOf(source);
		Vec3 end = Vec3.atCenterOf(target);
		Vec3 direction = end.subtract(start);
		double distance = direction.length();
		if (distance <= 0.0) {
			return false;
		}
		Vec3 step = direction.normalize().scale(0.25);
		int steps = (int) Math.ceil(distance / 0.25);
		Vec3 current = start;

		// Sample along the ray and stop when a lead block occludes the source.
		for (int i = 0; i <= steps; i++) {
			BlockPos checkPos = BlockPos.containing(current.x, current.y, current.z);
			if (!checkPos.equals(source) && !checkPos.equals(target)) {
				// Skip positions in unloaded chunks.
				if (level instanceof Level realLevel && !realLevel.hasChunkAt(checkPos)) {
					current = current.add(step);
					continue;
				}
				if (level.getBlockState(checkPos).is(NuCreate.LEAD_BLOCK.get())) {
					return true;
				}
			}
			current = current.add(step);
		}

		return false;
	}

	private static long chunkKey(BlockPos pos) {
		return chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/**
	 * Chunk X fills the low 32 bits and chunk Z the high 32 bits. The masks stop a negative X from
	 * sign-extending into the Z half, so chunk (-1, 2) becomes 0x00000002FFFFFFFF.
	 */
	private static long chunkKey(int chunkX, int chunkZ) {
		return ((long) chunkX & 0xFFFFFFFFL) | (((long) chunkZ & 0xFFFFFFFFL) << 32);
	}
}
