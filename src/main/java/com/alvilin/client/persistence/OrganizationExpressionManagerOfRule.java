/*
 * Rule that points at an org chart through a reference and adds a string value, an integer value
 * type and an integer relationship kind. Export and overlay keep the reference as a child element
 * and the other three as attributes, after the inherited match type. The org chart reference is
 * the single entry this rule adds to dependency lookup, and the single reference it replaces when
 * references are remapped.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class OrganizationExpressionManagerOfRule extends OrganizationExpressionRule {

    public static final String PROPERTY_ORG_CHART_REF = "orgChartRef";
    public static final String PROPERTY_VALUE = "value";
    public static final String PROPERTY_VALUE_TYPE = "valueType";
    public static final String PROPERTY_RELATIONSHIP_KIND = "relationshipKind";
    public static final String TAG_ORG_CHART_REF = "orgChartId";
    /**
     * Expected values for valueType and relationshipKind; neither setter checks its argument
     * against them.
     */
    public static final int VALUE_TYPE_CUSTOM = 0;
    public static final int VALUE_TYPE_LAST_USER = 1;
    public static final int RELATIONSHIP_KIND_PARENT = 0;
    public static final int RELATIONSHIP_KIND_CHILREN = 1;
    /**
     * May be null; dependency lookup and rewriting skip it in that case.
     */
    private Reference<POType.OrgChart> orgChartRef;
    private int valueType;
    private String value;
    private int relationshipKind;
    
    public Reference<POType.OrgChart> getOrgChartRef() {
        return orgChartRef;
    }

    public void setOrgChartRef(Reference<POType.OrgChart> orgChartRef) {
        Reference<POType.OrgChart> oldValue = this.orgChartRef;
        this.orgChartRef = orgChartRef;
        firePropertyChange(PROPERTY_ORG_CHART_REF, oldValue, this.orgChartRef);
    }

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
        l.add(PROPERTY_ORG_CHART_REF);
        l.add(PROPERTY_VALUE);
        l.add(PROPERTY_VALUE_TYPE);
        l.add(PROPERTY_RELATIONSHIP_KIND);
        return l;
    }

    @Override
    public Object getPropertyValue(String name) {
        if (PROPERTY_ORG_CHART_REF.equals(name)) {
            return getOrgChartRef();
        }
        if (PROPERTY_VALUE.equals(name)) {
            return getValue();
        }
        if (PROPERTY_VALUE_TYPE.equals(name)) {
            // valueType and relationshipKind are boxed to Integer and read straight from their
            // fields.
            return valueType;
        }
        if (PROPERTY_RELATIONSHIP_KIND.equals(name)) {
            return relationshipKind;
        }
        return super.getPropertyValue(name);
    }
    
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        // No case for the org chart reference, so its validator comes from the superclass lookup.
        if (PROPERTY_VALUE.equals(propertyName)) {
            return new StringPropertyValidator();
        }
        if (PROPERTY_VALUE_TYPE.equals(propertyName)) {
            return new IntegerPropertyValidator();
        }
        if (PROPERTY_RELATIONSHIP_KIND.equals(propertyName)) {
            return new IntegerPropertyValidator();
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public void export(ExportImportContext exportImportContext, Element root) {
        // value is written only when non-null, but valueType and relationshipKind are always
        // written, even at their default 0; the reference element is added whatever orgChartRef
        // holds, and its form is left to ExportImportUtil.
        super.export(exportImportContext, root);
        if (value != null) {
            root.setAttribute(PROPERTY_VALUE, value);
        }
        root.addContent(ExportImportUtil.exportToElement(TAG_ORG_CHART_REF,  orgChartRef));
        root.setAttribute(PROPERTY_VALUE_TYPE, String.valueOf(valueType));
        root.setAttribute(PROPERTY_RELATIONSHIP_KIND, String.valueOf(relationshipKind));
    }

    @Override
    public void overlay(ExportImportContext exportImportContext, Element root) {
        super.overlay(exportImportContext, root);
        // value and orgChartRef are always overwritten from the element, while the two integers
        // keep their current values when their attributes are missing; non-numeric text throws
        // NumberFormatException.
        value = root.getAttributeValue(PROPERTY_VALUE);
        // Read from the child element export added under TAG_ORG_CHART_REF.
        orgChartRef = ExportImportUtil.getReference(POType.OrgChart, root, TAG_ORG_CHART_REF);
        if (root.getAttributeValue(PROPERTY_VALUE_TYPE) != null) {
            valueType = Integer.valueOf(root.getAttributeValue(PROPERTY_VALUE_TYPE));
        }
        if (root.getAttributeValue(PROPERTY_RELATIONSHIP_KIND) != null) {
            relationshipKind = Integer.valueOf(root.getAttributeValue(PROPERTY_RELATIONSHIP_KIND));
        }
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }
    
    @Override
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        // The base rule adds no entries, so the only one is the org chart, e.g.
        // "expr/rule:0/orgChart" when the expression passes "expr/rule:0/".
        super.internalFindDependencies(sourceId, location, l);
        if (orgChartRef != null) {
            PODependency dependency = new PODependency(sourceId, location + "orgChart", orgChartRef);
            l.add(dependency);
        }
    }

    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean result = super.updateExternalDependencies(dependencyUpdates);
        // Only a reference present as a key is replaced; the mapped value is cast to an org chart
        // reference, and true lets the expression's |= record the change.
        if (orgChartRef != null && dependencyUpdates.containsKey(orgChartRef)) {
            orgChartRef = POType.OrgChart.cast(dependencyUpdates.get(orgChartRef));
            result = true;
        }
        return result;
    }

    public int getRelationshipKind() {
        return relationshipKind;
    }

    public void setRelationshipKind(int relationshipKind) {
        int oldValue = this.relationshipKind;
        this.relationshipKind = relationshipKind;
        firePropertyChange(PROPERTY_RELATIONSHIP_KIND, oldValue, this.relationshipKind);
    }
}
