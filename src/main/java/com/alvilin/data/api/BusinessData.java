package com.alvilin.data.api;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.ID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The business data of a BPD or of a BPD instance: its variables flattened to simple-typed
 * leaves named by dotted path (e.g. "order.total"), in the order they were added.
 */
public class BusinessData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * One simple-typed leaf variable: its dotted name, the name of its type, the type itself and,
     * for an instance, its current value.
     */
    public static class Variable implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private String name;
        private String type;
        private TWClass twType;
        /**
         * Null for the variables of a BPD, which have no current value; toString then shows
         * "null".
         */
        private Object value;

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public TWClass getTwType()
        {
            return twType;
        }

        public void setTwType(TWClass twType)
        {
            this.twType = twType;
        }

        public Object getValue()
        {
            return value;
        }

        public void setValue(Object value)
        {
            this.value = value;
        }

        public String toString()
        {
            return "Variable(" + name + ": " + type + " = " + value + ")";
        }
    }

    private final ID<?> id;
    /**
     * Insertion order is kept, and nothing checks for duplicates, so a name added twice appears
     * twice.
     */
    private final List<Variable> variables = new ArrayList<Variable>();

    /**
     * @param id the BPD or BPD instance the data belongs to
     */
    public BusinessData(ID<?> id)
    {
        this.id = id;
    }

    public ID<?> getId()
    {
        return id;
    }

    public void addVariable(Variable variable)
    {
        variables.add(variable);
    }

    public List<Variable> getVariables()
    {
        // A read-only view, not a copy: later addVariable calls show through it, and the Variable
        // objects in it can still be changed by their setters.
        return Collections.unmodifiableList(variables);
    }

    public String toString()
    {
        return "BusinessData(" + id + ", " + variables + ")";
    }
}
