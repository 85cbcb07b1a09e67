/*
 * Snapshot model object that starts inactive and non-default, orders by original creation time,
 * and names its server-side validator class as a fully qualified string.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.SnapshotAutoGen;

public class Snapshot
		   extends SnapshotAutoGen
		   implements Comparable<Snapshot>
{
	public Snapshot()
	{
		setIsActive(false);
		setIsDefault(false);
	}

	public int compareTo(Snapshot o)
	{
		return getOrigCreatedOn().compareTo(o.getOrigCreatedOn());
	}

    @Override
    protected String getServerSideValidatorClassName()
    {
        return "com.alvilin.server.core.validator.SnapshotServerSideValidator";
    }
}
