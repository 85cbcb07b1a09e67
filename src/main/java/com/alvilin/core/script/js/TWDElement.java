/*
 * Wraps one JDOM element for Rhino scripts with a DOM-like API. It offers child, parent and
 * sibling navigation, attribute access with and without namespaces, text access, insertion,
 * replacement, removal, cloning, xpath and XSLT transformation. Each element or list it hands back
 * is a new TWDElement or TWDNodeList created in this object's parent scope around the same JDOM
 * node, so changes made through one wrapper are visible through all. Property access doubles as
 * child lookup: after tagName and prototype members, a name resolves to the direct children with
 * that tag. Insertion methods refuse an element that already belongs to a document, so scripts
 * must detach or clone it first.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.XMLUtilities;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * TWDElement class. The TWDocument contains one node, which has Elements as
 * children.
 */
public class TWDElement extends ScriptableObject {

    /**
     * Wrapped JDOM element; several methods dereference it without a null check, so it has to be
     * set before scripts use the object.
     */
    private Element _e = null;

    /**
     *Sets the Element
     *
     * @param e                 Element to set it to
     */
    public void setElement(Element e) {
        _e = e;
    }

    /**
     * Gets the element
     *
     * @return              Element
     */
    public Element getElement() {
        return _e;
    }

    /**
     * Javascript constructor
     * @param cx
     * @param args
     * @param ctorObj
     * @param inNewExpr
     * @return
     */
    public static Scriptable jsConstructor(Context cx, Object[] args,
            Function ctorObj, boolean inNewExpr) {
        TWDElement ret = new TWDElement();

        // Accepts a tag name, or a tag name plus a namespace URI; more than two arguments raise a
        // script error.
        if (args.length > 2) {
            //wrong num of args
            throw Context.reportRuntimeError("Wrong number of arguments "
                    + "to TWDElement.constructor");
        }
        if (args.length == 1) {
            // args[0] = element name
            try {
            // A non-string argument fails the cast, and that failure, like a name JDOM rejects,
            // surfaces as a script error.
            ret.setElement(new Element((String)args[0]));
            } catch (Exception e) {
                throw Context.reportRuntimeError("Error creating new TWDElement: " + e);
            }
        } else {
            // args[0] = element name, args[1] = namespace
            ret.setElement(new Element((String)args[0], (String)args[1]));
        }
        return ret;
    }

    public String getClassName() {
        return "TWDElement";
    }

    /**
     * javascript get function. Handles tagName and prototype members first,
     * then tries getElementByTagName, then the super.get
     * @param name
     * @param start
     * @return
     */
    public Object get(String name, Scriptable start) {
        // tagName is answered before any child lookup, so a child element named tagName can never
        // shadow it.
        if (name.equals("tagName")) {
            return jsFunction_tagName();
        }

        // Prototype members such as appendChild or getAttribute come next, so they win over
        // children that share their name.
        if ((start != null) && (start.getPrototype() != null) && start.getPrototype().has(name, start)) {
            return super.get(name, start);
        }
        
        // Remaining names select direct children by tag: el.item returns the list of <item>
        // children when there is at least one. With none, ordinary property lookup takes over.
        Object l = jsFunction_getElementByTagName(name);
        if ((l instanceof TWDNodeList)
                && (((TWDNodeList) l).getList().size() > 0))
            return l;
        if (l instanceof TWDElement)
            return l;
        return super.get(name, start);
    }

    public void put(String name, Scriptable start, Object value) {
        super.put(name, start, value);
    }

    public Object jsFunction_transform(Object transform) {
        return TWDDocument.transform(_e, transform);
    }

    public boolean jsFunction_hasChildNodes() {
        // Counts element children only, so an element holding nothing but text reports false.
        return !_e.getChildren().isEmpty();
    }

    public String jsGet_namespaceURI() {
        return _e.getNamespaceURI();
    }

    private List getSiblings() {
        // Element children of the parent, this element included; callers check that the parent is
        // non-null first.
        return _e.getParentElement().getChildren();
    }

    public TWDDocument jsGet_ownerDocument() {
        // Wraps the JDOM document this element belongs to in a new TWDDocument; a detached element
        // gives null.
        Document d = _e.getDocument();
        if (d != null) {
            TWDDocument doc = JSHelper.newClass(TWDDocument.class, getParentScope());
            doc.setDocument(d);
            return doc;
        } else {
            return null;
        }
    }

    /**
     * Shared wrapper for navigation results; null passes through, so scripts see null at the
     * tree's edges.
     */
    private TWDElement returnElement(Element e) {
        if (e == null)
            return null;
        TWDElement elem = JSHelper.newClass(TWDElement.class, getParentScope());
        elem._e = e;
        return elem;
    }

