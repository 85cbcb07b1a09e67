/*
 * Callbacks for incoming distributed messages: events, import/export status objects, payloads of
 * neither kind, exceptions, and loss of the JMS connection.
 */
package com.alvilin.client.event;

import com.gartaro.annotation.NonUIThread;
import com.alvilin.expimp.status.StatusObject;

/**
 * Listener for distributed events (JMS messages).
 */
@NonUIThread
public interface DistributedEventListener {

    void processEvent( DistributedEvent event );

    void handleImportExportEvent( StatusObject status );

    void handleMessageNotAnEventError( Object msg );

    void handleException( Exception ex );

	void jmsConnectionDropped();
}
