/*
 * Pairs a key with either one string value or a list of items, depending on which constructor is
 * used.
 */
package app.model;

import java.util.List;

public class KeyedValue {
    public String key, value;
    public List<String> items;

    public KeyedValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Leaves value null, while the other constructor leaves items null, so readers must check
     * which field is set.
     */
    public KeyedValue(String key, List<String> items) {
        this.key = key;
        this.items = items;
    }
}