    public Object jsGet_parentNode() {
        // The root element and any detached element have no parent element, so they give null.
        return returnElement(_e.getParentElement());
    }

    public Object jsGet_nextSibling() {
        if (_e.getParentElement() != null) {
            List l = getSiblings();
            // Siblings are element children only, so text between elements is skipped. With
            // children [a, b, c], b's next sibling is c, and c gives null because its index 2 is
            // not below size minus one, also 2.
            int idx = l.indexOf(_e);
            if (idx < (l.size() - 1)) {
                return returnElement((Element) l.get(idx + 1));
            }            
        }
        return null;
    }

    public Object jsGet_previousSibling() {
        if (_e.getParentElement() != null) {
            List l = getSiblings();
            int idx = l.indexOf(_e);
            // Index 0 has no previous sibling; with [a, b, c], b gives a.
            if (idx > 0) {
                return returnElement((Element) l.get(idx - 1));
            }
        }
        return null;
    }

    public Object jsFunction_getElementByTagName(String name) {
        if (_e != null) {
            TWDNodeList list = JSHelper.newClass(TWDNodeList.class, getParentScope());
            // Always a list while an element is set, possibly empty; only direct children are
            // searched, never deeper descendants.
            list.setList(_e.getChildren(name));
            return list;
        }
        return null;
    }

    public Object jsGet_childNodes() {
        TWDNodeList list = JSHelper.newClass(TWDNodeList.class, getParentScope());
        list.setList(_e.getChildren());
        return list;
    }

    public Object jsGet_firstChild() {
        if (!_e.getChildren().isEmpty()) {
            TWDElement elem = JSHelper.newClass(TWDElement.class, getParentScope());
            // First element child; any text content before it is not counted.
            elem._e = (Element) _e.getChildren().get(0);
            return elem;
        }
        return null;
    }

    public Object jsGet_lastChild() {
        if (!_e.getChildren().isEmpty()) {
            TWDElement elem = JSHelper.newClass(TWDElement.class, getParentScope());
            // Last element child, at index size minus one, e.g. index 2 when there are three.
            elem._e = (Element) _e.getChildren().get(_e.getChildren().size() - 1);
            return elem;
        }
        return null;
    }

    public Object jsFunction_getAttribute(String name) {
        if (_e != null) {
            // JDOM returns null when the attribute is absent.
            return _e.getAttributeValue(name);
        } else {
            return null;
        }
    }

    public Object jsFunction_tagName() {
        if (_e != null) {
            return _e.getName();
        } else {
            return null;
        }
    }

    public Object jsFunction_getText() {
        if (_e != null) {
            return _e.getText();
        } else {
            return null;
        }
    }

    public Object jsFunction_setText(String text) {
        if (_e != null) {
            // JDOM's setText replaces all content of the element, child elements included, and
            // returns the JDOM element itself rather than a TWDElement wrapper.
            return _e.setText(text);
        } else {
            return null;
        }
    }

    public String jsFunction_toString(boolean deep) {
        // deep gives the serialized XML of the element and its subtree; otherwise it gives JDOM's
        // short description.
        if (deep) {
            return XMLUtilities.getXMLAsString(_e);
        } else {
            return _e.toString();
        }
    }

    public void jsFunction_setAttribute(String name, String value) {
        _e.setAttribute(name, value);
    }

    public void jsFunction_removeAttribute(String name) {
        _e.removeAttribute(name);
    }

    public String jsFunction_getAttributeNS(String namespaceURI, String localName) {
        // Namespace.getNamespace(uri) supplies the namespace used for matching here and in the
        // namespace-aware methods below.
        return _e.getAttributeValue(localName, Namespace.getNamespace(namespaceURI));
    }

    public void jsFunction_setAttributeNS(String namespaceURI, String qualifiedName, String value) {
        _e.setAttribute(qualifiedName, value, Namespace.getNamespace(namespaceURI));
    }

    public void jsFunction_removeAttributeNS(String namespaceURI, String localName) {
        _e.removeAttribute(localName, Namespace.getNamespace(namespaceURI));
    }

    public TWDNodeList jsFunction_getElementsByTagNameNS(String namespaceURI, String localName) {
        if (_e != null) {
            TWDNodeList list = JSHelper.newClass(TWDNodeList.class, getParentScope());
            // Like getElementByTagName this searches direct children only, here matching both
            // local name and namespace.
            list.setList(_e.getChildren(localName, Namespace.getNamespace(namespaceURI)));
            return list;
        }
        return null;
    }

