/*
 * Wires the application's services into the Tapestry IoC registry. The session and token managers
 * are exposed to other modules by contributing them to the JSONServicesDispatcher under the names
 * "session" and "token". Both managers delegate to StorageService, which is autobuilt with the
 * MemcachedService that this module constructs from the external configuration.
 */
package ru.pellatec.service;

import org.apache.tapestry5.commons.Configuration;
import org.apache.tapestry5.commons.MappedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.EagerLoad;
import org.apache.tapestry5.ioc.annotations.SubModule;

import ru.pellatec.JSONServicesDispatcherConfiguration;
import ru.pellatec.service.impl.MemcachedServiceImpl;
import ru.pellatec.service.impl.StorageServiceImpl;
import ru.pellatec.session.SessionManager;
import ru.pellatec.session.TokenManager;
import ru.pellatec.session.impl.SessionManagerImpl;
import ru.pellatec.session.impl.TokenManagerImpl;

/**
 * Describes T5 beans for this application
 */
@SubModule(StandardModule.class)
public class ServiceModule {

    /**
     * Each interface is bound to its implementation, which Tapestry autobuilds by constructor
     * injection; StorageServiceImpl therefore receives the MemcachedService built below.
     */
    public static void bind(ServiceBinder binder) {
        binder.bind(SessionManager.class, SessionManagerImpl.class);
        binder.bind(TokenManager.class, TokenManagerImpl.class);
        binder.bind(StorageService.class, StorageServiceImpl.class);
    }

    /**
     * Application defaults are the lowest-priority symbol values, so other symbol sources can
     * override the name "session-manager" and version "1.0".
     */
    public static void contributeApplicationDefaults(
            MappedConfiguration<String, String> configuration) {

        configuration.add("standard-module-app-name", "session-manager");
        configuration.add("standard-module-app-version", "1.0");
    }

    public static void contributeJSONServicesDispatcher(Configuration<JSONServicesDispatcherConfiguration> config,
                                                        SessionManager sessionManager, TokenManager tokenManager) {
        // The string is the service name that JSON messages address; "session" and "token" must
        // stay distinct so the two managers are reachable separately.
        config.add(new JSONServicesDispatcherConfiguration("session", sessionManager));
        config.add(new JSONServicesDispatcherConfiguration("token", tokenManager));
    }

    /**
     * Eager loading opens the memcached connection at registry startup rather than on first use.
     * The int.class keys give boxed Integer values, which are unboxed here.
     */
    @EagerLoad
    public static MemcachedService buildMemcachedService(name.xibyte.jsconfiguration.Configuration configuration) {
        // The storage time becomes the expiry passed on every memcached write, and the prefix is
        // prepended to every key.
        return new MemcachedServiceImpl(configuration.get(String.class, "memcached.host"),
        configuration.get(int.class, "memcached.port"),
        configuration.get(int.class, "memcached.storageTime"),
        configuration.get(String.class, "memcached.storagePrefix"));
    }

}
