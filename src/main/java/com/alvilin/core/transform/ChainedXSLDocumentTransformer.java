package com.alvilin.core.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.output.SAXOutputter;
import org.w3c.dom.Document;

/**
 * Runs a sequence of compiled XSL stylesheets in order, piping the SAX output of each into the
 * next, so the document is transformed by every stylesheet in turn.
 */
public class ChainedXSLDocumentTransformer implements DocumentTransformer {

	/**
	 * File version string
	 */
	public final static String fileVersion = "#%#Id#%#";

	/**
	 * Log4J Category
	 */
	private static final Category logCat = Logger.getLogger(ChainedXSLDocumentTransformer.class.getName());

	/**
	 * Name for debugging and exception reporting.
	 */
	private String name = null;

	/**
	 * Compiled transformations which are chained for all calls to transform(),
	 * once initialized.
	 */
	private Templates templatesArray[] = null;

	/**
	 * Transformer factory used for generating TransformerHandler chains.
	 */
	private SAXTransformerFactory fact = null;

	/**
	 * Creates a document transformer based on XSL documents read from URLs
	 * 
	 * @param name
	 *            identifier used for debugging and exceptions
	 * @param urlStrings
	 *            the locations of the XSL documents to use for transformation
	 * @throws TransformException
	 *             if any problems occur
	 */
	public ChainedXSLDocumentTransformer(String name, String[] urlStrings) throws TransformException {

		this.name = name;
		// Declared outside the try so the catch blocks can report which URL failed; streams opened
		// before the failure are not closed here.
		int index = 0;
		InputStream[] streams = new InputStream[urlStrings.length];
		try {
			for (; index < urlStrings.length; index++) {
				URL url = new URL(urlStrings[index]);
				streams[index] = url.openStream();
			}
		} catch (MalformedURLException mue) {
			throw new TransformException("core.transform", "1", new Object[] { name, urlStrings[index] }, mue);
		} catch (IOException ioe) {
			throw new TransformException("core.transform", "2", new Object[] { name, urlStrings[index] }, ioe);
		}

		// The streams are handed to init() to be compiled; they are not closed here.
		init(streams);
	}

	/**
	 * Creates a document transformer based on XSL documents read from
	 * InputStreams
	 * 
	 * @param name
	 *            identifier used for debugging and exceptions
	 * @param streams
	 *            the InputStreams to read the XSL documents from
	 * @throws TransformException
	 *             if a problem occurs
	 */
	public ChainedXSLDocumentTransformer(String name, InputStream[] streams) throws TransformException {
		this.name = name;
		init(streams);
	}

	/**
	 * Initializes the transformer given XSL InputStreams
	 * 
	 * @param streams
	 *            the InputStreams containing the XSL transforms
	 * @throws TransformException
	 *             if a problem occurs
	 */
	private void init(InputStream[] streams) throws TransformException {
		TransformerFactory afact = TransformerFactory.newInstance();
		// The chain depends on SAX input and SAX output support; without both features the cast
		// below would not be usable.
		if (!afact.getFeature(SAXSource.FEATURE) || !afact.getFeature(SAXResult.FEATURE)) {
			throw new TransformException("core.transform", "6", new Object[] { name });
		}

		fact = (SAXTransformerFactory) afact;
		// Array order is chain order: the stylesheet at index 0 sees the source document first.
		templatesArray = new Templates[streams.length];

		int index = 0;
		try {
			for (; index < streams.length; index++) {
				Source source = new StreamSource(streams[index]);
				// A new factory instance compiles each stylesheet, not the SAX factory cast above;
				// compiled Templates can be reused across many transform calls.
				templatesArray[index] = TransformerFactory.newInstance().newTemplates(source);
			}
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
		DOMBuilder builder = new DOMBuilder();
		// The DOM tree is converted to JDOM and sent through the JDOM path; a JDOMException from
		// the build escapes this method.
		transform(builder.build(doc), out);
	}

	@Override
	public void transform(org.jdom.Document doc, OutputStream out) throws TransformException {
		try {
			// Handlers are rebuilt for every call because a TransformerHandler is single-use,
			// while the Templates are shared.
			TransformerHandler[] handlers = new TransformerHandler[templatesArray.length];
			for (int index = 0; index < templatesArray.length; index++) {
				handlers[index] = fact.newTransformerHandler(templatesArray[index]);
			}

			// Indexes 0 without a check, so an empty stylesheet list fails here with
			// ArrayIndexOutOfBoundsException.
			SAXOutputter saxEventSource = new SAXOutputter(handlers[0]);

			// each handler feeds its SAX output into the next one
			for (int index = 0; index < handlers.length - 1; index++) {
				handlers[index].setResult(new SAXResult(handlers[index + 1]));
			}

			StreamResult result = new StreamResult(out);
			// Only the last handler writes to the caller's stream; for three stylesheets, handlers
			// 0 and 1 feed SAX events to 1 and 2.
			handlers[handlers.length - 1].setResult(result);
			// Emitting the JDOM events drives the whole chain, so all transformation happens
			// during this call.
			saxEventSource.output(doc);
		} catch (TransformerConfigurationException tfcex) {
			throw new TransformException("core.transform", "3", new Object[] { name }, tfcex);
		} catch (TransformerException te) {
			throw new TransformException("core.transform", "3", new Object[] { name }, te);
		} catch (JDOMException jde) {
			// Minor code "7" marks a failure while emitting the JDOM document as SAX events.
			throw new TransformException("core.transform", "7", new Object[] { name }, jde);
		}

	}
}
