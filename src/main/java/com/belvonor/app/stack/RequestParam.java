/*
 * Immutable holder for one request parameter, whose getValue maps a null value to an empty string
 * so encoders never receive null.
 */
package com.belvonor.app.stack;

/**
 * One name/value pair of a request; a null value is sent as an empty string.
 */
class RequestParam {

    private final String name;
    private final String value;

    RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }

    String getValue() {
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
