/*
 * Keeps a task's routing policy as an ordered list of rules plus an array of variable expressions.
 * Each rule's valuesToMatch array is parallel to the variables, with one value per variable at the
 * same index. Every variable add or remove updates every rule in the same call to keep that
 * alignment, and new rules are sized from the current variables. export() writes the policy and
 * its rules to XML, and overlay() reads them back.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.OrganizationExpression;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class TaskRoutingPolicyImpl extends TaskRoutingPolicyImplAG implements TaskRoutingPolicy {

    /**
     * Returned by getElementName(); TAG_RULE names the per-rule child element that export() writes
     * and overlay() reads.
     */
    public static final String ELEMENT_NAME = "TaskRoutingPolicy";
    public static final String TAG_RULE = "rule";

    /**
     * @component.property propName="rules"
     */
    public static final String PROPERTY_RULES = "rules";

    /**
     * Owning activity; getDiagram() goes through it, so it must be set before a diagram is needed.
     */
    private BPDActivityImpl activity;


    public TaskRoutingPolicyImpl(BPDObjectIdImpl bpmnId, BPDActivityImpl activity) {
        super(bpmnId);
        this.activity = activity;
    }

    /**
     * Get the Element Name for xml serialization
     *
     * @return the element name for this policy
     */
    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Get the current Diagram
     *
     * @return the diagram of the activity this policy belongs to
     */
    @Override
    public BpmnBusinessProcessDiagram getDiagram() {
        return getActivity().getDiagram();
    }


    /**
     * Get the activity this policy is part of
     *
     * @return the activity this policy belongs to
     */
    public BPDActivityImpl getActivity() {
        return activity;
    }

    /**
     * Sets the activity this policy belongs to
     *
     * @param activity
     */
    public void setActivity(BPDActivityImpl activity) {
        this.activity = activity;
    }


    /**
     * Returns the rules of this policy.
     *
     * @return the rules of this policy.
     * @component.getter property="rules"
     */
    @Override
    public List getRules() {
        return rules;
    }

    /**
     * The new rule gets the next diagram id and one empty-string value per current variable, so
     * with three variables its values are three "" entries. Appending through addRule(rule) also
     * fires the added event.
     */
    public TaskRoutingPolicyRuleImpl addRule() {
        TaskRoutingPolicyRuleImpl newRule = new TaskRoutingPolicyRuleImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        String[] newValuesToMatch = new String[this.variables.length];
        Arrays.fill(newValuesToMatch, "");
        newRule.setValuesToMatch(newValuesToMatch);
        addRule(newRule);
        return newRule;

    }

    public void addRule(TaskRoutingPolicyRuleImpl rule) {
        rules.add(rule);
        // Any send-to organization expression the rule already had is replaced by a fresh one,
        // here and in the indexed overload.
        rule.setSendToOrganizationExpression(new OrganizationExpression());
        fireObjectAdded(rule);
    }

    public void addRule(int index, TaskRoutingPolicyRuleImpl rule) {
        rules.add(index, rule);
        rule.setSendToOrganizationExpression(new OrganizationExpression());
        fireObjectAdded(rule);
    }

    /**
     * Removes the first equal entry; the removed event is fired whether or not the list contained
     * the rule.
     */
    public void removeRule(TaskRoutingPolicyRuleImpl rule) {
        rules.remove(rule);
        fireObjectRemoved(rule);
    }

    @Override
    public TaskRoutingPolicyRuleImpl getRule(BpmnObjectId bpmnId) {
        // Returns the first rule whose id equals bpmnId, or null when none does.
        for (Iterator it = rules.iterator(); it.hasNext();) {
            TaskRoutingPolicyRuleImpl rule = (TaskRoutingPolicyRuleImpl) it.next();
            if (bpmnId.equals(rule.getBpmnId()))
                return rule;
        }
        return null;
    }


    /**
     * Move a rule up or down in the list.
     *
     * @param rule   the rule to move
     * @param amount the amount to move this rule (+ moves down, - moves up)
     * @return true if this rule was moved, false otherwise
     */
    public boolean moveRule(TaskRoutingPolicyRuleImpl rule, int amount) {
        // The rule must be in the list. With [a,b,c], moving c by -2 gives toIdx 0 and the list
        // [c,a,b]; moving a by -1 gives toIdx -1, so the list is unchanged and false is returned.
        // Unlike add and remove, a move fires no event.
        int idx = rules.indexOf(rule);
        int toIdx = idx + amount;

        if ((toIdx >= 0) && (toIdx < rules.size())) {
            rules.remove(idx);
            rules.add(toIdx, rule);
            return true;
        }

        return false;
    }

    @Override
    protected TaskRoutingPolicyRuleImpl createForRestoreRule(BPDObjectIdImpl bpmnId, Element element) throws BpmnException {
        // overlay() uses this: the rule is appended directly, with no added event and no
        // organization expression, unlike addRule().
        TaskRoutingPolicyRuleImpl rule = new TaskRoutingPolicyRuleImpl(bpmnId, this);
        rules.add(rule);
        return rule;
    }

    /**
     * Adds a single variable to the TaskRoutingPolicy.
     *
     * @param expression the variable to add
     */
    public void addVariable(String expression) {
        // Appends the variable and then an empty value to every rule; variables [a,b] with rule
        // values [1,2] become [a,b,x] and [1,2,""].
        final String[] oldVars = getVariables();
        final String[] newVars = new String[oldVars.length + 1];
        System.arraycopy(oldVars, 0, newVars, 0, oldVars.length);
        newVars[oldVars.length] = expression;
        setVariables(newVars);

        Iterator it = getRules().iterator();
        while (it.hasNext()) {
            TaskRoutingPolicyRuleImpl rule = (TaskRoutingPolicyRuleImpl) it.next();

            String[] oldValues = rule.getValuesToMatch();
            String[] newValues = new String[oldValues.length + 1];
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            newValues[oldValues.length] = ""; // we add empty strings for the new variable!
            rule.setValuesToMatch(newValues);
        }
    }

    /**
     * values holds one value per rule in rule order, and its size is checked before anything
     * changes. With variables [a,b], index 1 and values [v0,v1], the variables become [a,x,b] and
     * rule i gets values[i] at position 1.
     */
    public void addVariable(String expression, int index, List values) {
        final List rules = getRules();
        if (values.size() != rules.size()) {
            throw new IllegalArgumentException("Values list must be the same length as the rules list.");
        }

        final List oldVars = new ArrayList(Arrays.asList(getVariables()));
        oldVars.add(index, expression);
        setVariables((String[]) oldVars.toArray(new String[oldVars.size()]));

        final int length = rules.size();
        for (int i = 0; i < length; i++) {
            TaskRoutingPolicyRuleImpl rule = (TaskRoutingPolicyRuleImpl) rules.get(i);

            List oldValues = new ArrayList(Arrays.asList(rule.getValuesToMatch()));
            oldValues.add(index, values.get(i));
            rule.setValuesToMatch((String[]) oldValues.toArray(new String[oldValues.size()]));
        }
    }

    /**
     * Removes a single variable from the TaskRoutingPolicy.
     *
     * @param expression the variable to remove
     * @return the values each rule had for the removed variable, or null if the variable was not found
     */
    public List removeVariable(String expression) {
        // Only the first variable equal to expression is found and removed.
        final String[] vars = getVariables();
        int idx = -1;
        for (int i = 0, length = vars.length; i < length; i++) {
            String var = vars[i];
            if (expression.equals(var)) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            return null; // variable not found!
        }
        // Drops that column from the variables and from every rule, collecting each rule's old
        // value in rule order. Passing that list back to addVariable(String, int, List) with the
        // same expression and index restores the column.
        setVariables(copyArrayExcept(vars, idx));

        List rules = getRules();
        List removed = new ArrayList(rules.size());
        Iterator it = rules.iterator();
        while (it.hasNext()) {
            TaskRoutingPolicyRuleImpl rule = (TaskRoutingPolicyRuleImpl) it.next();
            removed.add(rule.getValuesToMatch(idx));
            rule.setValuesToMatch(copyArrayExcept(rule.getValuesToMatch(), idx));
        }

        return removed;
    }

    /**
     * Returns a copy one shorter without position except, which must be a valid index. For [a,b,c]
     * and except 1 it copies [a] and then [c], giving [a,c]; the guards skip an empty copy at
     * either end.
     */
    private String[] copyArrayExcept(String[] arr, int except) {
        final int len = arr.length;
        String rc[] = new String[len - 1];
        if (except > 0)
            System.arraycopy(arr, 0, rc, 0, except);
        if (except < len - 1)
            System.arraycopy(arr, except + 1, rc, except, len - except - 1);
        return rc;
    }

    @Override
    public Collection<String> getPropertyNames() {
        Collection<String> names = super.getPropertyNames();
        // Adds to whatever collection the superclass returned, exposing rules alongside the
        // inherited properties.
        names.add(PROPERTY_RULES);
        return names;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        if (PROPERTY_RULES.equals(propertyName)) {
            // The live rules list is returned, so changes made through it change this policy.
            return getRules();
        } else
            return super.getPropertyValue(propertyName);
    }

  /**
   * Writes the policy id and properties, then one rule child per rule in list order, each carrying
   * its own id and properties.
   */
  public void export(Element element, ExportImportContext exportImportContext)
            throws ExportImportException {

        element.setAttribute("id", getBpmnId().getObjectId());
        propertiesToXML(element);
        if (getRules() != null) {
            for (Iterator iterator = getRules().iterator(); iterator.hasNext();) {
                TaskRoutingPolicyRuleImpl current = (TaskRoutingPolicyRuleImpl) iterator.next();
                Element currentRuleElement = new Element(TAG_RULE);
                currentRuleElement.setAttribute("id", current.getBpmnId().getObjectId());
                element.addContent(currentRuleElement);
                current.propertiesToXML(currentRuleElement);
            }
        }
    }

    public void overlay(Element element, ExportImportContext exportImportContext)
            throws ExportImportException {
        try {
            propertiesFromXML(element);
            // Rules read here are appended after any rules already in the list; nothing is cleared
            // first.
            List ruleElements = element.getChildren(TAG_RULE);
            if (ruleElements != null) {
                for (Iterator iterator =  ruleElements.iterator(); iterator.hasNext();) {
                    Element currentRuleElement = (Element) iterator.next();
                    BPDObjectIdImpl id = new BPDObjectIdImpl(currentRuleElement.getAttributeValue("id"));
                    TaskRoutingPolicyRuleImpl rule = createForRestoreRule(id,currentRuleElement);
                    rule.propertiesFromXML(currentRuleElement);
                }
            }
        } catch (BpmnException e) {
            // A BpmnException from restoring properties is rethrown as an ExportImportException.
            throw ExportImportException.asExportImportException(e);
        }
    }
}
