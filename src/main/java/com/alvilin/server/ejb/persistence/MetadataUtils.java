package com.alvilin.server.ejb.persistence;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Encodes the metadata kept beside a persistent object (its tags, and the attributes of a
 * category such as "blueprint") as the XML text saved with saveMetadata, and decodes it again.
 * Tags are written as &lt;tags&gt;&lt;tag&gt;name&lt;/tag&gt;...&lt;/tags&gt;, the same element
 * the export packages use; attributes as &lt;attributes&gt;&lt;attribute name="key"&gt;value&lt;/attribute&gt;...&lt;/attributes&gt;.
 */
public final class MetadataUtils
{
    public static final String TAGS_ELEMENT = "tags";
    public static final String TAG_ELEMENT = "tag";
    public static final String ATTRIBUTES_ELEMENT = "attributes";
    public static final String ATTRIBUTE_ELEMENT = "attribute";
    public static final String NAME_ATTRIBUTE = "name";

    private MetadataUtils()
    {
    }

    /**
     * The tags element holding one tag element per entry, in order.
     */
    public static Element tagsToXML(Collection<String> tags)
    {
        Element result = new Element(TAGS_ELEMENT);
        for (String tag : tags) {
            result.addContent(new Element(TAG_ELEMENT).setText(tag));
        }
        return result;
    }

    /**
     * The tags element of an encoded tag list.
     */
    public static Element tagsToXML(String encodedTags)
    {
        // This performs a full decode, so encodedTags must be well-formed XML or
        // IllegalArgumentException is thrown.
        return tagsToXML(decodeTags(encodedTags));
    }

    public static String encodeTags(Collection<String> tags)
    {
        return toString(tagsToXML(tags));
    }

    /**
     * Encodes the tag children of a tags element (as read from an export package). A null
     * element gives an empty tag list.
     */
    public static String encodeTags(Element tagsElement)
    {
        List<String> tags = new ArrayList<String>();
        if (tagsElement != null) {
            // Only direct tag children are read. Other children and deeper tag elements are
            // ignored.
            for (Object child : tagsElement.getChildren(TAG_ELEMENT)) {
                tags.add(((Element) child).getText());
            }
        }
        return encodeTags(tags);
    }

    /**
     * The tags of an encoded list, as a new modifiable list.
     */
    public static List<String> decodeTags(String xml)
    {
        List<String> tags = new ArrayList<String>();
        // The root element's name is not checked, so an attributes document decodes as an empty
        // tag list.
        for (Object child : parse(xml).getChildren(TAG_ELEMENT)) {
            tags.add(((Element) child).getText());
        }
        return tags;
    }

    public static String encodeAttributes(Map<String, String> attributes)
    {
        Element result = new Element(ATTRIBUTES_ELEMENT);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            Element attribute = new Element(ATTRIBUTE_ELEMENT);
            attribute.setAttribute(NAME_ATTRIBUTE, entry.getKey());
            // A null value gives an empty element, which decodes back as an empty string rather
            // than null.
            if (entry.getValue() != null) {
                attribute.setText(entry.getValue());
            }
            result.addContent(attribute);
        }
        return toString(result);
    }

    /**
     * The attributes of an encoded map, as a new modifiable map in document order.
     */
    public static Map<String, String> decodeAttributes(String xml)
    {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (Object child : parse(xml).getChildren(ATTRIBUTE_ELEMENT)) {
            Element attribute = (Element) child;
            // A repeated name keeps the position of its first occurrence but the value of its
            // last. An element without a name attribute is stored under a null key.
            attributes.put(attribute.getAttributeValue(NAME_ATTRIBUTE), attribute.getText());
        }
        return attributes;
    }

    private static String toString(Element element)
    {
        // Compact output without an XML declaration, so the text holds only the element itself.
        return new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true)).outputString(element);
    }

    private static Element parse(String xml)
    {
        try {
            Document document = new SAXBuilder().build(new StringReader(xml));
            return document.getRootElement();
        } catch (JDOMException e) {
            // Parse failures become an unchecked IllegalArgumentException that carries the input
            // text.
            throw new IllegalArgumentException("Metadata is not well-formed XML: " + xml, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Metadata could not be read: " + xml, e);
        }
    }
}
