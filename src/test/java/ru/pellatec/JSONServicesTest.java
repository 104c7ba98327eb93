/*
 * Drives the JSON dispatcher of a registry built from ServiceModule, the same one Main starts,
 * through the session and token services. Most tests call dispatch directly, and one sends its
 * messages over HTTP. The registry is built once for the class and shut down after all tests. send
 * and result build messages and unpack answers, and tests take fresh ids from newId. One test
 * bypasses the registry and points a storage service at a socket that never answers.
 */
package ru.pellatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import name.xibyte.jsconfiguration.Configuration;

import org.apache.tapestry5.ioc.Registry;
import org.apache.tapestry5.ioc.RegistryBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.pellatec.service.MemcachedService;
import ru.pellatec.service.ServiceModule;
import ru.pellatec.service.StorageService;
import ru.pellatec.service.impl.MemcachedServiceImpl;
import ru.pellatec.service.impl.StorageServiceImpl;

/**
 * Sends JSON messages to the registry that Main starts, against the memcached of the settings
 */
public class JSONServicesTest {

    private static final Gson GSON = new Gson();
    /**
     * Shared by all tests and set by startRegistry before any test runs.
     */
    private static Registry registry;
    private static JSONServicesDispatcher dispatcher;

    @BeforeClass
    public static void startRegistry() {
        registry = RegistryBuilder.buildAndStartupRegistry(ServiceModule.class);
        dispatcher = registry.getService(JSONServicesDispatcher.class);
    }

    @AfterClass
    public static void shutdownRegistry() {
        registry.shutdown();
    }

    private static JsonObject send(String service, String method, String... params) {
        JsonObject message = new JsonObject();
        message.addProperty("service", service);
        message.addProperty("method", method);
        // A zero-argument call still sends an empty params array.
        message.add("params", GSON.toJsonTree(params));
        return GSON.fromJson(dispatcher.dispatch(message.toString()), JsonObject.class);
    }

    private static String result(String service, String method, String... params) {
        JsonObject answer = send(service, method, params);
        // A JSON null result, as from a void method or a missing entry, becomes Java null.
        return answer.get("result").isJsonNull() ? null : answer.get("result").getAsString();
    }

    private static String newId() {
        // Nanosecond time keeps ids apart between tests and between runs against the same
        // memcached.
        return "test" + System.nanoTime();
    }

    /**
     * Builds each method name from the record word, so "Session" calls generateSessionRecord,
     * addSessionData, getSessionData, removeSessionData and destroySessionRecord. Removing one key
     * must leave the other in place, and destroying the record must remove every key.
     */
    private static void checkRecordJob(String service, String record) {
        String id = result(service, "generate" + record + "Record");
        assertTrue(id.matches("[A-Za-z0-9]+"));
        result(service, "add" + record + "Data", id, "user", "bob");
        result(service, "add" + record + "Data", id, "role", "admin");
        assertEquals("bob", result(service, "get" + record + "Data", id, "user"));
        assertEquals("admin", result(service, "get" + record + "Data", id, "role"));
        result(service, "remove" + record + "Data", id, "user");
        assertNull(result(service, "get" + record + "Data", id, "user"));
        assertEquals("admin", result(service, "get" + record + "Data", id, "role"));
        result(service, "destroy" + record + "Record", id);
        assertNull(result(service, "get" + record + "Data", id, "role"));
    }

    @Test
    public void sessionJob() {
        checkRecordJob("session", "Session");
    }

    @Test
    public void tokenJob() {
        checkRecordJob("token", "Token");
    }

    @Test
    public void timedOutReadIsNotTakenForMissingSession() throws Exception {
        // the server takes the connection and never answers, so every read times out
        try (ServerSocket silentServer = new ServerSocket(0)) {
            // Port 0 takes any free port. addSessionData must end in IllegalStateException instead
            // of starting a new session when the existing one cannot be read.
            StorageService storage = new StorageServiceImpl(
                    new MemcachedServiceImpl("127.0.0.1", silentServer.getLocalPort(), 3600, "test:"));
            storage.addSessionData(newId(), "role", "admin");
            fail("a fresh session was written over the one that could not be read");
        } catch (IllegalStateException expected) {
            // nothing is written
        }
    }

    @Test
    public void recordUnderCallersOwnId() {
        String id = newId();
        result("session", "createSessionRecord", id);
        // createSessionRecord stores the caller's id with an empty value, read back here through
        // MemcachedService directly.
        assertEquals("", registry.getService(MemcachedService.class).get(id));
        result("session", "addSessionData", id, "user", "bob");
        assertEquals("bob", result("session", "getSessionData", id, "user"));
    }

    @Test
    public void unknownServiceOrMethodAnswersError() {
        assertTrue(send("cookie", "getSessionData", "id", "user").get("error").getAsString().contains("cookie"));
        // getSessionData takes two parameters, so a one-parameter call finds no method.
        assertTrue(send("session", "getSessionData", "id").get("error").getAsString().contains("getSessionData"));
        // wait exists only on Object, and the dispatcher searches only the service's interfaces.
        assertTrue(send("token", "wait").has("error"));
    }

    @Test
    public void missingSessionIsStartedByAddingAndNotWrittenByRemoving() {
        String id = newId();
        result("session", "removeSessionData", id, "user");
        // Removing a key from a missing session must not create it.
        assertNull(registry.getService(MemcachedService.class).get(id));
        result("session", "addSessionData", id, "user", "bob");
        assertEquals("bob", result("session", "getSessionData", id, "user"));
    }

    private static String post(String message) throws Exception {
        // Reads the same "http.port" setting the listener was opened on.
        int port = registry.getService(Configuration.class).get(int.class, "http.port");
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/"))
                .POST(HttpRequest.BodyPublishers.ofString(message)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void messagesArePostedOverHttp() throws Exception {
        String answer = post("{\"service\": \"session\", \"method\": \"generateSessionRecord\", \"params\": []}");
        String id = GSON.fromJson(answer, JsonObject.class).get("result").getAsString();
        post("{\"service\": \"session\", \"method\": \"addSessionData\", \"params\": [\"" + id + "\", \"user\", \"bob\"]}");
        // The HTTP body is the dispatcher's compact Gson output, so the whole answer can be
        // compared as a string.
        assertEquals("{\"result\":\"bob\"}",
                post("{\"service\": \"session\", \"method\": \"getSessionData\", \"params\": [\"" + id + "\", \"user\"]}"));
    }
}
