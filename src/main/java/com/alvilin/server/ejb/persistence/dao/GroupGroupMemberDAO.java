package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.UserGroup;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.dao.GroupGroupMemberDaoConfig;
import com.alvilin.server.core.RowMappers;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The DAO for the LSW_GRP_GRP_MEM_XREF and LSW_GRP_GRP_MEM_EXPLODED_XREF table for versioned user group memberships xref data.
 *
 */

@SuppressWarnings ({"DuplicateStringLiteralInspection"})
public class GroupGroupMemberDAO
{
  /** Name of the table this DAO works with. */
  public static final String TABLE_NAME = "LSW_GRP_GRP_MEM_XREF";
  /** Column name of the user group id. */
  public static final String COLUMN_GROUP_ID = "GROUP_ID";
  // Direct membership rows pair GROUP_ID with CONTAINER_GROUP_ID; the exploded table adds
  // MEM_PATH, a '#'-delimited chain of ids from ancestor down to member, e.g. "#10#20#".
  public static final String COLUMN_CONTAINER_GROUP_ID = "CONTAINER_GROUP_ID";
  public static final String COLUMN_MEM_PATH = "MEM_PATH";
  public static final String EXPLODED_TABLE_NAME ="LSW_GRP_GRP_MEM_EXPLODED_XREF";

  private SimpleJdbcTemplate jdbc;

  private GroupGroupMemberDaoConfig queries;


  public GroupGroupMemberDAO(SimpleJdbcTemplate jdbc, TWConfiguration twConfiguration)
  {
    this.jdbc = jdbc;
    queries = twConfiguration.getServer().getGroupGroupMemberDao();
  }

  /**
   * Save an association between a group and its container group.
   *
   * @param group the group to add to containerGroup
   * @param groupContainer the group that it is to be added
   *                      to.  A group id.
   */
  public void insert(ID<UserGroup> group, ID<UserGroup> groupContainer)
  {
    //if already exist then skip
    if (!contain(group,groupContainer)){
      // First, propogate to the same layer
      jdbc.update(queries.getInsert(),
              new Object[]{ID.getBigDecimal(group), ID.getBigDecimal(groupContainer)});
      //Add to the exploded table itself
      insert(group, groupContainer, "#" + ID.getBigDecimal(groupContainer) + "#" + ID.getBigDecimal(group) + "#");
      //Now look for all rows with groupContainer as a child, grandchild, etc. and group as a parent
      jdbc.getJdbcOperations().query(queries.getSelectExplodedRelatives(),
              new Object[]{ID.getDBValue(groupContainer), ID.getDBValue(group)},
              new ResultSetExtractor()
              {
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                {
                  List<BigDecimal> ancestors = CollectionsFactory.newArrayList();
                  List<String> ancestorPaths = CollectionsFactory.newArrayList();
                  List<BigDecimal> descendants = CollectionsFactory.newArrayList();
                  List<String> descendantPaths = CollectionsFactory.newArrayList();
                  while (rs.next())
                  {
                    BigDecimal groupRow = rs.getBigDecimal(COLUMN_GROUP_ID);
                    // need to propagate the memPath column if the original group was a parent
                    //Make sure the new group is included in the memPath
                    String newPath;
                    // A row whose member is the new container is an ancestor chain ending at the
                    // container; appending the group extends it, e.g. "#5#10#" plus 20 gives
                    // "#5#10#20#".
                    if (groupRow.equals(ID.getBigDecimal(groupContainer))){
                      newPath = rs.getString(COLUMN_MEM_PATH) + ID.getBigDecimal(group) + "#";
                      BigDecimal ancestor = rs.getBigDecimal(COLUMN_CONTAINER_GROUP_ID);
                      insert(group, ID.get(POType.UserGroup, ancestor), newPath);
                      ancestors.add(ancestor);
                      ancestorPaths.add(rs.getString(COLUMN_MEM_PATH));
                    }
                    else {
                      // Otherwise the row is a descendant chain starting at the group; prefixing
                      // the container, e.g. "#10" plus "#20#30#" gives "#10#20#30#", links the
                      // container to that descendant.
                      newPath = "#" + ID.getBigDecimal(groupContainer) + rs.getString(COLUMN_MEM_PATH);
                      BigDecimal ancestor = rs.getBigDecimal(COLUMN_GROUP_ID);
                      insert(ID.get(POType.UserGroup, ancestor), groupContainer, newPath);
                      descendants.add(ancestor);
                      descendantPaths.add(rs.getString(COLUMN_MEM_PATH));
                    }
                  }
                  // Link every ancestor of the container to every descendant of the group,
                  // e.g. "#5#10#" and "#20#30#" give "#5#10#20#30#".
                  for (int i = 0; i < ancestors.size(); i++)
                  {
                    for (int j = 0; j < descendants.size(); j++)
                    {
                      insert(ID.get(POType.UserGroup, descendants.get(j)), ID.get(POType.UserGroup, ancestors.get(i)),
                             ancestorPaths.get(i) + descendantPaths.get(j).substring(1));
                    }
                  }
                  return null;
                }
              });
    }
  }

