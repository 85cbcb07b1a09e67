package com.alvilin.core.xml.schema.imp;

import java.io.Serializable;

/**
 * A warning raised while importing an XML schema, with the path of the schema component it is
 * about.
 */
public class XSImportWarning implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String message;
    /**
     * Location is optional and set after construction; while it is null, toString gives the
     * message alone.
     */
    private String location;

    /**
     * The message is fixed at creation; only the location can change later.
     */
    public XSImportWarning(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String toString() {
        return location == null ? message : message + ": " + location;
    }
}
