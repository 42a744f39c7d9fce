// Stand-in for the Paper server API: a configuration section, keys (dotted paths) to values and subsections.
package org.bukkit.configuration;

import java.util.*;

/**
 * A concrete class here, where in Paper ConfigurationSection is an interface implemented by
 * MemorySection.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    private ConfigurationSection defaults;

    protected ConfigurationSection() {
        root = this;
        path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        root = parent.root;
        path = parent.full(key);
    }

    private String full(String p) {
        return path.isEmpty() ? p : p.isEmpty() ? path : path + "." + p;
    }

    protected boolean copyDefaults() { return false; }
    public void setDefaults(ConfigurationSection defaults) { root.defaults = defaults; }
    private Object getDefault(String p) { return root.defaults == null ? null : root.defaults.get(full(p)); }

    public void addDefault(String p, Object value) {
        if (root.defaults == null) {
            root.defaults = new ConfigurationSection();
        }
        root.defaults.set(full(p), value);
    }

    // The value at a path, else the defaults' value.
    public Object get(String p) { return get(p, getDefault(p)); }

    // The value at a path, else def (the defaults are not read).
    public Object get(String p, Object def) {
        if (p.isEmpty()) {
            return this;
        }
        ConfigurationSection s = this;
        String[] keys = p.split("\\.");
        for (int i = 0; i < keys.length - 1 && s != null; i++) {
            s = s.map.get(keys[i]) instanceof ConfigurationSection c ? c : null;
        }
        Object v = s == null ? null : s.map.get(keys[keys.length - 1]);
        return v != null ? v : def;
    }

    public String getString(String p) { return getString(p, getDefault(p) == null ? null : getDefault(p).toString()); }

    public String getString(String p, String def) {
        Object v = get(p, def);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String p) { return getBoolean(p, getDefault(p) instanceof Boolean b && b); }
    public boolean getBoolean(String p, boolean def) { return get(p, def) instanceof Boolean b ? b : def; }
    public int getInt(String p) { return getInt(p, getDefault(p) instanceof Number n ? n.intValue() : 0); }
    public int getInt(String p, int def) { return get(p, def) instanceof Number n ? n.intValue() : def; }
    public boolean contains(String p) { return get(p) != null; }
    public boolean isSet(String p) { return root.copyDefaults() ? contains(p) : get(p, null) != null; }
    public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }

    public List<String> getStringList(String p) {
        List<String> list = new ArrayList<>();
        if (get(p) instanceof List<?> l) {
            // Character elements are dropped here, while Paper turns them into strings along with
            // numbers and booleans.
            l.stream().filter(o -> o instanceof String || o instanceof Number || o instanceof Boolean).forEach(o -> list.add(String.valueOf(o)));
        }
        return list;
    }

    // The section at a path; one is created when only the defaults have it.
    public ConfigurationSection getConfigurationSection(String p) {
        Object v = get(p, null);
        if (v != null) {
            return v instanceof ConfigurationSection c ? c : null;
        }
        return getDefault(p) instanceof ConfigurationSection ? createSection(p) : null;
    }

    public ConfigurationSection createSection(String p) {
        return createSection(p, Map.of());
    }

    public ConfigurationSection createSection(String p, Map<?, ?> values) {
        int dot = p.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : section(p.substring(0, dot));
        ConfigurationSection s = new ConfigurationSection(parent, p.substring(dot + 1));
        values.forEach((k, v) -> s.set(String.valueOf(k), v));
        parent.map.put(p.substring(dot + 1), s);
        return s;
    }

    private ConfigurationSection section(String p) {
        return get(p, null) instanceof ConfigurationSection c ? c : createSection(p);
    }

    // Sets a value (a map becomes a section); null removes it.
    public void set(String p, Object value) {
        int dot = p.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : section(p.substring(0, dot));
        String key = p.substring(dot + 1);
        if (value instanceof ConfigurationSection c) {
            value = c.toMap();
        }
        if (value == null) {
            parent.map.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            parent.createSection(key, m);
        } else {
            parent.map.put(key, value);
        }
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        if (root.copyDefaults() && getDefault("") instanceof ConfigurationSection d) {
            keys.addAll(d.getKeys(deep));
        }
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection c) {
                c.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
            }
        });
        return keys;
    }

    // The values as nested maps, the defaults included when they are copied.
    protected Map<String, Object> toMap() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (root.copyDefaults() && getDefault("") instanceof ConfigurationSection d) {
            m.putAll(d.toMap());
        }
        map.forEach((k, v) -> m.put(k, v instanceof ConfigurationSection c ? c.toMap() : v));
        return m;
    }
}
