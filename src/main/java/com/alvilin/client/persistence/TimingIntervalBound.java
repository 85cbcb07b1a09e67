/*
 * A timing-interval bound record that adds label constants, in-memory display names and a
 * reference check. Its validation keeps one rule on top of the base validation: exactly one of the
 * BPD reference and the process reference must be set.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TimingIntervalBoundAutoGen;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

public class TimingIntervalBound extends TimingIntervalBoundAutoGen
{
    /**
     * Both labels are padded to eight characters. TimingInterval compares labels by exact
     * equality, so the padding must be kept.
     */
    public static final String START = "start   ";
    public static final String END = "end     ";

    /**
     * These three names are plain in-memory fields with no persistence or validation in this
     * class.
     */
    private String serviceName;
    private String trackingGroupName;
    private String trackingPointName;

    public TimingIntervalBound()
    {}

    public TimingIntervalBound(TimingInterval parent)
    {
        super(parent);
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTrackingGroupName() {
        return trackingGroupName;
    }

    public void setTrackingGroupName(String trackingGroupName) {
        this.trackingGroupName = trackingGroupName;
    }

    public String getTrackingPointName() {
        return trackingPointName;
    }

    public void setTrackingPointName(String trackingPointName) {
        this.trackingPointName = trackingPointName;
    }

    public void validate(Collection<ValidationError> validationErrors)
    {
        super.validate(validationErrors);
        // With neither reference set, a standard error is added under "bpdOrServiceRef". With both
        // set, a fatal error is added under the same key. With exactly one set, nothing is added.
        if ( bpdRef == null && processRef == null )
        {
            ValidationError.addStandardError(validationErrors, this, "bpdOrServiceRef", "Invalid Timing Interval. Both service and bpd ref cannot be null.", "Invalid Timing Interval. Both service and bpd ref cannot be null.");
        }
        else if ( bpdRef != null && processRef != null )
        {
            ValidationError.addFatalError(validationErrors, this, "bpdOrServiceRef", "Internal error, invalid Timing Interval. Cannot not specify both a bpd and service ref.", "Internal error, invalid Timing Interval. Cannot not specify both a bpd and service ref.");
        }
    }

}
