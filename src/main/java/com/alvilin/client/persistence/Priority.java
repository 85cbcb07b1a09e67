/*
 * Holds fixed identifiers for five priority levels, each given both as a string constant and as a
 * typed ID built from a number.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.PriorityAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.math.BigDecimal;

/**
 * The client representation for the PriorityAutoGen class.
 */

public class Priority extends PriorityAutoGen {

    /**
     * Each level also has a fixed string form, declared separately from the numeric IDs below.
     */
    public static final String PRIORITY_ID_HIGHEST_UUID = "a0e74005-c093-451e-9c19-506d3119d3ff"; //$NON-NLS-1$
    public static final String PRIORITY_ID_HIGH_UUID = "1e221056-0a9a-44ba-aadf-50e1db68dee0"; //$NON-NLS-1$
    public static final String PRIORITY_ID_NORMAL_UUID = "adf69dcd-b3ca-4ee7-8a87-d2a9b5810bc5"; //$NON-NLS-1$
    public static final String PRIORITY_ID_LOW_UUID = "d3cdaf6d-5b9f-491a-ac64-6627ef6ffb1e"; //$NON-NLS-1$
    public static final String PRIORITY_ID_LOWEST_UUID = "31fb2aef-7f71-4465-b4e7-873cb809c896"; //$NON-NLS-1$

    /**
     * Each ID pairs the Priority type with a number that rises by 10, from 10 for HIGHEST to 50
     * for LOWEST, so a higher level by name has a smaller number.
     */
    public static final ID<POType.Priority> PRIORITY_ID_HIGHEST = ID.get(POType.Priority, BigDecimal.valueOf(10));
    public static final ID<POType.Priority> PRIORITY_ID_HIGH = ID.get(POType.Priority, BigDecimal.valueOf(20));
    public static final ID<POType.Priority> PRIORITY_ID_NORMAL = ID.get(POType.Priority, BigDecimal.valueOf(30));
    public static final ID<POType.Priority> PRIORITY_ID_LOW = ID.get(POType.Priority, BigDecimal.valueOf(40));
    public static final ID<POType.Priority> PRIORITY_ID_LOWEST = ID.get(POType.Priority, BigDecimal.valueOf(50));

}
