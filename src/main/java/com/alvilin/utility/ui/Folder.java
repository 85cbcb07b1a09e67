/*
 * A navigation tree node with a changeable name and an ordered child list that mixes folders and
 * items. NavigationUtil fills each sub-folder before adding it to its parent.
 */
package com.alvilin.utility.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A named folder of a navigation tree holding folders and items in order.
 */
public class Folder implements FolderNode
{
    private String name;
    private final List<FolderNode> elements = new ArrayList<FolderNode>();

    public Folder()
    {
    }

    public Folder(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<FolderNode> getElements()
    {
        // Returns the live list itself, so a caller's changes to it alter this folder.
        return elements;
    }

    public void addElement(FolderNode node)
    {
        elements.add(node);
    }

    public void addElements(List<? extends FolderNode> nodes)
    {
        elements.addAll(nodes);
    }
}
