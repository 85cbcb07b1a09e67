/*
 * Extends the generated group DAO with lookup by group name, forbids query-based deletion, and
 * deletes groups together with their memberships. For each group id, removal first clears its user
 * members, its group members, the memberships where it is the container, and its rows in the
 * exploded table. It then deletes the groups and resets the GroupMembers cache.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.UserGroupDAOAutoGen;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserGroupDAO extends UserGroupDAOAutoGen
{
   public UserGroupDAO() {
   }

   public UserGroupDAO(SimpleJdbcTemplate jdbc) {
       super(jdbc);
   }

   public List<UserGroup> findByFilter(Filter filter) throws AlraNoException {
       if (filter instanceof FindByNameFilter) {
           return find(Collections.singletonMap("GROUP_NAME", (Object) ((FindByNameFilter) filter).getName()));
       } else {
           return super.findByFilter(filter);
       }
   }

   public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
   {
      // Every call fails with UnsupportedOperationException, leaving removePOs as the only delete
      // path this class offers.
      throw new UnsupportedOperationException();
   }

    /**
    * removes the specified groups and their user and group membership entries.
    */
   @Override
   public void removePOs(List<ID<POType.UserGroup>> ids) throws AlraNoException
   {
      // get the member DAOs used to delete memberships.
      UserGroupMemberDAO ugmDao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
      // Both member DAOs are fetched from the registry on each call rather than held in fields.
      GroupGroupMemberDAO ggmDao = Registry.getInstance().getObject(PsRegistryConstants.DAO_GROUP_GROUP_MEMBER);

      // for each user group remove the related user and group members.
      for (ID<POType.UserGroup> id : ids)
      {
         // All four membership deletes for a group run before any group row is removed by the
         // superclass call.
         ugmDao.deleteByGroupId(id);
         ggmDao.deleteByGroupId(id);
         ggmDao.deleteByContainerGroupId(id);
         ggmDao.deleteFromExplodedTable(id);
      }
      // The cache is reset only after the superclass delete returns, so a failure there leaves the
      // GroupMembers cache untouched.
      super.removePOs(ids);
      // reset the group members cache.
      getCacheManager().doReset("GroupMembers");
   }

   /**
    * The cache manager is fetched from the registry on each call.
    */
   private static ServerCacheManager getCacheManager() {
      return Registry.getInstance().getObject(PsRegistryConstants.SERVER_CACHE_MANAGER);
   }
}
