/*
 * Rewrites outgoing SOAP messages into the shape that older clients expect. init reads a bundled
 * compatibility XML resource into a map of version-to-version transforms, each holding tasks made
 * of XPath selects and remove or replace actions. On invoke, the client version comes from the
 * request's ClientInfo header or the configured default, the server version comes from the build,
 * and findTransforms picks the chain of transforms leading from the server version down to the
 * client version. Every task of that chain runs against a DOM of the message, and the result is
 * written back only when some action reported a change. init must run before invoke, and cleanup
 * empties the map.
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
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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

public class CompatibilityHandler extends BasicHandler {

    private static final long serialVersionUID = 6221021648737159335L;
    private static Logger logger = Logger.getLogger(WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages");
    private static final String CLASS_NAME = CompatibilityHandler.class.getName();

    /**
     * Shared empty result for the cases that need no transform, so that callers only have to test
     * its size.
     */
    private static final Collection<Transform> NO_TRANSFORMS = new ArrayList<Transform>( 0 );

    /**
     * Version assumed for clients whose ClientInfo carries no version; it is read from the root
     * element's defaultTo attribute.
     */
    private Version defaultTo;
    /**
     * Keyed by each transform's from version; because Version.compareTo reverses numeric order,
     * iteration runs from the highest version to the lowest. A later transform with the same from
     * version replaces the earlier one.
     */
    private SortedMap<Version, Transform> transformMap = new TreeMap<Version, Transform>();

    public void init() {
        final String MODULE_NAME = "init";

        super.init();

        if ( logger.isLoggable( Level.FINE ) )
        {
            logger.logp( Level.FINE, CLASS_NAME, MODULE_NAME, "init()" );
        }

        // Get the input stream to the compatibility XML description file
        final InputStream stream = getClass().getResourceAsStream( "/com/alvilin/webapi/compatibility.xml" );
        // A missing resource stops initialization at once, before anything is put in the map.
        if ( stream == null )
        {
            throw new RuntimeException( "compatibility.xml not found" );
        }
        try
        {
            // Read and parse the compatibility XML description file
            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Parser, XPath and number-format errors from here on are rethrown as an unchecked
            // RuntimeException, and the map keeps whatever transforms were added before the
            // failure.
            final Document document = docBuilder.parse( stream );
            Element compatibilityElement = document.getDocumentElement();
            // Version parsing throws on a non-numeric part, so a malformed defaultTo attribute
            // makes init fail.
            this.defaultTo = new Version( compatibilityElement.getAttribute( "defaultTo" ) );
            // Iterate over compatibility elements of the compatibility XML description file
            // and get compatibility transform descriptions
            NodeList transforms = compatibilityElement.getElementsByTagName( "transform" );
            for ( int i = 0; i < transforms.getLength(); i++ )
            {
                Element transformElement = (Element) transforms.item( i );

                // Instantiate a version transform description
                Transform transform = new Transform();
                transform.from = new Version( transformElement.getAttribute( "from" ) );
                transform.to = new Version( transformElement.getAttribute( "to" ) );

                if ( logger.isLoggable( Level.FINE ) )
                {
                    logger.logp( Level.FINE, CLASS_NAME, MODULE_NAME,
                        "Transform wsdl from version " + transform.from + ", to version " + transform.to );
                }

                // Iterate over transform elements of the version transform description
                // and get tasks to perform for the given transform description
                NodeList tasks = transformElement.getElementsByTagName( "task" );
                // Tasks are kept in document order, which is the order in which Transform.apply
                // runs them.
                for ( int t = 0; t < tasks.getLength(); t++ )
                {
                    Element taskElement = (Element) tasks.item( t );

                    // Create a task object
                    Task task = new Task();
                    task.description = taskElement.getAttribute( "description" );

                    // Iterate over each "select" element of the task description
                    NodeList selects = taskElement.getElementsByTagName( "select" );
                    for ( int j = 0; j < selects.getLength(); j++ )
                    {
                        Element selectElement = (Element) selects.item( j );
                        // Each select's text is compiled to XPath here, so an invalid expression
                        // fails init rather than a later request.
                        task.addSelect( selectElement.getTextContent() );
                    }

                    // Iterate over each "remove" element of the task description
                    NodeList actions = taskElement.getElementsByTagName( "remove" );
                    for ( int j = 0; j < actions.getLength(); j++ )
                    {
                        Element actionElement = (Element) actions.item( j );

                        // If the "remove" element has an "element" attribute, create a RemoveElement object
                        if ( actionElement.hasAttribute( "element" ) )
                        {
                            RemoveElement action = new RemoveElement();
                            action.element = actionElement.getAttribute( "element" );
                            task.actions.add( action );
                        }

                        // If the "remove" element has an "attribute" attribute, create a RemoveAttribute object
                        else if ( actionElement.hasAttribute( "attribute" ) )
                        {
                            RemoveAttribute action = new RemoveAttribute();
                            action.attribute = actionElement.getAttribute( "attribute" );
                            task.actions.add( action );
                        }

                    }

                    // Iterate over each "replace" element of the task description
                    actions = taskElement.getElementsByTagName( "replace" );
                    for ( int j = 0; j < actions.getLength(); j++ )
                    {
                        Element actionElement = (Element) actions.item( j );

                        // Create a ReplaceElementValue object
                        ReplaceElementValue action = new ReplaceElementValue();
                        action.element = actionElement.getAttribute( "element" );
                        action.value = actionElement.getAttribute( "value" );
                        action.with = actionElement.getAttribute( "with" );
                        task.actions.add( action );
                    }

                    transform.tasks.add( task );
                }

                // The from version is the key that findTransforms later slices the map on.
                this.transformMap.put( transform.from, transform );

            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException( ex );
        }
        finally
        {
            try
            {
                // The stream is closed whether or not parsing succeeded; a failure to close is
                // ignored.
                stream.close();
            }
            catch (IOException ex) {}
        }
    }

    public void cleanup() {
        super.cleanup();
        // With the map empty, findTransforms finds nothing and invoke leaves messages as they are
        // until init runs again; defaultTo is kept.
        this.transformMap.clear();
    }

    public void invoke(MessageContext msgContext) throws AxisFault {
        final String MODULE_NAME = "invoke";
        try
        {
            // The result is null only for testConnection; getClientInfo throws for any other
            // operation that lacks the header.
            ClientInfo clientInfo = getClientInfo( msgContext );
            if ( clientInfo == null )
            {
                // No client info present (only allowed for testConnection)
                return;
            }

            // "from" is the current version of the server side, "to" is the version of the client side
            Version from = new Version( BuildIdentifier.getVersion() );
            Version to;
            if ( clientInfo.getVersion() != null )
            {
                // For example, a server build of 7.2 and a client reporting 7.0 give from 7.2 and
                // to 7.0.
                to = new Version( clientInfo.getVersion() );
            }
            else
            {
                to = this.defaultTo;
            }

            // Find a list of transforms for the two versions. Transforms are sequential.
            Collection<Transform> transforms = findTransforms( from, to );
            // The collection is empty when both versions are equal or no transform lies between
            // them, and then the message is never parsed into a DOM.
            if ( transforms.size() > 0 )
            {
                // Get SOAP message
                SOAPPart part = (SOAPPart) msgContext.getMessage().getSOAPPart();

                // The SOAP part is serialized only when FINE logging is enabled, which avoids the
                // cost otherwise.
                if ( logger.isLoggable( Level.FINE ) )
                {
                    StringWriter out = new StringWriter();
                    part.writeTo( out );
                    logger.logp( Level.FINE, CLASS_NAME, MODULE_NAME,
                        "SOAP response before compatibility transformation: " + out );
                }

                // Get SOAP message as a Document
                Document document = ((SOAPEnvelope) part.getEnvelope()).getAsDocument();

                // Apply compatibility transformation
                boolean changed = false; // Will be true if any of the transformations are applied
                // Transforms run in map order, highest from version first, all on the same
                // document, so each later step sees the edits of the earlier ones.
                for (Transform transform : transforms)
                {
                    // Each transform has several tasks in it.
                    if ( transform.apply( document, clientInfo ) )
                    {
                        changed = true;
                    }
                }

                // Save transformation result in the SOAP message
                if ( changed )
                {
                    // The edited DOM is serialized and set as the part's current content; without
                    // this step the DOM edits would never reach the client.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    XMLUtils.DocumentToStream( document, os );
                    // 4: message given as a byte array
                    part.setCurrentMessage( os.toByteArray(), 4 );

                    if ( logger.isLoggable( Level.FINE ) )
                    {
                        StringWriter out = new StringWriter();
                        part.writeTo( out );
                        logger.logp( Level.FINE, CLASS_NAME, MODULE_NAME,
                            "SOAP response after compatibility transformation: " + out );
                    }
                }
                else
                {
                    if ( logger.isLoggable( Level.FINE ) )
                    {
                        logger.logp( Level.FINE, CLASS_NAME, MODULE_NAME,
                            "No compatibility transformation actions were performed for this SOAP response and this client." );
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure in header parsing, version checks, XPath evaluation or serialization is
            // logged and rethrown as an AxisFault carrying the same localized text.
            WLELoggerUtils.logError(logger, "WEBAPI_EXCEPTION_IN_COMPATIBILITY_HANDLER", new Object[] { ex.getMessage() }, ex);
            String msg = WLELoggerUtils.getMessage(logger, "WEBAPI_EXCEPTION_IN_COMPATIBILITY_HANDLER", new Object[] { ex.getMessage() });
            throw new AxisFault( msg, ex );
        }
    }

    private ClientInfo getClientInfo(MessageContext msgContext) throws Exception {
        // Get the client info, (if it's present)
        ClientInfo clientInfo = ClientInfoHelper.parseHeader( msgContext.getRequestMessage().getSOAPHeader() );
        // Only an operation named testConnection may omit the header; for every other operation a
        // missing header ends the call.
        if ( clientInfo == null && !msgContext.getOperation().getName().equals( "testConnection" ) )
        {
            // testConnection may be called without a ClientInfo header
            throw new Exception( "ClientInfo header was not found" );
        }
        return clientInfo;
    }

    /**
     * Find a list of transform elements that can be used for transforming
     * messages from the $from version to the $to version. Compatibility
     * transform is sequential, so find a list of list of transforms to
     * perform to transforms the WSDL from $from to $to.
     */
    private Collection<Transform> findTransforms(Version from, Version to) throws Exception {

        // Equality compares the raw version strings, so identical strings need no transform.
        if ( from.equals( to ) )
        {
            return NO_TRANSFORMS;
        }
        
        // Because compareTo is reversed, a negative result here means the client version is
        // numerically higher than the server version.
        if( to.compareTo( from ) < 0 )
        {
            throw new Exception( "Incompatible client version. The server supports clients using WebAPI versions that are less than or equal to the server WebAPI version. " +
                    "Client version: " + to + ", Server version: " + from );
        }

        // With the reversed ordering, this keeps transforms whose from version v satisfies to < v
        // <= from. For server 7.2, client 7.0 and keys 7.2, 7.1 and 7.0, the tail from 7.2 is 7.2,
        // 7.1, 7.0, and the head before 7.0 leaves 7.2 then 7.1.
        SortedMap<Version, Transform> transforms = this.transformMap.tailMap( from ).headMap( to );
        if ( transforms.size() == 0 )
        {
            return NO_TRANSFORMS;
        }

        Collection<Transform> sequence = transforms.values();

        Iterator<Transform> it = sequence.iterator();
        // The map slice is non-empty at this point, so the first next() call always has an
        // element.
        Transform current = it.next();
        while (it.hasNext())
        {
            Transform next = it.next();
            // Adjacent steps must link up: 7.2 to 7.1 followed by a step from 7.1 passes, while
            // 7.2 to 7.0 followed by a step from 7.1 throws.
            if ( !current.to.equals( next.from ) )
            {
                throw new Exception( "Break in the compatibility transformation sequence from " + from + " to " + to
                        + " at " + current.to + " -> " + next.from );
            }
            current = next;
        }
        return sequence;
    }

    /**
     * Parses a dotted version of up to four numeric parts; any parts beyond the fourth stay in
     * value but do not take part in ordering.
     */
    private static class Version implements Comparable<Version> {
        String value;
        Integer major;
        // a missing part counts as 0
        Integer minor = 0;
        Integer servicePack = 0;
        Integer hotFix = 0;

        Version(String value) {
            this.value = value;
            // For example, 7.1 gives major 7 and minor 1, with servicePack and hotFix left at 0; a
            // non-numeric part throws NumberFormatException.
            String[] tokens = value.split( "\\." );
            if ( tokens.length > 0 )
            {
                this.major = Integer.valueOf( tokens[0] );
            }
            if ( tokens.length > 1 )
            {
                this.minor = Integer.valueOf( tokens[1] );
            }
            if ( tokens.length > 2 )
            {
                this.servicePack = Integer.valueOf( tokens[2] );
            }
            if ( tokens.length > 3 )
            {
                this.hotFix = Integer.valueOf( tokens[3] );
            }
        }

        public boolean equals(Object obj) {
            if ( this == obj )
            {
                return true;
            }
            if ( obj instanceof Version )
            {
                Version other = (Version) obj;
                // Equality and hashCode use the raw string, so 7.1 and 7.1.0 are unequal even
                // though compareTo returns 0 for them.
                return this.value.equals( other.value );
            }
            return false;
        }

        public int hashCode() {
            return this.value.hashCode();
        }

        public int compareTo(Version o) {
            int result = 0;
            if ( this.major != null )
            {
                // Parts are compared from most to least significant, and each later part is
                // compared only when all earlier parts tie.
                result = this.major.compareTo( o.major );
                if ( result == 0 )
                {
                    result = this.minor.compareTo( o.minor );
                    if ( result == 0 )
                    {
                        result = this.servicePack.compareTo( o.servicePack );
                        if ( result == 0 )
                        {
                            result = this.hotFix.compareTo( o.hotFix );
                        }
                    }
                }
            }
            else
            {
                result = this.value.compareTo( o.value );
            }
            // Negation reverses the order: comparing 7.2 with 7.1 gives 1 from the minor part,
            // which is returned as -1, so 7.2 sorts before 7.1 in transformMap.
            return result * -1;
        }

        public String toString() {
            return this.value;
        }

    }

    /**
     * One step from one version to the next; apply runs every task on the document and reports
     * whether any of them changed it.
     */
    private static class Transform {
        Version from;
        Version to;
        List<Task> tasks = new ArrayList<Task>();

        boolean apply(Document document, ClientInfo clientInfo) throws Exception {
            final String MODULE_NAME = "apply";

            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME, "Applying transform: "
                        + this );
            }
            boolean changed = false;
            // No short-circuit here, so every task runs even after an earlier one reported a
            // change.
            for (Task task : this.tasks)
            {
                if ( task.apply( document, clientInfo ) )
                {
                    changed = true;
                }
            }
            return changed;
        }

        public String toString() {
            return "Transfrom(from=" + this.from + ", to=" + this.to + ", tasks=" + this.tasks + ")";
        }
    }

    /**
     * Groups XPath selects with actions; each action applicable to the client is applied to every
     * node that any select matches.
     */
    private static class Task {
        String description;
        List<DOMXPath> selects = new ArrayList<DOMXPath>();
        List<Action> actions = new ArrayList<Action>();

        void addSelect(String expression) throws Exception {
            DOMXPath xpath = new DOMXPath( expression );
            // These prefix bindings let expressions in the compatibility file use xsd, xsi,
            // soapenv and webapi.
            xpath.addNamespace( "xsd", "http://www.w3.org/2001/XMLSchema" );
            xpath.addNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
            xpath.addNamespace( "soapenv", "http://schemas.xmlsoap.org/soap/envelope/" );
            xpath.addNamespace( "webapi", "http://webapi.alvilin.com" );
            this.selects.add( xpath );
        }

        boolean apply(Document document, ClientInfo clientInfo) throws Exception {
            final String MODULE_NAME = "apply";

            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME, "Applying task: " + this );
            }
            boolean changed = false;
            for (DOMXPath xpath : this.selects)
            {
                // Each select is evaluated against the document as earlier selects' actions have
                // left it; a select that matches nothing is skipped.
                List nodes = xpath.selectNodes( document );
                if ( nodes.size() > 0 )
                {
                    for (Action action : this.actions)
                    {
                        // Applicability is decided per action, so in one task removals can be
                        // skipped for a client while replacements still run.
                        if ( ! action.isApplicableForClient( clientInfo ) )
                        {
                            if ( logger.isLoggable( Level.FINE ) )
                            {
                                logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME,
                                    "Action was not applicable for this client: " + action );
                            }
                            continue;
                        }
                        for (int i = 0; i < nodes.size(); i++)
                        {
                            Node node = (Node) nodes.get( i );
                            if ( action.apply( node ) )
                            {
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        public String toString() {
            return "Task(description=" + this.description + ", matches=" + this.selects + ", actions=" + this.actions + ")";
        }
    }

    /**
     * One edit applied to a selected node; isApplicableForClient lets removals be skipped for
     * clients that tolerate extra XML.
     */
    private static abstract class Action {
        /**
         * Returns true if this Action should be applied for the given client.
         */
        abstract boolean isApplicableForClient(ClientInfo clientInfo);

        abstract boolean apply(Node node) throws Exception;
    }

    private static abstract class ElementAction extends Action {
        String element;

        /**
         * Only direct element children of the selected node whose local name equals element are
         * acted on, so the namespace prefix is ignored and text and comment nodes are passed over.
         */
        boolean apply(Node node) throws Exception {
            final String MODULE_NAME = "apply";

            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME, "Applying action: " + this );
            }
            boolean changed = false;
            NodeList children = node.getChildNodes(); // preliminary matches
            // Collect matches first, since applying an action may remove children from the live list
            List<Element> matches = new ArrayList<Element>();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item( i );
                if ( child.getNodeType() == Node.ELEMENT_NODE && element.equals( ((Element) child).getLocalName() ) )
                {
                    matches.add( (Element) child );
                }
            }
            for (Element match : matches)
            {
                apply( node, match );
                // A change is reported for every matching child, whatever the subclass then does
                // with it.
                changed = true;
            }
            return changed;
        }

        abstract void apply(Node node, Element child) throws Exception;
    }

    /**
     * Removes each matching child, but only for clients that have not declared that they safely
     * ignore extra XML.
     */
    private static class RemoveElement extends ElementAction {

        boolean isApplicableForClient(ClientInfo clientInfo) {
            return ! CompatibilityHandler.doesClientSafelyIgnoreExtraXml( clientInfo );
        }

        void apply(Node node, Element child) {
            final String MODULE_NAME = "apply";

            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME, "Removing element: "
                        + child.getLocalName() + " from node: " + node );
            }
            node.removeChild( child );
        }

        public String toString() {
            return "Remove(element=" + this.element + ")";
        }

    }

    /**
     * Applies to every client and replaces the child's whole text only when that text equals value
     * exactly.
     */
    private static class ReplaceElementValue extends ElementAction {
        String value;
        String with;

        boolean isApplicableForClient(ClientInfo clientInfo) {
            return true;
        }

        void apply(Node node, Element child) throws Exception {
            final String MODULE_NAME = "apply";

            // For example, with value NEW and with OPEN, a child holding NEW ends up holding OPEN,
            // while a child holding NEWER is left unchanged.
            if ( child.getTextContent().equals( this.value ) )
            {
                if ( logger.isLoggable( Level.FINE ) )
                {
                    logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME,
                        "Replacing element value: " + this.value + " with: " + this.with
                                + " for node: " + node );
                }
                // All children, including any nested elements, are removed before the single new
                // text node is appended.
                while ( child.getFirstChild() != null )
                {
                    child.removeChild( child.getFirstChild() );
                }
                child.appendChild( child.getOwnerDocument().createTextNode( this.with ) );
            }
        }

        public String toString() {
            return "Replace(element=" + this.element + ", value=" + this.value + ", with=" + this.with + ")";
        }

    }

    /**
     * Looks up the attribute by name on the selected node itself; a node without an attribute map,
     * such as a text node, returns false.
     */
    private static abstract class AttributeAction extends Action {
        String attribute;

        boolean apply(Node node) throws Exception {
            final String MODULE_NAME = "apply";

            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME, "Applying action: " + this );
            }
            if ( node.getAttributes() != null )
            {
                Attr attr = (Attr) node.getAttributes().getNamedItem( this.attribute );
                if ( attr != null )
                {
                    apply( node, attr );
                    return true;
                }
            }
            return false;
        }

        abstract void apply(Node node, Attr attr) throws Exception;
    }

    /**
     * Removes the named attribute, but only for clients that have not declared that they safely
     * ignore extra XML.
     */
    private static class RemoveAttribute extends AttributeAction {

        boolean isApplicableForClient(ClientInfo clientInfo) {
            return ! CompatibilityHandler.doesClientSafelyIgnoreExtraXml( clientInfo );
        }

        void apply(Node node, Attr attr) throws Exception {
            final String MODULE_NAME = "apply";

            if ( logger.isLoggable( Level.FINE ) )
            {
                logger.logp( Level.FINE, CompatibilityHandler.CLASS_NAME, MODULE_NAME, "Removing attribute: "
                        + attr.getLocalName() + " from node: " + node );
            }
            // The attribute is removed by its local name from the same map it was found in.
            node.getAttributes().removeNamedItem( attr.getLocalName() );
        }

        public String toString() {
            return "Remove(attribute=" + this.attribute + ")";
        }

    }

    /**
     * A missing flag counts as false, so for such a client the removal actions still apply.
     */
    private static boolean doesClientSafelyIgnoreExtraXml(ClientInfo clientInfo) {
        return clientInfo.getSafelyIgnoresExtraXml() != null && clientInfo.getSafelyIgnoresExtraXml() == true;
    }

}
