/*
 * Translates marked text in every file under a source directory tree and writes the results under
 * a tree for one language. The constructor loads the shared Translations table and gathers the
 * files with getFiles. For each file it points the reader at that file, runs translate, and hands
 * the resulting buffer to writeFile. translate pulls tokens from readNextToken, which alternates
 * between plain text and text between <loc:Mark> and </loc:Mark>, using the reader, state and
 * pushBackString fields it shares with getNextLine. Plain tokens are copied as they are; marked
 * tokens are looked up by their exact text and replaced with the text for the requested language
 * code.
 */
package com.alvilin.tools.international;

import com.alvilin.utility.log4j.LoggingInitializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * Utility to convert a source jsp into a web page that has already been 
 * translated.  
 * 
 */
public class LanguageTranslation {

    /**
     * These are the two token states; readNextToken flips between them after each token, starting
     * from STATE_DONT_TRANSLATE.
     */
    private static final int STATE_DONT_TRANSLATE = 1;
    private static final int STATE_TRANSLATE = 2;
    private static final String START_DELIMITER = "<loc:Mark>";
    private static final String END_DELIMITER = "</loc:Mark>";
    /**
     * The reader, the pending line remainder and the current state are shared by translate,
     * readNextToken and getNextLine, so only one file can be processed at a time, and setReader
     * must come before translate.
     */
    BufferedReader reader;
    String pushBackString;
    int state;
    private Translations translations = null;
    /**
     * success reflects the most recent marked token, while result turns false once any token fails
     * and stays false for the whole run.
     */
    private boolean success = true;
    private boolean result = true;
    private static Category logCat = Logger.getLogger(LanguageTranslation.class.getName());


    public LanguageTranslation(String xmlSource, String jspSrcPath, String jspDestPath, String lang)
        throws IOException, JDOMException 
    {
      // Translations.getInstance loads the XML only once per JVM; any later run reuses that table
      // whatever xmlSource is passed.
      translations = Translations.getInstance(xmlSource); 
      File jspFileNames = new File(jspSrcPath);
      Collection someFiles = getFiles(jspFileNames);
      String translatedFileName = "";
      int fileSize = someFiles.size(); 
      File[] allFiles = new File[fileSize];
      int k = 0;
      for(Iterator iterator = someFiles.iterator(); iterator.hasNext(); ) {
        allFiles[k] = (File)iterator.next();
        k++;
      } 
      for(int i=0;i<allFiles.length;i++) {
        translatedFileName = allFiles[i].toString();
        // Each file gets its own reader, and translate reads it to the end through readNextToken.
        BufferedReader reader = new BufferedReader(new FileReader(allFiles[i]));
        setReader(reader);
        StringBuffer buffer = translate(lang, allFiles[i], xmlSource);
        writeFile(buffer, translatedFileName, lang, jspDestPath);
      }
      if (!result)
        System.out.println("Process completed with errors");
      else {
        result = true;
        System.out.println("Process completed successfully");
      }
    }

    /**
     * Sets the reader.
     * @param reader The reader to set
     */
    private void setReader(BufferedReader reader) {
        this.reader = reader;
    }
    
    private StringBuffer translate(String lang, File path, String xmlSource)
        throws IOException
    {
        // Every file starts outside a marker, so text before the first start marker is copied
        // unchanged.
        state = STATE_DONT_TRANSLATE;
        StringBuffer strBuf = new StringBuffer();
        Token token;
        while ((token = readNextToken()) != null)
        {

          if (token.state == STATE_DONT_TRANSLATE) {
            strBuf.append(token.text);
          }

          if (token.state == STATE_TRANSLATE) {
            Translation trans = translations.getTranslation(token.text);
            // Marked text with no entry in the table adds nothing to the output for that token.
            if (trans == null) {
              success = false;
              if (logCat.isDebugEnabled())
                logCat.debug("Error text : (" + token.text + ") not found in translation list" + " in file " + path);
              }
            else {
              // When the language is missing, or its text is the literal string "null", the
              // original marked text is kept in place.
              if (trans.translate(lang) == null || trans.translate(lang).equals("null")) {
                  strBuf.append(token.text);
                  success = false;
                  if (logCat.isDebugEnabled())
                    logCat.debug("Language not found (" + lang + ") for path " + path);
              }
              else {
                success = true;
                strBuf.append(trans.translate(lang));
              }
            }
          }
          if(!success)
            result = false;
      }

      return strBuf;
    }

    /**
     * Reads the next token, which is a string delimited by either the start
     * or end delimiters, which is then returned.
     */
    protected Token readNextToken()
        throws IOException
    {
        // Example: for the line "Hi <loc:Mark>Yes</loc:Mark> bye", the first call returns "Hi " as
        // plain text and pushes back "Yes</loc:Mark> bye". The second call returns "Yes" as marked
        // text and pushes back " bye". The third call starts with " bye\n" and keeps appending
        // whole lines until the next start marker or the end of input.
        boolean stateChanged = false;
        StringBuffer buf = new StringBuffer();
        String line;
        while (! stateChanged && (line = getNextLine()) != null) {
            int pos;
            if (state == STATE_DONT_TRANSLATE) {
                if ((pos = line.indexOf(START_DELIMITER)) > -1) {
                    if (pos > 0)
                        buf.append(line.substring(0, pos));
                    pushBackString(line.substring(pos +START_DELIMITER.length()));
                    stateChanged = true;
                    continue;
                }
            }
            int end;
            if (state == STATE_TRANSLATE) {
                if ((end = line.indexOf(END_DELIMITER)) > -1) {
                    if (end > 0)
                        buf.append(line.substring(0, end));
                    pushBackString(line.substring(end + END_DELIMITER.length()));
                    stateChanged = true;
                    continue;
                }
            }
            // Whole lines get back the newline that readLine stripped, so a marked phrase spanning
            // lines is looked up with embedded newlines. Text cut off at a marker gets no newline.
            buf.append(line + "\n");
        }
        Token result;
        // An empty buffer at end of input ends the whole file. An empty token, such as two
        // back-to-back markers, is still returned.
        if (buf.length() == 0 && !stateChanged)
            result = null;
        else
            result = new Token(state, buf.toString());
        // The state flips even when null is returned; the token keeps the state it was read under.
        if (state == STATE_DONT_TRANSLATE)
            state = STATE_TRANSLATE;
        else
            state = STATE_DONT_TRANSLATE;
        return result;
    }