    public TWDElement jsFunction_insertBefore(Object newChild, Object refChild) {
        if (!(newChild instanceof TWDElement)) {
            throw Context.reportRuntimeError("First argument to insertBefore is not an Element");
        }
        if (!(refChild instanceof TWDElement)) {
            throw Context.reportRuntimeError("Second argument to insertBefore is not an Element");
        }
        Element nc = ((TWDElement) newChild)._e;
        Element rc = ((TWDElement) refChild)._e;
        // getContent is JDOM's live content list, text nodes included, so the index counts text
        // and adding to it changes the element directly. With content [text, a, text, b],
        // inserting before b puts the new child at index 3.
        List l = _e.getContent();
        int idx = l.indexOf(rc);
        // Both checks run before anything is changed, so a rejected call leaves the tree as it
        // was.
        if (nc.getDocument() != null) {
            throw Context.reportRuntimeError("New child already attached to document. detach() or clone() the element");            
        }
        if (idx < 0) {
            throw Context.reportRuntimeError("ReferenceChild not found");
        }
        l.add(idx, nc);
        return (TWDElement) newChild;
    }

    public TWDElement jsFunction_replaceChild(Object newChild, Object oldChild) {
        if (!(newChild instanceof TWDElement)) {
            throw Context.reportRuntimeError("First argument to replaceChild is not an Element");
        }
        if (!(oldChild instanceof TWDElement)) {
            throw Context.reportRuntimeError("Second argument to replaceChild is not an Element");
        }
        Element nc = ((TWDElement) newChild)._e;
        Element rc = ((TWDElement) oldChild)._e;
        List l = _e.getContent();
        int idx = l.indexOf(rc);
        if (nc.getDocument() != null) {
            throw Context.reportRuntimeError("New child already attached to document. detach() or clone() the element");
        }
        if (idx < 0) {
            throw Context.reportRuntimeError("Old child not found");
        }
        // The new child takes the old child's position in the content list, and the old child
        // leaves this element.
        l.set(idx, nc);
        return (TWDElement) newChild;
    }

    public TWDElement jsFunction_removeChild(Object oldChild) {
        if (!(oldChild instanceof TWDElement)) {
            throw Context.reportRuntimeError("First argument to replaceChild is not an Element");
        }
        Element nc = ((TWDElement) oldChild)._e;
        // removeContent returns false when the element is not a direct child, and that becomes a
        // script error rather than a silent no-op.
        if (!_e.removeContent(nc)) {
            throw Context.reportRuntimeError("Failed to remove child: " + nc);
        }
        return (TWDElement) oldChild;
    }

    public TWDElement jsFunction_appendChild(Object newChild) {
        if (!(newChild instanceof TWDElement)) {
            throw Context.reportRuntimeError("First argument to appendChild is not an Element");
        }
        Element nc = ((TWDElement) newChild)._e;
        if (nc.getDocument() != null) {
            throw Context.reportRuntimeError("New child already attached to document. detach() or clone() the element");
        }
        // Appended at the very end of the content, after any trailing text.
        _e.addContent(nc);
        return (TWDElement) newChild;
    }

    public TWDElement jsFunction_cloneNode(boolean deep) {
        List ol = null;
        // A shallow copy is made by saving and emptying this element's content, cloning it, then
        // restoring the saved list. For <a x='1'><b/></a>, cloneNode(false) returns <a x='1'/>
        // while the original keeps its <b/> child.
        if (!deep) {
            ol = new ArrayList(_e.getContent());
            _e.setContent(new ArrayList());
        }
        TWDElement e = JSHelper.newClass(TWDElement.class, getParentScope());
        // JDOM's clone has no parent or document, so the copy passes the attachment check in
        // appendChild and insertBefore.
        e._e = (Element)_e.clone();
        if (!deep) {
            _e.setContent(ol);
        }
        return e;
    }

    public Object jsFunction_xpath(String xpath) {
        // Evaluated with this element rather than a whole document; the matches come back in a new
        // node list.
        List ret = XMLUtilities.getXPATHElements(_e, xpath);
        TWDNodeList list = JSHelper.newClass(TWDNodeList.class, getParentScope());
        list.setList(ret);
        return list;
    }

    public Object getDefaultValue(Class cl) {
        // Rhino calls this for every primitive conversion regardless of the hint, so string
        // concatenation yields the element's full XML.
        return jsFunction_toString(true);
    }

    public String toString() {
        return jsFunction_toString(true);
    }

    /**
     * toXML and toXMLString give Java callers the wrapped element itself and its serialized form.
     */
    public Element toXML() {
        return _e;
    }

    public String toXMLString() {
        return XMLUtilities.getXMLAsString(_e);
    }
}
