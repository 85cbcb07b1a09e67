/*
 * Turns document records into view data: a MIME type chosen from the file-name extension, a
 * display name for the file type, and an HTML anchor linking either to the stored URL or to a
 * download action by document ID. Two static tables, filled once at class load, drive the first
 * two lookups, while link building escapes markup and replaces script-scheme URLs.
 */
package com.alvilin.portal.viewhelper;

import com.alvilin.data.DocumentShell;

import java.util.Map;
import java.util.TreeMap;

public class DocumentsHelper {

  public static final long FILE_TYPE_FILE = 0;
  public static final long FILE_TYPE_URL = 1;
  
  /**
   * Keys are lower-case extensions without the dot, and getContentType lower-cases before lookup,
   * so any new key must also be lower-case.
   */
  protected static Map<String, String> s_MIMETypeMap = new TreeMap<String, String>();
  static {
    s_MIMETypeMap.put("doc",  "application/msword");
    s_MIMETypeMap.put("xls",  "application/vnd.ms-excel");
    s_MIMETypeMap.put("ppt",  "application/ms-powerpoint");
    s_MIMETypeMap.put("pdf",  "application/pdf");
    s_MIMETypeMap.put("jpg",  "image/jpeg");
    s_MIMETypeMap.put("jpeg", "image/jpeg");
    s_MIMETypeMap.put("gif",  "image/gif");
    s_MIMETypeMap.put("tif",  "image/tiff");
    s_MIMETypeMap.put("tiff", "image/tiff");
    s_MIMETypeMap.put("png",  "image/png");
    s_MIMETypeMap.put("txt",  "text/plain");
    s_MIMETypeMap.put("html", "text/html");
    s_MIMETypeMap.put("xml",  "text/xml");
    s_MIMETypeMap.put("sql",  "text/plain");
  }
    
  private static Map<Long, String> s_fileTypeNames = new TreeMap<Long, String>();
  static{
		s_fileTypeNames.put(FILE_TYPE_FILE, "File");
		s_fileTypeNames.put(FILE_TYPE_URL, "URL");
  }
  
  /**
   * Holds only static members, so instances are never created.
   */
  private DocumentsHelper(){}
  
  /**
   * Get a content type for a document
   * 
   * @param document document for which content type is returned
   * @return content type or <b>null</b> if document is not file
   */
  public static String getContentType(DocumentShell document)
  {
    // Non-file types such as URL get null; for example, "Report.PDF" gives "PDF", then "pdf", then
    // application/pdf, while a name with no dot or an unlisted extension falls back to
    // application/octet-stream.
    if (document.getFileType() == FILE_TYPE_FILE) {
      int dot = document.getFileName().lastIndexOf('.');
      
      if (dot != -1) {
        String ext = document.getFileName().substring(dot + 1);
        String contentType = s_MIMETypeMap.get(ext.toLowerCase());
        
        if (contentType != null) {
          return contentType;
        }
      }
        
      return "application/octet-stream";
    }
    else {
      return null;
    }
  }
  
  
  /**
   * Get a file type name from document instance
   * 
   * @param document documents which file type name is returned
   * @return name of type of file
   */
  public static String getFileTypeName(DocumentShell document)
  {
		// Returns null for a file type code that has no entry in the table.
		return s_fileTypeNames.get(document.getFileType());
  }
  
  
  public static String createLink(DocumentShell documentShell, String displayName){
	  StringBuffer link = new StringBuffer(128);
	  
	  link.append("<a href=\"");
	  // URL documents open in a new window, with javascript: or vbscript: addresses written as
	  // "#"; any type other than URL or file leaves the href empty.
	  if(documentShell.getFileType() == DocumentsHelper.FILE_TYPE_URL){
		  String url = documentShell.getFileName();
		  link.append(isScriptUrl(url) ? "#" : escapeHtml(url));
		  link.append("\" target=\"_blank");
	  }
	  else if(documentShell.getFileType() == DocumentsHelper.FILE_TYPE_FILE){
			link.append("downloadDocument?docId=")
				.append(documentShell.getDocID());
	  }
	  link.append("\">").append(escapeHtml(displayName)).append("</a>");
	  
	  return link.toString();
  }
  
  private static boolean isScriptUrl(String url) {
	  if (url == null) {
		  return false;
	  }
	  StringBuilder sb = new StringBuilder(url.length());
	  for (int i = 0; i < url.length(); i++) {
		  char c = url.charAt(i);
		  // Skips spaces and control characters before comparing, so " Java\tScript:x" is reduced
		  // to "javascript:x" and still matches.
		  if (c > ' ') {
			  sb.append(Character.toLowerCase(c));
		  }
	  }
	  String s = sb.toString();
	  return s.startsWith("javascript:") || s.startsWith("vbscript:");
  }
  
  private static String escapeHtml(String text) {
	  // String.valueOf turns null into the text "null" instead of throwing.
	  String s = String.valueOf(text);
	  StringBuilder sb = new StringBuilder(s.length() + 16);
	  for (int i = 0; i < s.length(); i++) {
		  char c = s.charAt(i);
		  switch (c) {
			  case '&': sb.append("&amp;"); break;
			  case '<': sb.append("&lt;"); break;
			  case '>': sb.append("&gt;"); break;
			  case '"': sb.append("&quot;"); break;
			  case '\'': sb.append("&#39;"); break;
			  default: sb.append(c);
		  }
	  }
	  return sb.toString();
  }
}
