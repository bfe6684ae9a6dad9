// Stand-in for the android-plist-parser library's Dict (not served by Maven Central): a plist <dict>, keys to values.
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Getters here read this one map; the library's Dict walks dotted keys like "a.b" through nested
 * dicts, and this stub does not.
 */
public class Dict extends PListObject {

    private Map<java.lang.String, PListObject> configMap = new LinkedHashMap<>();

    public Dict() {
        super(PListObjectType.DICT);
    }

    public void putConfig(java.lang.String key, PListObject value) {
        configMap.put(key, value);
    }

    public Map<java.lang.String, PListObject> getConfigMap() {
        return configMap;
    }

    public void setConfigMap(Map<java.lang.String, PListObject> configMap) {
        this.configMap = configMap;
    }

    public PListObject getConfigurationObject(java.lang.String key) {
        return configMap.get(key);
    }

    public String getConfiguration(java.lang.String key) {
        return (String) configMap.get(key);
    }

    public String getConfigurationWithDefault(java.lang.String key, String defaultValue) {
        String value = getConfiguration(key);
        return value == null ? defaultValue : value;
    }

    public Integer getConfigurationInteger(java.lang.String key) {
        return (Integer) configMap.get(key);
    }

    public Array getConfigurationArray(java.lang.String key) {
        return (Array) configMap.get(key);
    }
}
