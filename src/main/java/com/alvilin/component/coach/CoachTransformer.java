package com.alvilin.component.coach;

import com.alvilin.core.config.TWConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CoachTransformer {
  private static final Logger log = Logger.getLogger(CoachTransformer.class);

  /**
   * Store threadsafe transformer instances so that it's not necessary to recompile the XSLT each time
   */
  private Map<String, CachedTemplates> cachedTemplates;

  private static CoachTransformer coachTransformer = null;

  /**
   * Creates the instance on the first call and returns that same instance afterwards, so every
   * caller shares one template map.
   */
  public static CoachTransformer getInstance() {
    if (coachTransformer == null) {
      coachTransformer = new CoachTransformer();
    }
    return coachTransformer;
  }

  private CoachTransformer() {
    cachedTemplates = new HashMap<String, CachedTemplates>();
  }

  /**
   * Applies the stylesheet at xslUrl without any XSLT parameters.
   */
  public String transformWithXsl(String xml, String xslUrl) throws IOException, ParserConfigurationException,
                                                                   SAXException, TransformerException, JDOMException {
    return transform(xml, null, xslUrl);
  }

  /**
   * Uses the configured stylesheet URL and no parameters.
   */
  public String transform(String xml) throws IOException, ParserConfigurationException, SAXException,
                                             TransformerException, JDOMException {
    return transform(xml, null);
  }

  /**
   * Transform legacy coach XML into HTML using the XSL at the given URL.
   * The compiled XSL is cached per URL and reloaded when it has changed.
   */
  public String transform(String xml, Map<String, String> parameters, String xslUrl) throws IOException, ParserConfigurationException,
                                                                                SAXException, TransformerException, JDOMException {
    URL url = null;
    HttpURLConnection connection = null;
    CachedTemplates currentTemplate = null;
    String coachDesignerXslUrl = xslUrl;
    // A new factory is made on each call, but it is only used when the stylesheet has to be
    // compiled.
    TransformerFactory factory = TransformerFactory.newInstance();
    currentTemplate = cachedTemplates.get(coachDesignerXslUrl);
    if (coachDesignerXslUrl.startsWith("file://")) {
      File file = new File(coachDesignerXslUrl.substring(7));
      StreamSource source = new StreamSource(file);
      // The file is compiled when nothing is cached yet or when its modification time is later
      // than the stored stamp. The stamp is the moment of compilation, so saving the file after a
      // compile makes the next call reload it.
      if (currentTemplate == null || file.lastModified() > currentTemplate.lastModified) {
        Templates templates = factory.newTemplates(source);
        long lastModified = System.currentTimeMillis();
        currentTemplate = new CachedTemplates(templates, lastModified);
        cachedTemplates.put(coachDesignerXslUrl, currentTemplate);
      }
    } else {
      url = new URL(coachDesignerXslUrl);
      try {
        connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("GET");
        if (currentTemplate != null) {
          // The cached stamp is sent as If-Modified-Since, which lets the server answer 304 when
          // the stylesheet has not changed.
          connection.setIfModifiedSince(currentTemplate.getLastModified());
        }
        connection.connect();
        int responseCode = connection.getResponseCode();
        // A 304 Not Modified keeps the cached templates. Any other response code, or a missing
        // cache entry, compiles the returned body.
        if (currentTemplate == null || responseCode !=  HttpURLConnection.HTTP_NOT_MODIFIED) {
          // The URL is passed as the system id, so relative imports and includes in the stylesheet
          // resolve against it.
          StreamSource source = new StreamSource(connection.getInputStream(), coachDesignerXslUrl);
          Templates templates = factory.newTemplates(source);
          // The stamp comes from the response's Last-Modified header, and it is 0 when the server
          // sends none.
          long lastModified = connection.getLastModified();
          currentTemplate = new CachedTemplates(templates, lastModified);
          cachedTemplates.put(coachDesignerXslUrl, currentTemplate);
        }
      }
      finally {
        // The connection is closed whether compilation succeeds or throws.
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
    // Templates objects can be shared, but a Transformer is not thread-safe, so each call makes
    // its own from the cached templates.
    Transformer transformer = currentTemplate.getTemplates().newTransformer();
    InputSource xmlSource = new InputSource(new BufferedReader(new StringReader(xml)));
    SAXSource xmlSaxSource = new SAXSource(getXMLReader(), xmlSource);
    StringWriter stringWriter = new StringWriter();
    StreamResult outputStream = new StreamResult(new BufferedWriter(stringWriter));
    // A null map sets no parameters. Otherwise each entry becomes a stylesheet parameter of that
    // name.
    if (parameters != null) {
      for( Map.Entry<String, String> param : parameters.entrySet()) {
        transformer.setParameter(param.getKey(), param.getValue());
      }
    }
    transformer.transform(xmlSaxSource, outputStream);
    // The serializer writes ">" as "&gt;" in some places, and "#&gt;" is turned back into "#>" in
    // the output. This is a regex replace over the whole result, so it also changes literal
    // "#&gt;" text.
    return stringWriter.toString().replaceAll("#&gt;", "#>"); // turn escaped "#&gt;" back into "#>"
  }

  /**
   * Reads the stylesheet URL from the common configuration on every call. A changed setting
   * therefore takes effect at once and gets its own cache entry.
   */
  public String transform(String xml, Map<String, String> parameters) throws IOException, ParserConfigurationException,
                                                                                SAXException, TransformerException, JDOMException {
    String coachDesignerXslUrl = TWConfiguration.getInstance().getCommon().getCoachDesignerXslUrl();
    return transform(xml, parameters, coachDesignerXslUrl);
  }

  /**
   * A new reader is built for each transform, so feature settings never carry over between calls.
   */
  private XMLReader getXMLReader() throws ParserConfigurationException, SAXException {
    XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
    // With namespace-prefixes on, xmlns declarations and qualified names are also reported to the
    // transformer.
    xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
    // do not resolve external entities from the coach XML
    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return xmlReader;
  }

  /**
   * Private static class for storing templates, along with the last-modified date associated with the template
   */
  private static class CachedTemplates {
    private final Templates templates;
    /**
     * Holds the compile time for file entries, or the HTTP Last-Modified value for fetched
     * entries.
     */
    private final long lastModified;

    public CachedTemplates(Templates templates, long lastModified) {
      this.templates = templates;
      this.lastModified = lastModified;
    }

    /**
     * Copies both fields from another entry and shares its Templates object rather than
     * recompiling.
     */
    public CachedTemplates(CachedTemplates existingInstance) {
      this.templates = existingInstance.getTemplates();
      this.lastModified = existingInstance.getLastModified();
    }

    public Templates getTemplates() {
      return templates;
    }

    public long getLastModified() {
      return lastModified;
    }
  }
}
