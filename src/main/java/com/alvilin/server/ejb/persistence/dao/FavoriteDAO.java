/*
 * Extends the generated favorite DAO with filter-driven lookups and a per-user query. findByFilter
 * turns each recognized filter type into a column-to-value where map, joining the snapshot table
 * for branch-scoped filters, and hands it to the inherited find or findOrdered. Any other filter
 * goes to the superclass. findFavoritesExposedToUser runs a configured SQL template through the
 * shared jdbc template and maps rows with the inherited readRow. It then drops favorites whose
 * effective date is in the future and applies an optional caller predicate.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.RuntimeConfig;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByGroupIdFilter;
import com.alvilin.server.ejb.persistence.FindByNameAndGroupIdFilter;
import com.alvilin.server.ejb.persistence.FindFavoriteByAttachedItemRefFilter;
import com.alvilin.server.ejb.persistence.FindFavoriteByTipFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.FavoriteDAOAutoGen;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class FavoriteDAO extends FavoriteDAOAutoGen
{
   private static final Logger log = Logger.getLogger(FavoriteDAO.class);

   public FavoriteDAO(SimpleJdbcTemplate jdbc)
   {
      super(jdbc);
   }

   /**
    * Filter types are tested in a fixed order, and the first match builds its query and returns,
    * so only an unrecognized filter reaches super.findByFilter.
    */
   public List<Favorite> findByFilter(Filter filter) throws AlraNoException
   {
      if (filter instanceof FindByGroupIdFilter)
         return find(Collections.singletonMap("GROUP_ID", ((FindByGroupIdFilter) filter).getGroupId()));
      if (filter instanceof FindByNameAndGroupIdFilter)
      {
         // A row is returned only when both the name and the group id match.
         Map<String, Object> whereMap = CollectionsFactory.newTreeMap();
         whereMap.put("NAME", ((FindByNameAndGroupIdFilter) filter).getName());
         whereMap.put("GROUP_ID", ((FindByNameAndGroupIdFilter) filter).getGroupId());
         return find(whereMap);
      }
      if (filter instanceof FindFavoriteByAttachedItemRefFilter)
      {
         FindFavoriteByAttachedItemRefFilter filt = (FindFavoriteByAttachedItemRefFilter) filter;
         // A branch id takes precedence: when both branch and snapshot ids are set, the snapshot
         // id is ignored and rows from any snapshot of that branch can match.
         if (filt.getBranchId() != null)
         {
            List<UnversionedPODAO.Join> joins = CollectionsFactory.newArrayList();
            // The join aliases the snapshot table as t1, so the where map can name its BRANCH_ID
            // column as t1.BRANCH_ID, while the favorite table is t0.
            joins.add(new UnversionedPODAO.Join(this, "inner join LSW_SNAPSHOT t1 on t0.snapshot_id = t1.snapshot_id", "t1"));
            Map<String, Object> whereMap = CollectionsFactory.newTreeMap();
            whereMap.put("t1.BRANCH_ID", filt.getBranchId());
            whereMap.put("ITEM_ID", ID.getDBValue(Reference.getTargetId(filt.getReference())));
            whereMap.put("TIP", DAOHelper.booleanToChar(filt.isTip()));
            List<Favorite> results = findOrdered(joins, whereMap, Collections.<String>emptyList(), true);
            // The query only matches on the target id, so keep only rows whose full item reference matches.
            List<Favorite> copy = new ArrayList<Favorite>(results.size());
            for (Favorite value : results)
            {
               if (filt.getReference().equals(value.getItemRef()))
               {
                  copy.add(value);
               }
            }
            results = copy;
            return results;
         }
         else if (filt.getSnapshotId() != null)
         {
            // Without a branch, the snapshot id limits the match to that one snapshot, still
            // requiring the same target id and tip flag, and the rows are returned without the
            // full-reference check used for branches.
            Map<String, Object> whereMap = CollectionsFactory.newTreeMap();
            whereMap.put("ITEM_ID", ID.getDBValue(Reference.getTargetId(filt.getReference())));
            whereMap.put("SNAPSHOT_ID", ID.getDBValue(filt.getSnapshotId()));
            whereMap.put("TIP", DAOHelper.booleanToChar(filt.isTip()));
            return find(whereMap);
         }
         else
         {
            // With neither branch nor snapshot set, only the target id is matched, so the tip flag
            // is ignored and favorites from every snapshot are returned.
            return find(Collections.singletonMap("ITEM_ID", ID.getDBValue(Reference.getTargetId(filt.getReference()))));
         }
      }
      if (filter instanceof FindFavoriteByTipFilter)
      {
         // Lists a branch's favorites with the given tip flag across all snapshots of that branch,
         // using the same snapshot join as the branch lookup above.
         List<UnversionedPODAO.Join> joins = CollectionsFactory.newArrayList();
         joins.add(new UnversionedPODAO.Join(this, "inner join LSW_SNAPSHOT t1 on t0.snapshot_id = t1.snapshot_id", "t1"));
         Map<String, Object> whereMap = CollectionsFactory.newTreeMap();
         FindFavoriteByTipFilter filt = (FindFavoriteByTipFilter) filter;
         whereMap.put("t1.BRANCH_ID", filt.getBranchId());
         whereMap.put("TIP", DAOHelper.booleanToChar(filt.isTip()));
         return findOrdered(joins, whereMap, Collections.<String>emptyList(), true);
      }
      return super.findByFilter(filter);
   }

   /**
    * Find all favorites belonging to this user that are not pending effective date.
    *
    * @param userId the user id
    * @param filter the predicate by which to filter the results, or null to return all of them
    * @return the list of favorites
    * @throws AlraNoException if db query fails
    */
   public List<Favorite> findFavoritesExposedToUser(ID<POType.User> userId, UnaryPredicate<Favorite> filter) throws AlraNoException
   {
      // Delegates with active false, so the configured query receives an empty clause and
      // favorites in inactive snapshots are kept.
      return findFavoritesExposedToUser(userId, filter, false);
   }

   /**
    * Find all favorites belonging to this user that are not pending effective date.
    *
    * @param userId the user id
    * @param filter the predicate by which to filter the results, or null to return all of them
    * @param active true to only include favorites in active snapshots or at the tip
    * @return the list of favorites
    * @throws AlraNoException if db query fails
    */
   public List<Favorite> findFavoritesExposedToUser(ID<POType.User> userId, UnaryPredicate<Favorite> filter, final boolean active) throws AlraNoException
   {
      RuntimeConfig runtimeConfig = TWConfiguration.getInstance().getServer().getRuntime();
      // When active is set, this clause is passed as the template's first format argument and
      // keeps rows whose snapshot is active or which are tip favorites; otherwise an empty string
      // is passed.
      final String limitActive = "and (snap.IS_ACTIVE = 'T' OR fav.TIP = 'T')";
      String query = MessageFormat.format(runtimeConfig.getFindFavorites(), active ? limitActive : "");
      List<Favorite> favorites = jdbc.query(query,
        new ParameterizedRowMapper<Favorite>()
        {
           // mapRow cannot throw AlraNoException, so a read failure is logged and rethrown
           // unchecked, which propagates out of jdbc.query and ends the whole query.
           public Favorite mapRow(ResultSet rs, int index) throws SQLException, DataAccessException
           {
              try
              {
                 Favorite fav = new Favorite();
                 readRow(fav, rs);
                 return fav;
              }
              catch (AlraNoException e)
              {
                 log.error(e);
                 throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
              }
           }
        },
        new Object[]{ ID.getDBValue(userId), ID.getDBValue(userId) });
      long now = System.currentTimeMillis();
      // filter out favorites pending effective date.
      ListIterator<Favorite> it = favorites.listIterator();
      while (it.hasNext())
      {
         Favorite favorite = it.next();
         // Only dates strictly later than now are removed: with now at 1000 ms, an effective date
         // of 1500 is dropped and one of 1000 is kept.
         boolean removeIt = favorite.getEffectiveDate().getTime() > now;
         if (removeIt)
            it.remove();
      }
      // A null predicate returns the date-filtered list as is; otherwise
      // CollectionsFactory.filterCollection applies the predicate to it.
      return filter == null ? favorites : CollectionsFactory.filterCollection(favorites, filter);
   }
}
