/*
 * Holds the source data for an import: export XML text, zip bytes or a package URL, along with the
 * default action and value passed to the superclass. loadProcessDefinitions checks the file with
 * ExportImportUtil.isExportXMLFile and fills either the XML text or the zip bytes. The two static
 * readers load a whole file into memory.
 */
package com.alvilin.expimp;

import com.alvilin.core.UtilityAllCore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

/**
 * The information an import needs about its source data.
 */
public class TWImportInfo extends AbstractImportInfo {
	public static final String XML_START_MARKER = "<?xml ";
	/** The process definition XML as a string, for imports from XML export files. */
	private String preMaxwell_processDefinitionXML;
	private byte[] processDefinitionsZip;
	private URL packageURL;

	/**
	 * Neither zip bytes nor a URL is set; the source must be supplied later through a setter or
	 * loadProcessDefinitions.
	 */
	public TWImportInfo(int defaultAction, String value) {
		this((URL)null, defaultAction, value);
	}

	public TWImportInfo(byte[] processDefinitionsZip, int defaultAction) {
		this(processDefinitionsZip, defaultAction, null);
	}

	public TWImportInfo(byte[] processDefinitionsZip, int defaultAction, String value) {
		super(defaultAction, value);
		this.processDefinitionsZip = processDefinitionsZip;
	}

	public TWImportInfo(URL packageURL, int defaultAction, String value) {
		super(defaultAction, value);
		this.packageURL = packageURL;
	}

	public byte[] getProcessDefinitionsZip() {
		return processDefinitionsZip;
	}

	public String getPreMaxwell_processDefinitionXML() {
		return preMaxwell_processDefinitionXML;
	}

	public void setPreMaxwell_processDefinitionXML(String preMaxwell_processDefinitionXML) {
		this.preMaxwell_processDefinitionXML = preMaxwell_processDefinitionXML;
	}

	public void setProcessDefinitionsZip(byte[] processDefinitionsZip) {
		this.processDefinitionsZip = processDefinitionsZip;
	}

	public URL getPackageURL() {
		return packageURL;
	}

	public void setPackageURL(URL packageUrl) {
		this.packageURL = packageUrl;
	}

	/**
	 * Only one of the two fields is written; the other keeps whatever value it had before.
	 */
	public void loadProcessDefinitions(File file) throws IOException {
		if (ExportImportUtil.isExportXMLFile(file)) {
			setPreMaxwell_processDefinitionXML(readXMLFile(file));
		} else {
			ByteArrayOutputStream byteStream = readBinaryFile(file);
			setProcessDefinitionsZip(byteStream.toByteArray());
		}
	}

	public static ByteArrayOutputStream readBinaryFile(File file) throws IOException {
		// The file length is capped at Integer.MAX_VALUE before the cast, so the buffer's presize
		// never overflows to a negative value; the stream still grows as needed.
		int initialLength = (int) Math.min(Integer.MAX_VALUE, file.length());
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(initialLength);
		BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(file));
		try {
			UtilityAllCore.copyStream(fileIn, byteStream);
		} finally {
			fileIn.close();
		}
		return byteStream;
	}

	/**
	 * Reads with FileReader, so the platform default charset applies.
	 */
	public static String readXMLFile(File file) throws IOException {
		int initialLength = (int) Math.min(Integer.MAX_VALUE, file.length());
		StringBuffer buf = new StringBuffer(initialLength);
		FileReader fileReader = new FileReader(file);
		try {
			BufferedReader bufReader = new BufferedReader(fileReader);
			try {
				// readLine strips line terminators and each line is given "\n", so CRLF endings
				// become LF and the result always ends with a newline unless the file is empty.
				for (String s = bufReader.readLine(); s != null; s = bufReader.readLine()) {
					buf.append(s).append("\n");
				}
			} finally {
				// Closing the BufferedReader also closes the FileReader, and the second close in
				// the outer finally does nothing more.
				bufReader.close();
			}
		} finally {
			fileReader.close();
		}
		return buf.toString();
	}
}
