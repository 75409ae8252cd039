// Stand-in for Minecraft's RegistryAccess: a level's data-driven registries, read from its data packs.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.enchantment.Enchantment;

public class RegistryAccess {
    private static final Map<ResourceKey<?>, Function<JsonObject, ?>> READERS = Map.of(
            Registries.DAMAGE_TYPE, DamageType::fromJson,
            Registries.ENCHANTMENT, Enchantment::fromJson);

    private final ClassLoader dataPacks;
    private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();

    public RegistryAccess(ClassLoader dataPacks) {
        this.dataPacks = dataPacks;
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<Registry<E>> key) {
        Function<JsonObject, E> reader = (Function<JsonObject, E>) READERS.get(key);
        // Only the damage type and enchantment registries exist here; any other key, even block or
        // item, throws, though the game's access also serves the built-in registries.
        if (reader == null) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<E>) registries.computeIfAbsent(key.location(), id -> new Registry<>(key, dataPacks, reader));
    }
}
