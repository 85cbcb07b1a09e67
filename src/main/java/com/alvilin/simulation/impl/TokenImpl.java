/*
 * Token carried through a process instance. It holds its instance, a key-value map created on the
 * first put, an active flag that can only be turned off, and a flow count. Each incrementFlowCount
 * reports to the instance through checkFlowCount, and merge keeps the higher count of two tokens.
 */
package com.alvilin.simulation.impl;

import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;

import java.util.HashMap;
import java.util.Map;

public final class TokenImpl implements Token
{
    private ProcessInstance instance;
    /**
     * Stays null until the first putValue; until then getValue and removeValue return null.
     */
    private Map values;

    // state variable
    private boolean active = true;
    private int flowCount;


    /**
     * Used only by copyInto, which fills in the fields itself.
     */
    private TokenImpl ()
    {
    }
    
    public TokenImpl (ProcessInstance instance)
    {
        this.instance = instance;
    }

    public ProcessInstance getInstance ()
    {
        return instance;
    }

    public Token copy ()
    {
        return copyInto(instance);
    }
    
    /**
     * The copy keeps the flow count but not the values, and starts active. For example, a token at
     * count 3 holding values gives a new active token at count 3 with no values.
     */
    public Token copyInto (ProcessInstance instance)
    {
        TokenImpl rc = new TokenImpl();

        rc.instance = instance;
        
        rc.flowCount = this.flowCount;

        return rc;
    }

    public void putValue (Object key, Object value)
    {
        if (values == null) {
            values = new HashMap();
        }
        
        values.put(key, value);
    }
    
    public Object getValue (Object key)
    {
        if (values != null) {
            return values.get(key);
        } else {
            return null;
        }
    }

    public Object removeValue (Object key)
    {
        if (values != null) {
            return values.remove(key);
        } else {
            return null;
        }
    }

    public boolean isActive ()
    {
        return active;
    }

    public void deactivate ()
    {
        active = false;
    }

    public void incrementFlowCount ()
    {
        flowCount++;
        // Runs after the increment, so the instance sees the new count.
        instance.checkFlowCount(this);
    }

    public int getFlowCount ()
    {
        return flowCount;
    }

    public void merge (Token otherToken)
    {
        // Keeps the larger of the two counts and ignores the other token's values and active flag,
        // e.g. 2 merged with 5 gives 5.
        if (flowCount < otherToken.getFlowCount()) {
            flowCount = otherToken.getFlowCount();
        }
    }

}
