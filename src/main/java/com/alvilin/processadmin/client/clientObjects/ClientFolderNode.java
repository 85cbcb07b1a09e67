package com.alvilin.processadmin.client.clientObjects;

import java.io.Serializable;

/**
 * A node of the admin console's navigation tree: a folder or an item, each with a display name.
 */
public abstract class ClientFolderNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The display name stays null until setName is called.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
