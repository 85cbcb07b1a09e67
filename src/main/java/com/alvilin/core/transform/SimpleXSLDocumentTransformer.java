package com.alvilin.core.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.DOMOutputter;

/**
 * Applies a simple XSL Transformation to an input Document, and tranforms it to
 * an output Stream. Currently transforms using DOM tree internally.
 * 
 */
public class SimpleXSLDocumentTransformer implements DocumentTransformer {

	/**
	 * File version string
	 */
	public final static String fileVersion = "#%#Id#%#";

	/**
	 * Log4J Category
	 */
	private static final Category logCat = Logger.getLogger(SimpleXSLDocumentTransformer.class.getName());

	/**
	 * Name for debugging and exception reporting.
	 */
	private String name = null;

	/**
	 * Compiled transformation which is used for all calls to transform(), once
	 * it is initialized.
	 */
	private Templates templates = null;

	/**
	 * Creates a document transformer based on an XSL document read from a URL
	 * 
	 * @param name
	 *            identifier used for debugging and exceptions
	 * @param urlString
	 *            the location of the XSL document to use for transformation
	 * @throws TransformException
	 *             if any problems occur
	 */
	public SimpleXSLDocumentTransformer(String name, String urlString) throws TransformException {
		// Minor codes "1" and "2" separate a bad URL from a failure to open it; both carry the
		// name and the URL.
		this.name = name;
		try {
			URL url = new URL(urlString);
			// The opened stream is not closed after compiling.
			init(url.openStream());
		} catch (MalformedURLException mue) {
			throw new TransformException("core.transform", "1", new Object[] { name, urlString }, mue);
		} catch (IOException ioe) {
			throw new TransformException("core.transform", "2", new Object[] { name, urlString }, ioe);
		}
	}

	/**
	 * Creates a document transformer based on an XSL document read from an
	 * InputStream
	 * 
	 * @param name
	 *            identifier used for debugging and exceptions
	 * @param is
	 *            the InputStream to read the XSL document from
	 * @throws TransformException
	 *             if a problem occurs
	 */
	public SimpleXSLDocumentTransformer(String name, InputStream is) throws TransformException {
		this.name = name;
		init(is);
	}

	/**
	 * Initializes the transformer given an XSL InputStream
	 * 
	 * @param is
	 *            the InputStream containing the XSL transform
	 * @throws TransformException
	 *             if a problem occurs
	 */
	private void init(InputStream is) throws TransformException {
		Source source = new StreamSource(is);
		try {
			// Compiled once; each transform creates its own Transformer from these Templates.
			templates = TransformerFactory.newInstance().newTemplates(source);
		} catch (TransformerConfigurationException tfcex) {
			throw new TransformException("core.transform", "3", new Object[] { name }, tfcex);
		}
	}

	/**
	 * Transforms the input Document into the output OutputStream using this
	 * transformer's transformation
	 * 
	 * @param doc
	 *            the input Document
	 * @param out
	 *            the output OutputStream
	 * @throws TransformException
	 *             if a problem occurs
	 */
	@Override
	public void transform(Document doc, OutputStream out) throws TransformException {
		try {
			DOMOutputter outputter = new DOMOutputter();
			// JDOM input is converted to a W3C DOM tree first, because the transformation runs on
			// a DOMSource.
			transform(outputter.output(doc), out);
		} catch (JDOMException jde) {
			// Minor code "5" marks a failure converting JDOM to DOM, before any XSL is applied.
			throw new TransformException("core.transform", "5", new Object[] { name }, jde);
		}
	}

	@Override
	public void transform(org.w3c.dom.Document doc, OutputStream out) throws TransformException {
		try {
			// A new Transformer is created for each call because Transformer instances are not
			// shared across threads, while Templates can be.
			Transformer transformer = templates.newTransformer();
			Source source = new DOMSource(doc);
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException tfcex) {
			throw new TransformException("core.transform", "3", new Object[] { name }, tfcex);
		} catch (TransformerException te) {
			// Configuration and runtime failures both use minor code "3".
			throw new TransformException("core.transform", "3", new Object[] { name }, te);
		}
	}

}
