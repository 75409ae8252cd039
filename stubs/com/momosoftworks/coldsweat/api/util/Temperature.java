// Stand-in for Cold Sweat's temperature API: each entity's temperature per trait.
package com.momosoftworks.coldsweat.api.util;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public final class Temperature {
    private static final Map<UUID, Map<Trait, Double>> TEMPERATURES = new HashMap<>();

    private Temperature() {
    }

    public static double get(LivingEntity entity, Trait trait) {
        return TEMPERATURES.getOrDefault(entity.getUUID(), Map.of()).getOrDefault(trait, 0.0D);
    }

    public static void add(LivingEntity entity, Trait trait, double amount) {
        TEMPERATURES.computeIfAbsent(entity.getUUID(), uuid -> new EnumMap<>(Trait.class)).merge(trait, amount, Double::sum);
    }

    /**
     * Only WORLD exists here; Cold Sweat's Trait also has CORE, BASE and more.
     */
    public enum Trait {
        WORLD
    }
}
