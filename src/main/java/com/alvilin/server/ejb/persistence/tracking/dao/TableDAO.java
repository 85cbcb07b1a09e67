package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.TableDAOAutoGen;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Table access that adds version lookup and search by name; the column DAO is handed to the
 * generated base.
 */
public class TableDAO extends TableDAOAutoGen {
	public TableDAO() {
	}

	public TableDAO(SimpleJdbcTemplate jdbc, ColumnDAO columnDAO) {
		super(jdbc, columnDAO);
	}

	/**
	 * Get the version numbers for a collection of Table.
	 * 
	 * @param ids Collection of ids to load version numbers for
	 * @return Map of version numbers keyed on the id of the object.
	 */
	public Map<ID<POType.Perf.Table>, BigDecimal> getVersionNumbers(
			Collection<ID<POType.Perf.Table>> ids) throws AlraNoException {
		// The version-check query comes from server configuration on each call.
		return doGetVersionCheck(TWConfiguration.getInstance().getServer()
				.getPeristentObjects().getTableVersionCheck(), ids);
	}

	public List<Table> findByFilter(Filter filter) throws AlraNoException {
		// The name filter matches TRACKING_GROUP_NAME, not a table-name column, so a name search
		// returns tables by their tracking group's name.
		if (filter instanceof FindByNameFilter) {
			return this.find(Collections.singletonMap("TRACKING_GROUP_NAME",
					((FindByNameFilter) filter).getName()));
		}

		return super.findByFilter(filter);
	}

}
