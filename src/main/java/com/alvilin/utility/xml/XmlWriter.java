/*
 * Streams XML text to a Writer through chained calls. One flag records whether the last start tag
 * is still open, so attributes can still be added to it. Any call that writes content, or hands
 * out the Writer, first closes that tag with '>'. An endTag that directly follows a startTag
 * collapses into an empty element. Nesting is not tracked, so callers must pair start and end tags
 * and name them correctly.
 */
package com.alvilin.utility.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML by hand: start tags with attributes, escaped text and end tags, in a chain. The
 * second constructor argument tells that the output is a fragment, which goes without an XML
 * declaration (the caller writes it ahead, as ExportImportZipFile does); else the declaration
 * (UTF-8) comes first.
 */
public class XmlWriter
{
    private final Writer writer;
    /**
     * True from startTag until the next text, startTag, endTag or getWriter call. Attributes are
     * accepted only while it is true.
     */
    private boolean startTagOpen;

    public XmlWriter(Writer writer, boolean fragment) throws IOException
    {
        this.writer = writer;
        if (!fragment)
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public Writer getWriter() throws IOException
    {
        // Closes any open tag first, so raw writes through the returned Writer land in element
        // content, not inside the tag.
        closeStartTag();
        return writer;
    }

    public XmlWriter startTag(String name) throws IOException
    {
        closeStartTag();
        writer.write('<');
        writer.write(name);
        startTagOpen = true;
        return this;
    }

    public XmlWriter attr(String name, String value) throws IOException
    {
        // An attribute after content or after endTag fails at once instead of writing a stray
        // name="value".
        if (!startTagOpen)
            throw new IllegalStateException("Attribute " + name + " written outside a start tag");
        // A null value leaves the attribute out entirely instead of writing an empty one.
        if (value == null)
            return this;
        writer.write(' ');
        writer.write(name);
        writer.write("=\"");
        writer.write(escape(value, true));
        writer.write('"');
        return this;
    }

    public XmlWriter text(String text) throws IOException
    {
        closeStartTag();
        if (text != null)
            writer.write(escape(text, false));
        return this;
    }

    public XmlWriter endTag(String name) throws IOException
    {
        if (startTagOpen)
        {
            // Nothing was written since the start tag, so it becomes self-closing and the name
            // argument is not used. For example, startTag("a").endTag("a") writes <a/>.
            writer.write("/>");
            startTagOpen = false;
        }
        else
        {
            writer.write("</");
            writer.write(name);
            writer.write('>');
        }
        return this;
    }

    private void closeStartTag() throws IOException
    {
        if (startTagOpen)
        {
            writer.write('>');
            startTagOpen = false;
        }
    }

    /**
     * Escapes <, > and & everywhere, and double quotes only in attributes, where they would end
     * the value. All other characters pass through unchanged. For example, the attribute value
     * a"<b becomes a&quot;&lt;b.
     */
    private static String escape(String s, boolean attribute)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray())
        {
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
