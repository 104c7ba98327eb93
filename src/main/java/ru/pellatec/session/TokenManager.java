package ru.pellatec.session;

/**
 * Manages records and tokens data.
 * Can be called from other modules via JSON messages.
 * Is JSONService named by "token"
 */
public interface TokenManager {

    /**
     * Generates new random token identifier and creates its token
     *
     * @return new token identifier
     */
    public String generateTokenRecord();

    /**
     * If wanna provide self method for id generation,
     * then creates new token data container
     *
     * @param tokenId new token identifier
     */
    public void createTokenRecord(String tokenId);

    /**
     * Destroys token data container
     *
     * @param tokenId token identifier to destroy
     */
    public void destroyTokenRecord(String tokenId);

    /**
     * Add entry to token
     *
     * @param tokenId token identifier
     * @param key     entry key
     * @param value   entry value
     */
    public void addTokenData(String tokenId, String key, String value);

    /**
     * Gets entry value by key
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

}
