package com.welnorex.nucreate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Block item for enriched uranium and nuclear waste. Carrying it irradiates the player the same way
 * RadioactiveItem does.
 */
public class RadioactiveBlockItem extends BlockItem {
	public RadioactiveBlockItem(Block block, Properties properties) {
		super(block, properties);
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
		super.inventoryTick(stack, level, entity, slotId, isSelected);
		RadioactiveItem.handleInventoryRadiation(level, entity);
	}
}
