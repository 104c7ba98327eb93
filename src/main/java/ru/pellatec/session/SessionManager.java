package ru.pellatec.session;

/**
 * Manages records and session data.
 * Can be called from other modules via JSON messages.
 * Is JSONService named by "session"
 */
public interface SessionManager {

    /**
     * Generates new random session identifier and creates its session
     *
     * @return new session identifier
     */
    public String generateSessionRecord();

    /**
     * If wanna provide self method for id generation,
     * then creates new session data container
     *
     * @param sessionId new session identifier
     */
    public void createSessionRecord(String sessionId);

    /**
     * Destroys session data container
     *
     * @param sessionId session identifier to destroy
     */
    public void destroySessionRecord(String sessionId);

    /**
     * Add entry to session
     *
     * @param sessionId session identifier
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

}