    private String getNextLine()
        throws IOException
    {
        // A pushed-back remainder is served before the next real line. Only one can be pending,
        // which is enough because finding a marker always ends the current readNextToken call.
        if (pushBackString != null) {
            String s = pushBackString;
            pushBackString = null;
            return s;
        } else {
            return reader.readLine();
        }
    }

    private void pushBackString(String pushBackString)
    {
        this.pushBackString = pushBackString;
    }

    private void writeFile(StringBuffer buffer, String outputFile, String lang, String destPath)
        throws IOException
    {
      // destPath and lang are joined with no separator, so destPath needs a trailing separator for
      // lang to become a subdirectory; for example, D:\out\ with fr gives D:\out\fr.
      File filePath = new File(destPath + lang);
      File path = new File(outputFile);

      String completeName = "";
      // Paths are split on backslashes and on the platform separator.
      StringTokenizer strToken = new StringTokenizer(outputFile,"\\" + File.separator);            int size = strToken.countTokens();
      // Components up to and including the first one named html are dropped, and the rest are
      // rebuilt into completeName with backslashes; for example, C:\src\html\admin\page.jsp gives
      // \admin\page.jsp.
      String[] name = new String[size];
      int i=0;
      boolean htmlFlag = true;
      while (strToken.hasMoreTokens()) {
        if (htmlFlag) {
        name[i] = strToken.nextToken();
        if (name[i].equals("html"))
            htmlFlag = false;
        }
        else {
            name[i] = strToken.nextToken();
            completeName = completeName + "\\" + name[i];
          }
        i++;
      }

      boolean flag = true;
      StringTokenizer afterHTML = new StringTokenizer(completeName, "\\");
      int toks = afterHTML.countTokens();
      String[] dirNames = new String[toks];
      int pos = 0;
      while(afterHTML.hasMoreTokens()) {
          dirNames[pos] = afterHTML.nextToken();
          StringBuffer sb = new StringBuffer(dirNames[pos]);
          for(int y=0; y<sb.length(); y++) {
              if (sb.charAt(y) == '.') 
                  flag = false;
          }
          pos++;
       }
      String addPath = "";
      // Every component but the last is a directory. In the example addPath is the separator plus
      // admin; with no html component it stays empty, so the file lands directly in destPath plus
      // lang.
      int len = dirNames.length - 1;
      for(int z=0; z<len; z++) 
          addPath = addPath + File.separator + dirNames[z];
      String finalPath = filePath + addPath;
      filePath = new File(finalPath);
      if (!filePath.exists()) {
          // All missing parent directories are created as well.
          filePath.mkdirs();
      }
      // The output keeps the source file's own name, its last path component, as in
      // D:\out\fr\admin\page.jsp.
      String file = filePath+File.separator+name[size-1]; 
      BufferedWriter writer = new BufferedWriter(new FileWriter(file));
      writer.write(buffer.toString());
      writer.close();
    }

    /**
     * Gets all of the files found by walking the directory tree starting with
     * a given path.
     */
    private Collection getFiles(File jspFileNames)
    {
        Collection result = new LinkedList();
        doGetFiles(jspFileNames, result);
        return result;
    }

    /**
     * Adds all of the files found by walking the directory tree starting with
     * a given path to a given collection.
     */
    private void doGetFiles(File jspFileNames, Collection fileCollection)
    {
      // The walk is depth-first: directories named CVS are skipped and only non-directory entries
      // are collected.
      File[] subFiles = jspFileNames.listFiles();
      for(int i = 0; i < subFiles.length; i++) {
        if(subFiles[i].isDirectory()) {
          if (!subFiles[i].getName().equals("CVS"))
            doGetFiles(subFiles[i], fileCollection);
        }
        else { 
          fileCollection.add(subFiles[i]); 
        }
      }
    }

    public static void main(String[] args) throws Exception
    {
      LoggingInitializer.initLogging();
      // args[0] is the language code matched against the lcode keys of each translation.
      String lang = args[0];

      // The XML, source and destination paths come from the xml_source, jsp_source and jsp_dest
      // keys of a properties file at a fixed path, and handleGetObject yields null for a missing
      // key.
      PropertyResourceBundle prb = new PropertyResourceBundle(new FileInputStream("\\LSW\\Projects\\teamworksj2ee\\appInf\\properties\\translation.properties"));
      String xmlPath = (String)prb.handleGetObject("xml_source");
      String jspSrcPath = (String)prb.handleGetObject("jsp_source");
      String jspDestPath = (String)prb.handleGetObject("jsp_dest");

      if (logCat.isDebugEnabled()) {
        logCat.debug("xml source from props  : " + xmlPath);
        logCat.debug("jsp source from props  : " + jspSrcPath);
        logCat.debug("jsp dest from props  : " + jspDestPath);
      }
      new LanguageTranslation(xmlPath, jspSrcPath, jspDestPath, lang);
    }
}
