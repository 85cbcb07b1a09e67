/*
 * Singleton factory for schedule records that adds change notification to the base persistence
 * calls. Save and both remove methods first let the base class do the work, then send a POEvent
 * carrying the record id and a type code: 2 for insert, 3 for update, 1 for removal.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

public class TimeScheduleFactory extends AbstractUnversionedPOFactory<POType.TimeSchedule, TimeSchedule> {
    static TimeScheduleFactory factory = new TimeScheduleFactory();

    /**
     * private constructor to prevent instances of this class
     * other than the static one in this class
     */
    private TimeScheduleFactory()
    {}

    public static TimeScheduleFactory getInstance() {
        return factory;
    }

    public TimeSchedule createTimeSchedule()
    {
        return create();
    }

    public TimeSchedule create() {
        return new TimeSchedule();
    }

    protected POType.TimeSchedule getPOType() {
        return POType.TimeSchedule;
    }

    /**
     * The insert-or-update choice is made before the base save, so it reflects the record's state
     * as passed in.
     */
    public void save(TimeSchedule po) throws AlraNoException {
        // event type: 2 = insert, 3 = update
        int type = po.isNew() ? 2 : 3;
        super.save(po);
        // Sent only after the base save returns. If the save throws, no event goes out.
        sendEvent(new POEvent(po.getId(), type));
    }

    public void remove(ID<POType.TimeSchedule> t) throws AlraNoException {
        super.remove(t);
        // Removal by id reports the id exactly as passed in.
        sendEvent(new POEvent(t, 1));
    }

    public void remove(TimeSchedule po) throws AlraNoException {
        super.remove(po);
        sendEvent(new POEvent(po.getId(), 1));
    }

}
