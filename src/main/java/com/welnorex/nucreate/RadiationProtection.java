/*
 * Decides whether an entity is shielded from radiation and runs the auras of players who wear
 * radioactive armor. protectFromRadiation checks three sources of immunity in order: a full
 * RadEater armor set, which can also repair armor and heal; a full Radioactive set; and Create
 * netherite diving gear whose backtank still has air, which spends that air. onPlayerTick calls
 * emitRadioactiveAura, which hurts nearby unshielded entities, and getRadioactiveAuraLevelNear
 * reports the same aura to a detecting player. Three maps keyed by entity UUID hold the last game
 * tick each per-entity action ran, and each action runs at most once per 20 ticks.
 */
package com.welnorex.nucreate;

import com.simibubi.create.content.equipment.armor.BacktankUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * Central NuCreate-only armor checks for radiation immunity.
 *
 * Immunity comes only from NuCreate enchantments or explicitly supported netherite scuba gear.
 */
public final class RadiationProtection {
	/**
	 * Full-set enchantment that gives immunity and, from level 2 up, periodic armor repair and
	 * healing.
	 */
	public static final ResourceKey<Enchantment> RADEATER =
			ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "radeater"));
	/**
	 * Full-set enchantment that gives immunity at level 1 and, from level 2 up, an aura that
	 * damages entities around the wearer.
	 */
	public static final ResourceKey<Enchantment> RADIOACTIVE =
			ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(NuCreate.MODID, "radioactive"));

	private static final ResourceLocation CREATE_NETHERITE_DIVING_HELMET =
			ResourceLocation.fromNamespaceAndPath("create", "netherite_diving_helmet");
	private static final ResourceLocation CREATE_NETHERITE_BACKTANK =
			ResourceLocation.fromNamespaceAndPath("create", "netherite_backtank");
	private static final ResourceLocation CREATE_NETHERITE_DIVING_BOOTS =
			ResourceLocation.fromNamespaceAndPath("create", "netherite_diving_boots");
	/**
	 * Last game tick at which scuba air was spent for each entity, shared by every radiation
	 * source so that overlapping sources still cost one unit per 20 ticks.
	 */
	private static final Map<UUID, Long> LAST_SCUBA_AIR_CONSUME = new HashMap<>();
	private static final Map<UUID, Long> LAST_RADEATER_BENEFIT = new HashMap<>();
	private static final Map<UUID, Long> LAST_RADIOACTIVE_EMISSION = new HashMap<>();

	private RadiationProtection() {
	}

	/**
	 * Returns true when the entity should take no radiation damage, and may have side effects.
	 * RadEater is checked first, so a set carrying both enchantments gets the RadEater benefits,
	 * and scuba air is spent only when neither enchantment set applies.
	 */
	public static boolean protectFromRadiation(ServerLevel level, LivingEntity entity) {
		int radEaterLevel = getEffectiveArmorEnchantmentLevel(level, entity, RADEATER);
		if (radEaterLevel >= 1) {
			applyRadEaterBenefits(level, entity, radEaterLevel);
			return true;
		}
		int radioactiveLevel = getEffectiveArmorEnchantmentLevel(level, entity, RADIOACTIVE);
		if (radioactiveLevel >= 1) {
			return true;
		}
		if (hasWorkingNetheriteScubaGear(level, entity)) {
			consumeScubaAir(level, entity);
			return true;
		}
		return false;
	}

	/**
	 * Runs only on the server and skips spectators; a player needs Radioactive level 2 or more on
	 * all four armor pieces to emit, and then emits at most once per 20 ticks.
	 */
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide || player.isSpectator()) {
			return;
		}

		ServerLevel level = (ServerLevel) player.level();
		int radioactiveLevel = getEffectiveArmorEnchantmentLevel(level, player, RADIOACTIVE);
		if (radioactiveLevel < 2) {
			return;
		}

		long gameTime = level.getGameTime();
		UUID uuid = player.getUUID();
		Long lastEmission = LAST_RADIOACTIVE_EMISSION.get(uuid);
		// A player with no stored time, or one stored ahead of now by another world, emits on the
		// first qualifying tick.
		if (lastEmission != null && lastEmission <= gameTime && gameTime - lastEmission < 20L) {
			return;
		}
		LAST_RADIOACTIVE_EMISSION.put(uuid, gameTime);
		emitRadioactiveAura(level, player, radioactiveLevel);
	}

	/**
	 * Worked example at level 2: radius min(64, 4 + 8) = 12 blocks, damage min(20, 2 + 2) = 4, and
	 * 12 green dust particles. Radius reaches its 64 cap at level 15 and damage its 20 cap at
	 * level 18.
	 */
	private static void emitRadioactiveAura(ServerLevel level, Player source, int radioactiveLevel) {
		int radius = Math.min(64, 4 + radioactiveLevel * 4);
		float damage = Math.min(20.0F, 2.0F + radioactiveLevel);
		Vec3 center = source.position().add(0.0D, source.getBbHeight() * 0.5D, 0.0D);
		// The box around the block position only narrows the search, and the spherical test
		// against the chest-height center in the loop below decides who is hit.
		AABB area = new AABB(source.blockPosition()).inflate(radius);
		List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive);
		for (int i = 0; i < radioactiveLevel * 6; i++) {
			double angle = level.random.nextDouble() * Math.PI * 2.0D;
			double dist = level.random.nextDouble() * radius;
			double px = center.x + Math.cos(angle) * dist;
			double py = center.y + level.random.nextDouble() * 1.5D;
			double pz = center.z + Math.sin(angle) * dist;
			level.sendParticles(new DustParticleOptions(new Vector3f(0.20F, 1.0F, 0.20F), 1.2F),
					px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		}
		for (LivingEntity target : entities) {
			if (target == source || target.distanceToSqr(center) > radius * radius) {
				continue;
			}
			// Calling protectFromRadiation on a target can also trigger that target's RadEater
			// benefits or spend its scuba air.
			if (protectFromRadiation(level, target)) {
				continue;
			}
			target.hurt(NuCreate.radiationDamage(level), damage);
		}
	}

	/**
	 * Returns 0 to 4. The 72-block box covers the largest aura radius of 64 plus the 8-block outer
	 * ring. For a level 3 source the radius is 16, so a detector within 16 blocks reads min(4,
	 * max(1, 2)) = 2, one within 24 blocks reads 1, and one farther away reads 0.
	 */
	public static int getRadioactiveAuraLevelNear(ServerLevel level, Player detector) {
		int strongest = 0;
		Vec3 detectorPos = detector.position().add(0.0D, detector.getBbHeight() * 0.5D, 0.0D);
		AABB area = new AABB(detector.blockPosition()).inflate(72.0D);
		for (Player source : level.getEntitiesOfClass(Player.class, area, LivingEntity::isAlive)) {
			if (source == detector) {
				continue;
			}
			int radioactiveLevel = getEffectiveArmorEnchantmentLevel(level, source, RADIOACTIVE);
			if (radioactiveLevel < 2) {
				continue;
			}
			int radius = Math.min(64, 4 + radioactiveLevel * 4);
			Vec3 sourcePos = source.position().add(0.0D, source.getBbHeight() * 0.5D, 0.0D);
			double distance = sourcePos.distanceTo(detectorPos);
			int detectedLevel = 0;
			if (distance <= radius) {
				detectedLevel = Math.min(4, Math.max(1, radioactiveLevel - 1));
			} else if (distance <= radius + 8) {
				detectedLevel = 1;
			}
			strongest = Math.max(strongest, detectedLevel);
			if (strongest >= 4) {
				return 4;
			}
		}
		return strongest;
	}

	/**
	 * Returns the lowest level of the enchantment across head, chest, legs and feet, so a set of
	 * levels 3, 2, 3, 3 counts as 2. Any empty slot, or any piece without the enchantment, gives
	 * 0, as does an enchantment missing from the registry.
	 */
	public static int getEffectiveArmorEnchantmentLevel(
			ServerLevel level, LivingEntity entity, ResourceKey<Enchantment> enchantmentKey) {
		Optional<Holder.Reference<Enchantment>> enchantment =
				level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(enchantmentKey);
		if (enchantment.isEmpty()) {
			return 0;
		}
		Holder<Enchantment> holder = enchantment.get();
		int minLevel = Integer.MAX_VALUE;
		for (EquipmentSlot slot : new EquipmentSlot[]{
				EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			ItemStack stack = entity.getItemBySlot(slot);
			if (stack.isEmpty()) {
				return 0;
			}
			int levelOnPiece = EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
			if (levelOnPiece <= 0) {
				return 0;
			}
			minLevel = Math.min(minLevel, levelOnPiece);
		}
		return minLevel == Integer.MAX_VALUE ? 0 : minLevel;
	}

	/**
	 * Example at level 4: each damaged armor piece regains 3 durability and the entity heals 1.0
	 * health if below maximum; level 2 repairs 1 and does not heal. It runs at most once per 20
	 * ticks.
	 */
	private static void applyRadEaterBenefits(ServerLevel level, LivingEntity entity, int radEaterLevel) {
		long gameTime = level.getGameTime();
		UUID uuid = entity.getUUID();
		Long lastBenefit = LAST_RADEATER_BENEFIT.get(uuid);
		if (lastBenefit != null && lastBenefit <= gameTime && gameTime - lastBenefit < 20L) {
			return;
		}
		LAST_RADEATER_BENEFIT.put(uuid, gameTime);

		if (radEaterLevel >= 2) {
			int repairAmount = Math.max(1, radEaterLevel - 1);
			repairArmor(entity, repairAmount);
		}
		if (radEaterLevel >= 3) {
			float healAmount = Math.max(0.5F, (radEaterLevel - 2) * 0.5F);
			if (entity.getHealth() < entity.getMaxHealth()) {
				entity.heal(healAmount);
			}
		}
	}

	private static void repairArmor(LivingEntity entity, int amount) {
		for (EquipmentSlot slot : new EquipmentSlot[]{
				EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
			ItemStack stack = entity.getItemBySlot(slot);
			// Undamaged pieces are skipped, and the max with 0 keeps repair from pushing the
			// damage value below zero.
			if (stack.isEmpty() || !stack.isDamaged()) {
				continue;
			}
			stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
		}
	}

	/**
	 * Helmet, backtank and boots are matched by their Create registry ids, and the leggings must
	 * be vanilla netherite leggings. Immunity also needs at least one air source that BacktankUtil
	 * reports as holding air.
	 */
	private static boolean hasWorkingNetheriteScubaGear(ServerLevel level, LivingEntity entity) {
		if (!isItem(entity.getItemBySlot(EquipmentSlot.HEAD), CREATE_NETHERITE_DIVING_HELMET)) {
			return false;
		}
		if (!isItem(entity.getItemBySlot(EquipmentSlot.CHEST), CREATE_NETHERITE_BACKTANK)) {
			return false;
		}
		if (!entity.getItemBySlot(EquipmentSlot.LEGS).is(Items.NETHERITE_LEGGINGS)) {
			return false;
		}
		if (!isItem(entity.getItemBySlot(EquipmentSlot.FEET), CREATE_NETHERITE_DIVING_BOOTS)) {
			return false;
		}
		return !BacktankUtil.getAllWithAir(entity).isEmpty();
	}

	private static boolean isItem(ItemStack stack, ResourceLocation id) {
		return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id);
	}

	/**
	 * Spends one unit of air from the first source that still has air left, at most once per 20
	 * ticks per entity.
	 */
	private static void consumeScubaAir(ServerLevel level, LivingEntity entity) {
		long gameTime = level.getGameTime();
		UUID uuid = entity.getUUID();
		Long lastConsume = LAST_SCUBA_AIR_CONSUME.get(uuid);
		if (lastConsume != null && lastConsume <= gameTime && gameTime - lastConsume < 20L) {
			return;
		}
		LAST_SCUBA_AIR_CONSUME.put(uuid, gameTime);
		for (ItemStack airSource : BacktankUtil.getAllWithAir(entity)) {
			if (BacktankUtil.hasAirRemaining(airSource)) {
				BacktankUtil.consumeAir(entity, airSource, 1);
				return;
			}
		}
	}
}
