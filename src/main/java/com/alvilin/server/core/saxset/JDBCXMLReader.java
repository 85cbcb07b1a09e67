package com.alvilin.server.core.saxset;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An implementation of the SAX XML Reader interface that interprets a
 * JDBC result set
 */
public class JDBCXMLReader implements XMLReader {

    /**
     * Declared but unused in this class.
     */
    private static final Category logCat = Logger.getLogger(JDBCXMLReader.class);

    /** feature constants **/
    private static final String featureNamespaces =
            "http://xml.org/sax/features/namespaces";
    private static final String featureNamespacePrefixes =
            "http://xml.org/sax/features/namespace-prefixes";
    private static final String propertyLexicalHandler =
            "http://xml.org/sax/handlers/LexicalHandler";
    private static final String propertyDeclHandler =
            "http://xml.org/sax/handlers/DeclHandler";

    /**
     * member variables
     */
    private ContentHandler contentHandler = null;
    private DTDHandler dtdHandler = null;
    private EntityResolver entityResolver = null;
    private ErrorHandler errorHandler = null;

    /**
     * Features and properties supported by this XMLReader implementation
     */
    private HashMap features = new HashMap();
    private HashMap properties = new HashMap();

    /**
     * Constructor.
     */
    public JDBCXMLReader() {

        // Initialize the features HashMap
        features.put(featureNamespaces, Boolean.TRUE);
        // Only these two features are known; any other name is rejected by getFeature and
        // setFeature.
        features.put(featureNamespacePrefixes, Boolean.FALSE);

        // Initialize the properties HashMap
        properties.put(propertyLexicalHandler, new Object());
        // Placeholder values make these properties count as supported, since support is tested by
        // a non-null lookup.
        properties.put(propertyDeclHandler, new Object());
    }

    ///////////////////////////////////////////////////////////////////
    // Implementation of org.xml.sax.XMLReader
    ///////////////////////////////////////////////////////////////////
    /**
     * Return the current content handler.
     *
     * @return The current content handler, or null if none
     *         has been registered.
     * @see org.xml.sax.XMLReader#setContentHandler
     */
    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    /**
     * Return the current DTD handler.
     *
     * @return The current DTD handler, or null if none
     *         has been registered.
     * @see org.xml.sax.XMLReader#setDTDHandler
     */
    public DTDHandler getDTDHandler() {
        return dtdHandler;
    }

