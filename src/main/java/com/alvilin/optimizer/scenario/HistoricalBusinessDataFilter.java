/*
 * Describes one condition on historical business data: a tracked field name, a comparison operator
 * and an optional value, linked to a parent historical scenario. Each setter fires a property
 * change with the old and new value. getPropertyValue and getPropertyNames expose the three fields
 * by name on top of the inherited ones. toXML writes the operator and field as attributes and the
 * value as a child element, and fromXML or fromXmlElement read that same layout back.
 */
package com.alvilin.optimizer.scenario;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.client.persistence.HistoricalScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class HistoricalBusinessDataFilter extends TWModelObjectImpl implements Cloneable, XmlSerializable {

  public static final String PROPERTY_TRACKED_FIELD = "trackedField";
  public static final String PROPERTY_COMPARISON = "comparison";
  public static final String PROPERTY_VALUE = "value";

  private static final String TAG_TRACKED_FIELD = "trackedField";
  private static final String TAG_COMPARISON = "comparison";
  private static final String TAG_VALUE = "value";

  private HistoricalScenario parent;
  /**
   * With these defaults, a new filter has an empty field name, EQUAL and no value. toXML writes
   * that as an empty field attribute, an EQUAL attribute and no value child.
   */
  private String trackedField = "";
  private HistoricalBusinessDataComparison comparison = HistoricalBusinessDataComparison.EQUAL;
  private String value = null;

  public HistoricalScenario getParent() {
    return parent;
  }

  public void setParent(HistoricalScenario parent) {
    this.parent = parent;
  }

  public String getTrackedField() {
    return trackedField;
  }

  public void setTrackedField(final String newTrackedField) {
    final String oldTrackedField = trackedField;
    this.trackedField = newTrackedField;
    firePropertyChange(PROPERTY_TRACKED_FIELD, oldTrackedField, this.trackedField);
  }

  public HistoricalBusinessDataComparison getComparison() {
    return comparison;
  }

  public void setComparison(HistoricalBusinessDataComparison newComparison) {
    final HistoricalBusinessDataComparison oldComparison = comparison;
    this.comparison = newComparison;
    firePropertyChange(PROPERTY_COMPARISON, oldComparison, this.comparison);
  }

  public String getValue() {
    return value;
  }

  public void setValue(String newValue) {
    final String oldValue = value;
    this.value = newValue;
    firePropertyChange(PROPERTY_VALUE, oldValue, this.value);
  }

  @Override
  public Object getPropertyValue(final String propertyName) {
    if (PROPERTY_TRACKED_FIELD.equals(propertyName)) {
      return getTrackedField();
    } else if (PROPERTY_COMPARISON.equals(propertyName)) {
      return getComparison();
    } else if (PROPERTY_VALUE.equals(propertyName)) {
      return getValue();
    } else {
      return super.getPropertyValue(propertyName);
    }
  }

  @Override
  public Collection<String> getPropertyNames() {
    final Collection<String> rc = super.getPropertyNames();
    // The collection comes from the superclass and is extended in place, so the returned names are
    // the inherited ones followed by these three.
    rc.add(PROPERTY_TRACKED_FIELD);
    rc.add(PROPERTY_COMPARISON);
    rc.add(PROPERTY_VALUE);
    return rc;
  }

  public void toXML(Element parent) {
    // The operator is stored by its enum name, and fromXMLInternal turns it back with valueOf, so
    // renaming a constant makes XML written earlier unreadable.
    parent.setAttribute(TAG_COMPARISON, comparison.name());
    parent.setAttribute(TAG_TRACKED_FIELD, trackedField);
    // With no value, no child element is written, and reading such XML leaves the value at
    // whatever the target filter already held.
    if (value != null) {
      final Element valueElement = new Element(TAG_VALUE);
      XMLHelper.toXML(valueElement, value);
      parent.addContent(valueElement);
    }
  }

  public static HistoricalBusinessDataFilter fromXML(Element element) {
    HistoricalBusinessDataFilter rc = new HistoricalBusinessDataFilter();
    rc.fromXMLInternal(element);
    return rc;
  }

  public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
  }

  public boolean updateExternalDependencies(final Map<Reference, Reference> dependencyUpdates) {
    return false;
  }

  @Override
  public HistoricalBusinessDataFilter clone() throws CloneNotSupportedException {
    return (HistoricalBusinessDataFilter) super.clone();
  }

  public void fromXmlElement(final Element elt) throws IllegalAccessException, ClassNotFoundException, InstantiationException {
    fromXMLInternal(elt);
  }

  public Element toXmlElement() {
    Element rc = new Element("historicalBusinessDataFilter");
    toXML(rc);
    return rc;
  }

  protected void fromXMLInternal(Element element) {
    // Enum.valueOf throws IllegalArgumentException for an unknown operator name and
    // NullPointerException when the attribute is missing.
    setComparison(HistoricalBusinessDataComparison.valueOf(element.getAttributeValue(TAG_COMPARISON)));
    setTrackedField(element.getAttributeValue(TAG_TRACKED_FIELD));
    final Element valueElement = element.getChild(TAG_VALUE);
    if (valueElement != null) {
      // Unlike the two attributes, the value is assigned directly rather than through setValue, so
      // no change event is fired for it.
      this.value = XMLHelper.stringFromXML(valueElement);
    }
  }
}
