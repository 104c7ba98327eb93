/*
 * Creates token identifiers and hands all storage work to StorageService, in the same way as the
 * session manager. The only difference in generation is that the random number is prefixed with
 * "token" before encoding.
 */
package ru.pellatec.session.impl;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.xerces.impl.dv.util.Base64;

import ru.pellatec.service.StorageService;
import ru.pellatec.session.TokenManager;

/**
 * Implements TokenManager
 */
public class TokenManagerImpl implements TokenManager {

    private static final SecureRandom RANDOM = new SecureRandom();

    private StorageService storageService;

    public TokenManagerImpl(StorageService storageService) {
        this.storageService = storageService;
    }

    @Override
    public String generateTokenRecord() {
        // Example: "token" plus 39 digits is 44 bytes, which encode to 60 characters with one "="
        // (61 after replacement). With 38 digits the result is 43 bytes and "==", which becomes
        // "eqeq".
        String tokenSource = "token" + new BigInteger(128, RANDOM);
        String encodedTokenId = Base64.encode( tokenSource.getBytes() );
        String tokenId = encodedTokenId.replaceAll("\n|\r", "");
        tokenId = tokenId.replaceAll("=", "eq");
        // The record exists before the id is returned.
        storageService.createToken(tokenId);
        return tokenId;
    }

    @Override
    public void createTokenRecord(String tokenId) {
        // The caller supplies the id, so an existing token has its data cleared.
        storageService.createToken(tokenId);
    }

    @Override
    public void destroyTokenRecord(String tokenId) {
        storageService.removeToken(tokenId);
    }

    @Override
    public void addTokenData(String tokenId, String key, String value) {
        storageService.addTokenData(tokenId, key, value);
    }

    @Override
    public String getTokenData(String tokenId, String key) {
        return storageService.getTokenData(tokenId, key);
    }

    @Override
    public void removeTokenData(String tokenId, String key) {
        storageService.removeTokenData(tokenId, key);
    }
}
