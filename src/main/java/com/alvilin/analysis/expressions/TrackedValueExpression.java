/*
 * Renders a tracked field, named by its trackedFieldEuid, as SQL. It looks up that field's column
 * and table for the factory's source system, then fills them into a configured template. The
 * lookup query and the template are both read once from the performance server's analysis
 * configuration when the class loads. The lookup itself runs through the JDBC template held in the
 * Registry. If the lookup yields null, a warning is logged and the buffer is left unchanged.
 */
package com.alvilin.analysis.expressions;

import com.alvilin.analysis.constraints.IConstraintFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.RegistryConstants;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TrackedValueExpression extends TrackedValueExpressionData implements Expression {
    private static final Logger logger = Logger.getLogger(TrackedValueExpression.class);

    private static final ConnectionFactory connectionFactory = new SpringConnectionFactory();
    /**
     * The configured lookup query takes two bind parameters, the system name and then the EUID.
     * Its result columns 1 to 4 must be field type, column name, tracking group id and table name,
     * in the order mapRow reads them.
     */
    private static final String trackedFieldInfoQuery = TWConfiguration.getInstance().getPerformanceServer().getAnalysisConfig().getTrackedFieldInfoQuery();

    TrackedValueExpression(TrackedValueExpressionData data) {
        this(data.trackedFieldEuid);
    }

    public TrackedValueExpression(String trackedFieldEuid) {
        super(trackedFieldEuid);
    }

    private static final String trackedValueExpressionQuery =
            TWConfiguration.getInstance().getPerformanceServer().getAnalysisConfig().getTrackedValueExpressionQuery();

    /**
     * In the template, {0} receives the column name and {1} the table name, following the args
     * order in appendToQuery. Single quotes in the configured text act as MessageFormat escape
     * characters.
     */
    private static final MessageFormat trackedValueExpressionQueryFormat = new MessageFormat(trackedValueExpressionQuery);

    public void appendToQuery(StringBuilder buffer, IConstraintFactory constraintFactory, IExpressionFactory expressionFactory) {
        // The lookup is keyed by both this system name and the EUID, so the same EUID is resolved
        // separately for each source system.
        String systemName = expressionFactory.getFromSystemName();
        TrackedFieldInfo fieldInfo = getTrackedFieldInfo(systemName, this.trackedFieldEuid);
        if (fieldInfo != null) {
            // For example, a template SELECT {0} FROM {1} with column amount and table orders
            // appends SELECT amount FROM orders.
            Object[] args = new Object[] {
                    fieldInfo.getColumnName(),
                    fieldInfo.getTableName()
            };
            buffer.append(trackedValueExpressionQueryFormat.format(args));
        } else {
            logger.warn("Couldn't find TrackedFieldInfo for (" + systemName + ", " + this.trackedFieldEuid + ")");
        }
    }

    /**
     * The template is fetched from the Registry on every lookup rather than cached in a field.
     */
    private static SimpleJdbcTemplate getJdbcTemplate() {
        return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }

    private static TrackedFieldInfo getTrackedFieldInfo(String systemName, String trackedFieldEuid) {
        // Spring's queryForObject throws if the query returns zero rows or more than one, so the
        // lookup must match exactly one row.
        TrackedFieldInfo trackedFieldInfo = getJdbcTemplate().queryForObject(
                trackedFieldInfoQuery,
                new ParameterizedRowMapper<TrackedFieldInfo>() {
                    public TrackedFieldInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                        int fieldType = rs.getInt(1);
                        String columnName = rs.getString(2);
                        long trackingGroupId = rs.getLong(3);
                        String tableName = rs.getString(4);
                        return new TrackedFieldInfo(fieldType, columnName, trackingGroupId, tableName);
                    }
                },
                systemName, trackedFieldEuid
        );

        if (trackedFieldInfo == null) {
            logger.error("Couldn't find TrackedField (" + systemName + ", " + trackedFieldEuid + ")");
        }
        return trackedFieldInfo;
    }

    /**
     * Immutable holder for one looked-up row; appendToQuery reads only its column name and table
     * name.
     */
    private static class TrackedFieldInfo {
        private final int fieldType;
        private final String columnName;
        private final long trackingGroupId;
        private final String tableName;

        TrackedFieldInfo(int fieldType, String columnName, long trackingGroupId, String tableName) {
            this.fieldType = fieldType;
            this.columnName = columnName;
            this.trackingGroupId = trackingGroupId;
            this.tableName = tableName;
        }

        public int getFieldType() {
            return fieldType;
        }

        public String getColumnName() {
            return columnName;
        }

        public long getTrackingGroupId() {
            return trackingGroupId;
        }

        public String getTableName() {
            return tableName;
        }
    }
}
