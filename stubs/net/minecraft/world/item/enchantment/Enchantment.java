// Stand-in for Minecraft's enchantments, read from data/<namespace>/enchantment/<name>.json.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonObject;

public record Enchantment(int maxLevel) {
    public static Enchantment fromJson(JsonObject json) {
        return new Enchantment(json.get("max_level").getAsInt());
    }
}
