/*
 * Item type that hurts the player carrying it. Minecraft calls inventoryTick for every stack of
 * this item, so handleInventoryRadiation uses a per-player last-tick map to make sure the work
 * runs only once per game tick. That work counts radiation points over the main inventory and
 * offhand, and turns the total into a damage interval and an amount. On interval ticks
 * RadiationProtection decides whether the player is shielded.
 */
package com.welnorex.nucreate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RadioactiveItem extends Item {
	private static final Map<UUID, Long> LAST_INVENTORY_CHECK = new HashMap<>();

	public RadioactiveItem(Properties properties) {
		super(properties);
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
		super.inventoryTick(stack, level, entity, slotId, isSelected);
		handleInventoryRadiation(level, entity);
	}

	/**
	 * Only server-side players in survival or adventure are affected.
	 */
	public static void handleInventoryRadiation(Level level, Entity entity) {
		if (level.isClientSide || !(entity instanceof Player player)) {
			return;
		}
		if (player.isCreative() || player.isSpectator()) {
			return;
		}

		long gameTime = level.getGameTime();
		UUID uuid = player.getUUID();
		Long lastCheck = LAST_INVENTORY_CHECK.get(uuid);
		if (lastCheck != null && lastCheck == gameTime) {
			return;
		}
		LAST_INVENTORY_CHECK.put(uuid, gameTime);

		int radiationPoints = countInventoryRadiation(player);
		if (radiationPoints <= 0) {
			return;
		}

		int interval;
		float damage;
		// Example: 30 points falls in the 27 tier, so every 20 ticks the player takes 7 damage.
		// The thresholds 81, 27 and 9 match the level steps in RadiationSourceRegistry.
		if (radiationPoints >= 81) {
			interval = 10;
			damage = 12.0F;
		} else if (radiationPoints >= 27) {
			interval = 20;
			damage = 7.0F;
		} else if (radiationPoints >= 9) {
			interval = 40;
			damage = 3.0F;
		} else {
			interval = 80;
			damage = 1.0F;
		}

		// Protection is checked only on damage ticks, so armor side effects such as spending scuba
		// air happen only then.
		if (gameTime % interval == 0) {
			if (RadiationProtection.protectFromRadiation((ServerLevel) level, player)) {
				return;
			}
			player.hurt(NuCreate.radiationDamage(level), damage);
		}
	}

	private static int countInventoryRadiation(Player player) {
		int points = 0;
		for (ItemStack stack : player.getInventory().items) {
			points += getStackRadiationPoints(stack);
		}
		for (ItemStack stack : player.getInventory().offhand) {
			points += getStackRadiationPoints(stack);
		}
		return points;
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
}
