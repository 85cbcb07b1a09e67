/*
 * Specializes the filter lookup for FindEpvVarValueFilter. The snapshot id, variable reference and
 * branch id go into the where map when they are set, the tip flag always does, and an optional
 * cutoff becomes extra SQL text on EFFECTIVE_ON. The results are then narrowed in memory by
 * reference equality, and other filter types go to the generated base.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindEpvVarValueFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.EpvVarValueDAOAutoGen;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class EpvVarValueDAO extends EpvVarValueDAOAutoGen {
    public EpvVarValueDAO() {
       super();
    }

    public EpvVarValueDAO(SimpleJdbcTemplate jdbc) {
       super(jdbc);
    }

    public List<EpvVarValue> findByFilter(Filter filter) throws AlraNoException {
       if (filter instanceof FindEpvVarValueFilter) {
          FindEpvVarValueFilter f = (FindEpvVarValueFilter)filter;
          Map<String, Object> whereMap = CollectionsFactory.newHashMap();
          if (f.getSnapshotId() != null)
             whereMap.put("SNAPSHOT_ID", f.getSnapshotId());
          if (f.getEpvVarRef() != null)
             whereMap.put("EPV_VAR_ID", ID.getDBValue(Reference.getTargetId(f.getEpvVarRef())));
          if (f.getBranchId() != null)
             whereMap.put("BRANCH_ID", f.getBranchId());
          // Unlike the other fields, TIP is added without a null check, as the character that
          // booleanToChar gives for isTip().
          whereMap.put("TIP", DAOHelper.booleanToChar(f.isTip()));
          String extraWhere = null;
          if (f.getCutoff() != null) {
             StringBuffer buf = new StringBuffer("EFFECTIVE_ON");
             buf.append(" > ");
             SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
             // The cutoff is formatted with the JVM's default time zone as a four-digit year,
             // month, day, 24-hour hour, minute and second, separated by dashes, a space and
             // colons. That text replaces each "{0}" in the configured date-conversion template,
             // and the result follows "EFFECTIVE_ON > ".
             buf.append(StringUtilities.replaceString(TWConfiguration.getInstance().getCommon().getDateConvert(), "{0}", df.format(f.getCutoff()), false));
             extraWhere = buf.toString();
          }
          List<EpvVarValue> results = find(whereMap, extraWhere);
          // Keeps only values whose reference equals the filter's; the SQL matched only the target
          // id's database value.
          if (f.getEpvVarRef() != null) {
             List<EpvVarValue> copy = CollectionsFactory.newArrayList(results.size());
             for (EpvVarValue value : results) {
                if (f.getEpvVarRef().equals(value.getEpvVarRef()))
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
