/*
 * Narrows the generated DAO's filter lookup for FindEnvironmentVariableValueFilter. It builds a
 * column-to-value map from the filter's snapshot id and variable reference, queries through the
 * inherited find, and then keeps only values whose reference equals the filter's. Any other filter
 * type goes unchanged to the base class.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.EnvironmentVariableValue;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindEnvironmentVariableValueFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.EnvironmentVariableValueDAOAutoGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class EnvironmentVariableValueDAO extends EnvironmentVariableValueDAOAutoGen {
    public EnvironmentVariableValueDAO() {
       super();
    }

    public EnvironmentVariableValueDAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    /**
     * Each filter field that is null is left out of the map, so it adds no condition; a filter
     * with both fields null calls find with an empty map.
     */
    public List<EnvironmentVariableValue> findByFilter(Filter filter) throws AlraNoException {
       if (filter instanceof FindEnvironmentVariableValueFilter) {
          FindEnvironmentVariableValueFilter f = (FindEnvironmentVariableValueFilter)filter;
          Map<String, Object> whereMap = new HashMap<String, Object>();
          if (f.getSnapshotId() != null)
             whereMap.put("SNAPSHOT_ID", f.getSnapshotId());
          if (f.getEnvVarRef() != null)
             whereMap.put("ENV_VAR_ID", ID.getDBValue(Reference.getTargetId(f.getEnvVarRef())));
          List<EnvironmentVariableValue> results = find(whereMap);
          // The in-memory pass compares whole references with equals, beyond the id match done in
          // SQL. The copy replaces the results only when a reference was given; otherwise the find
          // results are returned as they are.
          if (f.getEnvVarRef() != null) {
             List<EnvironmentVariableValue> copy = new ArrayList<EnvironmentVariableValue>(results.size());
             for (EnvironmentVariableValue value : results) {
                if (f.getEnvVarRef().equals(value.getEnvVarRef()))
                   copy.add(value);
             }
             results = copy;
          }
          return results;
       } else {
          return super.findByFilter(filter);
       }
    }
}
