// Stands in for the wiki server's test framework: fills @Inject fields with the runner's clients.
package com.atlassian.confluence.test.stateless;

import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.test.rpc.api.ConfluenceRpcClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.inject.Inject;

/**
 * Sets the @Inject fields of a class and its superclasses to the REST or RPC client.
 */
class Injector {
    private final ConfluenceRestClient restClient;
    private final ConfluenceRpcClient rpcClient;

    Injector(ConfluenceRestClient restClient, ConfluenceRpcClient rpcClient) {
        this.restClient = restClient;
        this.rpcClient = rpcClient;
    }

    /**
     * Fills the instance fields of the target, or the static fields of the class when the target
     * is null.
     */
    void inject(Class<?> type, Object target) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class) && Modifier.isStatic(field.getModifiers()) == (target == null)) {
                    set(field, target);
                }
            }
        }
    }

    void inject(Object target) {
        inject(target.getClass(), target);
    }

    private void set(Field field, Object target) {
        Object value = field.getType() == ConfluenceRestClient.class ? restClient
                : field.getType() == ConfluenceRpcClient.class ? rpcClient : null;
        if (value == null) {
            throw new IllegalStateException("Nothing to inject into " + field);
        }
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot inject into " + field, e);
        }
    }
}
