// Stand-in for the service provider's annotation of the same name; the provider is not available.
package com.telbetix.service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Function {
    String value();
}
