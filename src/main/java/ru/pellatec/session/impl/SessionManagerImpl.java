/*
 * Creates session identifiers and hands all storage work to StorageService. generateSessionRecord
 * creates a random id, stores an empty record for it and returns it; the other methods pass their
 * arguments through unchanged.
 */
package ru.pellatec.session.impl;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.xerces.impl.dv.util.Base64;

import ru.pellatec.service.StorageService;
import ru.pellatec.session.SessionManager;

/**
 * Implements SessionManager
 */
public class SessionManagerImpl implements SessionManager {

    /**
     * A single SecureRandom is shared by all instances of this class.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private StorageService storageService;

    public SessionManagerImpl(StorageService storageService) {
        this.storageService = storageService;
    }

    @Override
    public String generateSessionRecord() {
        // unpredictable decimal digits keep the encoded id in the same character set
        String encodedSessionId = Base64.encode( String.valueOf(new BigInteger(128, RANDOM)).getBytes() );
        // Line breaks are stripped so that the id is always a single line.
        String sessionId = encodedSessionId.replaceAll("\n|\r", "");
        // Example: a 38-digit number gives 38 bytes, which encode to 52 characters ending in one
        // "="; that becomes "eq", giving 53 characters. A 39-digit number encodes with no padding.
        sessionId = sessionId.replaceAll("=", "eq");
        // The record is created before the id is returned, so callers can add data to it straight
        // away.
        storageService.createSession(sessionId);
        return sessionId;
    }

    @Override
    public void createSessionRecord(String sessionId) {
        // The caller supplies the id, so an existing id has its data reset to empty.
        storageService.createSession(sessionId);
    }

    @Override
    public void destroySessionRecord(String sessionId) {
        storageService.removeSession(sessionId);
    }

    @Override
    public void addSessionData(String sessionId, String key, String value) {
        storageService.addSessionData(sessionId, key, value);
    }

    @Override
    public String getSessionData(String sessionId, String key) {
        return storageService.getSessionData(sessionId, key);
    }

    @Override
    public void removeSessionData(String sessionId, String key) {
        storageService.removeSessionData(sessionId, key);
    }
}
