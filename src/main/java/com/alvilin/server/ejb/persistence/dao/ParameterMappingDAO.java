package com.alvilin.server.ejb.persistence.dao;

import com.google.common.collect.ImmutableMap;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.ParameterMappingParent;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.autogen.ParameterMappingDAOAutoGen;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ParameterMappingDAO extends ParameterMappingDAOAutoGen {

  public ParameterMappingDAO() {
    super();
  }

  public ParameterMappingDAO(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  /**
   * Get a list of all parentIds that have any mappings for a given parent type and processId
   *
   * @param parentType
   * @param processId
   * @return List
   * @throws com.alvilin.core.AlraNoException
   *
   */
  public List<BigDecimal> getUniqueParentIds(BigDecimal parentType, BigDecimal processId)
      throws AlraNoException
  {
    // Distinct because one parent can map many parameters of the same process; only parent ids are
    // extracted.
    return jdbc.query("select distinct pm.parent_id from lsw_parameter_mapping pm, lsw_process_parameter pp where pm.process_parameter_id = pp.process_parameter_id and pm.parent_type = ? and pp.process_id = ?",
                                   RowMappers.bigDecimalExtractor(1), new Object[] { parentType, processId });
  }

  /**
   * Get all the parameterMapping for parentId and parentType
   *
   * @param parentType
   * @param parent
   * @return a list of parameterMapping objects
   * @throws com.alvilin.core.AlraNoException
   *
   */
  public List<ParameterMapping> getParameterMappings(BigDecimal parentType, ParameterMappingParent parent)
      throws AlraNoException
  {
    // Matches on both parent type and parent id, since ids alone may repeat across parent types.
    return find(ImmutableMap.of("PARENT_TYPE", parentType, "PARENT_ID", ID.getDBValue(parent.getId())));
  }

  /**
   * Delete all the parameterMappings that are associated with the given parent
   */
  public void deleteParameterMappings(BigDecimal parentType, ID parentId)
          throws AlraNoException
  {
    // Deletes every mapping of the parent in one statement, whatever process parameter it points
    // to.
    removeByQuery(ImmutableMap.of("PARENT_TYPE", parentType, "PARENT_ID", ID.getDBValue(parentId)));
  }

  /**
   * Always throws UnsupportedOperationException; callers must not rely on it.
   */
  public static void saveParameterMappings(BigDecimal parentType, ParameterMappingParent parent, boolean wasProcessIdChanged, Map updates)
      throws AlraNoException
  {
    throw new UnsupportedOperationException("ParameterMappingDAO.saveParameterMappings() not yet implemented.");
  }

}
