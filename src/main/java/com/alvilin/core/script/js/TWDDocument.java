/*
 * Exposes a JDOM Document to Rhino scripts as a scriptable object. It is built either from an XML
 * string parsed with a SAX builder or from a detached TWDElement that becomes the root. Scripts
 * reach the root through a property named after its tag, or through xpath, getElements or
 * getElementByTagName; each wraps JDOM elements in a new TWDElement or TWDNodeList bound to this
 * object's parent scope. XSLT transformation is shared with TWDElement through the static
 * transform method, which picks a filename path or a managed-asset path. The wrapped document
 * stays null until the constructor or setDocument fills it; in that state several accessors return
 * null or an empty list and transform raises a script error.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.XSLTransformations;
import com.alvilin.server.ejb.repositoryservices.ManagedAssetsClientAPI;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.TransformerConfigurationException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * TWDDocument class. Implements the Document class in the document
 * model.
 */
public class TWDDocument extends ScriptableObject {

    /**
     * Wrapped JDOM document, null until assigned; toString, toXML, getElements and
     * getElementByTagName check it before touching the root.
     */
    private Document _d = null;
    private static final Category logCat = Logger.getLogger(TWDDocument.class);

    /**
     * Sets the Document
     * @param doc
     */
    public void setDocument(Document doc) {
        // Stores the reference as given, so later edits made through either side are visible to
        // both.
        _d = doc;
    }

    /**
     * Gets the Document
     * @return Document
     */
    public Document getDocument() {
        return _d;
    }

    /**
     * javascript constructor
     * @param cx
     * @param args
     * @param ctorObj
     * @param inNewExpr
     * @return
     */
    public static Scriptable jsConstructor(Context cx, Object[] args,
            Function ctorObj, boolean inNewExpr) {
        TWDDocument ret = new TWDDocument();

        // Exactly one argument is accepted; zero or several arguments raise a script error.
        if (args.length == 1) {
            if (args[0] instanceof TWDElement) {
                // A JDOM element can belong to only one document, so an element already attached
                // is refused and the script is told to detach or clone it first.
                if (((TWDElement) args[0]).getElement().getDocument() != null)
                    throw Context.reportRuntimeError("Element already "
                            + "attached to document. detach() "
                            + "or clone() the element");
                // The element itself, not a copy, becomes the root of the new document.
                ret.setDocument(new Document(((TWDElement) args[0]).getElement()));
            } else {
                // Any other single argument is converted with Rhino's string rules and parsed as
                // XML; for example '<a><b/></a>' yields a document whose root is a.
                String xml = Context.toString(args[0]);
                try {                
                    SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
                    StringReader in = new StringReader(xml);
                    ret.setDocument(saxBuilder.build(in));
                    in.close();
                } catch (Exception e) {
                    // Any parse failure is reported to the script with both the input text and the
                    // cause in the message.
                    throw Context.reportRuntimeError("Parsing of '" + xml + "' failed reason: " + e);
                }
            }
        } else {
            throw Context.reportRuntimeError("TWDDocument needs xml as string or an root element as argument.");
        }
        return ret;
    }

    public String getClassName() {
        return "TWDDocument";
    }

    /**
     * Transforms the xml in _e using the given transform.
     *
     * @param _e                Element to transform
     * @param transform         Either the name of a file or a TWManagedFileScriptable
     *                          reference to a XSL asset.
     * @return the result
     */
    public static String transform(Element _e, Object transform) {
        // Dispatch is by runtime type: a string names a transform file and a
        // TWManagedFileScriptable refers to an XSL asset. Anything else, including null, ends in
        // the script error below.
        if (transform instanceof String) {
            return transformUsingFilename(_e, (String) transform);
        }
        if (transform instanceof TWManagedFileScriptable) {
            return transformUsingManagedFile(_e, (TWManagedFileScriptable)transform);
        }
        throw Context.reportRuntimeError("Specified transform must be "
            + "either a String or TWManagedFile. Object " + transform
            + " doesn't match.");
    }

    private static String transformUsingManagedFile(Element _e,
            TWManagedFileScriptable transform) {
        FileInputStream input = null;
        try {
            // Fetches the asset's data as a File for its resolved id; that file feeds the
            // transformer, which also receives the id's versioning context.
            File data = ManagedAssetsClientAPI.getAssetData(
                transform.getResolvedAssetId(), null);
            input = new FileInputStream(data);
            XMLManagedAssetTransformer transformer
                = new XMLManagedAssetTransformer(
                    transform.getResolvedAssetId().getVersioningContext(),
                    new FileInputStream(data));
            return XSLTransformations.transform(_e, 
                transformer.getTransformer());
        } catch (AlraNoException twe) {
            throw Context.reportRuntimeError("Error in transformation: " + twe);
        } catch (TransformerConfigurationException twe) {
            throw Context.reportRuntimeError("Error in transformation: " + twe);
        } catch (IOException twe) {
            throw Context.reportRuntimeError("Error in transformation: " + twe);
        } finally {
            // Runs whether or not the transform succeeded; a failure to close is only logged, so
            // it cannot replace the result or the original error.
            if (input != null) {
                try { input.close(); } catch (IOException ignore) { logCat.warn("Unable to close file input stream", ignore); };
            }
        }
    }

