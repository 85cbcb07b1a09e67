/*
 * Acts as the WSDLLocator that the javax.wsdl reader calls back for the base document and for each
 * import. Every location is opened through NetUtils with the stored user and password. readWSDL
 * drives the read: it sets up a reader that follows imports, hands itself to it, and afterwards
 * closes every stream opened meanwhile, whether the read succeeded or not. Import locations are
 * resolved against the parent document, or against the base URL when there is no parent, and the
 * latest one is remembered. Failures to resolve or open are logged and returned as null rather
 * than thrown.
 */
package com.alvilin.server.eai.soap.wsdl;

import com.alvilin.core.AlraNoException;
import com.alvilin.utility.net.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Reads a WSDL document, and the WSDL documents it imports, from a URL with the given user and
 * password (HTTP basic authentication when a user is given).
 */
public class TWWSDLLocator implements WSDLLocator {

    private static final Logger logger = Logger.getLogger(TWWSDLLocator.class);

    private final URL url;
    private final String user;
    private final String password;

    /**
     * Set in getImportInputSource before the open, so it names the import even when opening that
     * import fails.
     */
    private String latestImportURI;
    /**
     * Every stream that open hands out is kept here until close, because the reader receives only
     * the InputSource.
     */
    private final List<InputStream> openStreams = new ArrayList<InputStream>();

    public TWWSDLLocator(URL url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Reads the WSDL definition with its imports.
     */
    public Definition readWSDL() throws AlraNoException {
        try {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            // Turning verbose off silences the reader's progress output; turning importDocuments
            // on makes it call getImportInputSource for imported documents.
            reader.setFeature("javax.wsdl.verbose", false);
            reader.setFeature("javax.wsdl.importDocuments", true);
            return reader.readWSDL(this);
        } catch (WSDLException e) {
            throw new AlraNoException("Unable to read WSDL " + url + ": " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike. Because close empties the list, a later read
            // starts with none of these streams.
            close();
        }
    }

    public InputSource getBaseInputSource() {
        return open(url);
    }

    public InputSource getImportInputSource(String parentLocation, String importLocation) {
        try {
            // For example, a parent .../a/b.wsdl with the import c.xsd resolves to .../a/c.xsd. A
            // malformed location raises MalformedURLException, which is an IOException, and so
            // ends in the warning and null.
            URL importURL = parentLocation != null ? new URL(new URL(parentLocation), importLocation) : new URL(url, importLocation);
            latestImportURI = importURL.toString();
            return open(importURL);
        } catch (IOException e) {
            logger.warn("Unable to resolve WSDL import " + importLocation + " from " + parentLocation + ": " + e);
            return null;
        }
    }

    public String getBaseURI() {
        return url.toString();
    }

    public String getLatestImportURI() {
        return latestImportURI;
    }

    public void close() {
        for (InputStream in : openStreams) {
            try {
                // A stream that fails to close is passed over, so the remaining streams are still
                // closed.
                in.close();
            } catch (IOException e) {
                // nothing left to do with a stream that does not close
            }
        }
        openStreams.clear();
    }

    private InputSource open(URL location) {
        try {
            InputStream in = NetUtils.getInputStream(location, user, password);
            openStreams.add(in);
            InputSource source = new InputSource(in);
            // The system id lets the parser resolve relative references inside the document
            // against its own location.
            source.setSystemId(location.toString());
            return source;
        } catch (IOException e) {
            // The cause is only logged; the reader receives null for this location.
            logger.warn("Unable to open " + location + ": " + e);
            return null;
        }
    }
}
