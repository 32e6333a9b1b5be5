// Stand-in for the service provider's FUN parser; the provider is not available.
package com.telbetix.telbetix.connector.fun;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses "F(component;service;function) 1(type;parameter;code) 2(...)". */
public class FUNParser {

    private static final Pattern HEAD = Pattern.compile("\\s*F\\(([^;)]*);([^;)]*);([^;)]*)\\)");
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\(([^)]*)\\)");

    public FUN parse(String fun) {
        Matcher head = HEAD.matcher(fun);
        if (!head.lookingAt()) {
            throw new IllegalArgumentException("Invalid FUN: " + fun);
        }
        Map<Integer, TelbetixObject> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(fun.substring(head.end()));
        while (object.find()) {
            objects.put(Integer.valueOf(object.group(1)), new TelbetixObject(object.group(2)));
        }
        return new FUN(head.group(1).trim(), head.group(2).trim(), head.group(3).trim(), objects);
    }
}
