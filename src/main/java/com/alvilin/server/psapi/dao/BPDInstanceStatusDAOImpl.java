/*
 * Lists process instance status names by running a configured query with no parameters and
 * collecting the Name column of each row, in result order.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.server.RegistryConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BPDInstanceStatusDAOImpl implements BPDInstanceStatusDAO {

	private static final Logger log = Logger.getLogger(BPDInstanceStatusDAOImpl.class);

	private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

	private static final String findBpdInstanceStatusQuery = portalConfig.getFindBpdInstanceStatusQuery();

	private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(
			RegistryConstants.JDBC_TEMPLATE);

	public List findBPDInstanceStatus() throws DAOException {

		// Filled from inside the extractor, which is why it is final; the caller receives this
		// list.
		final List statusCode = new ArrayList();

		// Goes through the underlying JdbcOperations so a ResultSetExtractor can walk every row. A
		// DataAccessException from this call is not wrapped and reaches the caller as is.
		jdbc.getJdbcOperations().query(findBpdInstanceStatusQuery, new Object[] {}, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					statusCode.add(rs.getString("Name"));
				}
				// The extractor's return value is discarded; results travel through statusCode
				// instead.
				return null;
			}
		});

		return statusCode;

	}

}
