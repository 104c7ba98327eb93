package ru.pellatec.service;

/**
 * Provides access to memcached
 */
public interface MemcachedService {
    /**
     * Sets value by key
     * @param key key
     * @param value value
     */
    void set(String key, String value);

    /**
     * Gets value by key
     * @param key key
     * @return value or <code>null</code>
     */
    String get(String key);

    /**
     * Removes value by key
     * @param key key to remove
     */
    void remove(String key);
}
