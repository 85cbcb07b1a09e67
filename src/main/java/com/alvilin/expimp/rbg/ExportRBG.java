/*
 * Turns a resource bundle group into an in-memory zip holding one properties file per bundle.
 * exportRBG loops over the bundles; exportRB renders one bundle's keys as properties bytes, and
 * writeSeparateFile adds those bytes as a zip entry. For a group named Msgs, locale fr_CA gives
 * Msgs_fr_CA.properties and the root locale gives Msgs.properties. ImportRBG reads this same
 * naming back.
 */
package com.alvilin.expimp.rbg;

import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 *
 * Export Resource Bundle Group.
 *
 */

public class ExportRBG {
	private static final Logger log = Logger.getLogger(ExportRBG.class);
	private static final String EMPTY_STRING = "";
    private static final String UNDERSCORE = "_";
    private static final String SUFFIX = ".properties";

    public static byte[] exportRBG(TWResourceBundleGroup group) throws IOException {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(byteArray);

		for (Iterator iter = group.getResourceBundles().iterator(); iter.hasNext();) {
			TWResourceBundle bundle = (TWResourceBundle) iter.next();
            StringBuffer name = new StringBuffer(group.getName());
			String localeName = bundle.getLocale().toString();
            // The root locale prints as an empty string, so no underscore is added for it.
            if (!EMPTY_STRING.equals(localeName)) {
                name.append(UNDERSCORE).append(localeName);
            }
            name.append(SUFFIX);
            // Each bundle is rendered completely into memory before its entry is written.
            writeSeparateFile(zip, name.toString(), exportRB(bundle));
        }

		zip.flush();
		// Closing the zip writes its central directory, so the bytes are taken only after this.
		zip.close();
		return byteArray.toByteArray();
	}

	public static byte[] exportRB(TWResourceBundle bundle) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Properties props = new Properties();
		populateProperties(props, bundle);
		// store writes a comment line and a timestamp line, then the escaped key=value pairs in
		// ISO 8859-1.
		props.store(os, EMPTY_STRING);
		os.flush();
		os.close();
		return os.toByteArray();
	}

	private static void populateProperties(Properties props, TWResourceBundle bundle) {
		for (Iterator iter = bundle.getResourceBundleKeys().iterator(); iter.hasNext();) {
			TWResourceBundleKey key = (TWResourceBundleKey) iter.next();
			String stringKey = key.getKey();
			// If a key appears twice, the later value replaces the earlier one.
			props.put( stringKey, key.getValue() );
		}
	}

    /**
     * The entry is left open; the next putNextEntry, or closing the zip, finishes it.
     */
    private static void writeSeparateFile(ZipOutputStream zip, String fileName, byte[] data) throws IOException {
        ZipEntry descriptionEntry = new ZipEntry(fileName);
        zip.putNextEntry(descriptionEntry);
        zip.write(data);
    }

}
