// Stand-in for Minecraft's language table: assets/<mod id>/lang/en_us.json of every loaded mod.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.util.GsonHelper;
import net.neoforged.fml.ModList;

public class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        for (String modId : ModList.get().getModIds()) {
            JsonObject lang = GsonHelper.read(Language.class.getClassLoader(), "assets/" + modId + "/lang/en_us.json");
            if (lang != null) lang.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }

    public static Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The key itself where no lang file holds it. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
