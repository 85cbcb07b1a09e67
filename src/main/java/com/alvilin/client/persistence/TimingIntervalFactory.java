/*
 * Singleton factory for timing intervals. Both no-argument creators end in
 * createTimingInterval(true), so they always assign a freshly generated GUID. Passing false leaves
 * the GUID unset, for callers that will supply one themselves.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

public class TimingIntervalFactory extends AbstractLibraryPOFactory<POType.TimingInterval, TimingInterval>
{
    static TimingIntervalFactory factory = new TimingIntervalFactory();

    /**
     * private constructor to prevent instances of this class
     * other than the static one in this class
     */
    private TimingIntervalFactory() {}

    public static TimingIntervalFactory getInstance() {
        return factory;
    }

    protected POType.TimingInterval getPOType()
    {
        return POType.TimingInterval;
    }

    public TimingInterval createTimingInterval()
    {
        return create();
    }

    public TimingInterval create() {
        return createTimingInterval(true);
    }

    public TimingInterval createTimingInterval(boolean generateGuid)
    {
      TimingInterval timingInterval = new TimingInterval();
      if ( generateGuid )
        timingInterval.setGuid(GUID.generateGUID());
      return timingInterval;

    }

}
