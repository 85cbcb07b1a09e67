package com.alvilin.server.ejb.persistence.tracking.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.tracking.dao.autogen.SystemDefinitionDAOAutoGen;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * System-definition access that adds a bulk version-number lookup.
 */
public class SystemDefinitionDAO extends SystemDefinitionDAOAutoGen {
	public SystemDefinitionDAO() {
	}

	public SystemDefinitionDAO(SimpleJdbcTemplate jdbc) {
		super(jdbc);
	}

	/**
	 * Get the version numbers for a collection of SystemDefinition.
	 * @param ids Collection of ids to load version numbers for
	 * @return Map of version numbers keyed on the id of the object.
	 */
	public Map<ID<POType.Perf.SystemDefinition>, BigDecimal> getVersionNumbers(
			Collection<ID<POType.Perf.SystemDefinition>> ids)
			throws AlraNoException {
		// The version-check query is read from server configuration on every call rather than held
		// in this class, so changes to the configured query apply without rebuilding the DAO.
		return doGetVersionCheck(TWConfiguration.getInstance().getServer()
				.getPeristentObjects().getSystemDefinitionVersionCheck(), ids);
	}

}
