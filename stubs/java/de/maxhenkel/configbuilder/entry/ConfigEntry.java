// Stand-in for Simple Voice Chat's config builder entry.
package de.maxhenkel.configbuilder.entry;

public class ConfigEntry<T> {
    private T value;

    public ConfigEntry(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
