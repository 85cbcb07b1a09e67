/*
 * The default branch of a switch. It stores only its owning switch, which creates it, and it can
 * be cloned shallowly, so a clone shares the same parent switch.
 */
package com.alvilin.component.twswitch.persistence;

import com.alvilin.client.persistence.common.TWModelObjectImpl;

public class TWSwitchDefaultCondition extends TWModelObjectImpl implements Cloneable {
    
    private final TWSwitch parent;
    
    TWSwitchDefaultCondition(TWSwitch parent){
        this.parent = parent;
    }
    
    public TWSwitch getParent(){
        return this.parent;
    }
    
    public Object clone(){
        TWSwitchDefaultCondition clone = null;
        try {
            // Cannot fail because the class implements Cloneable, so clone is never null here.
            clone = (TWSwitchDefaultCondition) super.clone();
        } catch (CloneNotSupportedException e) {
            /* do nothing we implement Cloneable */
        }
        return clone;
    }
}
