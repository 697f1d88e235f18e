package com.oplus.engineermode.screencomponent.framerate.utils;

/**
 * One MultiSpinner choice: the name shown in the list and the value kept when it is checked.
 */
public class SimpleSpinnerOption {
    private final String name;
    private final Object value;

    public SimpleSpinnerOption(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
