/*
 * Accepts a string only when it passes the inherited pattern check and equals the value of one of
 * the options registered as option facets. Options are collected through internalAddFacet, in the
 * order added, into one list. validate searches that list, getFacetElements turns it into option
 * XML elements with value and display attributes, and toConfigData copies it into config type 5,
 * which is the type ValidatorFactory maps back to this class. Facets other than option are handed
 * to the parent class.
 */
package com.alvilin.core.validation;

import com.alvilin.core.Option;
import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class SelectionValidator extends PatternValidator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(SelectionValidator.class.getName());
    
    /**
     * Options in the order they were added; duplicates are kept, so the same value can appear more
     * than once.
     */
    private ArrayList options;
    
    public static String getSelectionBaseName()
    {
        return "Selection";
    }

    public SelectionValidator()
    {
        super();
        options = new ArrayList();
    }

    protected boolean internalAddFacet(Validator.FacetId id, String value, String display)
        throws ValidatorException
    {
        // An identity comparison is enough because each FacetId is a single shared constant
        // created in Validator.
        if (id == Validator.FACET_OPTION) {
            options.add(new Option(value, display));
            return true;
        } else {
            return super.internalAddFacet(id, value, display);
        }
    }

    public boolean validate(String value)
    {
        // This short-circuits, so the option list is searched only after the parent check has
        // passed.
        return super.validate(value) && internalValidate(value);
    }

    public Object convert(String value)
        throws ValidatorException
    {
        if (validate(value)) {
            return value;
        } else {
            throw new ValidatorException("Value did not match pattern");
        }
    }

    /**
     * Linear search comparing each option's value with equals; an empty option list rejects every
     * value.
     */
    private boolean internalValidate(String value)
    {
        Iterator it = options.iterator();
        while (it.hasNext()) {
            if (((Option) it.next()).getValue().equals(value))
                return true;
        }
        return false;
    }

    public StringBuffer getValidateJavaScript()
    {
        return super.getValidateJavaScript();
    }

    /**
     * Returns the live list rather than a copy, so a caller that modifies it changes what validate
     * accepts.
     */
    public List getSelectionOptions()
    {
        return options;
    }

    public String getBaseName()
    {
        return getSelectionBaseName();
    }

    public List getFacetElements()
    {
        List es = super.getFacetElements();

        Element eOpt;
        Option opt;
        // The loop's update clause adds each element only after the body has set its value and
        // display attributes.
        for (Iterator it = options.iterator(); it.hasNext(); es.add(eOpt)) {
            eOpt = new Element(Validator.FACET_OPTION.getId());
            opt = (Option) it.next();
            eOpt.setAttribute("value", opt.getValue());
            eOpt.setAttribute("display", opt.getLabel());
        }

        return es;
    }

    public ValidatorConfigData toConfigData()
    {
        // Type code 5 is the code that ValidatorFactory turns back into a SelectionValidator.
        ValidatorConfigData config = new ValidatorConfigData(5);
        setConfigPattern(config);
        for (Iterator it = options.iterator(); it.hasNext();) {
            new Element(Validator.FACET_OPTION.getId());
            Option opt = (Option) it.next();
            config.addOption(opt.getValue(), opt.getLabel());
        }
        return config;
    }

}
