/*
 * Keeps each session or token as a single memcached entry, keyed by its identifier, whose value is
 * a JSON object of string keys to string values. A new record is written as an empty string, which
 * Gson parses to null, so an empty record and a missing one both read as having no data. Adding or
 * removing an entry reads the whole map, changes it and writes it all back. Token methods reuse
 * the session methods, so tokens and sessions share one key space.
 */
package ru.pellatec.service.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import ru.pellatec.service.MemcachedService;
import ru.pellatec.service.StorageService;

/**
 * Implements StorageService
 */
public class StorageServiceImpl implements StorageService {

    /**
     * The TypeToken keeps the generic type, so Gson builds a Map<String, String> instead of a raw
     * map.
     */
    private static final TypeToken<Map<String, String>> TYPE_MAP = new TypeToken<Map<String, String>>() {};

    private MemcachedService memcachedService;
    private Gson gson;

    public StorageServiceImpl(MemcachedService memcachedService) {
        this.memcachedService = memcachedService;
        this.gson = new Gson();
    }

    @Override
    public void createSession(String sessionId) {
        // Writing "" over an existing identifier also clears all of its data.
        memcachedService.set(sessionId, "");
    }

    @Override
    public void addSessionData(String sessionId, String key, String value) {
        // Example: a new session "abc" holds "", which parses to null, so a fresh map gets user=42
        // and "{\"user\":\"42\"}" is stored. A failed read throws from MemcachedService before
        // anything is written.
        Map<String, String> sessionData = gson.fromJson(memcachedService.get(sessionId), TYPE_MAP.getType());
        if (sessionData == null) {
            sessionData = new HashMap<String, String>();
        }
        sessionData.put(key, value);
        // Every write passes the storage time again, so each change restarts the record's expiry.
        memcachedService.set(sessionId, gson.toJson(sessionData));
    }

    @Override
    public String getSessionData(String sessionId, String key) {
        Map<String, String> sessionData = gson.fromJson(memcachedService.get(sessionId), TYPE_MAP.getType());
        if (sessionData != null) {
            return sessionData.get(key);
        }
        // Returned both for an unknown key and for a missing or never-filled record.
        return null;
    }

    @Override
    public void removeSessionData(String sessionId, String key) {
        Map<String, String> sessionData = gson.fromJson(memcachedService.get(sessionId), TYPE_MAP.getType());
        // When there is no map, nothing is written, so removing data never creates a record.
        if (sessionData != null) {

            sessionData.remove(key);
            memcachedService.set(sessionId, gson.toJson(sessionData));
        }
    }

    @Override
    public void removeSession(String sessionId) {
        memcachedService.remove(sessionId);
    }

    /**
     * Tokens are stored exactly like sessions; the token id is used as the memcached key
     * unchanged.
     */
    @Override
    public void addTokenData(String token, String key, String value) {
        addSessionData(token, key, value);
    }

    @Override
    public void createToken(String token) {
        createSession(token);
    }

    @Override
    public String getTokenData(String token, String key) {
        return getSessionData(token, key);
    }

    @Override
    public void removeToken(String token) {
        removeSession(token);
    }

    @Override
    public void removeTokenData(String token, String key) {
        removeSessionData(token, key);
    }
}
