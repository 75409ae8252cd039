// Stand-in for Minecraft's damage types, read from data/<namespace>/damage_type/<name>.json.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

public record DamageType(String msgId) {
    public static DamageType fromJson(JsonObject json) {
        return new DamageType(json.get("message_id").getAsString());
    }
}
