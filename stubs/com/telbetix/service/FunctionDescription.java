// Stand-in for the service provider's annotation of the same name; the provider is not available.
package com.telbetix.service;

public @interface FunctionDescription {
    String value();
}
