/*
 * Reads a zip of properties files, in the layout ExportRBG produces, back into a resource bundle
 * group. For each non-directory entry ending in .properties, it parses the locale from the file
 * name, finds or creates the matching bundle, and merges the entry's pairs into it. New keys are
 * always added; an existing key gets the imported value only when override is true. IOExceptions
 * are logged and rethrown as BusinessDelegateException.
 */
package com.alvilin.expimp.rbg;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 *
 * Import Resource Bundle Group.
 *
 */

public class ImportRBG {
	private static final Logger log = Logger.getLogger(ImportRBG.class);

	private static final String EMPTY_STRING = "";
    private static final String UNDERSCORE = "_";
    private static final String SUFFIX = ".properties";

	/**
	 * @param group
	 * @param data
     * @param override - whether any existing resource keys should be overriden by the imported ones, with the same key.
	 * @throws BusinessDelegateException
	 */
	public static void importRBG(TWResourceBundleGroup group, byte[] data, boolean override) throws BusinessDelegateException {

		ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(data));
		ZipEntry zipEntry;

        try {
            // getNextEntry places the stream at the start of this entry's data, so loadProperties
            // reads only this entry.
            while ((zipEntry = zipInput.getNextEntry()) != null) {
                String name = zipEntry.getName();
                // Entries that fail this test are skipped unread; the next getNextEntry moves past
                // their data.
                if (!zipEntry.isDirectory() && name.endsWith(SUFFIX)) {
					Locale locale = getLocaleFromFileName(name);
                    TWResourceBundle bundle = group.findBundleByLocale(locale);

                    // A locale not yet in the group gets a new bundle carrying that locale's
                    // language, country and variant, added to the group before its keys are
                    // stored.
                    if (bundle == null) {
                        bundle = new TWResourceBundle(group);
						bundle.setLocaleCountry(locale.getCountry());
						bundle.setLocaleLanguage(locale.getLanguage());
						bundle.setLocaleVariant(locale.getVariant());
						group.addResourceBundle(bundle);
                    }

					// load reads up to the end of the current entry and decodes ISO 8859-1, which
					// matches what ExportRBG's store writes.
					Map<String, String> props = loadProperties(zipInput);
					zipInput.closeEntry();

					storeChanges(bundle, props, override);
				}
			}
        } catch (IOException e) {
            log.error(e);
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

	/**
	 * Example: with override false, a bundle holding a=1 and an imported file holding a=2 and b=3
	 * keeps a=1 and adds b=3. With override true, a becomes 2.
	 */
	private static void storeChanges(TWResourceBundle bundle, Map<String, String> pairs, boolean override) {
		for (String key : pairs.keySet()) {
			TWResourceBundleKey rbk = bundle.findTWResourceBundleKey(key);
			if (rbk == null) {
				rbk = new TWResourceBundleKey(bundle);
				rbk.setResourceBundleId(bundle.getId());
				rbk.setKey(key);
				rbk.setValue(pairs.get(key));
				bundle.addResourceBundleKey(rbk);
			}
            else if (override) {
                rbk.setValue(pairs.get(key));
            }
        }
    }

	private static Map<String, String> loadProperties(ZipInputStream zipInput) throws IOException {
		Properties props = new Properties();
		props.load(zipInput);

		//Convert them into String keys rather than Object.
		return new HashMap<String, String>((Map)props);
	}

    /**
     * Takes the text between the first underscore and the last dot as the locale. For example,
     * Msgs_fr_CA.properties gives fr_CA, which splits into the tokens fr and CA and becomes
     * Locale("fr", "CA"). No underscore, an underscore at index 0, or more than three tokens all
     * fall back to the root locale.
     */
    private static Locale getLocaleFromFileName(String name) {

        if (name.indexOf(UNDERSCORE) > 0) {

            String localeString = name.substring(name.indexOf(UNDERSCORE) + 1, name.lastIndexOf("."));
            StringTokenizer tok = new StringTokenizer(localeString, UNDERSCORE);

            int count = tok.countTokens();
            switch (count) {

				case 1:
					// One token is read as the language only, as in Msgs_de.properties.
					return new Locale(tok.nextToken());

                case 2:
                    return new Locale(tok.nextToken(), tok.nextToken());

                case 3:
                    return new Locale(tok.nextToken(), tok.nextToken(), tok.nextToken());

            }
        }

        return new Locale(EMPTY_STRING);
    }
}
