package ru.pellatec;

import org.apache.tapestry5.ioc.RegistryBuilder;

import ru.pellatec.service.ServiceModule;

/**
 * Starts the application: builds and starts the T5 registry from ServiceModule
 */
public class Main {

    public static void main(String[] args) {
        // The returned registry is not kept, so nothing here shuts it down.
        RegistryBuilder.buildAndStartupRegistry(ServiceModule.class);
    }
}
