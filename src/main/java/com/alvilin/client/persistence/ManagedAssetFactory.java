/*
 * Singleton factory for managed assets that runs server queries through the inherited psDelegate,
 * each narrowed by a FindByManagedAssetTypeFilter built from a one-letter asset code and
 * optionally a mime type and name. findReferenceOneLevelDeep searches the versioning context with
 * ReferenceHelper.breadthFirstSearch, accepting only elements whose dependency path has length 0
 * or 1 and whose loaded asset matches type, name and, when given, mime type. findOneLevelDeep
 * builds on that search: it resolves the found reference against the context and loads the asset
 * by the resolved ID.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByManagedAssetTypeFilter;

import java.util.List;

import org.apache.log4j.Logger;

public class ManagedAssetFactory extends AbstractLibraryPOFactory<POType.ManagedAsset, ManagedAsset>
{
  private static final Logger logger = Logger.getLogger(ManagedAssetFactory.class);
  /**
   * Created when the class loads; getInstance hands out this one instance.
   */
  private static ManagedAssetFactory instance = new ManagedAssetFactory();

  /**
   * @see com.alvilin.client.persistence.AbstractLibraryPOFactory#getPOType()
   */
  protected POType.ManagedAsset getPOType()
  {
    return POType.ManagedAsset;
  }

  /**
   * Returns a new, unsaved asset; unlike MetricFactory.create and OrgChartFactory.create, no GUID
   * is assigned here.
   */
  public ManagedAsset create()
  {
    return new ManagedAsset();
  }

  public ManagedAsset createManagedAsset()
  {
    return create();
  }

  public static ManagedAssetFactory getInstance()
  {
    return instance;
  }

  /*
   * find all jar managed assets available to the specified context
   */
  public List<ManagedAsset> findJarManagedAsset(VersioningContext context) throws AlraNoException
  {
    // Only the JAR code "J" is filtered on, so assets of every mime type are returned.
    return psDelegate.findByFilter(context, getPOType(), new FindByManagedAssetTypeFilter(ManagedAsset.JAR_ASSET_CODE));
  }

  // find all jar managed assets where the mimetype matches exactly the input
  public List<ManagedAsset> findJarManagedAsset(VersioningContext context, String mimeType) throws AlraNoException
  {
      // ManagedAssetsLookup calls this with "application/javascript" to collect the assets it
      // caches.
      return psDelegate.findByFilter(context, getPOType(),
              new FindByManagedAssetTypeFilter(ManagedAsset.JAR_ASSET_CODE, mimeType));
  }

  // find all managed assets matching the given asset type, mimetype and name
  public List<ManagedAsset> findManagedAssets(VersioningContext context, String name, ManagedAsset.AssetType assetType,
                                              String mimeType) throws AlraNoException
  {

    // The enum is turned into its stored code through getStringForAssetType before it reaches the
    // filter.
    FindByManagedAssetTypeFilter filter = new FindByManagedAssetTypeFilter(ManagedAsset.getStringForAssetType(assetType), mimeType, name);
    return psDelegate.findByFilter(context, getPOType(), filter);
  }

  public Reference<POType.ManagedAsset> findReferenceOneLevelDeep(final VersioningContext context, final ManagedAsset.AssetType type,
                                                                  final String name, final String mimeType)
      throws AlraNoException
  {
    // Checked before the search because the predicate calls name.equals on every candidate.
    if (name == null)
    {
      throw new AlraNoException("name must not be null");
    }

    // ReferenceHelper.breadthFirstSearch drives the predicate below; findOneLevelDeep treats a
    // null result as no match.
    return ReferenceHelper.breadthFirstSearch(context, POType.ManagedAsset,
                                                                                 new ReferenceHelper.ElementPredicate<POType.ManagedAsset>()
                                                                                 {

                                                                                   public boolean visit(DependencyPath path, TWTreeElement<POType.ManagedAsset> element)
                                                                                   {

                                                                                     // Only paths of length 0 or 1 go on to be loaded and
                                                                                     // compared, which is what keeps the search to one
                                                                                     // level.
                                                                                     if (path.length() > 1)
                                                                                     {
                                                                                       return false; // skip this element -- nested inside at least one other snapshot
                                                                                     }

                                                                                     try
                                                                                     {
                                                                                       // Every candidate that passes the depth check is
                                                                                       // fully loaded just to compare its fields.
                                                                                       ManagedAsset asset = ManagedAssetFactory.getInstance().findByPrimaryKey(
                                                                                         context, new Reference<POType.ManagedAsset>(path, element.getId()));
                                                                                       // the mime type is only checked if one is given
                                                                                       if (mimeType != null)
                                                                                       {
                                                                                         // Calling equals on the given name and mime type,
                                                                                         // not on the asset's values, keeps a null name or
                                                                                         // mime type on the asset from throwing; an asset
                                                                                         // whose code is unknown has a null type and never
                                                                                         // matches a non-null type.
                                                                                         return asset.getAssetType() == type && name.equals(asset.getName()) && mimeType.equals(asset.getMimeType());
                                                                                       }
                                                                                       else
                                                                                       {
                                                                                         return asset.getAssetType() == type && name.equals(asset.getName());
                                                                                       }
                                                                                     }
                                                                                     catch (AlraNoException e)
                                                                                     {
                                                                                       // A load failure is logged without the exception and
                                                                                       // the element is rejected, so the search goes on
                                                                                       // with the remaining elements.
                                                                                       logger.warn("Caught exception trying to load managed asset");
                                                                                       return false;
                                                                                     }

                                                                                   }
                                                                                 });

  }

  public Pair<ManagedAsset, ResolvedID<POType.ManagedAsset>> findOneLevelDeep(final VersioningContext context, final ManagedAsset.AssetType type,
                                                                              final String name, final String mimeType) throws AlraNoException
  {
    // Repeated here so a null name fails before any search or resolve.
    if (name == null)
    {
      throw new AlraNoException("name must not be null");
    }
    Reference<POType.ManagedAsset> assetRef = this.findReferenceOneLevelDeep(context, type, name, mimeType);

    if (assetRef == null)
    {
      // No match yields a Pair holding two nulls rather than a null Pair, so callers can always
      // unpack it.
      return new Pair<ManagedAsset, ResolvedID<POType.ManagedAsset>>(null, null);
    }
    // The reference is resolved against the context and the asset loaded again by resolved ID, so
    // both values returned refer to the same resolved object.
    ResolvedID<POType.ManagedAsset> resolvedId = Reference.resolve(context, assetRef);
    ManagedAsset asset = ManagedAssetFactory.getInstance().findByPrimaryKey(resolvedId);

    return new Pair<ManagedAsset, ResolvedID<POType.ManagedAsset>>(asset, resolvedId);
  }

}
