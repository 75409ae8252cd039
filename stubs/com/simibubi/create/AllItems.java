// Stand-in for Create's items that the mod names, registered with the other items.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class AllItems {
    /**
     * Plain Item fields here; in Create these are ItemEntry wrappers whose item is read with
     * get().
     */
    public static final Item NETHERITE_DIVING_HELMET = new Item(new Item.Properties().durability(481));
    public static final Item NETHERITE_BACKTANK = new Item(new Item.Properties().durability(592));
    public static final Item NETHERITE_DIVING_BOOTS = new Item(new Item.Properties().durability(555));

    private AllItems() {
    }

    public static void register(RegisterEvent event) {
        event.register(Registries.ITEM, id("netherite_diving_helmet"), () -> NETHERITE_DIVING_HELMET);
        event.register(Registries.ITEM, id("netherite_backtank"), () -> NETHERITE_BACKTANK);
        event.register(Registries.ITEM, id("netherite_diving_boots"), () -> NETHERITE_DIVING_BOOTS);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("create", path);
    }
}
