/*
 * Extends the generated blackout DAO so that a save through saveInternal and both remove methods
 * rebuild the blackout calendar once the database change has gone through. Each override calls the
 * superclass first and only then the private helper. The helper hands a new
 * SpringConnectionFactory to BlackoutCalendarUtils and turns any SQLException into an
 * AlraNoException. If the superclass call throws, the rebuild is skipped.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.UnderCoverAgentBlackout;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.autogen.UnderCoverAgentBlackoutDAOAutoGen;
import com.alvilin.server.scheduler.BlackoutCalendarUtils;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UnderCoverAgentBlackoutDAO extends UnderCoverAgentBlackoutDAOAutoGen {

    public UnderCoverAgentBlackoutDAO() {
    }

    public UnderCoverAgentBlackoutDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<UnderCoverAgentBlackout> persistentObjects, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException {
        super.saveInternal(userId, saveTimestamp, persistentObjects, results, rootIds);
        // Runs after the rows are written, so the calendar is rebuilt from the saved state; an
        // SQLException here surfaces as a AlraNoException after the save already ran.
        updateBlackoutCalendars();
    }

    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException {
        // The calendar is rebuilt only after the query-based delete returns normally; an exception
        // from the delete skips the rebuild.
        super.removeByQuery(whereMap, extraConstraints);
        updateBlackoutCalendars();
    }

    public void removePOs(List<ID<POType.UCABlackout>> ids) throws AlraNoException {
        // As with removeByQuery, the rebuild follows the delete of the listed ids, so it reads the
        // state without them.
        super.removePOs(ids);
        updateBlackoutCalendars();
    }

    /**
     * Wraps SQLException so callers only deal with AlraNoException.
     */
    private void updateBlackoutCalendars() throws AlraNoException {
        try {
            // A new SpringConnectionFactory is built on every call rather than reusing the jdbc
            // template given to the constructor.
            BlackoutCalendarUtils.updateBlackoutCalendar(new SpringConnectionFactory());
        } catch(SQLException e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }
}
