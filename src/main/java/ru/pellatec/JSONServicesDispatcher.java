package ru.pellatec;

/**
 * Calls contributed services by JSON messages.
 * Is built from an unordered configuration of JSONServicesDispatcherConfiguration
 */
public interface JSONServicesDispatcher {

    /**
     * Calls the public method named by the message on the service named by it
     *
     * @param message JSON message such as
     *                <code>{"service": "session", "method": "getSessionData", "params": ["id", "user"]}</code>
     * @return <code>{"result": ...}</code> with what the method returned, or <code>{"error": "..."}</code>
     *         for an unknown service or method
     */
    public String dispatch(String message);

}
