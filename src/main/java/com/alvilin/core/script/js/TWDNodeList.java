package com.alvilin.core.script.js;

import com.alvilin.core.XMLNodeList;
import com.alvilin.core.XMLUtilities;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * TWDNodeList class. A node list holds a list of elements.
 */
public class TWDNodeList extends ScriptableObject {

    private XMLNodeList nodeList = new XMLNodeList();

    /**
     * Nodelist
     *
     * @param l            List of elements
     */
    public void setList(List l) {
        nodeList.setNodeList(l);
    }

    /**
     * Gets the list
     *
     * @return          List of node elements
     */
    public List getList() {        
        return nodeList.getNodeList();
    }

    public XMLNodeList getNodeList() {
        return nodeList;
    }

    public void setNodeList(XMLNodeList nodeList) {
        this.nodeList = nodeList;
    }

    /**
     * returns the length of the list
     *
     * @return          Integer
     */
    public Object jsGet_length() {
        // A null list counts as length 0 rather than failing.
        return (nodeList.getNodeList() != null?nodeList.getNodeList().size():0);
    }

    public String getClassName() {
        return "TWDNodeList";
    }

    public Object get(String name, Scriptable start) {
        // Only these names resolve as properties. Any other name throws, which catches scripts
        // that write list.child where list[0].child was meant.
        if (name.equals("length") || name.equals("item") || name.equals("__prototype__")) {
            return super.get(name, start);
        }
       throw Context.reportRuntimeError("You are trying to access '" + name + 
                "' on a XMLNodeList. That is not " +
                "possible. Most likely you are missing a [0] after your last" +
                " element name.");
    }

    /**
     * Out-of-range indexes, negative ones included, give undefined instead of throwing.
     */
    public Object jsFunction_item(Integer i) {
        int id = i.intValue();
        if ((id >= 0) && (id < getList().size())) {
            Element e = (Element) getList().get(id);
            TWDElement elem = JSHelper.newClass(TWDElement.class, getParentScope());
            elem.setElement(e);
            return elem;
        } else {
            return Context.getUndefinedValue();
        }
    }

    /**
     *
     * @param id Zero based index of the element
     * @param start The object the lookup started at
     * @return Element at the given index
     */
    public Object get(int id, Scriptable start) {
        // Indexing an empty list throws, whereas indexing a non-empty list outside its range falls
        // back to the normal ScriptableObject lookup.
        if (nodeList == null || getList().size() == 0)
            throw Context.reportRuntimeError("XMLNodeList is empty");
        if ((id >= 0) && (id < getList().size())) {
            Element e = (Element) getList().get(id);
            TWDElement elem = JSHelper.newClass(TWDElement.class, getParentScope());
            elem.setElement(e);
            return elem;
        } else {
            return super.get(id, start);
        }
    }

    public Object getDefaultValue(Class cl) {
        if (cl == String.class) {
            return this.toString();
        }
        // Any hint other than String produces the wrapped XMLNodeList itself instead of a
        // JavaScript primitive.
        return nodeList;
    }

    public String toString() {
        // Example: two elements <a/> and <b/> give "[XMLNodeList 2{(<a/>)(<b/>)}]".
        String allElem = "{";
        for(Iterator i = getList().iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            allElem += "(" + XMLUtilities.getXMLAsString(e) + ")";
        }
        allElem += "}";
        return "[XMLNodeList " + getList().size() + allElem + "]";
    }
    
    public Element toXML() {
        Element root = new Element(this.getClassName());
        if (nodeList != null) {
	        for(Iterator iterator = getList().iterator(); iterator.hasNext();) {
	            Element current = (Element)iterator.next();
	            // addContent adds a copy of each listed element under the new root, leaving the
	            // original tree untouched.
	            root.addContent((Element) current.clone());
	        }
        }
        return root;
    }
    
    public String toXMLString() {
    	return XMLUtilities.getXMLAsString(this.toXML());
    }
}
