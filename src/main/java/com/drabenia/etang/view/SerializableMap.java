package com.drabenia.etang.view;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable holder of a Map, so a map can travel in a Bundle or Intent and be stored in
 * SharedPreferences. The map itself must be serializable (e.g. a HashMap of serializable values).
 */
public class SerializableMap<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<K, V> map;

    public SerializableMap(Map<K, V> map) {
        this.map = map;
    }

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }
}
