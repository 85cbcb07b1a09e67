package com.alvilin.servlet.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for dealing with MIME types.
 *
 */
public class MimeTypeUtils {

  /**
   * Keys must be lower case because lookups lower-case the extension first. Any extension not
   * listed here yields no MIME type.
   */
  private static final Map<String, String> DOWNLOADABLE_MIME_TYPES_BY_EXT = new HashMap<String, String>() {{
      put("csv", "text/csv"); //$NON-NLS-1$ //$NON-NLS-2$
  }};

  /**
   * Determines the MIME type for the given file name, based on its extension and the list of extensions
   * associated with downloadable data.
   *
   * @param fileName The file to get the MIME type for.
   * @return The MIME type for the given file name, or {@code null} if its extension is not in the downloadable types
   * list.
   */
  public static String getMimeTypeForDownloadableData(String fileName) {
    int extSepIndex = fileName.lastIndexOf('.');
    // A name with no dot, or one ending in a dot such as "report.", has no extension and maps to
    // null.
    if (extSepIndex == -1 || extSepIndex == fileName.length() - 1)
      return null;

    // Only the text after the last dot counts, so "data.tar.CSV " gives "csv".
    String ext = fileName.substring(extSepIndex+1).trim().toLowerCase();
    return DOWNLOADABLE_MIME_TYPES_BY_EXT.get(ext);
  }

}
