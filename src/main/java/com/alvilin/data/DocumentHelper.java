/*
 * Maps a file document's extension to a MIME content type. A static table, filled once when the
 * class loads, links lowercase extensions to type strings; getContentType takes the text after the
 * last dot in the document's file name, lowercases it and looks it up. Documents not of the file
 * type, names without a dot and unlisted extensions all yield null. The two long constants are the
 * file-type codes that Document also checks before reading or writing disk data.
 */
package com.alvilin.data;

import java.util.HashMap;
import java.util.Map;

public class DocumentHelper
{
	//-------------------------------------------------------------------------
	// Members

	private static Map<String, String> extension2MimeTypeMap = new HashMap<String, String>();

	public static final long FILE_TYPE_FILE = 0;
	/**
	 * Defined relative to FILE_TYPE_FILE, so the two codes are 0 and 1 and stay distinct.
	 */
	public static final long FILE_TYPE_URL = FILE_TYPE_FILE + 1;

	//-------------------------------------------------------------------------
	// Static initialization
	static
	{
		// Several extensions share one type, and a later put with the same key would replace the
		// earlier value.
		extension2MimeTypeMap.put("doc", "application/msword");
		extension2MimeTypeMap.put("dot", "application/msword");
		// An ordinary key, not a fallback: it only matches a file name ending in ".*", and any
		// extension missing from this table still produces null.
		extension2MimeTypeMap.put("*", "application/octet-stream");
		extension2MimeTypeMap.put("bin", "application/octet-stream");
		extension2MimeTypeMap.put("class", "application/octet-stream");
		extension2MimeTypeMap.put("exe", "application/octet-stream");
		extension2MimeTypeMap.put("pdf", "application/pdf");
		extension2MimeTypeMap.put("ai", "application/postscript");
		extension2MimeTypeMap.put("eps", "application/postscript");
		extension2MimeTypeMap.put("ps", "application/postscript");
		extension2MimeTypeMap.put("rtf", "application/rtf");
		extension2MimeTypeMap.put("xla", "application/vnd.ms-excel");
		extension2MimeTypeMap.put("xlc", "application/vnd.ms-excel");
		extension2MimeTypeMap.put("xlm", "application/vnd.ms-excel");
		extension2MimeTypeMap.put("xls", "application/vnd.ms-excel");
		extension2MimeTypeMap.put("xlt", "application/vnd.ms-excel");
		extension2MimeTypeMap.put("xlw", "application/vnd.ms-excel");
		extension2MimeTypeMap.put("msg", "application/vnd.ms-outlook");
		extension2MimeTypeMap.put("sst", "application/vnd.ms-pkicertstore");
		extension2MimeTypeMap.put("cat", "application/vnd.ms-pkiseccat");
		extension2MimeTypeMap.put("stl", "application/vnd.ms-pkistl");
		extension2MimeTypeMap.put("pot", "application/vnd.ms-powerpoint");
		extension2MimeTypeMap.put("pps", "application/vnd.ms-powerpoint");
		extension2MimeTypeMap.put("ppt", "application/vnd.ms-powerpoint");
		extension2MimeTypeMap.put("mpp", "application/vnd.ms-project");
		extension2MimeTypeMap.put("wcm", "application/vnd.ms-works");
		extension2MimeTypeMap.put("wdb", "application/vnd.ms-works");
		extension2MimeTypeMap.put("wks", "application/vnd.ms-works");
		extension2MimeTypeMap.put("wps", "application/vnd.ms-works");
		extension2MimeTypeMap.put("hlp", "application/winhlp");
		extension2MimeTypeMap.put("gtar", "application/x-gtar");
		extension2MimeTypeMap.put("gz", "application/x-gzip");
		extension2MimeTypeMap.put("js", "application/x-javascript");
		extension2MimeTypeMap.put("mdb", "application/x-msaccess");
		extension2MimeTypeMap.put("dll", "application/x-msdownload");
		extension2MimeTypeMap.put("wmf", "application/x-msmetafile");
		extension2MimeTypeMap.put("sh", "application/x-sh");
		extension2MimeTypeMap.put("tar", "application/x-tar");
		extension2MimeTypeMap.put("zip", "application/zip");
		extension2MimeTypeMap.put("au", "audio/basic");
		extension2MimeTypeMap.put("snd", "audio/basic");
		extension2MimeTypeMap.put("mid", "audio/mid");
		extension2MimeTypeMap.put("rmi", "audio/mid");
		extension2MimeTypeMap.put("mp3", "audio/mpeg");
		extension2MimeTypeMap.put("aif", "audio/x-aiff");
		extension2MimeTypeMap.put("aifc", "audio/x-aiff");
		extension2MimeTypeMap.put("aiff", "audio/x-aiff");
		extension2MimeTypeMap.put("m3u", "audio/x-mpegurl");
		extension2MimeTypeMap.put("ra", "audio/x-pn-realaudio");
		extension2MimeTypeMap.put("ram", "audio/x-pn-realaudio");
		extension2MimeTypeMap.put("wav", "audio/x-wav");
		extension2MimeTypeMap.put("bmp", "image/bmp");
		extension2MimeTypeMap.put("gif", "image/gif");
		extension2MimeTypeMap.put("ief", "image/ief");
		extension2MimeTypeMap.put("jpe", "image/jpeg");
		extension2MimeTypeMap.put("jpeg", "image/jpeg");
		extension2MimeTypeMap.put("jpg", "image/jpeg");
		extension2MimeTypeMap.put("svg", "image/svg+xml");
		extension2MimeTypeMap.put("tif", "image/tiff");
		extension2MimeTypeMap.put("tiff", "image/tiff");
		extension2MimeTypeMap.put("ico", "image/x-icon");
		extension2MimeTypeMap.put("mht", "message/rfc822");
		extension2MimeTypeMap.put("mhtml", "message/rfc822");
		extension2MimeTypeMap.put("nws", "message/rfc822");
		extension2MimeTypeMap.put("css", "text/css");
		extension2MimeTypeMap.put("htm", "text/html");
		extension2MimeTypeMap.put("html", "text/html");
		extension2MimeTypeMap.put("stm", "text/html");
		extension2MimeTypeMap.put("txt", "text/plain");
		extension2MimeTypeMap.put("png", "image/png");
		extension2MimeTypeMap.put("xml", "text/xml");
		extension2MimeTypeMap.put("sql", "text/plain");
	}


	//-------------------------------------------------------------------------
	// Public Methods


	//-------------------------------------------------------------------------
	/**
	 *  Returns the content type of the given document, or null if it is not known
	 */
	public static String getContentType(final Document document)
	{
		// if this is a file type document then we return better content type using the extension
		if (document.getFileType() == FILE_TYPE_FILE)
		{
			// The last dot decides the extension, so "archive.tar.gz" yields "gz" and maps to
			// application/x-gzip; the document and its file name must be non-null here.
			final int idx = document.getFileName().lastIndexOf('.');
			if (idx != -1)
			{
				// A trailing dot, as in "notes.", gives an empty extension, which has no entry and
				// falls through to null.
				final String ext = document.getFileName().substring(idx + 1);
				// Lowercasing makes the match case-insensitive: "Report.PDF" gives "pdf" and
				// returns application/pdf.
				final String result = extension2MimeTypeMap.get(ext.toLowerCase());
				if (result != null) return(result);
			}
		}

		// Reached for URL documents, names without a dot and unknown extensions.
		return(null);
	}
}
