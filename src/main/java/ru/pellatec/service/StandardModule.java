package ru.pellatec.service;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.ServiceBinder;

import ru.pellatec.JSONServicesDispatcher;
import ru.pellatec.impl.JSONServicesDispatcherImpl;

/**
 * Describes T5 beans every application has: its settings and the JSON services dispatcher
 */
public class StandardModule {
    public static void bind(ServiceBinder binder) {
        binder.bind(JSONServicesDispatcher.class, JSONServicesDispatcherImpl.class);
    }

    /**
     * Settings are read from configuration.json on the class path.
     */
    public static Configuration buildConfiguration() {
        return new Configuration(new InputStreamReader(
                StandardModule.class.getResourceAsStream("/configuration.json"), StandardCharsets.UTF_8));
    }
}
