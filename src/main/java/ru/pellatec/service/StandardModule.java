package ru.pellatec.service;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.commons.OrderedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.ioc.services.RegistryShutdownHub;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pellatec.JSONServicesDispatcher;
import ru.pellatec.impl.JSONServicesDispatcherImpl;

/**
 * Describes T5 beans every application has: its settings, the JSON services dispatcher and the
 * HTTP listener that hands JSON messages to it
 */
public class StandardModule {
    private static final Logger logger = LoggerFactory.getLogger(StandardModule.class);

    public static void bind(ServiceBinder binder) {
        // The dispatcher's constructor receives the contributed
        // JSONServicesDispatcherConfiguration entries as an unordered collection.
        binder.bind(JSONServicesDispatcher.class, JSONServicesDispatcherImpl.class);
    }

    /**
     * Settings are read from configuration.json on the class path.
     */
    public static Configuration buildConfiguration() {
        // A missing configuration.json gives a null stream, and the reader then fails when it is
        // built.
        return new Configuration(new InputStreamReader(
                StandardModule.class.getResourceAsStream("/configuration.json"), StandardCharsets.UTF_8));
    }

    /**
     * At registry startup opens the HTTP listener on the port set by "http.port": the body of each
     * POST is a JSON message for JSONServicesDispatcher, and its answer is written back. The
     * listener stops when the registry shuts down.
     */
    public static void contributeRegistryStartup(OrderedConfiguration<Runnable> configuration,
                                                 Configuration settings, JSONServicesDispatcher dispatcher,
                                                 RegistryShutdownHub shutdownHub,
                                                 @Symbol("standard-module-app-name") String appName,
                                                 @Symbol("standard-module-app-version") String appVersion) {
        // As a startup contribution this runs only once the registry is built, so every
        // contributed service can already be reached.
        configuration.add("JSONServicesListener", () -> {
            int port = settings.get(int.class, "http.port");
            HttpServer server;
            try {
                // A backlog of 0 leaves the queue length to the system default.
                server = HttpServer.create(new InetSocketAddress(port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The context "/" takes every path and every method, not only POST. The body is read
            // as UTF-8 whatever the request declares.
            server.createContext("/", exchange -> {
                String message = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] answer = dispatcher.dispatch(message).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The length is the byte count, so non-ASCII answers are not cut short. The status
                // is 200 even for error answers.
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            // No executor is set, so requests are handled one at a time on the server's own
            // thread.
            server.start();
            // The cast selects the Runnable overload. A delay of 0 stops at once without waiting
            // for exchanges in progress.
            shutdownHub.addRegistryShutdownListener((Runnable) () -> server.stop(0));
            logger.info(appName + " " + appVersion + " listens for JSON messages on port " + port);
        });
    }
}
