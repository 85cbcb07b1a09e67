/*
 * After the generated DAO saves attribute definitions, mirrors each one into the
 * lsw_rt_user_attribute_def table. Rows there are keyed by user_attribute_id and hold the
 * definition's snapshot id, its name and a save time. Each mirror row is written by trying an
 * update first and inserting only when no row matched.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.autogen.UserAttributeDefinitionDAOAutoGen;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * DAO for user attribute definition.
 * 
 */
public class UserAttributeDefinitionDAO extends UserAttributeDefinitionDAOAutoGen {

    /**
     * Parameter order is snapshot id, name and last_modified, then the definition id for the where
     * clause; the array passed in postSave must follow it.
     */
    private static final String UPDATE_RT_DEF = "update lsw_rt_user_attribute_def set snapshot_id=?,name=?,last_modified=?" +
            " where user_attribute_id=?";

    /**
     * Unlike the update, the definition id comes first here, followed by snapshot id, name and
     * last_modified.
     */
    private static final String INSERT_RT_DEF = "insert into lsw_rt_user_attribute_def (user_attribute_id, snapshot_id, name,last_modified) " +
            "values (?, ?, ?, ?)";

    public UserAttributeDefinitionDAO() {
    }

    public UserAttributeDefinitionDAO(SimpleJdbcTemplate jdbc, UserAttributeDefValueDAO userAttributeDefValueDAO) {
        super(jdbc, userAttributeDefValueDAO);
    }

    protected void postSave(ID<POType.User> userId, Collection<UserAttributeDefinition> pos, List<Map> results) throws AlraNoException {
        super.postSave(userId, pos, results);
        // One timestamp, taken after the superclass postSave, is shared by every definition in the
        // batch.
        Timestamp ts = new Timestamp(System.currentTimeMillis());

        for (UserAttributeDefinition def : pos) {
            // The snapshot id is found by converting the definition's versioning context to a
            // snapshot and reading its id.
            int count = jdbc.update(UPDATE_RT_DEF,
                    new Object[]{
                            ID.getDBValue(VersioningContext.toSnapshot(def.getVersioningContext()).getSnapshotId()),
                        def.getName(),
                        ts,
                        ID.getDBValue(def.getId())
                    });

            // A count of zero means no mirror row exists yet for this id, so the insert creates
            // it; any other count leaves the updated row as it is.
            if (count == 0) {
                jdbc.update(INSERT_RT_DEF,
                        new Object[]{
                                ID.getDBValue(def.getId()),
                                ID.getDBValue(VersioningContext.toSnapshot(def.getVersioningContext()).getSnapshotId()),
                            def.getName(),
                            ts
                        });
            }

        }

    }

}
