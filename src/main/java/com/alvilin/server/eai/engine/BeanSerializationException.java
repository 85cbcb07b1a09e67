/*
 * Wraps any nested throwable so serialization failures surface as one exception type.
 */
package com.alvilin.server.eai.engine;

import com.alvilin.core.AlraNoException;

public class BeanSerializationException extends AlraNoException {
    public BeanSerializationException(Throwable nestedThrowable) {
        super(nestedThrowable);
    }
}
