/*
 * Serializable description of one wait on a BPD event, holding event id, sub id, UCA id,
 * correlation string and wait id, each set once in the constructor.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.math.BigDecimal;

public class WaitingEvent implements Serializable
{

    private static final long serialVersionUID = -8892898296842906125L;

    private ID<POType.BpdEvent> eventId;
    private BigDecimal subId;
    private ID<POType.UCA> ucaId;
    private String correlationString;
    private long waitId;

    public WaitingEvent(ID<POType.BpdEvent> eventId, BigDecimal subId, ID<POType.UCA> ucaId, String correlationString, long waitId)
    {
        this.eventId = eventId;
        this.subId = subId;
        this.ucaId = ucaId;
        this.correlationString = correlationString;
        this.waitId = waitId;
    }

    public long getWaitId()
    {
        return waitId;
    }

    public ID<POType.BpdEvent> getEventId()
    {
        return eventId;
    }

    public BigDecimal getSubId()
    {
        return subId;
    }

    public ID<POType.UCA> getUcaId()
    {
        return ucaId;
    }

    public String getCorrelationString()
    {
        return correlationString;
    }
    
    /**
     * Identity is the pair of event id and sub id only, so waits differing just in UCA,
     * correlation string or wait id are equal and collapse to one entry in a hash set. Both ids
     * must be non-null here.
     */
    public int hashCode()
    {
        return eventId.hashCode() ^ subId.hashCode();
    }
    
    /**
     * subId is compared with BigDecimal.equals, which counts scale, so sub ids 1.0 and 1.00 are
     * not equal.
     */
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof WaitingEvent))
            return false;
        WaitingEvent e = (WaitingEvent) obj;
        return e.eventId.equals(this.eventId) && e.subId.equals(this.subId);
    }

}
