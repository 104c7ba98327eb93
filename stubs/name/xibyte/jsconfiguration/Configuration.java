/*
 * Stand-in for name.xibyte.jsconfiguration.Configuration, which no registry serves: a small
 * replacement written from its callers (ServiceModule, StandardModule). It reads a JSON settings
 * file with Gson and answers get(type, key) from it.
 */
package name.xibyte.jsconfiguration;

import java.io.Reader;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Settings read from a JSON object whose member names are the keys, e.g. "memcached.port"
 */
public class Configuration {

    private final Gson gson = new Gson();
    private final JsonObject settings;

    /**
     * @param reader JSON settings file
     */
    public Configuration(Reader reader) {
        this.settings = gson.fromJson(reader, JsonObject.class);
    }

    /**
     * Gets setting value converted to the given type; int.class gives a boxed Integer
     *
     * @param type value type
     * @param key  setting key
     * @return value or <code>null</code>
     */
    public <T> T get(Class<T> type, String key) {
        return gson.fromJson(settings.get(key), type);
    }
}
