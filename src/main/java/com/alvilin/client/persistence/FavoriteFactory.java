/*
 * Singleton factory for unversioned Favorite records. create gives an empty Favorite with no GUID
 * assigned. Every finder builds one server-side filter and passes it to the inherited psDelegate
 * with VersioningContext.none(), so no versioning context narrows the search. The group finders
 * match by group id, optionally together with a name; the branch finders use a tip flag;
 * findByItemRef asks for a single match within a snapshot.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByGroupIdFilter;
import com.alvilin.server.ejb.persistence.FindByNameAndGroupIdFilter;
import com.alvilin.server.ejb.persistence.FindFavoriteByAttachedItemRefFilter;
import com.alvilin.server.ejb.persistence.FindFavoriteByTipFilter;

import java.util.List;

public class FavoriteFactory extends AbstractUnversionedPOFactory<POType.Favorite, Favorite>
{
   /**
    * Created once at class load; the private constructor below keeps other classes from building
    * more.
    */
   static FavoriteFactory factory = new FavoriteFactory();
   
   private FavoriteFactory()
   {
      
   }
   
   public static FavoriteFactory getInstance()
   {
      return factory;
   }

   @Override
   protected POType.Favorite getPOType()
   {
      return POType.Favorite;
   }
   
   public Favorite createFavorite()
   {
      return create();
   }
   
   @Override
   public Favorite create()
   {
      return new Favorite();
   }
   
   public List<Favorite> findByGroupId(ID<POType.UserGroup> groupId) throws AlraNoException
   {
      return psDelegate.findByFilter(VersioningContext.none(),
                                     getPOType(),
                                     new FindByGroupIdFilter(groupId));
   }
   
   public List<Favorite> findByNameAndGroupId(String name, ID<POType.UserGroup> groupId) throws AlraNoException
   {
      return psDelegate.findByFilter(VersioningContext.none(),
                                     getPOType(),
                                     new FindByNameAndGroupIdFilter(name,groupId));
   }
   
   /**
    * Passes true as the final flag, the position where findByItemRef passes its tip argument, and
    * matches by branch rather than by snapshot.
    */
   public List<Favorite> findTipByItemRef(Reference<?> itemRef, ID<POType.Branch> branchId) throws AlraNoException
   {
      return psDelegate.findByFilter(VersioningContext.none(),
                                     getPOType(),
                                     FindFavoriteByAttachedItemRefFilter.createFindByBranch(itemRef, branchId, true));
   }
   
   public List<Favorite> findByTip(boolean isTip, ID<POType.Branch> branchId) throws AlraNoException
   {
      return psDelegate.findByFilter(VersioningContext.none(),
                                     getPOType(),
                                     new FindFavoriteByTipFilter(isTip, branchId));
   }
   
   /**
    * findSingleByFilter yields one object, which is cast to Favorite, unlike the list finders
    * above.
    */
   public Favorite findByItemRef(Reference<?> itemRef, ID<POType.Snapshot> snapshotId, boolean tip) throws AlraNoException
   {
      return (Favorite) psDelegate.findSingleByFilter(VersioningContext.none(),
                                           getPOType(),
                                           FindFavoriteByAttachedItemRefFilter.createFindBySnapshot(itemRef, snapshotId, tip));
   }
   
}
