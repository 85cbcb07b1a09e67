/*
 * Declares a test that decides whether one tuple is accepted by Tuples.select.
 */
package com.alvilin.server.processmonitor.tuple;

public interface Predicate<T extends Tuplable>
{
	public boolean execute( T object );
}
