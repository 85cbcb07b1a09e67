package com.alvilin.server.eai.core;

/**
* Marker interface.
*/
public interface InternalAlraNoReflectionConnector {

}
