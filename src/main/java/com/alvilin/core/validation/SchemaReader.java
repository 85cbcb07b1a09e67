/*
 * Turns an XML description of a validator back into a configured Validator. getValidator(Reader)
 * parses the text with JDOM and hands the root to getValidator(Element), which finds the first
 * simpleType, then the first restriction under it. createValidator picks the validator class from
 * the restriction's base; the validator is named from the simpleType and given each child of the
 * restriction through addFacet in document order. Parse and structure problems surface as
 * ValidatorException.
 */
package com.alvilin.core.validation;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Reads back the schema form a validator writes with Validator.toXML: a simpleType (directly, or
 * inside schema or configData elements) whose restriction names the validator kind in its base
 * attribute and holds one element per facet, with the facet's value and display attributes.
 * Namespaces and a prefix on the base are ignored, and the XML schema built-in names (string,
 * integer, decimal, date, time, boolean) are accepted as well.
 */
public class SchemaReader
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(SchemaReader.class.getName());

    public SchemaReader()
    {
    }

    public Validator getValidator(Reader reader)
        throws ValidatorException
    {
        Document document;
        try {
            SAXBuilder builder = new SAXBuilder();
            // Entity references are left unexpanded instead of being replaced by their text.
            builder.setExpandEntities(false);
            document = builder.build(reader);
        } catch (JDOMException e) {
            throw new ValidatorException("Validator schema is not well-formed XML", e);
        } catch (IOException e) {
            throw new ValidatorException("Validator schema could not be read", e);
        }
        return getValidator(document.getRootElement());
    }

    public Validator getValidator(Element element)
        throws ValidatorException
    {
        Element simpleType = findElement(element, "simpleType");
        if (simpleType == null)
            throw new ValidatorException("Validator schema has no simpleType");
        Element restriction = findElement(simpleType, "restriction");
        if (restriction == null)
            throw new ValidatorException("Validator schema has no restriction");

        Validator validator = createValidator(restriction.getAttributeValue("base"));
        validator.setName(simpleType.getAttributeValue("name"));
        // Facets are added in document order, so where a validator keeps one value per facet kind,
        // as DecimalValidator does for bounds, the last one wins; missing value or display
        // attributes arrive as null.
        for (Iterator it = restriction.getChildren().iterator(); it.hasNext();) {
            Element facet = (Element) it.next();
            validator.addFacet(facet.getName(), facet.getAttributeValue("value"), facet.getAttributeValue("display"));
        }
        if (logCat.isDebugEnabled())
            logCat.debug("read validator " + validator.getClass().getName() + " named " + validator.getName());
        return validator;
    }

    /**
     * Depth-first, pre-order search by local name that includes the element itself, so a root that
     * is itself a simpleType is returned, and a nested match comes before a later sibling's.
     */
    private static Element findElement(Element element, String name)
    {
        if (name.equals(element.getName()))
            return element;
        for (Iterator it = element.getChildren().iterator(); it.hasNext();) {
            Element found = findElement((Element) it.next(), name);
            if (found != null)
                return found;
        }
        return null;
    }

    protected Validator createValidator(String base)
        throws ValidatorException
    {
        if (base == null)
            throw new ValidatorException("Validator schema restriction has no base");
        // indexOf gives -1 when there is no colon, so "xs:integer" becomes "integer" and an
        // unprefixed base is kept whole.
        String name = base.substring(base.indexOf(':') + 1);
        if (name.equalsIgnoreCase(StringValidator.getStringBaseName()))
            return new StringValidator();
        // Names are compared ignoring case, except "int", which must be lowercase; the first match
        // in this order wins.
        if (name.equalsIgnoreCase(IntegerValidator.getIntegerBaseName()) || name.equals("int"))
            return new IntegerValidator();
        if (name.equalsIgnoreCase(DecimalValidator.getDecimalBaseName()))
            return new DecimalValidator();
        if (name.equalsIgnoreCase(DateValidator.getDateBaseName()))
            return new DateValidator();
        if (name.equalsIgnoreCase(TimeValidator.getTimeBaseName()))
            return new TimeValidator();
        if (name.equalsIgnoreCase(SelectionValidator.getSelectionBaseName()))
            return new SelectionValidator();
        if (name.equalsIgnoreCase(BooleanValidator.getBooleanBaseName()))
            return new BooleanValidator();
        throw new ValidatorException("Unknown validator base " + base);
    }
}
