package com.alvilin.streaming;

/**
 * Calls an operation of a streaming servlet with serializable arguments and returns its result.
 */
public interface StreamingClient
{
    /** The operation's result; a Throwable sent back by the server is thrown. */
    Object invoke(String operation, Object[] args) throws Exception;
}
