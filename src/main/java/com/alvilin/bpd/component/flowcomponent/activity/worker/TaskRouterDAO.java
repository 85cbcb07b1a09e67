/*
 * Picks one user from a group when routing a task, using SQL taken from the BPD engine
 * configuration. Each method wraps the configured lane-participant-users query in parentheses and
 * puts it into the {0} slot of either a load-balance or a round-robin query template with
 * MessageFormat. It then binds the group id, with the flow object id first for round robin, and
 * keeps the first column of the first row. A null result raises AlraNoException.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.BPDEngineConfig;
import com.alvilin.server.core.RowMappers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * This class is a thin wrapper over the DB level routing
 */
public class TaskRouterDAO {

    private SimpleJdbcTemplate jdbc;
    private BPDEngineConfig engineConfig;

    public TaskRouterDAO(SimpleJdbcTemplate jdbc, TWConfiguration twConfiguration) {
        this.jdbc = jdbc;
        // Only the BPD engine section of the configuration is kept, and it is read once here.
        engineConfig = twConfiguration.getServer().getBpdEngine();
    }
    public String getUserInRoleUsingLoadBalance(ID<POType.UserGroup> participantId) throws AlraNoException {
        // MessageFormat treats single quotes as escapes, so any SQL string literal in the template
        // must be written with doubled quotes ('') to come through formatting intact.
        MessageFormat format = new MessageFormat(engineConfig.getTaskRoutingLoadBalanceQuery());
        String subquery = "(" + engineConfig.getFindLaneParticipantUsersQuery() + ")";
        String query = format.format(new Object[] { subquery });
        // The formatted query must have exactly three placeholders, and all three are bound to the
        // group id as a BigDecimal.
        String nwi = (String) jdbc.getJdbcOperations().query(query, new Object[] { ID.getBigDecimal(participantId), ID.getBigDecimal(participantId), ID.getBigDecimal(participantId) },
                new FirstRowExtractor(RowMappers.stringExtractor(1)));
        if (nwi == null)
            throw new AlraNoException("Cannot route task. The group " + participantId + " contains no users.");
        return nwi;
    }

    public String getUserInRoleUsingRoundRobin(ID<POType.UserGroup> participantId, String flowObjectId) throws AlraNoException {
        MessageFormat format = new MessageFormat(engineConfig.getTaskRoutingRoundRobinQuery());
        String subquery = "(" + engineConfig.getFindLaneParticipantUsersQuery() + ")";
        String query = format.format(new Object[] { subquery });
        // Four placeholders: the flow object id comes first, then the group id three times.
        String nwi = (String) jdbc.getJdbcOperations().query(query, new Object[] { flowObjectId, ID.getBigDecimal(participantId), ID.getBigDecimal(participantId), ID.getBigDecimal(participantId) },
                new FirstRowExtractor(RowMappers.stringExtractor(1)));
        // A null result, such as when the query returns no rows, is reported as the group having
        // no users.
        if (nwi == null)
            throw new AlraNoException("Cannot route task. The group " + participantId + " contains no users.");
        return nwi;
    }

    /**
     * Maps only the first row of the result set, or returns null when there are no rows.
     */
    private static class FirstRowExtractor<T> implements ResultSetExtractor {

        private ParameterizedRowMapper<T> rowMapper;

        public FirstRowExtractor(ParameterizedRowMapper<T> rowMapper) {
            this.rowMapper = rowMapper;
        }

        /**
         * Only the first row is mapped, and it is passed to the mapper as row number 0; any
         * further rows are ignored.
         */
        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
            if (rs.next()) {
                return rowMapper.mapRow(rs, 0);
            }
            return null;
        }

    }
}
