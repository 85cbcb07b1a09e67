/*
 * Rule that carries one optional string value on top of the inherited match type. The value is
 * listed among the generic properties, validated as a string, and stored as a "value" attribute of
 * the rule's element on export and read back on overlay.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.expimp.ExportImportContext;

import java.util.Collection;

import org.jdom.Element;

public class OrganizationExpressionAllUsersRule extends OrganizationExpressionRule {

    public static final String PROPERTY_VALUE = "value";
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        String oldValue = this.value;
        this.value = value;
        firePropertyChange(PROPERTY_VALUE, oldValue, this.value);
    }
    
    @Override
    public Collection<String> getPropertyNames() {
        Collection<String> l = super.getPropertyNames();
        l.add(PROPERTY_VALUE);
        return l;
    }

    @Override
    public Object getPropertyValue(String name) {
        if (PROPERTY_VALUE.equals(name)) {
            return getValue();
        }
        return super.getPropertyValue(name);
    }
    
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (PROPERTY_VALUE.equals(propertyName)) {
            return new StringPropertyValidator();
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public void export(ExportImportContext exportImportContext, Element root) {
        // The match type is written first by the base rule; a null value leaves the attribute off,
        // which overlay then reads back as null.
        super.export(exportImportContext, root);
        if (value != null) {
            root.setAttribute(PROPERTY_VALUE, value);
        }
    }

    @Override
    public void overlay(ExportImportContext exportImportContext, Element root) {
        // The value is assigned directly, so no change event fires, and a missing attribute clears
        // any value already held.
        super.overlay(exportImportContext, root);
        value = root.getAttributeValue(PROPERTY_VALUE);
    }
}
