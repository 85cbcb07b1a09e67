/*
 * Collects row counts for a fixed list of ten tables and for every view named by a configured
 * query into a RecordCounts object. One connection and one Statement are opened in getCounts and
 * shared by all helpers. Each helper runs its query and closes its ResultSet before the next query
 * starts. The finally block closes the statement, commits, and closes the connection, and any
 * close failure is rethrown as AlraNoException.
 */
package com.alvilin.server.ejb.tracking;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.StatisticsDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.tracking.statistics.RecordCounts;
import com.alvilin.utility.spring.TransactionType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreBean
public class StatisticsCore
    implements StatisticsDelegate {

    private final static Logger log = Logger.getLogger(StatisticsCore.class);

    /**
     * Eagerly built single instance returned by getInstance; getCounts keeps all JDBC resources in
     * locals.
     */
    private final static StatisticsCore instance = new StatisticsCore();

    public static StatisticsCore getInstance() {
        return instance;
    }

    // delegate implementation

    @TransactionType(propagation = Propagation.SUPPORTS)
    public RecordCounts getCounts() throws AlraNoException {
        RecordCounts recordCounts = new RecordCounts();

        Connection connection = null;
        // A single Statement serves every query. A JDBC Statement keeps at most one open
        // ResultSet, so each helper must finish with its result before the next query runs.
        Statement theStatement = null;
        try {
            connection = getConnection();
            theStatement = connection.createStatement();

            recordCounts.setSystemCount(getCountForTableName(theStatement, "LSW_SYSTEM"));
            recordCounts.setTrackingGroupCount(getCountForTableName(theStatement, "LSW_TRACKING_GROUP"));
            recordCounts.setTrackingPointCount(getCountForTableName(theStatement, "LSW_TRACKING_POINT"));
            recordCounts.setTrackedFieldCount(getCountForTableName(theStatement, "LSW_TRACKED_FIELD"));
            recordCounts.setTrackedFieldUseCount(getCountForTableName(theStatement, "LSW_TRACKED_FIELD_USE"));
            recordCounts.setTimingIntervalCount(getCountForTableName(theStatement, "LSW_TIMING_INTERVAL"));
            recordCounts.setTimingIntervalBoundsCount(getCountForTableName(theStatement, "LSW_TIMING_INTERVAL_BOUND"));
            recordCounts.setTaskCount(getCountForTableName(theStatement, "LSW_TASK"));
            recordCounts.setTimingIntervalValueCount(getCountForTableName(theStatement, "LSW_TIMING_INTERVAL_VALUE"));
            recordCounts.setTrackingPointValueCount(getCountForTableName(theStatement, "LSW_TRACKING_POINT_VALUE"));

            // All view names are read into a list before any view is counted. Counting while the
            // names were still being read would reuse the Statement and close the names'
            // ResultSet.
            List<String> viewNames = readViewNames(theStatement);
            retrieveViewCounts(theStatement, recordCounts, viewNames);

            return recordCounts;

        } catch (Exception e) {
            // Any failure, including naming errors from the lookup, reaches callers as
            // AlraNoException.
            throw AlraNoException.asAlraNoException(e);
        } finally {
            // An exception thrown from this finally block replaces the value returned or the
            // exception thrown in the try block. If both closes fail, the connection's error is
            // the one thrown.
            AlraNoException exceptionToThrow = null;
            if (theStatement != null) {
                try {
                    theStatement.close();
                } catch (SQLException e) {
                    exceptionToThrow = AlraNoException.asAlraNoException(e);
                }
            }
            if (connection != null) {
                try {
                    // Commit failures are swallowed so they neither stop the close below nor hide
                    // the result.
                    connection.commit();
                } catch (Exception ignorable) {
                    // no big deal
                }
                try {
                    connection.close();
                } catch (SQLException e) {
                    exceptionToThrow = AlraNoException.asAlraNoException(e);
                }
            }
            if (exceptionToThrow != null) throw exceptionToThrow;
        }
    }

    private void retrieveViewCounts(Statement theStatement, RecordCounts recordCounts, List<String> viewNames)
        throws SQLException {
        // The configured statement is a MessageFormat pattern. Argument {0} is replaced by the
        // view name, and the usual MessageFormat quoting rules apply to the pattern.
        MessageFormat countViews = new MessageFormat(TWConfiguration.getInstance().
                                                     getPerformanceServer().getViewManager().getCountViewRowsStatement());

        for (String viewName : viewNames) {
            String sql = countViews.format(new Object[] {viewName});
            ResultSet rs = null;
            try {
                rs = theStatement.executeQuery(sql);
                // A view whose count query returns no row gets no entry at all, rather than a zero
                // entry.
                if (rs.next()) {
                    int count = rs.getInt(1);
                    recordCounts.addViewCount(viewName, count);
                }
            }
            finally {
                if (rs != null) {
                    rs.close();
                }
            }

        }
    }

    private List<String> readViewNames(Statement theStatement) throws SQLException {
        // Names come from column 1 of the configured view-listing statement, in the order the
        // database returns them.
        List<String> viewNames = CollectionsFactory.newArrayList();

        ResultSet rs = null;
        try {

            rs = theStatement.executeQuery(TWConfiguration.getInstance().getPerformanceServer().getViewManager().getSelectViewsStatement());
            while (rs.next()) {
                viewNames.add(rs.getString(1));
            }
        }
        finally {
            if (rs != null) {
                rs.close();
            }
        }
        return viewNames;
    }

    private Connection getConnection() throws NamingException, SQLException {
        // The DataSource is fetched from the Registry on each call. getCounts closes the resulting
        // connection in its finally block.
        return Registry.getInstance().getObject(RegistryConstants.JDBC_DATASOURCE).getConnection();
    }

    private int getCountForTableName(Statement theStatement, String tableName) throws SQLException {
        if (log.isDebugEnabled()) log.debug("getCountForTableName(" + theStatement + ", " + tableName + ")");

        ResultSet rs = null;
        try {
            // The table name is appended directly to the SQL, which works here because every name
            // passed in is a fixed literal in getCounts.
            rs = theStatement.executeQuery("SELECT COUNT(*) FROM " + tableName);
            if (rs.next()) {
                return rs.getInt(1);
            }
            // no records
            return 0;
        }
        finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

}
