/*
 * Holds one transfer queue message: the message id, the task id it names and a user id.
 */
package com.alvilin.server.queue;

import java.math.BigDecimal;

/**
 * A message read from the transfer queue.
 */
public class TransferQueueMessage {
	
	private String messageId;
	private String taskId;
	private BigDecimal userId;
	
	/**
	 * Used for a message that can't be read: taskId carries a fixed notice and userId is zero, so
	 * neither is null on this path.
	 */
	public TransferQueueMessage(String messageId) {
		super();
		this.messageId = messageId;
		this.taskId = "Can not read message.";
		this.userId = BigDecimal.valueOf(0);
	}

	public TransferQueueMessage(String messageId, String taskId,
			BigDecimal userId) {
		super();
		this.messageId = messageId;
		this.taskId = taskId;
		this.userId = userId;
	}

	public String getMessageId() {
		return messageId;
	}
	
	public String getTaskId() {
		return taskId;
	}
	
	public BigDecimal getUserId() {
		return userId;
	}
	
}
