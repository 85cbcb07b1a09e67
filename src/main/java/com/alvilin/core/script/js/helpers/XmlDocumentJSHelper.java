/*
 * Converts between JDOM Document objects and the TWDDocument JavaScript wrapper, and builds new
 * documents for scripts. fromJSScriptable unwraps the Document held by the wrapper, while
 * toJSScriptable creates a TWDDocument in the given scope and sets the Document on it.
 * createNewJSInstance chooses how to build the Document from its arguments and then passes it to
 * toJSScriptable, so each new instance comes back already wrapped.
 */
package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.TWDDocument;
import com.alvilin.core.util.MessageCache;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.Serializable;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.mozilla.javascript.Scriptable;

public class XmlDocumentJSHelper implements JSMapperHelper {

    public XmlDocumentJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        TWDDocument scriptable = (TWDDocument) obj;
        return scriptable.getDocument();
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        TWDDocument result = JSHelper.newClass(TWDDocument.class, scope);
        result.setDocument((Document) object);
        return result;
    }

    /**
     * Create a new XML document and wrap it in the javascript object that
     * represents it.
     *
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    nothing, a detached root Element, or an XML string to parse
     * @return          the newly create javascript object
     * @throws AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        Document document;
        // With no arguments, whether null or an empty array, the result is a document that has no
        // root element yet.
        if (params == null || params.length == 0) {
            document = new Document((Element) null);
        } else if (params.length != 1) {
            throw new AlraNoException(MessageCache.getInstance().
                getMessage("core.script.js.helpers.XmlDocumentJSHelper.parameter_must_be_string_or_element")); //$NON-NLS-1$
        } else if (params[0] instanceof Element) {
            // An Element that already belongs to a document is refused here, so a script can't
            // make it the root of a second document.
            if (((Element) params[0]).getDocument() != null) {
                throw new AlraNoException(MessageCache.getInstance().
                    getMessage("core.script.js.helpers.XmlDocumentJSHelper.already_attached")); //$NON-NLS-1$
            }

            document = new Document((Element) params[0]);
        } else if (params[0] instanceof String) {
            String xml = (String) params[0];
            try {
                SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
                StringReader in = new StringReader(xml);

                // Any failure while parsing, including malformed XML, is caught below and reported
                // together with the input string.
                document = saxBuilder.build(in);
                in.close();
            } catch (Exception e) {
                // Some exceptions have no message, so toString is used in that case, which still
                // names the exception type.
                String errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
                throw new AlraNoException(
                    MessageCache.getInstance().
                        getMessage("core.script.js.helpers.XmlDocumentJSHelper.string_to_xml_failed", //$NON-NLS-1$
                                   new Object[]{ xml, errorMessage }));
            }
        } else {
            throw new AlraNoException(MessageCache.getInstance().
                getMessage("core.script.js.helpers.XmlDocumentJSHelper.parameter_must_be_string_or_element")); //$NON-NLS-1$
        }

        // Every branch that doesn't throw has set document, so the caller always gets back a new
        // TWDDocument wrapper.
        return toJSScriptable(document, scope);
    }

}
