/*
 * Typed ID filter for BPD instances; the constructor only passes the ID to the
 * AbstractFindByIdFilter constructor.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** Finds by BPD instance ID. */
public class FindByBpdInstanceIdFilter extends AbstractFindByIdFilter<ID<POType.BPDInstance>>
{

	public FindByBpdInstanceIdFilter(final ID<POType.BPDInstance> id)
	{
		super(id);
	}

}
