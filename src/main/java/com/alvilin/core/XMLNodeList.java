package com.alvilin.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of the system type "XMLNodeList": an ordered list of XML elements.
 */
public class XMLNodeList implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List nodeList;

    public XMLNodeList()
    {
        this(new ArrayList());
    }

    /**
     * @param nodeList the elements, kept as given (not copied)
     */
    public XMLNodeList(List nodeList)
    {
        this.nodeList = nodeList;
    }

    public List getNodeList()
    {
        // Returns the held list itself, so changes through it change this value.
        return nodeList;
    }

    public void setNodeList(List nodeList)
    {
        this.nodeList = nodeList;
    }

    public String toString()
    {
        // Gives the list's own text after the prefix, for example "XMLNodeList[]" for an empty
        // list.
        return "XMLNodeList" + nodeList;
    }
}
