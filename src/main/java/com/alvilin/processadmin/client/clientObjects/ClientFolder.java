/*
 * A folder node of a tree whose children, folders or items, are kept in a list that starts empty.
 */
package com.alvilin.processadmin.client.clientObjects;

import java.util.ArrayList;
import java.util.List;

public class ClientFolder extends ClientFolderNode {
    private List<ClientFolderNode> elements = new ArrayList<ClientFolderNode>();

    public List<ClientFolderNode> getElements() {
        return elements;
    }

    public void setElements(List<ClientFolderNode> elements) {
        this.elements = elements;
    }

    /**
     * Prints as {name:children}, each child using its own toString.
     */
    public String toString() {
        return "{" + getName() + ":" + elements + "}";
    }
}
