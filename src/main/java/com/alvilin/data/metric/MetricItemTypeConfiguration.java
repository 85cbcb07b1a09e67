/*
 * Holds the metric configuration for one item type: optional default settings, two int bit fields,
 * an auto-include flag, and a parametric description and unit. The plain setters change fields
 * without firing change events. toXML puts the scalar values on an element the caller supplies as
 * attributes, and nests the default settings and the description as child elements. fromXML reads
 * the same names back, so the tag constants are the contract between the two methods.
 */
package com.alvilin.data.metric;

import com.alvilin.bpd.model.impl.XMLHelper;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Metric settings shared by all items of a given type:
 * <ul>
 * <li>Default values</li>
 * <li>Which assignment and threshold types are valid</li>
 * <li>Whether or not it should be 'auto-included'</li>
 * </ul>
 *
 */
public class MetricItemTypeConfiguration implements Cloneable, Serializable
{  
    public static final String TAG_DEFAULT_SETTINGS = "defaultSettings";
    public static final String TAG_VALID_ASSIGNMENT_TYPES = "validAssignmentTypes";
    public static final String TAG_VALID_THRESHOLD_TYPES = "validThresholdTypes";
    public static final String TAG_AUTO_INCLUDE = "autoInclude";
    public static final String TAG_PARAMETRIC_ASSIGNMENT_DESCRIPTION = "parametericAssignmentDescription";
    public static final String TAG_PARAMETRIC_ASSIGNMENT_UNIT = "parametricAssignmentUnit";

    /**
     * Written through its own toXML under a defaultSettings child element, and left null by
     * fromXML when that child is absent.
     */
    private SingleMetricSettings defaultSettings;
    /**
     * Kept as a raw int that toXML writes in decimal; for example, a field value of 0x12 appears
     * as the attribute "18" and parses back to the same bits.
     */
    private int validAssignmentTypesBitField;
    private int validThresholdTypesBitField;
    private boolean autoInclude;
    private String parametricAssignmentDescription;
    private int parametricAssignmentUnit;

    public MetricItemTypeConfiguration()
    {
        
    }
    public SingleMetricSettings getDefaultSettings()
    {
        return defaultSettings;
    }

    public void setDefaultSettings(SingleMetricSettings defaultSettings)
    {
        this.defaultSettings = defaultSettings;
    }

    public int getValidAssignmentTypesBitField()
    {
        return validAssignmentTypesBitField;
    }

    public void setValidAssignmentTypesBitField(int validAssignmentTypesBitField)
    {
        this.validAssignmentTypesBitField = validAssignmentTypesBitField;
    }

    public int getValidThresholdTypesBitField()
    {
        return validThresholdTypesBitField;
    }

    public void setValidThresholdTypesBitField(int validThresholdTypesBitField)
    {
        this.validThresholdTypesBitField = validThresholdTypesBitField;
    }

    public boolean isAutoInclude()
    {
        return autoInclude;
    }

    public void setAutoInclude(boolean autoInclude)
    {
        this.autoInclude = autoInclude;
    }

    @Override
    public MetricItemTypeConfiguration clone() throws CloneNotSupportedException
    {
        // Object.clone copies only the reference, so the clone and the original share one
        // defaultSettings object, and changes made through either copy's getDefaultSettings show
        // in both.
        return (MetricItemTypeConfiguration) super.clone();
    }

    public String getParametricAssignmentDescription() {
        return parametricAssignmentDescription;
    }
    public void setParametricAssignmentDescription(String parametricAssignmentDescription) {
        this.parametricAssignmentDescription = parametricAssignmentDescription;
    }
    public int getParametricAssignmentUnit() {
        return parametricAssignmentUnit;
    }
    public void setParametricAssignmentUnit(int parametricAssignmentUnit) {
        this.parametricAssignmentUnit = parametricAssignmentUnit;
    }
    /**
     * The int and boolean fields are written every time, while defaultSettings and the description
     * are written only when non-null.
     */
    public void toXML(Element parent) {
        if (defaultSettings != null) {
            Element settingsElement = new Element(TAG_DEFAULT_SETTINGS);
            defaultSettings.toXML(settingsElement);
            parent.addContent(settingsElement);
        }
        parent.setAttribute(TAG_VALID_ASSIGNMENT_TYPES, String.valueOf(validAssignmentTypesBitField));
        parent.setAttribute(TAG_VALID_THRESHOLD_TYPES, String.valueOf(validThresholdTypesBitField));
        parent.setAttribute(TAG_AUTO_INCLUDE, String.valueOf(autoInclude));
        if (parametricAssignmentDescription != null) {
            Element descriptionElement = new Element(TAG_PARAMETRIC_ASSIGNMENT_DESCRIPTION);
            XMLHelper.toXML(descriptionElement, parametricAssignmentDescription);
            parent.addContent(descriptionElement);
        }
        parent.setAttribute(TAG_PARAMETRIC_ASSIGNMENT_UNIT, String.valueOf(parametricAssignmentUnit));
    }
    public static MetricItemTypeConfiguration fromXML(Element element) {
        MetricItemTypeConfiguration rc = new MetricItemTypeConfiguration();
        Element settingsElement = element.getChild(TAG_DEFAULT_SETTINGS);
        if (settingsElement != null) {
            rc.defaultSettings = SingleMetricSettings.fromXML(settingsElement);
        }
        // Integer.parseInt throws NumberFormatException when an attribute is missing, so both bit
        // fields and the parametric unit must be present on input.
        rc.validAssignmentTypesBitField = Integer.parseInt(element.getAttributeValue(TAG_VALID_ASSIGNMENT_TYPES));
        rc.validThresholdTypesBitField = Integer.parseInt(element.getAttributeValue(TAG_VALID_THRESHOLD_TYPES));
        // Boolean.parseBoolean returns false for a missing attribute or for any text other than
        // "true" (ignoring case), so autoInclude falls back to false.
        rc.autoInclude = Boolean.parseBoolean(element.getAttributeValue(TAG_AUTO_INCLUDE));
        Element descriptionElement = element.getChild(TAG_PARAMETRIC_ASSIGNMENT_DESCRIPTION);
        if (descriptionElement != null) {
            // Reads the text with XMLHelper.stringFromXML, mirroring the XMLHelper.toXML call that
            // toXML uses for the description.
            rc.parametricAssignmentDescription = XMLHelper.stringFromXML(descriptionElement);
        }
        rc.parametricAssignmentUnit = Integer.parseInt(element.getAttributeValue(TAG_PARAMETRIC_ASSIGNMENT_UNIT));
        return rc;
    }
}
