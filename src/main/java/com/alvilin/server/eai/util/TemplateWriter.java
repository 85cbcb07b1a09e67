/*
 * Splits an HTML template file into header, body and footer sections, marked by "##endHeader##"
 * and "##endBody##" lines, and renders each section on demand by passing it to HtmlParser with a
 * Hashtable of values. The constructor reads the file once and keeps each section as an in-memory
 * byte stream in a field. The write methods rewind and parse those streams, so a section can be
 * written any number of times. Captured output of the three sections can be joined with getString.
 */
package com.alvilin.server.eai.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class TemplateWriter {
    /**
     * Lines are appended without their line terminators, so each section becomes one run of text,
     * and a section that ends up empty is padded with one space before it is stored. An
     * IOException while reading is printed and swallowed, which leaves any sections not yet read
     * null.
     */
    public TemplateWriter(String fileName) throws Exception {
        System.out.println("Inside TemplateWriter" + fileName);
        boolean isHeader = true;
        boolean isFooter = true;
        boolean isBody = true;
        try {
            BufferedReader in = new BufferedReader(new FileReader(fileName));
            StringBuffer htmlTemplateBuffer = new StringBuffer();
            String tmp = in.readLine();
            while (tmp != null) {
                // The header scan compares each line, trimmed and ignoring case, to the marker. If
                // the file ends first, everything read becomes the footer and parsing stops, so a
                // file with no markers yields only a footer.
                while (!tmp.trim().equalsIgnoreCase("##endHeader##")) {
                    // A "##endBody##" line here is matched without trimming; the text so far is
                    // stored as the body and the loop exits into the header handling below.
                    if (tmp.equalsIgnoreCase("##endBody##")) {
                        bodyStream = new ByteArrayInputStream(htmlTemplateBuffer.toString().getBytes());
                        break;
                    }
                    htmlTemplateBuffer.append(tmp);
                    tmp = in.readLine();
                    if (tmp == null) {
                        footerStream = new ByteArrayInputStream(htmlTemplateBuffer.toString().getBytes());
                        isHeader = false;
                        break;
                    }
                }
                if (!isHeader) break;
                if (htmlTemplateBuffer.length() == 0)
                    htmlTemplateBuffer.append(" ");
                headerStream = new ByteArrayInputStream(htmlTemplateBuffer.toString().getBytes());
                // Reading resumes after the header marker; reaching end of file here leaves body
                // and footer null.
                tmp = in.readLine();
                if (tmp == null) break;
                htmlTemplateBuffer = new StringBuffer();
                // The body scan runs up to "##endBody##"; if the file ends first, the collected
                // text is stored as both footer and body.
                while (!tmp.trim().equalsIgnoreCase("##endBody##")) {
                    htmlTemplateBuffer.append(tmp);
                    tmp = in.readLine();
                    if (tmp == null) {
                        footerStream = new ByteArrayInputStream(htmlTemplateBuffer.toString().getBytes());
                        isBody = false;
                        break;
                    }
                }
                if (htmlTemplateBuffer.length() == 0)
                    htmlTemplateBuffer.append(" ");
                bodyStream = new ByteArrayInputStream(htmlTemplateBuffer.toString().getBytes());
                if (!isBody) break;
                // Everything after the body marker, up to end of file, becomes the footer, and
                // nothing after the marker leaves the footer null. This loop consumes the rest of
                // the file, so the outer while ends after one pass.
                tmp = in.readLine();
                if (tmp == null) break;
                htmlTemplateBuffer = new StringBuffer();
                do {
                    htmlTemplateBuffer.append(tmp);
                    tmp = in.readLine();
                } while (tmp != null);
                if (htmlTemplateBuffer.length() == 0)
                    htmlTemplateBuffer.append(" ");
                footerStream = new ByteArrayInputStream(htmlTemplateBuffer.toString().getBytes());
            }
            System.out.println("done with TemplateWriter returning");
            System.out.println("bodyhash-----------" + bodyStream);
            in.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * reset returns the stream to its start, so each call renders the whole section. A missing
     * header, or an IOException during parsing, is reported as a plain Exception.
     */
    public void writeTemplateHeader(Hashtable hashtable, OutputStream os)
            throws Exception {
        System.out.println("Inside TemplateWriter writeTemplateHeader");
        try {
            if (headerStream != null) {
                headerStream.reset();
                HtmlParser.parse(hashtable, headerStream, os);
                System.out.println("Inside TemplateWriter returning from writeTemplateHeader");
            } else {
                throw new Exception();
            }
        } catch (IOException e) {
            throw new Exception();
        }
    }

    /**
     * Unlike the header, an IOException from parsing is printed rather than thrown; a missing body
     * still throws.
     */
    public void writeTemplateBody(Hashtable hashtable, OutputStream os)
            throws Exception {
        System.out.println("Inside TemplateWriter writeTemplateBody");
        try {
            if (bodyStream != null) {
                bodyStream.reset();
                System.out.println("@@@@bodystream1 :" + bodyStream);
                HtmlParser.parse(hashtable, bodyStream, os);
                System.out.println("@@@@bodystream :" + bodyStream);
                System.out.println("Inside TemplateWriter done with writeTemplateBody");
            } else {
                throw new Exception();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as writeTemplateBody: a null footer throws, and a parse IOException is
     * printed.
     */
    public void writeTemplateFooter(Hashtable hashtable, OutputStream os)
            throws Exception {
        System.out.println("Inside TemplateWriter writeTemplateFooter");
        try {
            if (footerStream != null) {
                footerStream.reset();
                HtmlParser.parse(hashtable, footerStream, os);
                System.out.println("Inside TemplateWriter done with writeTemplateFooter");
            } else {
                throw new Exception();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each stream is checked for null because sections the template lacked were never created.
     */
    public void closeAll()
            throws Exception {
        try {
            if (headerStream != null)
                headerStream.close();
            if (bodyStream != null)
                bodyStream.close();
            if (footerStream != null)
                footerStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the three output buffers in header, body, footer order, skipping nulls, and decodes
     * each with the platform default charset. These parameters shadow the fields of the same
     * names. Any exception is printed and yields an empty string.
     */
    public String getString(ByteArrayOutputStream headerStream, ByteArrayOutputStream bodyStream, ByteArrayOutputStream footerStream)
            throws Exception {
        try {
            StringBuffer sb = new StringBuffer();
            if (headerStream != null)
                sb.append(headerStream.toString());
            if (bodyStream != null)
                sb.append(bodyStream.toString());
            if (footerStream != null)
                sb.append(footerStream.toString());
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Somethin wrong");
        }
        return "";
    }

    /**
     * Each section field stays null until the constructor finds that section; the write methods
     * rely on this null check to refuse missing sections.
     */
    private ByteArrayInputStream headerStream = null;
    private ByteArrayInputStream bodyStream = null;
    private ByteArrayInputStream footerStream = null;
}
