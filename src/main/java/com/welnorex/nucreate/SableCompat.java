/*
 * Bridges to the optional sable mod through reflection, so this code runs whether or not that mod
 * is present. Each public method first checks that the mod is loaded and then calls
 * ensureInitialized, which looks up the reflective handles once and caches them in static fields.
 * Each call then resolves the level's sub-level container and walks from it to plots, sub-levels,
 * poses or chunk holders. Failures give a neutral result (false, null or the chunks gathered so
 * far) instead of an exception.
 */
package com.welnorex.nucreate;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class SableCompat {
	private static final String MODID = "sable";

	/**
	 * Set at the start of the first initialization attempt, whether or not it succeeds, so the
	 * lookups run at most once.
	 */
	private static boolean initialized = false;
	/**
	 * True only once every handle below has resolved; it guards all use of the cached handles,
	 * which a failed attempt can leave partly set.
	 */
	private static boolean available = false;

	// Cached reflection handles
	private static Method getContainerMethod;
	private static Method inBoundsBlockPosMethod;
	private static Method getPlotChunkPosMethod;
	private static Method getSubLevelMethod;
	private static Method logicalPoseMethod;
	private static Method transformPositionMethod;
	private static Method transformPositionInverseMethod;

	// getAllSubLevels / plot traversal handles
	private static Method getAllSubLevelsMethod;
	private static Method getPlotMethod;
	private static Method getLoadedChunksMethod;
	private static Method holderGetChunkMethod;

	private SableCompat() {}

	public static boolean isLoaded() {
		return ModList.get().isLoaded(MODID);
	}

	// Asks the level's sub-level container whether the position lies within its plot bounds.
	public static boolean isInSubLevel(Level level, BlockPos pos) {
		// isLoaded is checked first so the class lookups are never attempted when the mod is
		// absent.
		if (!isLoaded() || !ensureInitialized()) return false;
		try {
			Object container = getContainerMethod.invoke(null, level);
			if (container == null) return false;

			Object inBounds = inBoundsBlockPosMethod.invoke(container, pos);
			// A null or non-Boolean result counts as out of bounds.
			return inBounds instanceof Boolean b && b;
		} catch (Throwable t) {
			// Swallow; treat as not in sub-level
			return false;
		}
	}

	/**
	 * Maps a block inside a sub-level plot to world coordinates by applying that sub-level's
	 * logical pose to the block's centre, and returns null when the block has no sub-level or any
	 * step fails.
	 */
	public static Vec3 toRealWorldPosition(ServerLevel level, BlockPos subLevelPos) {
		if (!isLoaded() || !ensureInitialized()) return null;
		try {
			Object subLevel = getSubLevel(level, subLevelPos);
			if (subLevel == null) return null;

			Object pose = logicalPoseMethod.invoke(subLevel);
			if (pose == null) return null;

			// The pose is applied to the block centre: BlockPos(1, 2, 3) becomes (1.5, 2.5, 3.5)
			// before the transform.
			Object transformed = transformPositionMethod.invoke(pose, Vec3.atCenterOf(subLevelPos));
			if (transformed instanceof Vec3 vec) return vec;
			return null;
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Works the other way from toRealWorldPosition: sourceSubLevelPos only selects whose pose is
	 * used, and realWorldPos is mapped into that sub-level's local frame without snapping to a
	 * block.
	 */
	public static Vec3 toSubLevelPosition(ServerLevel level, BlockPos sourceSubLevelPos, Vec3 realWorldPos) {
		if (!isLoaded() || !ensureInitialized()) return null;
		try {
			Object subLevel = getSubLevel(level, sourceSubLevelPos);
			if (subLevel == null) return null;

			Object pose = logicalPoseMethod.invoke(subLevel);
			if (pose == null) return null;

			Object local = transformPositionInverseMethod.invoke(pose, realWorldPos);
			if (local instanceof Vec3 vec) return vec;
			return null;
		} catch (Throwable t) {
			return null;
		}
	}

	// Walks all sub-level plots and returns their loaded chunks.
	public static List<LevelChunk> getLoadedSubLevelChunks(ServerLevel level) {
		// Created before any check, so callers get a mutable list that is never null and is empty
		// when the mod is missing.
		List<LevelChunk> result = new ArrayList<>();
		if (!isLoaded() || !ensureInitialized()) return result;
		try {
			Object container = getContainerMethod.invoke(null, level);
			if (container == null) return result;

			Object subLevels = getAllSubLevelsMethod.invoke(container);
			if (!(subLevels instanceof Iterable<?> allSubLevels)) return result;

			for (Object subLevel : allSubLevels) {
				if (subLevel == null) continue;
				Object plot = getPlotMethod.invoke(subLevel);
				if (plot == null) continue;
				Object chunkHolders = getLoadedChunksMethod.invoke(plot);
				if (chunkHolders instanceof Iterable<?> holders) {
					for (Object holder : holders) {
						if (holder == null) continue;
						Object chunk = holderGetChunkMethod.invoke(holder);
						// Chunks that are not LevelChunk instances are skipped.
						if (chunk instanceof LevelChunk levelChunk) result.add(levelChunk);
					}
				}
			}
		} catch (Throwable t) {
			// If it fails for whatever reason, return the chunks collected so far
		}
		return result;
	}

	// ---- Internal helpers ----

	private static Object getSubLevel(Level level, BlockPos pos) throws Exception {
		// The plot is found by chunk: the block is reduced to its chunk column, so (17, 64, -1)
		// gives ChunkPos(1, -1), and every block in a plot's chunks reaches the same sub-level.
		// Reflection exceptions pass up to the public caller's catch.
		Object container = getContainerMethod.invoke(null, level);
		if (container == null) return null;

		// SubLevelContainer.getPlot(ChunkPos)
		Object plot = getPlotChunkPosMethod.invoke(container, new ChunkPos(pos));
		if (plot == null) return null;

		// LevelPlot.getSubLevel()
		return getSubLevelMethod.invoke(plot);
	}

	private static boolean ensureInitialized() {
		// Later calls return the cached outcome without retrying.
		if (initialized) return available;
		initialized = true;

		try {
			Class<?> containerClass = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
			Class<?> levelPlotClass = Class.forName("dev.ryanhcode.sable.sublevel.plot.LevelPlot");

			// SubLevelContainer.getContainer(Level) – static
			getContainerMethod = containerClass.getMethod("getContainer", Level.class);

			// SubLevelContainer.inBounds(BlockPos)
			inBoundsBlockPosMethod = containerClass.getMethod("inBounds", BlockPos.class);

			// SubLevelContainer.getPlot(ChunkPos)
			getPlotChunkPosMethod = containerClass.getMethod("getPlot", ChunkPos.class);

			// LevelPlot.getSubLevel()
			getSubLevelMethod = levelPlotClass.getMethod("getSubLevel");

			// SubLevel.logicalPose() returns Pose3d
			Class<?> pose3dClass = Class.forName("dev.ryanhcode.sable.companion.math.Pose3d");
			Class<?> subLevelClass = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
			logicalPoseMethod = subLevelClass.getMethod("logicalPose");

			// Pose3d.transformPosition(Vec3) -> Vec3
			transformPositionMethod = pose3dClass.getMethod("transformPosition", Vec3.class);

			// Pose3d.transformPositionInverse(Vec3) -> Vec3
			transformPositionInverseMethod = pose3dClass.getMethod("transformPositionInverse", Vec3.class);

			// SubLevelContainer.getAllSubLevels() → Iterable<SubLevel>
			getAllSubLevelsMethod = containerClass.getMethod("getAllSubLevels");

			// SubLevel.getPlot()
			getPlotMethod = subLevelClass.getMethod("getPlot");

			// LevelPlot.getLoadedChunks() → Iterable<PlotChunkHolder>
			getLoadedChunksMethod = levelPlotClass.getMethod("getLoadedChunks");

			// PlotChunkHolder.getChunk()
			Class<?> plotChunkHolderClass = Class.forName("dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder");
			holderGetChunkMethod = plotChunkHolderClass.getMethod("getChunk");

			// Set only after the last lookup, so a missing class or member anywhere leaves the
			// bridge disabled.
			available = true;
		} catch (Throwable t) {
			// Sable or Aeronautics aren't present or have incompatible APIs.
			NuCreate.LOGGER.warn("Sable/Aeronautics compatibility could not initialize. Mobile nuclear effects are disabled.", t);
			// Logged only once, since initialized is already true and later calls return this
			// cached false.
			available = false;
		}

		return available;
	}
}
