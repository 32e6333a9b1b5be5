// Stand-in for the service provider's parsed FUN call; the provider is not available.
package com.telbetix.telbetix.connector.fun;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Map;

public class FUN {

    private final String component;
    private final String service;
    private final String function;
    private final Map<Integer, TelbetixObject> objects;

    FUN(String component, String service, String function, Map<Integer, TelbetixObject> objects) {
        this.component = component;
        this.service = service;
        this.function = function;
        this.objects = objects;
    }

    public String getComponent() {
        return component;
    }

    public String getService() {
        return service;
    }

    public String getFunction() {
        return function;
    }

    /** Index 0 is object 1 of the call; an object that the call does not give is empty. */
    public TelbetixObject getTelbetixObjs(int index) {
        return objects.getOrDefault(index + 1, new TelbetixObject(";;"));
    }
}
