// Stand-in for Minecraft's registries. A data-driven registry holds exactly the entries whose
// data/<namespace>/<registry>/<name>.json file its data packs (a class loader) hold.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final ClassLoader dataPacks;
    private final Function<JsonObject, T> reader;

    public Registry(ResourceKey<Registry<T>> key, ClassLoader dataPacks, Function<JsonObject, T> reader) {
        this.key = key;
        this.dataPacks = dataPacks;
        this.reader = reader;
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /**
     * A data-pack entry is read and registered on its first lookup, so keySet holds only entries
     * already asked for or registered; the game fills a data-driven registry whole when data packs
     * load.
     */
    public T get(ResourceLocation id) {
        T value = byId.get(id);
        if (value == null && reader != null) {
            JsonObject json = GsonHelper.read(dataPacks, "data/" + id.namespace() + "/" + key.location().path() + "/" + id.path() + ".json");
            if (json != null) value = register(id, reader.apply(json));
        }
        return value;
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entry) {
        return Optional.ofNullable(get(entry.location())).map(value -> new Holder.Reference<>(entry, value));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entry) {
        return getHolder(entry).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + entry.location()));
    }
}
