package ru.pellatec.service;

/**
 * Allows to work with sessions and tokens data
 */
public interface StorageService {

    /**
     * Add entry to session.
     *
     * @param sessionId session
     * @param key       entry key
     * @param value     entry value
     */
    public void addSessionData(String sessionId, String key, String value);

    /**
     * Gets entry value by key
     *
     * @param sessionId session identifier
     * @param key       entry key to get
     * @return key value or <code>null</code>
     */
    public String getSessionData(String sessionId, String key);

    /**
     * Removes entry from session
     *
     * @param sessionId session identifier
     * @param key       entry key to remove
     */
    public void removeSessionData(String sessionId, String key);

    /**
     * Creates session
     *
     * @param sessionId new sessions identifier
     */
    public void createSession(String sessionId);

    /**
     * Removes session
     *
     * @param sessionId session identifier to remove
     */
    public void removeSession(String sessionId);

    /**
     * Add entry to token
     *
     * @param tokenId token
     * @param key     entry key
     * @param value   entry value
     */
    public void addTokenData(String tokenId, String key, String value);

    /**
     * Gets entry value from token by key
     *
     * @param tokenId token identifier
     * @param key     entry key to get
     * @return key value or <code>null</code>
     */
    public String getTokenData(String tokenId, String key);

    /**
     * Removes entry from token
     *
     * @param tokenId token identifier
     * @param key     entry key to remove
     */
    public void removeTokenData(String tokenId, String key);

    /**
     * Creates token
     *
     * @param tokenId new token identifier
     */
    public void createToken(String tokenId);

    /**
     * Removes token
     *
     * @param tokenId identifier of token token to remove
     */
    public void removeToken(String tokenId);

}
