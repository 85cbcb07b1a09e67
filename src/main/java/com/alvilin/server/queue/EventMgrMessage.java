/*
 * Holds one message read from the event manager queue as an id and its text, and gives the text
 * XML-escaped through StringUtilities for placing inside markup.
 */
package com.alvilin.server.queue;

import com.alvilin.core.StringUtilities;

/**
 * A message read from the event manager queue.
 */
public class EventMgrMessage {
	
	private String messageId;
	private String messageData;
	
	/**
	 * Used when the body can't be read: the id is kept and the text becomes a fixed notice.
	 */
	public EventMgrMessage(String messageId) {
		super();
		this.messageId = messageId;
		this.messageData = "Can not read message.";
	}
	
	public EventMgrMessage(String messageId, String messageData) {
		super();
		this.messageId = messageId;
		this.messageData = messageData;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageData() {
		return messageData;
	}
	
	public String getEscapedMessageData() {
		return StringUtilities.xmlEncodeString(messageData);
	}

}
