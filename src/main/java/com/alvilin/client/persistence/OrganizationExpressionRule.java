/*
 * Base for every rule in an organization expression: holds an integer match type and a
 * back-reference to the owning expression. It supplies the export, overlay and dependency hooks
 * the expression calls for each rule. Subclasses call super first in export and overlay, so the
 * match type is always written and read. The base dependency hooks add nothing and report no
 * change.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.expimp.ExportImportContext;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class OrganizationExpressionRule extends TWModelObjectImpl implements Serializable, Cloneable {

    /**
     * Expected values for matchType; setMatchType accepts any int.
     */
    public static final int RULE_OPERATOR_ADD = 0;
    public static final int RULE_OPERATOR_EXCLUDE = 1;
    
    public static final String PROPERTY_MATCH_TYPE = "matchType";
    
    private int matchType;
    /**
     * Set by the expression's addRule; stays null for a rule never added, and then remove does
     * nothing.
     */
    private OrganizationExpression definition;

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int ruleOperator) {
        int oldValue = this.matchType;
        this.matchType = ruleOperator;
        firePropertyChange(PROPERTY_MATCH_TYPE, oldValue, this.matchType);
    }
    
    @Override
    public Collection<String> getPropertyNames() {
        Collection<String> l = super.getPropertyNames();
        l.add(PROPERTY_MATCH_TYPE);
        return l;
    }

    @Override
    public Object getPropertyValue(String name) {
        if (PROPERTY_MATCH_TYPE.equals(name)) {
            return getMatchType();
        }
        return super.getPropertyValue(name);
    }
    
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (PROPERTY_MATCH_TYPE.equals(propertyName)) {
            return null;
        }
        return super.getPropertyValidator(propertyName);
    }
    
    @Override
    public Object clone() {
        try {
            // Field-by-field shallow copy, so subclass references and the definition
            // back-reference are shared with the original.
            OrganizationExpressionRule cloning = (OrganizationExpressionRule) super.clone();
            return cloning;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Clone not supported. e=" + e.toString());
        }
    }

    public OrganizationExpression getDefinition() {
        return definition;
    }

    /**
     * Package-private so only code in this package, such as addRule, assigns the owner.
     */
    void setDefinition(OrganizationExpression definition) {
        this.definition = definition;
    }
    
    /**
     * Goes through the owner so its list and removed event stay in step with this rule.
     */
    public void remove() {
        if (definition != null) {
            definition.removeRule(this);
        }
    }

    public void export(ExportImportContext exportImportContext, Element root) {
        root.setAttribute(PROPERTY_MATCH_TYPE, String.valueOf(getMatchType()));
    }

    public void overlay(ExportImportContext exportImportContext, Element root) {
        // A missing attribute keeps the current match type; the setter is used, so a change event
        // fires.
        String s = root.getAttributeValue(PROPERTY_MATCH_TYPE);
        if (s != null) {
            setMatchType(Integer.valueOf(s));
        }
    }
    
    /**
     * Default for rules without references: nothing to rewrite, so false.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        return false;
    }

    /**
     * Default adds no entries to l.
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        
    }
}
