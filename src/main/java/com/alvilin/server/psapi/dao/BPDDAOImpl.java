/*
 * Loads BPD records over JDBC with a SimpleJdbcTemplate taken from the Registry, running SQL text
 * read from the portal configuration. BPDRowMapper2 turns each row into a BPD and also resolves
 * the linked reference through RTReferenceDAO. Both lookups return the first matching row or null.
 * Only the instance lookup logs Spring data-access failures and wraps them in DAOException.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LegacyIDHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.psapi.data.BPD;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDDAOImpl implements BPDDAO {

	private static final Logger log = Logger.getLogger(BPDDAOImpl.class);

	private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

	/**
	 * Read once when the class initializes, so configuration changes made afterwards are not seen
	 * here.
	 */
	private static final String findBPDByBPDInstanceIdQuery = portalConfig.getFindBpdByBpdInstanceIdQuery();

	/**
	 * Each DAO instance fetches the template from the Registry when it is constructed.
	 */
	private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(
			RegistryConstants.JDBC_TEMPLATE);

	private static class BPDRowMapper2 implements ParameterizedRowMapper<BPD> {
		public BPD mapRow(ResultSet rs, int rowNum) throws SQLException {
			BPD instance = new BPD();

			// The BPD id column is read as a string, wrapped as a typed ID and then converted to
			// the legacy long form.
			instance.setBpdID(LegacyIDHelper.toLong(ID.get(POType.BPD, rs.getString(BPD.COL_BPDID))));
			instance.setDescription(rs.getString(BPD.COL_DESCRIPTION));
			instance.setGUID(rs.getString(BPD.COL_GUID));
			instance.setLstMdfByUserID(rs.getLong(BPD.COL_LAST_MODIFIED_BY_USER_ID));
			instance.setLstMdfDate(rs.getTimestamp(BPD.COL_LAST_MODIFIED));
			instance.setName(rs.getString(BPD.COL_NAME));
			// The snapshot id is kept as a typed ID, unlike the BPD id.
			instance.setSnapshotId(ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID")));

			// BPD_REF is read as a BigDecimal, wrapped as an RTReference ID and resolved through
			// RTReferenceDAO for each mapped row.
			instance.setBpdReference(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal("BPD_REF"))));

			return instance;
		}
	}

	public BPD findBPDByBPDInstanceId(long bpdInstanceID) throws DAOException {
		try {
			// The instance id is bound as a BigDecimal parameter, not as a long.
			List<BPD> results = jdbc.query(findBPDByBPDInstanceIdQuery, new BPDRowMapper2(), new Object[] { new BigDecimal(
					bpdInstanceID) });
			// Only the first row is used when several match; no rows gives null, not an exception.
			return !results.isEmpty() ? results.get(0) : null;
		} catch (DataAccessException e) {
			log.error(e);
			// Rethrown as the checked DAOException that the interface declares.
			throw new DAOException(e);
		}
	}

	/**
	 * Looks up a BPD name by its string id, reading the query from configuration on every call
	 * rather than from a cached field. DataAccessException is not caught, so it reaches the caller
	 * unwrapped.
	 */
	public static String findDefaultBPDNameByID(String bpdId) throws AlraNoException {
		SimpleJdbcTemplate jdbcTemplate = Registry.getInstance().getObject(
				RegistryConstants.JDBC_TEMPLATE);
		List<String> results = jdbcTemplate.query(TWConfiguration.getInstance().getServer().getPortal().getFindBpdByIdQuery(),
				new ParameterizedRowMapper<String>() {
					public String mapRow(ResultSet resultSet, int i) throws SQLException {
						return resultSet.getString("name");
					}
				}, new Object[] { bpdId });
		return !results.isEmpty() ? results.get(0) : null;
	}
}
