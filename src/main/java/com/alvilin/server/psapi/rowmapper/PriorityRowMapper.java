/*
 * Maps one priority row to a Priority object by fixed column names, with mapRow delegating to the
 * protected createPriorityfromRow.
 */
package com.alvilin.server.psapi.rowmapper;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.psapi.data.Priority;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class PriorityRowMapper implements ParameterizedRowMapper
{
   @Override
   public Priority mapRow(ResultSet resultSet, int i) throws SQLException
   {
      return createPriorityfromRow(resultSet);
   }

   protected Priority createPriorityfromRow(ResultSet rs) throws SQLException
   {
      Priority instance = new Priority();
      // getBigDecimal returns null for a NULL PRIORITY_ID, and longValue then throws
      // NullPointerException, so the column must be filled.
      instance.setPriorityId(rs.getBigDecimal("PRIORITY_ID").longValue());
      instance.setPriorityDesc(rs.getString("DESCRIPTION"));
      instance.setPriorityName(rs.getString("NAME"));
      // getLong yields 0 for a NULL RANKING.
      instance.setRanking(rs.getLong("RANKING"));
      // IS_DEFAULT holds a character flag that DAOHelper.charToBoolean turns into a boolean.
      instance.setIsDefault(DAOHelper.charToBoolean(rs.getString("IS_DEFAULT")));
      instance.setLegacyGuid(rs.getString("LEGACY_GUID"));
      return instance;
   }
}
