/*
 * A sequenced switch condition whose stored fields come from the generated superclass; the
 * one-argument constructor ties it to its switch.
 */
package com.alvilin.component.twswitch.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.component.twswitch.persistence.autogen.TWSwitchConditionAutoGen;

public class TWSwitchCondition extends TWSwitchConditionAutoGen implements Sequence {

    public TWSwitchCondition() {}
    
    public TWSwitchCondition(TWSwitch archSwitch) {
        super(archSwitch);
    }
}
