/*
 * Keeps an ordered list of rules and an integer operator that joins them, and copies that state to
 * and from a JDOM element. Rules should enter through addRule, which sets each rule's
 * back-reference to this expression so the rule's own remove call can reach removeRule. Export
 * writes the operator as an attribute and one "rule" child per rule, tagged with the rule's
 * runtime class name. Overlay reads those children back, loads each named class, builds it with
 * its no-argument constructor and lets it read its own element. Dependency lookup and reference
 * rewriting are passed to every rule in list order.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class OrganizationExpression extends TWModelObjectImpl implements Serializable, Cloneable {

    /**
     * Expected values for rulesSetOperator; the setter accepts any int, so these are not an
     * enforced range.
     */
    public static final int OPERATOR_TYPE_AND = 0;
    public static final int OPERATOR_TYPE_OR = 1;

    /**
     * Names used by the generic property accessors and change events; PROPERTY_RULE is also the
     * element name of each exported rule.
     */
    public static final String PROPERTY_RULES_SET_OPERATOR = "rulesSetOperator";
    public static final String PROPERTY_RULE = "rule";

    /**
     * Attribute on each rule element that holds the fully qualified class name overlay loads to
     * rebuild the rule.
     */
    public static final String ATTRIBUTE_RULE_CLASS_NAME = "ruleClass";
    private int rulesSetOperator;
    /**
     * Created lazily by getRules, so it can be null until first read; export and clone test the
     * field for null rather than calling getRules.
     */
    private List<OrganizationExpressionRule> rules;

    public int getRulesSetOperator() {
        return rulesSetOperator;
    }

    public void setRulesSetOperator(int operatorType) {
        int oldValue = this.rulesSetOperator;
        this.rulesSetOperator = operatorType;
        firePropertyChange(PROPERTY_RULES_SET_OPERATOR, oldValue, this.rulesSetOperator);
    }

    /**
     * Returns the live list, not a copy; adding to it directly skips the setDefinition call and
     * the added-object event that addRule performs.
     */
    public List<OrganizationExpressionRule> getRules() {
        if (rules == null) {
            rules = CollectionsFactory.newArrayList();
        }
        return rules;
    }

    public void setRules(List<OrganizationExpressionRule> rules) {
        List<OrganizationExpressionRule> old = this.rules;
        this.rules = rules;
        firePropertyChange(PROPERTY_RULE, old, rules);
    }

    /**
     * Passes -1 so the indexed overload appends at the end.
     */
    public void addRule(OrganizationExpressionRule rule) {
        addRule(-1, rule);
    }
    
    /**
     * -1 means append; any other index goes to List.add(index, rule), which throws
     * IndexOutOfBoundsException outside 0..size before the back-reference is set or the event
     * fires.
     */
    public void addRule(int index, OrganizationExpressionRule rule) {
        if (index == -1) {
            getRules().add(rule);
        } else {
            getRules().add(index, rule);
        }
        rule.setDefinition(this);
        fireObjectAdded(rule);
    }
    
    /**
     * Removes by equals; the removed event fires whether or not the rule was in the list.
     */
    public void removeRule(OrganizationExpressionRule rule) {
        getRules().remove(rule);
        fireObjectRemoved(rule);
    }
    
    /**
     * Adds the operator and the rule list to the inherited names so generic property code sees
     * both.
     */
    @Override
    public Collection<String> getPropertyNames() {
        Collection<String> l = super.getPropertyNames();
        l.add(PROPERTY_RULES_SET_OPERATOR);
        l.add(PROPERTY_RULE);
        return l;
    }

    @Override
    public Object getPropertyValue(String name) {
        if (PROPERTY_RULES_SET_OPERATOR.equals(name)) {
            return getRulesSetOperator();
        }
        if (PROPERTY_RULE.equals(name)) {
            return getRules();
        }
        return super.getPropertyValue(name);
    }
    
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        // Both own properties get a null validator here instead of falling through to the
        // superclass lookup.
        if (PROPERTY_RULES_SET_OPERATOR.equals(propertyName)) {
            return null;
        }
        if (PROPERTY_RULE.equals(propertyName)) {
            return null;
        }
        return super.getPropertyValidator(propertyName);
    }
    
    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the copy gets a new list of per-rule clones
            // and shares no rule objects with the original; a null list stays null.
            OrganizationExpression cloning = (OrganizationExpression) super.clone();
            if (rules != null) {
                cloning.rules = CollectionsFactory.newArrayList();
                for (OrganizationExpressionRule current : rules) {
                    OrganizationExpressionRule copy = (OrganizationExpressionRule)current.clone();
                    cloning.rules.add(copy);
                }
            }
            return cloning;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Clone not supported. e=" + e.toString());
        }
    }

    /**
     * With operator 1 the root gets rulesSetOperator="1", then one child per rule in order, such
     * as a rule element whose ruleClass holds the participant rule's class name and whose other
     * content is written by that rule.
     */
    public void export(ExportImportContext exportImportContext, Element root) throws ExportImportException {
        root.setAttribute(PROPERTY_RULES_SET_OPERATOR, String.valueOf(getRulesSetOperator()));
        if (rules != null) {
            for (OrganizationExpressionRule current : rules) {
                Element newElement = new Element(PROPERTY_RULE);
                newElement.setAttribute(ATTRIBUTE_RULE_CLASS_NAME, current.getClass().getName());
                current.export(exportImportContext, newElement);
                root.addContent(newElement);
            }    
        }
    }

    /**
     * The operator changes only if its attribute is present; the rule list is always replaced, so
     * old rules are dropped even when the element has no rule children.
     */
    public void overlay(ExportImportContext exportImportContext, Element root) throws ExportImportException {
        String s = root.getAttributeValue(PROPERTY_RULES_SET_OPERATOR);
        if (s != null) {
            // Non-numeric text throws NumberFormatException here, outside the try, so it is not
            // wrapped as ExportImportException.
            setRulesSetOperator(Integer.valueOf(s));
        }
        rules = CollectionsFactory.newArrayList();
        for (Object elementObj : root.getChildren(PROPERTY_RULE)) {
            Element currentElement = (Element)elementObj;
            String clazz = currentElement.getAttributeValue(ATTRIBUTE_RULE_CLASS_NAME);
            // The class is loaded without initialisation through this class's loader; a missing
            // name, a class that is not a rule, or one without an accessible no-argument
            // constructor fails here and is rethrown as ExportImportException.
            try {
                Class<? extends OrganizationExpressionRule> ruleClass =
                    Class.forName(clazz, false, OrganizationExpression.class.getClassLoader())
                        .asSubclass(OrganizationExpressionRule.class);
                OrganizationExpressionRule rule = ruleClass.newInstance();
                rule.overlay(exportImportContext, currentElement);
                // addRule rather than a plain list add, so each rebuilt rule gets its
                // back-reference and an added event.
                addRule(rule);
            } catch(Exception e) {
                throw ExportImportException.asExportImportException(e);
            }
        }
    }
    
    /**
     * The |= still runs every rule after one reports a change, so all rules are updated; the
     * result is true if any one changed.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean result = false;
        if (getRules() != null) {
            for (OrganizationExpressionRule current : getRules()) {
                result |= current.updateExternalDependencies(dependencyUpdates);
            }
        }
        return result;
    }

    /**
     * Each rule gets its zero-based position in the location, e.g. with location "expr/" the
     * second rule reports under "expr/rule:1/".
     */
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        if (getRules() != null) {
            int count = 0;
            for (OrganizationExpressionRule current : getRules()) {
                current.internalFindDependencies(sourceId, location + "rule:" + count + "/", l);
                count++;
            }
        }
    }
}
