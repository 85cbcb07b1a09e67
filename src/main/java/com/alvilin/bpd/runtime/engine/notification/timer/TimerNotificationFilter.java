/*
 * Filter that accepts only TimerNotification instances carrying the timer id it was built with.
 * Other types, and null, fail the instanceof check and are rejected. For example, filter 7 matches
 * TimerNotification(7) but not TimerNotification(8).
 */
package com.alvilin.bpd.runtime.engine.notification.timer;

import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotificationFilter;

public class TimerNotificationFilter extends BPDNotificationFilter {
	private static final long serialVersionUID = -3067587026118750838L;

	private final int timerId;
	
	public TimerNotificationFilter(int timerId) {
		this.timerId = timerId;
	}

	public boolean match(BPDNotification notification) {
		if (!(notification instanceof TimerNotification)) {
			return false;
		}
		final TimerNotification otherNotification = (TimerNotification) notification;
		return timerId == otherNotification.getTimerId();
	}
}
