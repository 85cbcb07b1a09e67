package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/**
 * Single shared factory for time periods; instances come only from getInstance.
 */
public class TimePeriodFactory extends AbstractUnversionedPOFactory<POType.TimePeriod, TimePeriod> {
    static TimePeriodFactory factory = new TimePeriodFactory();

    /**
     * private constructor to prevent instances of this class
     * other than the static one in this class
     */
    private TimePeriodFactory() {
        // Passes true to the unversioned base factory; what the flag selects lives in that base
        // class.
        super(true);
    }

    public static TimePeriodFactory getInstance() {
        return factory;
    }

    public TimePeriod createTimePeriod()
    {
        return create();
    }

    /**
     * Returns an unsaved period with no id; callers must save it before a schedule can link it by
     * id.
     */
    public TimePeriod create() {
        return new TimePeriod();
    }

    protected POType.TimePeriod getPOType() {
        return POType.TimePeriod;
    }
}
