package com.parse;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The ParseConfig is a representation of the remote configuration object.
 *
 * getCurrentConfig() returns the config stored on disk, or an empty config if none is stored.
 */
public class ParseConfig
{
    private static final ParseJsonEncoder encoder = new ParseJsonEncoder();

    private final Map<String, Object> params;
    private static final Object lock = new Object();

    private static ParseConfig currentConfig;

    /**
     * Gets the currently active config for this application. If no config has been stored,
     * you will get an empty config.
     *
     * @return the currently active config for this application.
     */
    public static ParseConfig getCurrentConfig()
    {
        // Reads "currentConfig" from disk once and caches the result for every later call.
        if (currentConfig == null)
        {
            synchronized (lock)
            {
                ParseConfig config = loadConfig(ParseFileUtils.context, "currentConfig");

                // A missing file, or one that fails JSON decoding, falls back to an empty config
                // rather than null.
                if (config == null) {
                    config = new ParseConfig();
                }
                currentConfig=config;
            }
        }

        return currentConfig;
    }

    /**
     * Load a ParseConfig from the disk.
     */
    private static ParseConfig loadConfig(Context context, String name)
    {
        JSONObject json = ParseFileUtils.readJson(context, name);
        if (json == null) {
            return null;
        }
        try {
            // A stored object without a "params" key throws JSONException, which this catch
            // block handles.
            return new ParseConfig(json, new ObjectDecoder());
        } catch (JSONException e) {
            return null;
        }
    }

    ParseConfig(JSONObject json, ObjectDecoder decoder) throws JSONException {
        Map<String, Object> all = (Map<String, Object>) decoder.decode(json);

        Map<String, Object> newParams = (Map<String, Object>) all.get("params");

        if (newParams == null)
        {
            throw new JSONException("Object did not contain the 'params' key.");
        }

        // Callers receive a read-only view, so the config's values cannot be changed through
        // params.
        this.params = Collections.unmodifiableMap(newParams);
    }

    ParseConfig()
    {
        // The empty config has no parameters. It is used when nothing is stored.
        this.params = Collections.unmodifiableMap(new HashMap<String, Object>());
    }

    @Override
    public String toString()
    {
        return "ParseConfig[" + this.params.toString() + "]";
    }
}
