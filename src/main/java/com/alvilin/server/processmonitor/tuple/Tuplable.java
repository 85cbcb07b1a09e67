/*
 * Lets code read and write an object's values by string key.
 */
package com.alvilin.server.processmonitor.tuple;

public interface Tuplable
{
	public Object getValue( String key );
        public Object setValue( String key, Object value);
}
