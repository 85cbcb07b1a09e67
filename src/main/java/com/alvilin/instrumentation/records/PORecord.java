package com.alvilin.instrumentation.records;

import com.alvilin.instrumentation.core.Instrumentation;
import com.alvilin.instrumentation.core.InstrumentationRecord;

/**
 * A record about one persistent object: its type, its id and, when known, its name. The label is
 * the name when the instrumentation's property is PROPERTY_ID_PO_NAME, else "type:id".
 */
public class PORecord extends InstrumentationRecord
{
    public static final String PROPERTY_ID_PO_NAME = "PO Name";

    private final String poType;
    private final Object poId;
    private final String poName;

    public PORecord(Instrumentation source, String poType, Object poId, String poName)
    {
        // The property id comes from the instrumentation and the base value is the id. The base
        // label would therefore be the id alone; getLabel below replaces it.
        super(source, source.getPropertyId(), poId);
        this.poType = poType;
        this.poId = poId;
        this.poName = poName;
    }

    public String getPOType()
    {
        return poType;
    }

    public Object getPOId()
    {
        return poId;
    }

    public String getPOName()
    {
        return poName;
    }

    @Override
    public String getLabel()
    {
        // Examples: type "BPD" with id 42 gives "BPD:42"; a null id gives "BPD"; a null type gives
        // "42". Under PROPERTY_ID_PO_NAME, a non-null name wins.
        if (PROPERTY_ID_PO_NAME.equals(getPropertyId()) && poName != null) {
            return poName;
        }
        if (poId == null) {
            return poType;
        }
        return poType == null ? String.valueOf(poId) : poType + ":" + poId;
    }
}