    private static String transformUsingFilename(Element _e, String transformFilename) {
        try {
            return XSLTransformations.transform(_e, transformFilename);
        } catch (AlraNoException twe) {
            throw Context.reportRuntimeError("Error in transformation: " + twe);
        }
    }

    /**
     * Transform the xml with the given transform. This is done by the
     * XSLTransformations class methods.
     *
     * @param transform          Name of the transform file or a managed file.
     * @return the result
     */
    public Object jsFunction_transform(Object transform) {
        // A document created without content has no root, so transform refuses to run rather than
        // pass nothing on.
        if (_d == null) {
            throw Context.reportRuntimeError("There is no elements in " + "the document.");
        }
        // The whole document is transformed through its root element, the same route
        // TWDElement.transform uses.
        return transform(_d.getRootElement(), transform);
    }

    /**
     * Method to create an element.
     *
     * @param name          Name of the to be created element.
     * @return TWDElement   Create element
     */
    public Object jsFunction_createElement(String name) {
        // The new element is bound to this object's scope but stays detached until a script
        // appends it somewhere.
        TWDElement e = JSHelper.newClass(TWDElement.class, getParentScope());
        e.setElement(new Element(name));
        return e;
    }

    /**
     * javascript get function. the get function tries the getElementByTagName
     * method first and then tries the super get.
     * @param name
     * @param start
     * @return
     */
    public Object get(String name, Scriptable start) {
        // Property access such as doc.order is tried as a root-element lookup first, so a root
        // whose tag matches a member name shadows that member. When the name does not match the
        // root, Rhino's normal lookup runs and finds members like xpath or transform.
        Object l = jsFunction_getElementByTagName(name);
        if ((l instanceof TWDNodeList) && (((TWDNodeList) l).getList().size() > 0))
            return l;
        if (l instanceof TWDElement)
            return l;
        return super.get(name, start);
    }

    public void put(String name, Scriptable start, Object value) {
      super.put(name, start, value);
    }

    public Object jsFunction_xpath(String xpath) {
        // Evaluated against the whole document; the matches are wrapped in a new node list.
        List ret = XMLUtilities.getXPATHElements(_d, xpath);
        TWDNodeList list = JSHelper.newClass(TWDNodeList.class, getParentScope());
        list.setList(ret);
        return list;
    }

    /**
     * Only the root element is compared: for a root <order>, 'order' returns the wrapped root, and
     * any other name returns null even if descendants carry that tag.
     */
    public Object jsFunction_getElementByTagName(String name) {
        if (_d != null) {
            logCat.debug("_d is not null - " + name + " == "
                         + _d.getRootElement().getName());
            Element _e = _d.getRootElement();
            if (_e.getName().equals(name)) {
                logCat.debug("returning element ... ");
                TWDElement elem = JSHelper.newClass(TWDElement.class, getParentScope());
                elem.setElement(_e);
                return elem;
            }
        }
        logCat.debug("getElementByTagName returning null");
        return null;
    }

    /**
     * Yields a node list holding just the root element, or an empty list when no document is set.
     */
    public Object jsFunction_getElements() {
        if (_d == null) {
            return JSHelper.newClass(TWDNodeList.class, getParentScope());
        }
        TWDNodeList list = JSHelper.newClass(TWDNodeList.class, getParentScope());
        Vector<Element> a = new Vector<Element>();
        a.add(_d.getRootElement());
        list.setList(a);
        return list;
    }

    public Object getDefaultValue(Class cl) {
        // Rhino calls this for every primitive conversion regardless of the hint, so string
        // concatenation in scripts yields the full serialized XML.
        return jsFunction_toString(true);
    }

    /**
     * Returns null without a document and a placeholder text when there is no root. deep gives the
     * serialized XML; otherwise it gives JDOM's short description of the document.
     */
    public String jsFunction_toString(boolean deep) {
        if (_d == null) {
            return null;
        }
        if (_d.getRootElement() == null)
            return "[Document with no root element]";
        if (deep) {
            return XMLUtilities.getXMLAsString(_d);
        } else {
            return _d.toString();
        }
    }

    public String toString() {
        return jsFunction_toString(true);
    }

    /**
     * toXML and toXMLString give Java callers the root element and its serialized form, or null
     * when no document is set.
     */
    public Element toXML() {
        if (_d != null) {
            return _d.getRootElement();
        } else {
            return null;
        }
    }

    public String toXMLString() {
        if (_d != null) {
            return XMLUtilities.getXMLAsString(_d);
        } else {
            return null;
        }
    }
}
