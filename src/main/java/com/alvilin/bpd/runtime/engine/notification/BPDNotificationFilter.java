/*
 * Serializable predicate over notifications; each subclass decides in match which notifications it
 * accepts.
 */
package com.alvilin.bpd.runtime.engine.notification;

import java.io.Serializable;

public abstract class BPDNotificationFilter implements Serializable {
	private static final long serialVersionUID = -3067587026118750838L;

	public abstract boolean match(BPDNotification notification);
}
