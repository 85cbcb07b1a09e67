/*
 * Changes filter lookups for BPD notification records. A filter by BPD instance id becomes a find
 * on the BPD_INSTANCE_ID column, and every other filter is handled by the generated base class.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.BPDNotificationPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByBpdInstanceIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.BPDNotificationPODAOAutoGen;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDNotificationPODAO extends BPDNotificationPODAOAutoGen {
	public BPDNotificationPODAO() {
	}

	public BPDNotificationPODAO(SimpleJdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public List<BPDNotificationPO> findByFilter(Filter filter) throws AlraNoException {
		if (filter instanceof FindByBpdInstanceIdFilter) {
			// The filter's id is converted to BigDecimal for the single column-value pair, and
			// find is given an empty array as its second argument.
			return find(
			  Collections.singletonMap(
				  "BPD_INSTANCE_ID",
				  ID.getBigDecimal(((FindByBpdInstanceIdFilter) filter).getId())
			  ),
			  new String[0]
			);
		} else {
			// A null filter also reaches this branch, because instanceof is false for null.
			return super.findByFilter(filter);
		}
	}
}
