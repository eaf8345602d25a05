// Stand-in for the agent framework's ProfileDictionary: the settings of one key=value properties file.
package com.hp.jcore.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProfileDictionary {
    private final Properties values = new Properties();

    /**
     * Throws when the file can't be read.
     */
    public ProfileDictionary(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            values.load(in);
        }
    }

    /**
     * The trimmed value, or null when the key is absent.
     */
    public String getStringValue(String key) {
        String value = values.getProperty(key);
        return value == null ? null : value.trim();
    }

    public String getStringValue(String key, String defaultValue) {
        String value = getStringValue(key);
        return value == null ? defaultValue : value;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = getStringValue(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
