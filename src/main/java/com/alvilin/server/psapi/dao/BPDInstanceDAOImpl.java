/*
 * Reads process instance records over JDBC through a SimpleJdbcTemplate from the Registry, using
 * three SQL texts read once from the portal configuration. All three lookups share
 * BPDInstanceRowMapper to build BPDInstance objects and bind their long argument as a BigDecimal.
 * Each one logs a Spring DataAccessException and rethrows it as DAOException. The single-result
 * lookups return the first row or null.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LegacyIDHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.server.RegistryConstants;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDInstanceDAOImpl implements BPDInstanceDAO {

	private static final Logger log = Logger.getLogger(BPDInstanceDAOImpl.class);

	private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

	/**
	 * Captured at class initialization; each query is given exactly one positional parameter.
	 */
	private static final String findBPDInstanceByIdQuery = portalConfig.getFindBpdInstanceByIdQuery();

	private static final String findBPDInstancesByUserIdQuery = portalConfig.getFindBpdInstancesByUserIdQuery();

	private static final String findBPDInstanceByTaskIdQuery = portalConfig.getFindBpdInstanceByTaskIdQuery();

	private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(
			RegistryConstants.JDBC_TEMPLATE);

	/**
	 * Copies one row into a new BPDInstance and holds no state, so the new mapper made for each
	 * query is interchangeable with any other.
	 */
	private static class BPDInstanceRowMapper implements ParameterizedRowMapper<BPDInstance> {
		public BPDInstance mapRow(ResultSet rs, int rowNum) throws SQLException {
			BPDInstance bpdInst = new BPDInstance();
			bpdInst.setBpdInstanceID(rs.getLong(BPDInstance.COL_BPD_INSTANCE_ID));
			bpdInst.setName(rs.getString(BPDInstance.COL_INSTANCE_NAME));
			// The BPD id column holds a string that becomes a typed ID and is then stored as the
			// legacy long.
			ID<POType.BPD> bpdId = ID.get(POType.BPD, rs.getString(BPDInstance.COL_BPDID));
			bpdInst.setBpdID(LegacyIDHelper.toLong(bpdId));
			bpdInst.setCreateDate(rs.getTimestamp(BPDInstance.COL_CREATE_DATETIME));
			bpdInst.setLstMdfDate(rs.getTimestamp(BPDInstance.COL_LAST_MODIFIED_DATETIME));
			bpdInst.setSaveSeq(rs.getLong(BPDInstance.COL_SAVE_SEQ));
			bpdInst.setError(rs.getString(BPDInstance.COL_ERROR));
			// Stores the execution status as a numeric code, with its textual name read separately
			// into statusName.
			bpdInst.setExecStatus(rs.getLong(BPDInstance.COL_EXECUTION_STATUS));
			bpdInst.setStatusName(rs.getString(BPDInstance.COL_STATUS_NAME));
			bpdInst.setErrorStackTrace(rs.getString(BPDInstance.COL_ERROR_STACK_TRACE));
			bpdInst.setDueDate(rs.getTimestamp(BPDInstance.COL_DUE_DATE));
			bpdInst.setSharepointSiteURL(rs.getString(BPDInstance.COL_SHAREPOINT_SITE_URL));
			return bpdInst;
		}
	}

	public BPDInstance findBPDInstanceById(long bpdInstanceId) throws DAOException {
		try {
			List<BPDInstance> results = jdbc.query(findBPDInstanceByIdQuery, new BPDInstanceRowMapper(), new Object[] { new BigDecimal(
					bpdInstanceId) });
			// Rows after the first are ignored; an empty result yields null.
			return !results.isEmpty() ? results.get(0) : null;
		} catch (DataAccessException e) {
			log.error(e);
			throw new DAOException(e);
		}
	}

	public Collection<BPDInstance> findBPDInstancesByUserId(long userId) throws DAOException {
		try {
			// Returns the template's list directly, so a user with no instances gets an empty
			// collection rather than null.
			return jdbc.query(findBPDInstancesByUserIdQuery, new BPDInstanceRowMapper(),
					new Object[] { new BigDecimal(userId) });
		} catch (DataAccessException e) {
			log.error(e);
			throw new DAOException(e);
		}
	}

	public BPDInstance findBPDInstanceByTaskId(long taskId) throws DAOException {
		try {
			// Same steps as findBPDInstanceById; only the query differs, and it selects by task
			// id.
			List<BPDInstance> results = jdbc.query(findBPDInstanceByTaskIdQuery, new BPDInstanceRowMapper(), new Object[] { new BigDecimal(
					taskId) });
			return !results.isEmpty() ? results.get(0) : null;
		} catch (DataAccessException e) {
			log.error(e);
			throw new DAOException(e);
		}
	}
}