    /**
     * Return the current entity resolver.
     *
     * @return The current entity resolver, or null if none
     *         has been registered.
     * @see org.xml.sax.XMLReader#setEntityResolver
     */
    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    /**
     * Return the current error handler.
     *
     * @return The current error handler, or null if none
     *         has been registered.
     * @see org.xml.sax.XMLReader#setErrorHandler
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Look up the value of a feature.
     *
     * <p>Every feature has a URI associated, one which will not
     * collide with any others, even at the cost of illegibility.
     * The optional values "http://xml.org/sax/features" and
     * "http://xml.org/sax/properties" are reserved to designate
     * features and properties defined by SAX2.  Access to a feature
     * not supported by this reader generates a
     * {@link SAXNotSupportedException}.</p>
     *
     * @param name The feature name, as a complete URI.
     * @return The current value of the feature (true or false).
     * @see #setFeature
     */
    public boolean getFeature(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException {

        // Unknown names throw SAXNotSupportedException, not SAXNotRecognizedException.
        if (features.get(name) == null) {        // we don't support this feature
            throw new SAXNotSupportedException(
                    "JDBCXMLReader does not support feature: " + name);
        }

        return ((Boolean) features.get(name)).booleanValue();
    }

    /**
     * Look up the value of a property.
     *
     * @see #setProperty
     */
    public Object getProperty(String name)
            throws SAXNotRecognizedException, SAXNotSupportedException {

        // A property set to null by setProperty becomes unsupported afterwards, because support is
        // tested by a non-null value.
        if (properties.get(name) == null) {        // we don't support this property
            throw new SAXNotSupportedException(
                    "JDBCXMLReader does not support property: " + name);
        }

        return properties.get(name);
    }

    /**
     * Parse a JDBCInputSource.  This method is the starting point
     * for a JDBCInputSource to be treated like a dom tree in other applications
     * <p/>
     * <p>This method is synchronous: it will not return until parsing
     * has ended.  If a client application wants to terminate
     * parsing early, it should throw an exception.</p>
     *
     * @param input The input source.
     * @throws org.xml.sax.SAXException Any SAX exception, possibly
     *                                  wrapping another exception.
     * @throws java.io.IOException      An IO exception from the content handler.
     */
    public void parse(InputSource input)
            throws SAXException, IOException {

        // Cast the InputSource to a JDBCInputSource.  If it's unable to
        // be cast then there is no 'result set' so we throw an exception
        if (!(input instanceof JDBCInputSource)) {
            // Plain InputSource instances carry no result set, so only the JDBC subclass is
            // accepted.
            throw new SAXNotSupportedException("JDBCXMLReader can only parse " +
                    "JDBCInputSource instances");
        }

        JDBCInputSource jdbcinput = (JDBCInputSource) input;

        // get the ResultSet object from the input source
        ResultSet results = jdbcinput.getResultSet();

        // get the content handler for sax events
        ContentHandler handler = getContentHandler();
        // A content handler must be set before parsing; there is no null check here.
        handler.startDocument();

        try {
            ResultSetMetaData rsmd = results.getMetaData();
            // Column count is read once and reused for every row.
            int columnCount = rsmd.getColumnCount();

            // The root element carries the column count, e.g. columnCount="3" for a three-column
            // query.
            AttributesImpl attrsResultSet = new AttributesImpl();
            attrsResultSet.addAttribute("", "columnCount", "columnCount",
                    "CDATA", Integer.toString(columnCount));

            // fire off the <resultSet> start element
            handler.startElement("", "resultSet", "resultSet", attrsResultSet);

            // Shared empty attribute set, reused for every record element.
            AttributesImpl attributesRecord = new AttributesImpl();
            // Column attributes are built once and reused per row instead of being rebuilt for
            // each cell.
            AttributesImpl[] attributesColumn = new AttributesImpl[columnCount];

            //get the column names
            for (int i = 0; i < columnCount; i++) {
                attributesColumn[i] = new AttributesImpl();
                // JDBC columns are 1-based, so array slot i holds column i + 1.
                attributesColumn[i].addAttribute("", "name", "name",
                        "CDATA", rsmd.getColumnName(i + 1));
            }

            // loop through all the rows in the result set
            while (results.next()) {
                // fire off the <record> start element
                handler.startElement("", "record", "record", attributesRecord);

                // loop through all the column names
                for (int i = 1; i <= columnCount; i++) {
                    // fire off the <column name="xxx"> start element
                    handler.startElement("", "column", "column",
                            attributesColumn[i - 1]);

                    // send one single text event
                    String s = results.getString(i);
                    // SQL NULL yields an empty column element, indistinguishable from an empty
                    // string.
                    if (s != null) {
                        // The value is fetched a second time rather than reusing s.
                        char ach[] = results.getString(i).toCharArray();
                        handler.characters(ach, 0, ach.length);
                    }

                    // fire off the </column> end element
                    handler.endElement("", "column", "column");
                }

                // fire off the </record> end element
                handler.endElement("", "record", "record");
            }

            // fire off the </resultSet> end element
            handler.endElement("", "resultSet", "resultSet");
        } catch (SQLException sqe) {
            // SQL failures are wrapped so callers see only SAX and IO exceptions; endDocument is
            // then never sent.
            throw new SAXException(sqe);
        }

        // Reached only when every row was emitted without error.
        handler.endDocument();
    }

    /**
     * Parse a String.  Not supported; always throws.
     *
     * @param systemId The system identifier (URI).
     * @exception org.xml.sax.SAXNotSupportedException Always.
     */
    public void parse(String systemId)
            throws SAXException, IOException {
        // Parsing by system ID is never supported.
        throw new SAXNotSupportedException("JDBCXMLReader can only parse " +
                "JDBCInputSource instances");
    }

    /**
     * Allow an application to register a content event handler.
     *
     * <p>Applications may register a new or different handler in the
     * middle of a parse, and the SAX parser must begin using the new
     * handler immediately.</p>
     *
     * @param handler The content handler.
     * @see #getContentHandler
     */
    public void setContentHandler(ContentHandler handler) {
        contentHandler = handler;
    }

    /**
     * Allow an application to register a DTD event handler.
     *
     * <p>If the application does not register a DTD handler, all DTD
     * events reported by the SAX parser will be silently ignored.</p>
     *
     * <p>Applications may register a new or different handler in the
     * middle of a parse, and the SAX parser must begin using the new
     * handler immediately.</p>
     *
     * @param handler The DTD handler.
     * @see #getDTDHandler
     */
    public void setDTDHandler(DTDHandler handler) {
        dtdHandler = handler;
    }

    /**
     * Allow an application to register a custom entity resolver.
     *
     * <p>Applications may register a new or different resolver in the
     * middle of a parse, and the SAX parser must begin using the new
     * resolver immediately.</p>
     *
     * @param resolver The entity resolver.
     * @see #getEntityResolver
     */
    public void setEntityResolver(EntityResolver resolver) {
        entityResolver = resolver;
    }

    /**
     * Allow an application to register an error event handler.
     *
     * <p>If the application does not register an error handler, all
     * error events reported by the SAX parser will be silently
     * ignored; however, normal processing may not continue.  It is
     * highly recommended that all SAX applications implement an
     * error handler to avoid unexpected bugs.</p>
     *
     * <p>Applications may register a new or different handler in the
     * middle of a parse, and the SAX parser must begin using the new
     * handler immediately.</p>
     *
     * @param handler The error handler.
     * @see #getErrorHandler
     */
    public void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * Set the value of a feature.
     *
     * <p>Every feature has a URI associated, one which will not collide with any
     * others, even at the cost of illegibility.  The optional values
     * "http://xml.org/sax/features" and "http://xml.org/sax/properties" are
     * reserved to designate features and properties defined by SAX2.</p>
     *
     * <p>All XMLReaders are required to recognize the
     * http://xml.org/sax/features/namespaces and the
     * http://xml.org/sax/features/namespace-prefixes feature names.</p>
     * <p/>
     * <p>Implementors are free (and encouraged) to invent their own features,
     * using names built on their own URIs.</p>
     *
     * @param name  The feature name, which is a complete URI.
     * @param value The requested feature value.
     * @throws org.xml.sax.SAXNotSupportedException  When the
     *                                               feature is not supported by this reader.
     * @see #getFeature
     */
    public void setFeature(String name, boolean value)
            throws SAXNotRecognizedException, SAXNotSupportedException {

        if (features.get(name) == null) {        // we don't support this feature
            throw new SAXNotSupportedException(
                    "JDBCXMLReader does not support feature: " + name);
        }

        // Only already-known features can be set; new names are never added.
        features.put(name, value);
    }

    /**
     * Set the value of a property.
     *
     * <p>The property name is a fully-qualified URI, and should not collide
     * with any other property names.</p>
     *
     * @param name  The property name, which is a fully-qualified URI.
     * @param value The requested property value.
     * @throws org.xml.sax.SAXNotSupportedException  When the
     *                                               property is not supported by this reader.
     * @see #getProperty
     */
    public void setProperty(String name, Object value)
            throws SAXNotRecognizedException, SAXNotSupportedException {

        if (properties.get(name) == null) {        // we don't support this property
            throw new SAXNotSupportedException(
                    "JDBCXMLReader does not support property: " + name);
        }

        // Only names present at construction can be changed; the stored value is not type-checked.
        properties.put(name, value);
    }
}
