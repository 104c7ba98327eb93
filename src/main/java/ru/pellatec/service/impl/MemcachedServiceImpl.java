package ru.pellatec.service.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pellatec.service.MemcachedService;

/**
 * Implements MemcachedService
 */
public class MemcachedServiceImpl implements MemcachedService {
    private static final int CONNECTION_TIMEOUT = 500; // msec
    private static final Logger logger = LoggerFactory.getLogger(MemcachedServiceImpl.class);

    private MemcachedClient memcachedClient;
    private int storageTime;
    private String storagePrefix;

    /**
     * If the client can't be built, the error is logged and the service is not built either.
     */
    public MemcachedServiceImpl(String serverHost, int serverPort, int storageTime, String storagePrefix) {
        this.storageTime = storageTime;
        this.storagePrefix = storagePrefix;
        try {
            memcachedClient = new MemcachedClient(new InetSocketAddress(serverHost, serverPort));
        }
        catch (IOException e) {
            logger.error("Could't connect with memcached. " + e.getMessage());
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void set(String key, String value) {
        // Every key is stored under storagePrefix, so several applications can share one memcached
        // server; storageTime is the expiration passed to the client, in seconds.
        memcachedClient.set(storagePrefix + key, storageTime, value);
    }

    @Override
    public String get(String key) {
        // The read waits at most 500 ms; on timeout, interruption or any other failure it cancels
        // the request and throws, so a failed read is never taken for a missing key.
        Future<Object> future = memcachedClient.asyncGet(storagePrefix + key);
        try {
            return (String) future.get(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            future.cancel(true);
            throw new IllegalStateException("Couldn't read " + key + " from memcached", e);
        }
    }

    @Override
    public void remove(String key) {
        memcachedClient.delete(storagePrefix + key);
    }

}
