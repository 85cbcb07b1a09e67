/*
 * Maps one result-set row to a BPD object for Spring's JDBC query methods, with mapRow delegating
 * to the protected createBPDfromRow so subclasses can reuse the field copying.
 */
package com.alvilin.server.psapi.rowmapper;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LegacyIDHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.psapi.data.BPD;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class BPDRowMapper implements ParameterizedRowMapper
{
   @Override
   public BPD mapRow(ResultSet resultSet, int i) throws SQLException
   {
      return createBPDfromRow(resultSet);
   }

   protected BPD createBPDfromRow(ResultSet rs) throws SQLException
   {
      BPD instance = new BPD();

      // The ID column is read as a string and parsed as a BPD-typed ID, then LegacyIDHelper
      // converts it to the numeric form that BPD stores.
      instance.setBpdID(LegacyIDHelper.toLong(ID.get(POType.BPD, rs.getString(BPD.COL_BPDID))));
      instance.setDescription(rs.getString(BPD.COL_DESCRIPTION));
      instance.setGUID(rs.getString(BPD.COL_GUID));
      // getLong yields 0 when the column is SQL NULL.
      instance.setLstMdfByUserID(rs.getLong(BPD.COL_LAST_MODIFIED_BY_USER_ID));
      instance.setLstMdfDate(rs.getDate(BPD.COL_LAST_MODIFIED));
      instance.setName(rs.getString(BPD.COL_NAME));

      return instance;
   }
}
