// Stand-in for Create's BacktankUtil, over the air held on the worn backtank stack.
package com.simibubi.create.content.equipment.armor;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.AllDataComponents;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BacktankUtil {
    private BacktankUtil() {
    }

    public static List<ItemStack> getAllWithAir(LivingEntity entity) {
        List<ItemStack> all = new ArrayList<>();
        // Only the chest slot is checked here; Create also gathers backtanks from its other
        // registered suppliers.
        ItemStack worn = entity.getItemBySlot(EquipmentSlot.CHEST);
        if (hasAirRemaining(worn)) all.add(worn);
        return all;
    }

    public static boolean hasAirRemaining(ItemStack backtank) {
        Integer air = backtank.get(AllDataComponents.BACKTANK_AIR);
        return air != null && air > 0;
    }

    public static void consumeAir(LivingEntity entity, ItemStack backtank, int amount) {
        Integer air = backtank.get(AllDataComponents.BACKTANK_AIR);
        backtank.set(AllDataComponents.BACKTANK_AIR, Math.max(0, (air == null ? 0 : air) - amount));
    }
}
