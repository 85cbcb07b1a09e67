/*
 * Rewrites the SOAP message in an Axis message context so that clients built against an older
 * WebAPI version receive XML they understand. init reads compatibility.xml from the classpath into
 * Transform entries keyed by their source version. Each Transform holds Tasks made of XPath
 * selects and Actions. invoke takes the server version from BuildIdentifier and the client version
 * from the request's ClientInfo header, or defaultTo when the header has none. findTransforms
 * supplies an unbroken chain of Transforms between the two, which invoke applies in turn to the
 * envelope as a DOM Document. The Document is serialized and set back as the current message only
 * when some Action reports a change.
 */
package com.alvilin.webapi.handlers;

import com.alvilin.core.BuildIdentifier;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.utility.WLELoggerUtils;
import com.alvilin.webapi.ClientInfo;
import com.alvilin.webapi.ClientInfoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.utils.XMLUtils;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WebAPI server side handler to apply compatibility rules for backward
 * compatibility with older clients for the WLE WebAPI.
 * 
 */
public class CompatibilityHandler extends BasicHandler {

    private static final long serialVersionUID = 6221021648737159335L;
    /**
     * Uses the WLEPIIMessages resource bundle; the nested static action classes log through this
     * same instance.
     */
    private static Logger logger = Logger.getLogger(WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages");
    private static final String CLASS_NAME = CompatibilityHandler.class.getName();

    /**
     * Shared empty result of findTransforms when no rewriting is needed; invoke only reads its
     * size.
     */
    private static final Collection<Transform> NO_TRANSFORMS = new ArrayList<Transform>(0);

    /**
     * Client version assumed when the ClientInfo header carries no version; read from the root
     * element's defaultTo attribute in init.
     */
    private Version defaultTo;

    /**
     * Keyed by each Transform's from version. Because Version.compareTo is inverted, iteration
     * runs from the highest version down, the order in which a message is stepped back toward an
     * older client.
     */
    private SortedMap<Version, Transform> transformMap = new TreeMap<Version, Transform>();

    /**
     * Loads the rules for this handler instance; a failure to parse the file, or a version string
     * that is not numeric, surfaces as a RuntimeException from init.
     */
    @Override
    public void init() {
        final String MODULE_NAME = "init";
        super.init();

        if (logger.isLoggable(Level.FINE)) {
            logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "init()");
        }

        // A leading slash makes the path absolute on the classpath rather than relative to this
        // class's package.
        InputStream inputStream = getClass().getResourceAsStream("/com/alvilin/webapi/compatibility.xml");
        if (inputStream == null) {
            throw new RuntimeException("compatibility.xml not found");
        }

        try {
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = docBuilder.parse(inputStream);
            Element compatibilityElement = document.getDocumentElement();
            defaultTo = new Version(compatibilityElement.getAttribute("defaultTo"));
            // getElementsByTagName matches descendants at any depth in document order, so
            // transform, task and action elements are found even when nested deeper than one
            // level.
            NodeList transforms = compatibilityElement.getElementsByTagName("transform");
            for (int i = 0; i < transforms.getLength(); i++) {
                Element transformElement = (Element) transforms.item(i);
                Transform transform = new Transform();
                transform.from = new Version(transformElement.getAttribute("from"));
                transform.to = new Version(transformElement.getAttribute("to"));

                if (logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Transform wsdl from version " + transform.from + ", to version " + transform.to);
                }

                NodeList tasks = transformElement.getElementsByTagName("task");
                for (int t = 0; t < tasks.getLength(); t++) {
                    Element taskElement = (Element) tasks.item(t);
                    Task task = new Task();
                    task.description = taskElement.getAttribute("description");

                    {
                        // Each select is compiled here, so an invalid XPath expression fails init
                        // rather than a request.
                        NodeList selects = taskElement.getElementsByTagName("select");
                        for (int j = 0; j < selects.getLength(); j++) {
                            task.addSelect(selects.item(j).getTextContent());
                        }
                    }

                    NodeList actions;

                    // Actions are stored grouped by kind: all remove actions first, then replace,
                    // then xslt, whatever their order in the file. Task.apply runs them in this
                    // stored order.
                    actions = taskElement.getElementsByTagName("remove");
                    for  (int j=0; j < actions.getLength(); j++ ) {
                    	Element actionElement = (Element) actions.item(j);
                    	// A remove element becomes an element removal when it has an element
                    	// attribute, otherwise an attribute removal; one with neither attribute
                    	// adds no action.
                    	if (actionElement.hasAttribute("element")) {
                    		RemoveElement action = new RemoveElement();
                    		action.element = actionElement.getAttribute("element");
                    		task.actions.add(action);
                    	} else if (actionElement.hasAttribute("attribute")) {
                    		RemoveAttribute action = new RemoveAttribute();
                    		action.attribute = actionElement.getAttribute("attribute");
                    		task.actions.add(action);
                    	}
                    }

                    actions = taskElement.getElementsByTagName("replace");
                    for (int j = 0; j < actions.getLength(); j++) {
                        Element actionElement = (Element) actions.item(j);
                        ReplaceElementValue action = new ReplaceElementValue();
                        action.element = actionElement.getAttribute("element");
                        action.value = actionElement.getAttribute("value");
                        action.with = actionElement.getAttribute("with");
                        task.actions.add(action);
                    }

                    actions = taskElement.getElementsByTagName("xslt");
                    for (int j = 0; j < actions.getLength(); j++) {
                        Element actionElement = (Element) actions.item(j);
                        XsltTransform action = new XsltTransform();
                        action.element = actionElement.getAttribute("element");
                        // The stylesheet is the element's full text content; it is compiled on
                        // first use, not here.
                        action.setXslt(actionElement.getTextContent());
                        task.actions.add(action);
                    }

                    transform.tasks.add(task);
                }
                // TreeMap matches keys by compareTo, so a later transform whose from version
                // compares equal (for example 2.0 and 2.0.0) replaces the earlier one.
                transformMap.put(transform.from, transform);
            }
        } catch (Exception ex) {
            // Checked parser exceptions are wrapped because init declares none; the finally block
            // still closes the stream.
            throw new RuntimeException(ex);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    /**
     * Drops the loaded rules; defaultTo is left as it is, and the map is refilled only by another
     * call to init.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        transformMap.clear();
    }

    /**
     * Rewrites the current message for the calling client. A missing ClientInfo on testConnection
     * leaves the message untouched. Every other failure, including a version mismatch, is logged
     * and rethrown as AxisFault.
     */
    @Override
    public void invoke(MessageContext msgContext) throws AxisFault {
        final String MODULE_NAME = "invoke";
        try {
            ClientInfo clientInfo = getClientInfo(msgContext);
            // getClientInfo returns null only for the testConnection operation and throws for any
            // other.
            if (clientInfo == null) {
                return;
            }

            // from is the server's own version and to is the client's, so transforms step the
            // message down from the server version to the client version.
            Version from = new Version(BuildIdentifier.getVersion());
            Version to;
            if (clientInfo.getVersion() != null) {
                to = new Version(clientInfo.getVersion());
            } else {
                to = defaultTo;
            }

            Collection<Transform> transforms = findTransforms(from, to);
            // Skips parsing and reserializing the envelope when the versions need no rewriting.
            if (transforms.size() > 0) {
                SOAPPart part = (SOAPPart) msgContext.getMessage().getSOAPPart();
                if (logger.isLoggable(Level.FINE)) {
                    StringWriter out = new StringWriter();
                    part.writeTo(out);
                    logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "SOAP response before compatibility transformation: " + out);
                }
                // All transforms work on this one Document in turn, so each sees the edits of the
                // ones before it.
                Document document = ((SOAPEnvelope)part.getEnvelope()).getAsDocument();
                boolean changed = false;
                for (Transform transform : transforms) {
                    if (transform.apply(document, clientInfo)) {
                        changed = true;
                    }
                }
                // The Document is written out and stored as the message's byte form only when some
                // action reported a change; otherwise the message is left as it was.
                if (changed) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    XMLUtils.DocumentToStream(document, os);
                    part.setCurrentMessage(os.toByteArray(), org.apache.axis.SOAPPart.FORM_BYTES);
                    if (logger.isLoggable(Level.FINE)) {
                        StringWriter out = new StringWriter();
                        part.writeTo(out);
                        logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "SOAP response after compatibility transformation: " + out);
                    }
                } else {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "No compatibility transformation actions were performed for this SOAP response and this client.");
                    }
                }
            }

        } catch (Exception ex) {
            // The exception's message is the single parameter of the localized text. That text
            // becomes the AxisFault message, with the original exception kept as cause.
            WLELoggerUtils.logError(logger, "WEBAPI_EXCEPTION_IN_COMPATIBILITY_HANDLER", new Object[] { ex.getMessage() }, ex);
            String msg = WLELoggerUtils.getMessage(logger, "WEBAPI_EXCEPTION_IN_COMPATIBILITY_HANDLER", new Object[] { ex.getMessage() });
            throw new AxisFault(msg, ex);
        }
    }

    /**
     * Reads ClientInfo from the request message's SOAP header, whichever message invoke is
     * rewriting.
     */
    private ClientInfo getClientInfo(MessageContext msgContext) throws Exception {
        ClientInfo clientInfo = ClientInfoHelper.parseHeader(msgContext.getRequestMessage().getSOAPHeader());

        if (clientInfo == null && !msgContext.getOperation().getName().equals("testConnection")) {
            throw new Exception("ClientInfo header was not found");
        }

        return clientInfo;
    }

    /**
     * Returns the transforms leading from the server version down to the client version, highest
     * first. Throws when the client is newer than the server or when the chain has a gap.
     */
    private Collection<Transform> findTransforms(Version from, Version to) throws Exception {
        // Equality is on the raw strings, so 1.0 and 1.0.0 are not equal here; they still yield no
        // transforms because the submap below is then empty.
        if (from.equals(to)) {
            return NO_TRANSFORMS;
        } else if (to.compareTo(from) < 0) {
            // client version is greater than server version. The client is newer than the server.
            throw new Exception("Incompatible client version. The server supports clients using WebAPI versions that are less than or equal to the server WebAPI version. Client version: " + to + ", Server version: " + from);
        }

        // With the inverted ordering, tailMap(from) keeps versions numerically at or below the
        // server, and headMap(to) drops the client version and anything lower. Example: server
        // 3.0, client 1.0, keys 3.0, 2.0, 1.0 give 3.0 then 2.0. headMap stays in range because to
        // does not sort before from once the check above has passed.
        SortedMap<Version, Transform> transforms = transformMap.tailMap(from).headMap(to);
        if (transforms.size() == 0) {
            return NO_TRANSFORMS;
        }

        Collection<Transform> sequence = transforms.values();
        Iterator<Transform> it = sequence.iterator();
        Transform current = it.next();
        // Only adjacent links are checked: each transform's to must equal, as a string, the next
        // one's from. Example: 3.0->2.0 then 2.0->1.0 passes; 3.0->2.5 then 2.0->1.0 throws.
        while (it.hasNext()) {
            Transform next = it.next();
            if (!current.to.equals(next.from)) {
                throw new Exception("Break in the compatibility transformation sequence from " + from + " to " + to + " at " + current.to + " -> " + next.from);
            }
            current = next;
        }

        // The returned collection is a view backed by transformMap, iterated with the highest from
        // version first.
        return sequence;
    }

    /**
     * Dot-separated version of up to four integer parts, major.minor.servicePack.hotFix. Parts
     * beyond the fourth are kept in the string but ignored when comparing; a missing part counts
     * as 0. A non-numeric part throws NumberFormatException.
     */
    private static class Version implements Comparable<Version> {
        String value;
        /**
         * Left null only when the string yields no tokens; compareTo then falls back to comparing
         * the raw strings.
         */
        Integer major;
        Integer minor = 0;
        Integer servicePack = 0;
        Integer hotFix = 0;

        /**
         * Example: "2.1" gives major 2, minor 1, servicePack 0, hotFix 0. The original string is
         * kept as value for equals, hashCode and toString.
         */
        Version(String value) {
            this.value = value;
            String[] tokens = value.split("\\.");
            if (tokens.length > 0) {
                this.major = Integer.valueOf(tokens[0]);
            }
            if (tokens.length > 1) {
                this.minor = Integer.valueOf(tokens[1]);
            }
            if (tokens.length > 2) {
                this.servicePack = Integer.valueOf(tokens[2]);
            }
            if (tokens.length > 3) {
                this.hotFix = Integer.valueOf(tokens[3]);
            }
        }

        /**
         * Equality and hashCode use the raw string while compareTo uses the numbers, so 2.0 and
         * 2.0.0 are unequal yet compare as 0; the sorted map follows compareTo.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj instanceof Version) {
                Version other = (Version) obj;
                return value.equals(other.value);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public int compareTo(Version o) {
            // Compares Major.Minor.ServicePack.HotFix in turn and inverts the result,
            // so a higher version sorts before a lower one (1.0.1 is less than 1.0.0.1).

            int result = 0;
            if (this.major != null) {
                result = this.major.compareTo(o.major);
                if (result == 0) {
                    result = this.minor.compareTo(o.minor);
                    if (result == 0) {
                        result = this.servicePack.compareTo(o.servicePack);
                        if (result == 0) {
                            result = this.hotFix.compareTo(o.hotFix);
                        }
                    }
                }
            } else {
                // Reached only when major was not parsed; the raw strings decide the order.
                result = value.compareTo(o.value);
            }
            // Example: 2.0 against 1.0 gives 1 from the major parts, returned as -1.
            return (result * -1);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * One step from one version to the next lower one, made of the tasks read from a transform
     * element in file order.
     */
    private static class Transform {
        Version from;
        Version to;
        List<Task> tasks = new ArrayList<Task>();

        /**
         * Runs every task, even after one has changed the document, and reports whether any of
         * them did.
         */
        boolean apply(Document document, ClientInfo clientInfo) throws Exception {
            final String MODULE_NAME = "apply";
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Applying transform: " + this);
            }
            boolean changed = false;
            for (Task task : tasks) {
                if (task.apply(document, clientInfo)) {
                    changed = true;
                }
            }
            return changed;
        }

        @Override
        public String toString() {
            return "Transfrom(from=" + from + ", to=" + to + ", tasks=" + tasks + ")";
        }
    }

    /**
     * Pairs a list of XPath selects with the actions applied to each node they match.
     */
    private static class Task {
        String description;
        List<DOMXPath> selects = new ArrayList<DOMXPath>();
        List<Action> actions = new ArrayList<Action>();

        /**
         * Binds fixed namespace prefixes so expressions in compatibility.xml can use xsd, xsi,
         * soapenv and webapi; parse errors from jaxen propagate to init.
         */
        void addSelect(String expression) throws Exception {
            DOMXPath xpath = new DOMXPath(expression);
            xpath.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
            xpath.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            xpath.addNamespace("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
            xpath.addNamespace("webapi", "http://webapi.alvilin.com");
            selects.add(xpath);
        }

        boolean apply(Document document, ClientInfo clientInfo) throws Exception {
            final String MODULE_NAME = "apply";
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Applying task: " + this);
            }
            boolean changed = false;
            // Each select is evaluated only after the actions for the previous select have run, so
            // it sees their edits.
            for (DOMXPath xpath : selects) {
                @SuppressWarnings("unchecked")
                List<Node> nodes = xpath.selectNodes(document);
                if (nodes.size() > 0) {
                    for (Action action : actions) {
                        // Applicability depends only on the client, so a skipped action is skipped
                        // for every matched node.
                        if (!action.isApplicableForClient(clientInfo)) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Action was not applicable for this client: " + action);
                            }
                            continue;
                        }
                        // Each action is applied to every matched node before the next action
                        // starts; a change on any node marks the task changed.
                        for (int i = 0; i < nodes.size(); i++) {
                            Node node = nodes.get(i);
                            if (action.apply(node)) {
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        public String toString() {
            return "Task(description=" + description + ", matches=" + selects + ", actions=" + actions + ")";
        }
    }

    /**
     * Base of the configured operations. Task.apply first asks whether the action applies to this
     * client, then applies it to each selected node.
     */
    private static abstract class Action {
        abstract boolean isApplicableForClient(ClientInfo clientInfo);

        abstract boolean apply(Node node) throws Exception;
    }

    /**
     * Works on the direct children of the selected node whose local name equals element; the
     * selected node itself is never the target.
     */
    private static abstract class ElementAction extends Action {
        String element;

        @Override
        boolean apply(Node node) throws Exception {
            final String MODULE_NAME = "apply";
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Applying action: " + this);
            }
            boolean changed = false;
            NodeList children = node.getChildNodes();
            // The child list is live. A removal shifts later children down one index, so the
            // index is stepped back after a removal to visit the child that moved into its place.
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Only element children are checked, and matching by local name disregards the
                // element's namespace.
                if (child.getNodeType() == Node.ELEMENT_NODE && element.equals(((Element) child).getLocalName())) {
                    int length = children.getLength();
                    apply(node, (Element) child);
                    // An XSLT replacement inserts one node and removes one, leaving the count
                    // unchanged, so i moves past the new element. A removal drops the count by one
                    // and i is stepped back. Example: with children a, b, a and element a, the a
                    // at 0 is removed, index 0 is visited again and holds b, then the last a is
                    // removed.
                    if (children.getLength() < length) {
                        i--;
                    }
                    // Any matching child counts as a change, even when the concrete action leaves
                    // it as it was, such as a Replace whose value does not match.
                    changed = true;
                }
            }
            return changed;
        }

        /**
         * Called with the selected node as parent and the matching child; implementations may
         * remove or replace child.
         */
        abstract void apply(Node node, Element child) throws Exception;
    }

    /**
     * Removes matched child elements for clients that have not declared they safely ignore extra
     * XML.
     */
    private static class RemoveElement extends ElementAction {
        @Override
        boolean isApplicableForClient(ClientInfo clientInfo) {
            return !doesClientSafelyIgnoreExtraXml(clientInfo);
        }

        @Override
        void apply(Node node, Element child) {
            final String MODULE_NAME = "apply";
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Removing element: " + child.getLocalName() + " from node: " + node);
            }
            // Detaches child from node; the caller's index step-back relies on this shrinking the
            // child list by one.
            node.removeChild(child);
        }

        @Override
        public String toString() {
            return "Remove(element=" + element + ")";
        }
    }

    /**
     * Replaces each matched child with the root element of the output of running the configured
     * stylesheet on that child.
     */
    private static class XsltTransform extends ElementAction {
        private String xslt;

        // Compiled transformers are cached per stylesheet and used by one thread at a time.

        private static TransformerFactory factory = TransformerFactory.newInstance();

        /**
         * Static and keyed by stylesheet text, so identical stylesheets in any task or handler
         * instance share one compiled Transformer.
         */
        private static Map<String, Transformer> transformersCache = new HashMap<String, Transformer>();

        @Override
        void apply(Node node, Element child) throws Exception {
            Transformer transformer;
            // Lookup and compilation run under the cache lock, so the shared factory is also used
            // by one thread at a time.
            synchronized (transformersCache) {
                transformer = transformersCache.get(xslt);
                if (transformer == null) {
                    transformer = factory.newTransformer(new StreamSource(new StringReader(xslt)));
                    transformersCache.put(xslt, transformer);
                }
            }

            DOMSource source = new DOMSource(child);
            // An empty DOMResult lets the transformer create a fresh Document, which is why the
            // result node is cast to Document below.
            DOMResult result = new DOMResult();

            synchronized (transformer) {
                transformer.transform(source, result);
            }
            // The result is a separate document; its root element replaces the original child.
            Element newChild = ((Document)result.getNode()).getDocumentElement();
            // A node from another Document can't be inserted directly; importNode with deep=true
            // copies it and its whole subtree into the SOAP document.
            newChild = (Element) child.getOwnerDocument().importNode(newChild, true);

            // The new element takes the original child's position among its siblings.
            node.insertBefore(newChild, child);
            node.removeChild(child);
        }

        @Override
        boolean isApplicableForClient(ClientInfo clientInfo) {
            return !doesClientSafelyIgnoreExtraXml(clientInfo);
        }

        @Override
        public String toString() {
            return "XSLT_Transform(element=" + element + ")";
        }

        public void setXslt(String xslt) {
            this.xslt = xslt;
        }
    }

    /**
     * Replaces the text of matched child elements whose entire text content equals value; it
     * applies to all clients.
     */
    private static class ReplaceElementValue extends ElementAction {
        String value;
        String with;

        @Override
        boolean isApplicableForClient(ClientInfo clientInfo) {
            return true;
        }

        @Override
        void apply(Node node, Element child) throws Exception {
            final String MODULE_NAME = "apply";
            // getTextContent joins all descendant text, so a child with nested elements matches
            // only if their combined text equals value exactly.
            if (child.getTextContent().equals(value)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Replacing element value: " + value + " with: " + with + " for node: " + node);
                }
                NodeList textNodes = child.getChildNodes();
                // Walks the live child list backwards so each removal leaves the remaining lower
                // indices valid; nested elements are removed too. Example: value OPEN and with
                // ACTIVE turn <status>OPEN</status> into <status>ACTIVE</status>.
                for (int t = textNodes.getLength() - 1; t >= 0; t--) {
                    child.removeChild(textNodes.item(t));
                }
                child.appendChild(child.getOwnerDocument().createTextNode(with));
            }
        }

        @Override
        public String toString() {
            return "Replace(element=" + element + ", value=" + value + ", with=" + with + ")";
        }
    }

    /**
     * Unlike ElementAction, targets an attribute of the selected node itself, looked up by name.
     */
    private static abstract class AttributeAction extends Action {
        String attribute;

        @Override
        boolean apply(Node node) throws Exception {
            final String MODULE_NAME = "apply";
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Applying action: " + this);
            }

            // getAttributes returns null for nodes other than elements, so a select that matches
            // text or attribute nodes yields no change.
            if (node.getAttributes() != null) {
                Attr attr = (Attr) node.getAttributes().getNamedItem(attribute);
                if (attr != null) {
                    apply(node, attr);
                    // Reports a change only when the attribute was present.
                    return true;
                }
            }
            return false;
        }

        abstract void apply(Node node, Attr attr) throws Exception;
    }

    /**
     * Removes the named attribute unless the client declares it safely ignores extra XML.
     */
    private static class RemoveAttribute extends AttributeAction {
        @Override
        boolean isApplicableForClient(ClientInfo clientInfo) {
            return !doesClientSafelyIgnoreExtraXml(clientInfo);
        }
        
        @Override
        void apply(Node node, Attr attr) throws Exception {
            final String MODULE_NAME = "apply";
            if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASS_NAME, MODULE_NAME, "Removing attribute: " + attr.getLocalName() + " from node: " + node);
            }
            // Removal uses the attribute's local name, not the name used for the lookup in
            // AttributeAction.
            node.getAttributes().removeNamedItem(attr.getLocalName());
        }
        
        @Override
        public String toString() {
            return "Remove(attribute=" + attribute + ")";
        }
    }

    /**
     * A null flag counts as false, so removals and XSLT rewrites run for clients that say nothing
     * about extra XML.
     */
    private static boolean doesClientSafelyIgnoreExtraXml(ClientInfo clientInfo) {
        return (clientInfo.getSafelyIgnoresExtraXml() != null) && clientInfo.getSafelyIgnoresExtraXml();
    }

}
