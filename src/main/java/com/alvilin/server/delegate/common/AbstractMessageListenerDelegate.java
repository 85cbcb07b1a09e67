package com.alvilin.server.delegate.common;

import com.alvilin.core.AlraNoException;

import javax.jms.Message;

public interface AbstractMessageListenerDelegate {
  /**
   * Checked failures must be wrapped as AlraNoException.
   */
  void onMessage(Message message) throws AlraNoException;
}
