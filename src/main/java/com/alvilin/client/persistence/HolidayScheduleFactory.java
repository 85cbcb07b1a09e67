/*
 * Singleton factory that creates holiday schedules and turns each save or removal into a POEvent
 * that other code can react to. Each persisting call first runs the unversioned base factory, then
 * sends an event with the schedule's id and a numeric code: 1 for a removal, and for a save the
 * code from the comment below. If the base call throws, no event is sent.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

/**
 * Factory for creation, retrieval, and removal of {@link HolidaySchedule} objects
 */
public class HolidayScheduleFactory
    extends AbstractUnversionedPOFactory<POType.HolidaySchedule, HolidaySchedule>
{

    /**
     * Built eagerly when the class loads; getInstance hands out this one object.
     */
    static HolidayScheduleFactory factory = new HolidayScheduleFactory();

    private HolidayScheduleFactory()
    {
    }

    public static HolidayScheduleFactory getInstance()
    {
        return factory;
    }

    public HolidaySchedule createHolidaySchedule()
    {
        return create();
    }

    public HolidaySchedule create()
    {
        return new HolidaySchedule();
    }

    /**
     * Returns the POType of the {@link HolidaySchedule}
     *
     * @return POType.HolidaySchedule
     */
    protected POType.HolidaySchedule getPOType()
    {
        return POType.HolidaySchedule;
    }

    @Override
    public void save(HolidaySchedule po) throws AlraNoException
    {
        // event type: 2 for a new schedule, 3 for an update
        int type = (po.isNew() ? 2 : 3);
        // The new-or-update code is chosen before this call, so it reflects the schedule's state
        // before it is persisted.
        super.save(po);
        sendEvent(new POEvent(po.getId(), type));
    }

    public void remove(ID<POType.HolidaySchedule> id) throws AlraNoException
    {
        super.remove(id);
        // Removal by id and removal by object both send code 1.
        sendEvent(new POEvent(id, 1));
    }

    public void remove(HolidaySchedule po) throws AlraNoException
    {
        super.remove(po);
        // The event for a removed object carries getHolidayId() of that object.
        sendEvent(new POEvent(po.getHolidayId(), 1));
    }

}
