/*
 * Presents one child element of a datasource's filter element as a model object whose name is the
 * element name and whose value is its text. Setters change the element in place, write the
 * datasource's script through reportDataChanged, then fire the change.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.client.persistence.common.validator.JSIdentifierPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class ReportFilterParameter extends TWModelObjectImpl
{

    //==========================================================================
    // MEMBERS

    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_VALUE = "value";
    /**
     * Fixed-size list from Arrays.asList; getPropertyNames returns it directly, so adding to the
     * result throws UnsupportedOperationException.
     */
    private static final List ALL_PROPERTIES = Arrays.asList(new Object[]{PROPERTY_NAME, PROPERTY_VALUE});

    private ReportDatasource reportDatasource;
    /**
     * The element belongs to the datasource's XML tree and is shared, not copied.
     */
    private Element element;

    //==========================================================================
    // CONSTRUCTORS

    public ReportFilterParameter(ReportDatasource reportDatasource, Element element)
    {
        this.reportDatasource = reportDatasource;
        this.element = element;
    }

    //==========================================================================
    // GETTERS/SETTERS

	public String getName() {
		return element.getName();
	}

	public void setName(String name) {
        // A null or blank name is ignored with no event. Other names must be legal XML names or
        // JDOM rejects them.
        if (name != null && name.trim().length() != 0) {
            String oldName = element.getName();
            element.setName(name);
            // The script is rewritten before the event, so listeners see the saved XML.
            reportDatasource.reportDataChanged();
            firePropertyChange(PROPERTY_NAME, oldName, name);
        }
	}

    public String getValue() {
        return element.getText();
    }

    public void setValue(String value) {
        String oldText = element.getText();
        element.setText(value);
        reportDatasource.reportDataChanged();
        firePropertyChange(PROPERTY_VALUE, oldText, value);
    }


    //==========================================================================
    // TWModelObject Methods

    public Collection<String> getPropertyNames() {
        return ALL_PROPERTIES;
    }

    public Object getPropertyValue(String propertyName) {
        if (PROPERTY_NAME.equals(propertyName)) {
            return element.getName();
        }
        if (PROPERTY_VALUE.equals(propertyName)) {
            return element.getText();
        }
        return super.getPropertyValue(propertyName);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (PROPERTY_NAME.equals(propertyName)) {
            // Names are checked as JavaScript identifiers, with a new validator on each call;
            // values use the superclass validator.
            return new JSIdentifierPropertyValidator();
        }
        if (PROPERTY_VALUE.equals(propertyName)) {
            return super.getPropertyValidator(propertyName);
        }
        return super.getPropertyValidator(propertyName);
    }

    //==========================================================================
    // Basic Object Methods

    public String toString() {
        return "[Report filter parameter: name = " + getName() + ", value = " + getValue() + "]";
    }
}
