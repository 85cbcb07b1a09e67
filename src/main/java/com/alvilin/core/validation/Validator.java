/*
 * Abstract base for validators that are configured by named facets. Facet names map to FacetId
 * constants through a static registry that is filled as each constant is built. addFacet resolves
 * a name and then offers the facet to internalAddFacet, which subclasses override and chain to
 * super; the base returning false marks a facet that no class in the chain uses. The base hooks
 * accept every value, return empty JavaScript buffers and produce no facets. toXML wraps the
 * subclass base name and facet elements in schema, simpleType and restriction elements.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class Validator implements Serializable
{
    private static final Logger log = Logger.getLogger(Validator.class);
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(Validator.class.getName());
    /**
     * This must be declared before the FACET_ constants: static initialisers run in text order,
     * and each FacetId constructor puts itself into this map.
     */
    private static HashMap facetIds = new HashMap();
    public static final FacetId FACET_LENGTH = new FacetId("length");
    public static final FacetId FACET_MAX_LENGTH = new FacetId("maxLength");
    public static final FacetId FACET_MIN_LENGTH = new FacetId("minLength");
    public static final FacetId FACET_PATTERN = new FacetId("pattern");
    public static final FacetId FACET_MAX_INCLUSIVE = new FacetId("maxInclusive");
    public static final FacetId FACET_MAX_EXCLUSIVE = new FacetId("maxExclusive");
    public static final FacetId FACET_MIN_INCLUSIVE = new FacetId("minInclusive");
    public static final FacetId FACET_MIN_EXCLUSIVE = new FacetId("minExclusive");
    public static final FacetId FACET_SCALE = new FacetId("scale");
    public static final FacetId FACET_PRECISION = new FacetId("precision");
    public static final FacetId FACET_FORMAT = new FacetId("format");
    public static final FacetId FACET_OPTION = new FacetId("option");
    private String name = null;

    /**
     * Returns null for any name that is not one of the constants, for example "whiteSpace".
     */
    public static FacetId getFacetId(String id)
    {
        return (FacetId) facetIds.get(id);
    }


    private String errorMessage = null;
    
    public Validator()
    {}

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void addFacet(String facetName, String value, String display)
        throws ValidatorException
    {
        FacetId facetId = getFacetId(facetName);
        if (facetId == null)
            throw new ValidatorException("No FacetId for facetName " + facetName);
        else
            addFacet(facetId, value, display);
    }

    public void addFacet(FacetId id, String value, String display)
        throws ValidatorException
    {
        // The base returns false, so a facet that no class in the chain handles becomes a
        // ValidatorException naming the facet id.
        if (!internalAddFacet(id, value, display))
            throw new ValidatorException("Can not use " + id.getId());
        else
            return;
    }

    protected boolean internalAddFacet(FacetId id, String value, String display)
        throws ValidatorException
    {
        return false;
    }

    /**
     * Accepts everything; subclasses combine their own checks with this result using &&.
     */
    public boolean validate(String value)
    {
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage){
        if (log.isDebugEnabled()) {
            log.debug("setErrorMessage(" + errorMessage + ")");
        }
        this.errorMessage = errorMessage;
    }


    public abstract Object convert(String value)
        throws ValidatorException;

    public String formatAsString(String value)
        throws ValidatorException
    {
        return value;
    }

    public StringBuffer getValidateJavaScript()
    {
        // A fresh buffer is created on each call so subclasses can append to it; an empty buffer
        // means no client-side check.
        return new StringBuffer(512);
    }

    public StringBuffer getReformatJavaScript()
    {
        return new StringBuffer(512);
    }

    /**
     * Empty hook; StringValidator calls it between the pattern code and the length code.
     */
    protected void appendTypeCheckJavaScript(StringBuffer code)
    {}

    /**
     * For name "zip", base "String" and length 5 this builds schema, containing simpleType
     * name="zip", containing restriction base="String", containing length value="5".
     */
    public Element toXML()
    {
        Element schema = new Element("schema");

        Element simpleType = new Element("simpleType");
        simpleType.setAttribute("name", name);
        schema.addContent(simpleType);

        Element restriction = new Element("restriction");
        restriction.setAttribute("base", getBaseName());
        simpleType.addContent(restriction);

        List facets = getFacetElements();
        // The loop body is empty; the update clause adds each facet to the restriction.
        for (Iterator it = facets.iterator(); it.hasNext(); restriction.addContent((Element) it.next()))
            ;
        return schema;
    }

    public abstract String getBaseName();

    public List getFacetElements()
    {
        return new ArrayList();
    }

    public abstract ValidatorConfigData toConfigData();


    /**
     * The constructor is private, so only the constants above create ids, and the registry holds
     * exactly those twelve.
     */
    public static class FacetId
    {

        private String id = null;

        private FacetId(String id)
        {
            this.id = id;
            facetIds.put(id, this);
        }

        public String getId()
        {
            return id;
        }

    }

}
