package ru.pellatec;

/**
 * Contribution to JSONServicesDispatcher: the JSON service name and the service it reaches
 */
public class JSONServicesDispatcherConfiguration {

    private final String name;
    private final Object service;

    /**
     * The dispatcher keys services by this name, so a repeated name keeps only one service.
     */
    public JSONServicesDispatcherConfiguration(String name, Object service) {
        this.name = name;
        this.service = service;
    }

    public String getName() {
        return name;
    }

    public Object getService() {
        return service;
    }
}
