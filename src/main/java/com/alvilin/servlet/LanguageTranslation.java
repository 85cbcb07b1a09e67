/*
 * A command-line tool that writes a translated copy of every file under a fixed html tree. main
 * collects all files and skips CVS directories. For each file, translate reads it through
 * readNextToken, which splits the text into alternating plain and marked segments around
 * <loc:Mark> and </loc:Mark>. Each marked segment is replaced by its text for the requested
 * language from the Translations table. writeFile then saves the result below an html_<lang> tree
 * that mirrors the source layout. The reader, pushBackString and state fields carry the scan
 * position between these calls, so setReader must come before each translate.
 */
package com.alvilin.servlet;

import com.alvilin.tools.international.Translation;
import com.alvilin.tools.international.Translations;
import com.alvilin.utility.log4j.LoggingInitializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.JDOMException;

public class LanguageTranslation {
    /**
     * Scanner states: text outside markers is copied as is, and text inside markers is looked up.
     */
    private static final int STATE_DONT_TRANSLATE = 1;
    private static final int STATE_TRANSLATE      = 2;
    private static final String START_DELIMITER   = "<loc:Mark>";
    private static final String END_DELIMITER     = "</loc:Mark>";
    /**
     * Per-file scan state shared by translate, readNextToken and getNextLine; pushBackString holds
     * the rest of a line after a delimiter, to be read before the next line from reader.
     */
    BufferedReader reader;
    String pushBackString;
    int state;

    public void setReader(BufferedReader reader) {
        this.reader = reader;
    }

    public StringBuffer translate(String lang, File path) throws IOException, JDOMException  {
        Translation trans;
        Token token;
        // The translation table is loaded from a fixed path, and state starts outside any marker
        // for each file.
        Translations translations = Translations.getInstance("\\LSW\\Projects\\teamworksj2ee\\appInf\\properties\\Translation.xml");
        state = STATE_DONT_TRANSLATE;
        StringBuffer strBuf = new StringBuffer();
        while ( (token = readNextToken()) != null) {
            if (token.state == STATE_DONT_TRANSLATE) {
                strBuf.append(token.text);
            }

            if (token.state == STATE_TRANSLATE) {
                trans = translations.getTranslation(token.text);
                // A marked text with no entry in the table is reported and left out of the output.
                if (trans == null) {
                    System.out.println("Error text : (" + token.text + ") not found in translation list in file " + path);
                    continue;
                }
                System.out.println("Translated: (" + trans.translate("in") + ")");
                // A missing translation, or the literal string null, keeps the original marked
                // text.
                if (trans.translate(lang) == null || trans.translate(lang).equals("null")) {
                   strBuf.append(token.text);
                   System.out.println("Language not found ("+ lang +") for path "+ path);
                }
                else {
                    strBuf.append(trans.translate(lang));
                }
            }
        }
        return strBuf;
    }

    /**
     * Collects text until the delimiter that ends the current state, pushes the rest of that line
     * back, returns the collected text with the state it was read in, and flips the state.
     * Example: outside markers, the line "Hi <loc:Mark>Save</loc:Mark> now" yields a plain token
     * "Hi ", then a marked token "Save", then " now" plus later lines up to the next start marker.
     */
    protected Token readNextToken() throws IOException {
        boolean stateChanged = false;
        StringBuffer buf     = new StringBuffer();
        String line;
        int pos, pos1;
        while (!stateChanged && (line = getNextLine()) != null) {
            if (state == STATE_DONT_TRANSLATE && (pos = line.indexOf(START_DELIMITER)) > -1) {
                if (pos > 0) { buf.append(line.substring(0, pos)); }
                pushBackString(line.substring(pos + START_DELIMITER.length()));
                stateChanged = true;
                continue;
            }
            if (state == STATE_TRANSLATE && (pos1 = line.indexOf(END_DELIMITER)) > -1) {
                if (pos1 > 0) { buf.append(line.substring(0, pos1)); }
                pushBackString(line.substring(pos1 + END_DELIMITER.length()));
                stateChanged = true;
                continue;
            }
            // readLine strips line ends, so each whole line gets its newline back; text cut off at
            // a delimiter does not, and its remainder gets the newline when it is read back.
            buf.append(line+ "\n"); // don't forget the return.
        }
        Token result;
        // An empty buffer at end of input ends the whole translation. An empty token between
        // delimiters is still returned.
        if (buf.length() == 0 && !stateChanged) {
            result = null;
        } else {
            result = new Token(state, buf.toString());
        }
        // The state flips after every call, including the last one that returns null.
        if (state == STATE_DONT_TRANSLATE) state = STATE_TRANSLATE;
        else state = STATE_DONT_TRANSLATE;
        return result;
    }

