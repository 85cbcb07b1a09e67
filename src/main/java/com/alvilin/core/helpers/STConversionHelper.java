/*
 * Converts a script value into an object of an expected symbol-table type.
 */
package com.alvilin.core.helpers;

import com.alvilin.client.persistence.TWClass;

public interface STConversionHelper
{
    public Object toSTSupportedObject( Object object, TWClass expectedTWClass, boolean isArrayExpected );
}