  /**
   * Delete an association between a group and its container group.
   *
   * @param group the member group
   * @param groupContainer the group that contains it.  A group id
   */
  public void delete(ID<UserGroup> group, ID<UserGroup> groupContainer)
  {
    //Delete one-level
    jdbc.update(queries.getDelete(),
            new Object[]{ID.getBigDecimal(group), ID.getBigDecimal(groupContainer)});
    //Now delete from the exploded table
    String memPath = "%#" + ID.getBigDecimal(groupContainer).toString() + "#"
                                                  + ID.getBigDecimal(group).toString() + "#%";
    // The LIKE pattern matches every exploded path that passes through the container-to-group
    // link, at any depth, so those indirect rows go too.
    jdbc.update(queries.getDeleteExplodedByPath(),
            new Object[]{memPath});
  }

    /**
   * Delete all associations in which the group is the member.
   *
   * @param group the member group
   */
  public void deleteByGroupId(ID<UserGroup> group)
  {
    //Delete one-level
    jdbc.update(queries.getDeleteByChild(),
            new Object[]{ID.getBigDecimal(group)});
  }
  /**
   * Delete all associations in which the group is the container.
   *
   * @param groupContainer the container group.  A group id
   */
  public void deleteByContainerGroupId(ID<UserGroup> groupContainer)
  {
    //Delete one-level
    jdbc.update(queries.getDeleteByParent(),
            new Object[]{ID.getBigDecimal(groupContainer)});
  }

  /**
   * Whether a UsergroupMemberXref exists or not.
   * @param group the group to add to containerGroup
   * @param groupContainer the group that it is to be added to
   */
  private boolean contain(ID<POType.UserGroup> group, ID<POType.UserGroup> groupContainer){
    // Existence is judged on the direct table only; the exploded rows are not checked.
    List<ID<UserGroup>> l = jdbc.query(
        queries.getSelectRow(),
        RowMappers.typedIdExtractor(POType.UserGroup, 1),
        new Object[]{ID.getBigDecimal(group), ID.getBigDecimal(groupContainer)});
    return l.size() > 0;
  }


  // Writes one exploded row; the caller must supply a path in the "#id#...#" form that the delete
  // and member queries parse.
  public void insert (ID<POType.UserGroup> group, ID<POType.UserGroup> groupContainer, String memPath)
  {
    jdbc.update(queries.getInsertExploded(),
      new Object[]{ ID.getBigDecimal(group), ID.getBigDecimal(groupContainer), memPath });
  }

  /**
   * Find the direct children of a group
   *
   * @param containerGroup the group whose children to find
   */
  public List<ID<UserGroup>> getMembers(ID<POType.UserGroup> containerGroup)
  {
    List list = jdbc.query(queries.getSelectChildren(),
            RowMappers.typedIdExtractor(POType.UserGroup, 1),
            new Object[]{ID.getBigDecimal(containerGroup)});
    //noinspection unchecked
    return list;
  }

  /**
   * Find all the descendants of a group
   *
   * @param containerGroup the group whose descendants to find
   */
  public List<ID<UserGroup>> getAllDescendant(ID<POType.UserGroup> containerGroup)
  {
    //noinspection unchecked
    return jdbc.query(queries.getSelectExplodedDescendants(),
            RowMappers.typedIdExtractor(POType.UserGroup, 1),
            new Object[]{ID.getBigDecimal(containerGroup)});
  }

  /**
   * Find all the descendants of a group
   *
   * @param containerGroup the group whose descendants to find
   * @return A list of pairs, whose first item is the ID and second is a boolean indicating whether that member is direct or not
   */
  public List<Pair<ID<UserGroup>, Boolean>> getAllMembers(ID<POType.UserGroup> containerGroup)
  {
    Object res = jdbc.getJdbcOperations().query(queries.getSelectExplodedDescendantsWithPath(),
            new Object[]{ID.getBigDecimal(containerGroup)},
            new ResultSetExtractor()
            {
              public Object extractData(ResultSet rs) throws SQLException, DataAccessException
              {
                List<Pair<ID<UserGroup>, Boolean>> result = CollectionsFactory.newArrayList();
                while (rs.next())
                {
                  BigDecimal groupId = rs.getBigDecimal(1);
                  String mempath = rs.getString(2);
                  //calculate if this directly a "member" in the group or if it's member because of a nested group
                  boolean directMember = (mempath.split("#").length == 3);
                  ID<UserGroup> id = ID.get(POType.UserGroup, groupId);
                  result.add(Pair.create(id, directMember));
                }
                return result;
              }
            });
    //noinspection unchecked
    return (List<Pair<ID<UserGroup>, Boolean>>) res;
  }

 /**
  * Find all the ancestors of a group
  *
  * @param group the group whose ancestors to find
  */
  public List<ID<UserGroup>> getAllAscendant(ID<POType.UserGroup> group)
  {
    return jdbc.query(queries.getSelectExplodedAncestors(),
            RowMappers.typedIdExtractor(POType.UserGroup, 1),
            new Object[]{ID.getBigDecimal(group)});
  }


  // Clears exploded rows where the group is either ancestor or member; direct rows are left to the
  // other delete methods.
  public void deleteFromExplodedTable(ID<POType.UserGroup> group){
    jdbc.update(queries.getDeleteExplodedByParent(), new Object[]{ID.getBigDecimal(group)});
    jdbc.update(queries.getDeleteExplodedByChild(), new Object[]{ID.getBigDecimal(group)});
  }
}
