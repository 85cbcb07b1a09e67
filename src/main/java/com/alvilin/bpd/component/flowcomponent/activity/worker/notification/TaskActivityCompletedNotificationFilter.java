/*
 * Selects task-completion notifications for one BPD token: match accepts only
 * TaskActivityCompletedNotification instances whose token equals the token given to the
 * constructor, and rejects every other notification type.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.notification;

import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;

public class TaskActivityCompletedNotificationFilter extends BPDNotificationFilter {
    
    private static final long serialVersionUID = -3067587026118750838L;

    private BPDToken bpdToken;

    public TaskActivityCompletedNotificationFilter( BPDToken bpdToken ) {
        this.bpdToken = bpdToken;
    }

    public boolean match( BPDNotification notification ) {
        if( ! (notification instanceof TaskActivityCompletedNotification) ) {
            return false;
        }

        TaskActivityCompletedNotification activityNotification = (TaskActivityCompletedNotification)notification;
        // Uses BPDToken.equals rather than identity, so an equal but distinct token object still
        // matches.
        return bpdToken.equals( activityNotification.getBPDToken() );
    }

}
