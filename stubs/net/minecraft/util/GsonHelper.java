// Stand-in for Minecraft's resource reading: a JSON file from a class loader's resources.
package net.minecraft.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class GsonHelper {
    private GsonHelper() {
    }

    /** Null where the resource is missing. */
    public static JsonObject read(ClassLoader loader, String path) {
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) return null;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
