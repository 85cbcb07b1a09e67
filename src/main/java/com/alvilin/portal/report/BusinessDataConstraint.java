/*
 * Holds one business-data filter condition for an ad hoc report and converts it to and from the
 * analysis layer's SearchConstraintData. The condition is a tracked field, a comparison operator
 * and a value. A property-driven UI can read it through getPropertyNames and getPropertyValue, and
 * edit it through the label- and value-based setters, which fire property change events via the
 * inherited model support. toSearchConstraintData maps the operator to one of six binary
 * constraint classes that compare the field's tracked value with a constant. transform does the
 * reverse, finding the field in a map keyed by field euid. Operator is a closed set of six
 * labelled instances looked up by label.
 */
package com.alvilin.portal.report;

import com.alvilin.analysis.constraints.BinaryConstraintData;
import com.alvilin.analysis.constraints.EqualsConstraintData;
import com.alvilin.analysis.constraints.GreaterConstraintData;
import com.alvilin.analysis.constraints.GreaterEqualConstraintData;
import com.alvilin.analysis.constraints.LessConstraintData;
import com.alvilin.analysis.constraints.LessEqualConstraintData;
import com.alvilin.analysis.constraints.NotEqualsConstraintData;
import com.alvilin.analysis.constraints.SearchConstraintData;
import com.alvilin.analysis.expressions.ConstantExpressionData;
import com.alvilin.analysis.expressions.ExpressionData;
import com.alvilin.analysis.expressions.TrackedValueExpressionData;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class BusinessDataConstraint extends TWModelObjectImpl
{
    private static final long serialVersionUID = 697201812311594693L;

    private static final Logger logger = Logger.getLogger(BusinessDataConstraint.class);

    public static final String PROPERTY_DISPLAY_NAME = "displayName";
    public static final String PROPERTY_OPERATOR = "operatorString";
    public static final String PROPERTY_VALUE_DATE = "dateValue";
    public static final String PROPERTY_TRACKED_FIELD = "trackedField";
    public static final String PROPERTY_VALUE_STRING = "stringValue";

    /**
     * Field being tested; getDisplayName and toSearchConstraintData dereference it, so it must be
     * non-null for those calls.
     */
    private DisplayableTrackedFieldData trackedField;
    private Operator operator;
    /**
     * Compared value: a String from setStringValue, a Date from setDateValue, or whatever constant
     * transform found; it may be null.
     */
    private Object value;

    public BusinessDataConstraint(
            DisplayableTrackedFieldData trackedField,
            Operator operator,
            Object value)
    {
        this.trackedField = trackedField;
        this.operator = operator;
        this.value = value;
    }


    public DisplayableTrackedFieldData getTrackedField()
    {
        return trackedField;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public Object getValue()
    {
        return value;
    }

    public String getDisplayName()
    {
        // A null group name marks a field with no tracking group, as for auto-tracked fields.
        // Example: group Order, field amount and type number give "Order.amount (number)"; without
        // a group the result is "amount (number)".
        String groupName = trackedField.getGroupName();
        if (groupName == null)
            return trackedField.getFieldName() + " (" + trackedField.getFieldType() + ")";
        else
            return groupName + "." + trackedField.getFieldName() + " (" + trackedField.getFieldType() + ")";
    }

    public String getOperatorString()
    {
        return operator.getLabel();
    }

    public void setOperatorString(String label)
    {
        // Unknown labels are ignored: fromLabel returns null, so the operator stays as it was and
        // no event fires. A null label reaches TreeMap.get, which throws NullPointerException
        // under natural ordering.
        Operator op = Operator.fromLabel(label);
        if (op != null)
        {
            Operator old = operator;
            this.operator = op;
            firePropertyChange(PROPERTY_OPERATOR, old, op);
        }
    }

    public String getStringValue()
    {
        // Null shows as an empty string; any other value, a Date included, shows as its toString
        // text.
        return value == null ? "" : value.toString();
    }

    public void setStringValue(String value)
    {
        Object old = this.value;
        this.value = value;
        firePropertyChange(PROPERTY_VALUE_STRING, old, value);
    }

    public Date getDateValue()
    {
        // Only a Date value is returned; a string value yields null and is not parsed.
        return value instanceof Date ? (Date) value : null;
    }

    public void setDateValue(Date value)
    {
        Object old = this.value;
        this.value = value;
        firePropertyChange(PROPERTY_VALUE_STRING, old, value);
    }

    public Collection<String> getPropertyNames()
    {
        // Adds this class's four names to the inherited collection; trackedField can still be read
        // by name through getPropertyValue but is not listed here.
        Collection<String> names = super.getPropertyNames();
        names.add(PROPERTY_DISPLAY_NAME);
        names.add(PROPERTY_OPERATOR);
        names.add(PROPERTY_VALUE_STRING);
        names.add(PROPERTY_VALUE_DATE);
        return names;
    }

    public Object getPropertyValue(String propertyName)
    {
        // Each known name maps to its getter; any other name falls through to the inherited
        // lookup.
        if (PROPERTY_DISPLAY_NAME.equals(propertyName))
            return getDisplayName();

        if (PROPERTY_OPERATOR.equals(propertyName))
            return getOperatorString();

        if (PROPERTY_VALUE_STRING.equals(propertyName))
            return getStringValue();

        if (PROPERTY_VALUE_DATE.equals(propertyName))
            return getDateValue();

        if (PROPERTY_TRACKED_FIELD.equals(propertyName))
            return getTrackedField();

        return super.getPropertyValue(propertyName);
    }

    public SearchConstraintData toSearchConstraintData()
    {
        TrackedValueExpressionData data = new TrackedValueExpressionData(trackedField.getFieldEuid());

        // A null value is replaced by the empty string in the field itself, so after this call
        // getStringValue still returns "" and getDateValue still returns null.
        if (value == null)
            value = "";

        ExpressionData rhs = new ConstantExpressionData(value);

        // Operators compare by label, so any instance with a matching label selects its constraint
        // class; these six branches mirror the instanceof chain in transform.
        if (Operator.EQUALS.equals(operator))
            return new EqualsConstraintData(data, rhs);
        if (Operator.NOT_EQUALS.equals(operator))
            return new NotEqualsConstraintData(data, rhs);
        if (Operator.GREATER_EQUAL.equals(operator))
            return new GreaterEqualConstraintData(data, rhs);
        if (Operator.GREATER.equals(operator))
            return new GreaterConstraintData(data, rhs);
        if (Operator.LESS_EQUAL.equals(operator))
            return new LessEqualConstraintData(data, rhs);
        if (Operator.LESS.equals(operator))
            return new LessConstraintData(data, rhs);

        // Reached only when the operator is none of the six, for example null; the caller then
        // gets null and must handle it.
        logger.error("Can't create SearchConstraintData from BusinessDataConstraint: (" + operator +
                ", " + value + ")");

        return null;
    }

    public static BusinessDataConstraint transform(SearchConstraintData constraint, Map trackedFieldsByEuid)
    {
        // Only a binary constraint whose right side is a constant and whose left side names a
        // field present in the map can be turned back into a BusinessDataConstraint; every other
        // shape returns null.
        if (constraint instanceof BinaryConstraintData)
        {
            BinaryConstraintData bcd = (BinaryConstraintData) constraint;
            if (bcd.getRightExpression() instanceof ConstantExpressionData)
            {
                Object value = ((ConstantExpressionData) bcd.getRightExpression()).getConstant();

                DisplayableTrackedFieldData trackedField = getTrackedField(
                        bcd.getLeftExpression(), trackedFieldsByEuid);
                if (trackedField != null)
                {
                    Operator op = null;

                    // Inverse of the mapping in toSearchConstraintData, so a constraint built
                    // there converts back to the same operator and value.
                    if (constraint instanceof EqualsConstraintData)
                        op = Operator.EQUALS;
                    else if (constraint instanceof NotEqualsConstraintData)
                        op = Operator.NOT_EQUALS;
                    else if (constraint instanceof GreaterEqualConstraintData)
                        op = Operator.GREATER_EQUAL;
                    else if (constraint instanceof GreaterConstraintData)
                        op = Operator.GREATER;
                    else if (constraint instanceof LessEqualConstraintData)
                        op = Operator.LESS_EQUAL;
                    else if (constraint instanceof LessConstraintData)
                        op = Operator.LESS;

                    // A binary constraint of none of these six classes leaves op null and falls
                    // through to return null.
                    if (op != null)
                        return new BusinessDataConstraint(trackedField, op, value);
                }
            }
        }
        return null;
    }

    private static DisplayableTrackedFieldData getTrackedField(ExpressionData expr, Map trackedFieldsByEuid)
    {
        // Only a tracked-value expression names a field; a euid absent from the map yields null,
        // which makes transform return null.
        if (expr instanceof TrackedValueExpressionData)
        {
            TrackedValueExpressionData tvExpr = (TrackedValueExpressionData) expr;
            String fieldEuid = tvExpr.getTrackedFieldEuid();
            return (DisplayableTrackedFieldData) trackedFieldsByEuid.get(fieldEuid);
        }
        return null;
    }


    public static class Operator
    {
        /**
         * Declared before the constants because static fields initialize in source order and each
         * Operator constructor registers itself here; placed below them, the map would still be
         * null when the constructors run.
         */
        private static final Map<String, Operator> operatorsByLabel = new TreeMap<String, Operator>();

        public static final Operator EQUALS = new Operator("=");
        public static final Operator NOT_EQUALS = new Operator("!=");
        public static final Operator GREATER_EQUAL = new Operator(">=");
        public static final Operator GREATER = new Operator(">");
        public static final Operator LESS_EQUAL = new Operator("<=");
        public static final Operator LESS = new Operator("<");

        private String label;

        /**
         * Private constructor; in the shown code only the six constants call it, so fromLabel can
         * only return one of them.
         */
        private Operator(String label)
        {
            this.label = label;
            operatorsByLabel.put(label, this);
        }

        public String getLabel()
        {
            return label;
        }

        /**
         * Equality uses the label only; since each label is registered once, this agrees with
         * identity for the six constants.
         */
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Operator operator = (Operator) o;

            if (label != null ? !label.equals(operator.label) : operator.label != null)
                return false;

            return true;
        }

        public int hashCode()
        {
            return (label != null ? label.hashCode() : 0);
        }

        public String toString()
        {
            return "Operator " + label;
        }

        /**
         * Labels are exactly the symbols above, for example ">=" returns GREATER_EQUAL; any other
         * text returns null.
         */
        public static Operator fromLabel(String label)
        {
            return operatorsByLabel.get(label);
        }
    }
}