    /**
     * Serves a pushed-back remainder once before reading any further line from the reader.
     */
    private String getNextLine() throws IOException {
        if (pushBackString != null) {
            String s = pushBackString;
            pushBackString = null;
            return s;
        } else {
            return reader.readLine();
        }
    }

    private void pushBackString(String pushBackString) {
        this.pushBackString = pushBackString;
    }

    /**
     * Mirrors the path below the first "html" directory component into an html_<lang> tree. All
     * missing parent directories are created.
     */
    public void writeFile(StringBuffer buffer, String outputFile, String lang) throws IOException {
        // Example: ...\web\html\admin\page.jsp with lang fr gives completeName \admin\page.jsp, so
        // \admin is appended to the html_fr root and the text is written to
        // html_fr\admin\page.jsp. Without an html component the file lands directly in the html_fr
        // root.
        String completeName = "";
        String file;
        File filePath  = new File("\\LSW\\Projects\\teamworksj2ee\\appInf\\web\\html_" + lang);
        new File(outputFile);
        StringTokenizer strToken = new StringTokenizer(outputFile, "\\");
        int size = strToken.countTokens();
        String name[] = new String[size];
        int i = 0;
        boolean htmlFlag = true;
        while (strToken.hasMoreTokens()) {
            if (htmlFlag) {
               name[i] = strToken.nextToken();
               if (name[i].equals("html"))
                   htmlFlag = false;
            }
            else {
                name[i] = strToken.nextToken();
                completeName += ("\\" + name[i]);
            }
            i++;
        }
        boolean flag = true;
        StringTokenizer afterHTML = new StringTokenizer(completeName, "\\");
        int toks = afterHTML.countTokens();
        String dirNames[] = new String[toks];
        int pos = 0;
        while (afterHTML.hasMoreTokens()) {
            dirNames[pos] = afterHTML.nextToken();
            StringBuffer sb = new StringBuffer(dirNames[pos]);
            for (int y = 0;y < sb.length(); y++) {
                if ( sb.charAt(y) == '.')
                    flag = false;
            }
            pos++;
        }
        String addPath = "";
        // The last component is the file name, so only the ones before it become directories.
        int len = dirNames.length -1;
        for (int z = 0; z < len; z++) {
            addPath += ("\\" + dirNames[z]);
        }
        String finalPath = filePath + addPath;
        filePath = new File(finalPath);
        if (filePath.exists()) {
            file = filePath + "\\" + name[size-1];
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(buffer.toString());
            writer.close();
        }
        else {
            filePath.mkdirs();
            file = filePath + "\\" + name[size-1];
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(buffer.toString());
            writer.close();
        }
    }

    /**
     * Returns every plain file under the given directory, found depth first by doGetFiles.
     */
    public Collection getFiles(File jspFileNames) {
        Collection result = new LinkedList();
        doGetFiles(jspFileNames, result);
        return result;
    }

    public void doGetFiles(File jspFileNames, Collection fileCollection) {
        File[] subFiles = jspFileNames.listFiles();

        for (int i=0;i<subFiles.length; i++) {
            if (subFiles[i].isDirectory()) {
                // Directories named CVS are not searched.
                if (!subFiles[i].getName().equals("CVS")) {
                    doGetFiles(subFiles[i], fileCollection);
                }
            }
            else {
                fileCollection.add(subFiles[i]);
            }
        }
    }

    public static void main(String args[]) throws Exception {
        LoggingInitializer.initLogging();
        LanguageTranslation languageTranslation = new LanguageTranslation();

        // The first command-line argument is the language code used for lookups and for the
        // html_<lang> output directory.
        String lang = args[0];

        File jspFileNames                  = new File("\\LSW\\Projects\\teamworksj2ee\\appInf\\web\\html");
        Collection someFiles               = languageTranslation.getFiles(jspFileNames);

        BufferedReader reader;
        StringBuffer buffer;

        String translatedFileName = "";

        int fileSize = someFiles.size();
        File[] allFiles = new File[fileSize];
        int k = 0;

        for (Iterator iterator = someFiles.iterator(); iterator.hasNext();) {
            allFiles[k] = (File)iterator.next();
            k++;
        }

        // Each file gets a fresh reader that is set before translate, because the scan state lives
        // in the one shared instance.
        for (int i=0;i < allFiles.length; i++) {
            translatedFileName = allFiles[i].toString();
            reader = new BufferedReader(new FileReader(allFiles[i]));
            languageTranslation.setReader(reader);
            buffer = languageTranslation.translate(lang, allFiles[i]);
            languageTranslation.writeFile(buffer, translatedFileName, lang);
        }
        System.out.println("Process accomplished successfully");
    }
}
