/*
 * Keeps a name-to-service map filled from the contributed configuration and answers each JSON
 * message by reflection. dispatch parses the message and looks the service up by name. It then
 * searches the interfaces of the service's class for a method with the given name and parameter
 * count, converts each JSON parameter to that method's parameter type with Gson, and wraps the
 * return value as the result. An unknown service or method yields an error object instead.
 */
package ru.pellatec.impl;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ru.pellatec.JSONServicesDispatcher;
import ru.pellatec.JSONServicesDispatcherConfiguration;

/**
 * Implements JSONServicesDispatcher
 */
public class JSONServicesDispatcherImpl implements JSONServicesDispatcher {

    /**
     * Nulls are written, so a void method or a missing entry answers {"result": null}.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Object> services = new HashMap<String, Object>();

    public JSONServicesDispatcherImpl(Collection<JSONServicesDispatcherConfiguration> configuration) {
        for (JSONServicesDispatcherConfiguration entry : configuration) {
            // A later entry with the same name replaces an earlier one, and the configuration
            // gives no fixed order.
            services.put(entry.getName(), entry.getService());
        }
    }

    @Override
    public String dispatch(String message) {
        JsonObject request = gson.fromJson(message, JsonObject.class);
        String serviceName = request.get("service").getAsString();
        String methodName = request.get("method").getAsString();
        // Without "params" only zero-argument methods can match.
        JsonArray params = request.has("params") ? request.getAsJsonArray("params") : new JsonArray();
        JsonObject answer = new JsonObject();
        Object service = services.get(serviceName);
        if (service == null) {
            answer.addProperty("error", "Unknown service: " + serviceName);
            return gson.toJson(answer);
        }
        // Only the methods of the interfaces the service implements are called, never Object's.
        for (Class<?> type : service.getClass().getInterfaces()) {
            // The first method found with the same name and parameter count is called, and
            // parameter types play no part in the choice. For example, ["id", "user"] reaches a
            // two-parameter getSessionData. getInterfaces lists only the interfaces declared by
            // the service's own class.
            for (Method method : type.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.size()) {
                    Object[] args = new Object[params.size()];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = gson.fromJson(params.get(i), method.getParameterTypes()[i]);
                    }
                    answer.add("result", gson.toJsonTree(invoke(method, service, args)));
                    return gson.toJson(answer);
                }
            }
        }
        answer.addProperty("error", "Unknown method: " + methodName + " with " + params.size()
                + " params in service " + serviceName);
        return gson.toJson(answer);
    }

    private Object invoke(Method method, Object service, Object[] args) {
        try {
            return method.invoke(service, args);
        } catch (ReflectiveOperationException e) {
            // Any failure, including an exception thrown by the called method, leaves dispatch as
            // an unchecked exception rather than an error answer.
            throw new RuntimeException(e);
        }
    }
}
