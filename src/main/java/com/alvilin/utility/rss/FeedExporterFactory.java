/*
 * Hands out feed exporters by format name from one shared factory, and only the RSS 2.0 name is
 * known. The caller sets a Writer on the returned exporter and then calls write with a Channel.
 * write streams the channel and its items as RSS 2.0 XML through StAX, then flushes both the XML
 * writer and the Writer, leaving closing to the caller. Fields that are null are left out rather
 * than written as empty elements.
 */
package com.alvilin.utility.rss;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Makes the exporter of a feed format.
 */
public class FeedExporterFactory
{
    public static final String RSS_2_0 = "rss_2.0";

    private static final FeedExporterFactory instance = new FeedExporterFactory();

    public static FeedExporterFactory getInstance()
    {
        return instance;
    }

    /** IllegalArgumentException for a format other than {@link #RSS_2_0}. */
    public FeedExporter createExporter(String format)
    {
        if (RSS_2_0.equals(format))
            return new Rss20Exporter();
        throw new IllegalArgumentException("Unsupported feed format " + format);
    }

    private static class Rss20Exporter implements FeedExporter
    {
        private Writer writer;

        public void setOutput(Writer writer)
        {
            this.writer = writer;
        }

        public void write(Channel channel) throws IOException
        {
            // A new formatter is built on every call because SimpleDateFormat keeps mutable state.
            // Locale.US keeps day and month abbreviations in English whatever the default locale
            // is, and the Z pattern writes the offset as +hhmm.
            SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
            try
            {
                // Wraps whatever Writer setOutput stored, so setOutput must be called before
                // write.
                XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
                // This only labels the document. The bytes are encoded by the Writer the caller
                // supplied.
                xml.writeStartDocument("UTF-8", "1.0");
                xml.writeStartElement("rss");
                xml.writeAttribute("version", "2.0");
                xml.writeStartElement("channel");
                element(xml, "title", channel.getTitle());
                element(xml, "link", channel.getLink() == null ? null : channel.getLink().toString());
                element(xml, "description", channel.getDescription());
                for (Item item : channel.getItems())
                {
                    xml.writeStartElement("item");
                    element(xml, "title", item.getTitle());
                    element(xml, "link", item.getLink() == null ? null : item.getLink().toString());
                    element(xml, "description", item.getDescription());
                    // pubDate is optional on Item, so it is tested here. The other fields are
                    // checked for null inside element.
                    if (item.getPubDate() != null)
                        element(xml, "pubDate", rfc822.format(item.getPubDate()));
                    xml.writeEndElement();
                }
                // Closes channel and then rss, the reverse of the order they were opened in.
                xml.writeEndElement();
                xml.writeEndElement();
                xml.writeEndDocument();
                // The StAX buffer is pushed into the Writer before the Writer itself is flushed,
                // so the whole feed reaches it. Neither one is closed.
                xml.flush();
                writer.flush();
            }
            catch (XMLStreamException e)
            {
                // StAX failures surface as IOException, the only checked exception
                // FeedExporter.write declares.
                throw new IOException("Cannot write feed", e);
            }
        }

        private static void element(XMLStreamWriter xml, String name, String text) throws XMLStreamException
        {
            // Null text drops the whole element, so a missing title or link produces no empty tag.
            if (text == null)
                return;
            xml.writeStartElement(name);
            xml.writeCharacters(text);
            xml.writeEndElement();
        }
    }
}
