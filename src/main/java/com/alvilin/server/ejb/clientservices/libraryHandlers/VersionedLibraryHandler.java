package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.BlueprintSubscription;
import com.alvilin.client.persistence.BlueprintSubscriptionFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Base handler for versioned library items.
 */
@SuppressWarnings({"unchecked"})
public abstract class VersionedLibraryHandler<T extends POType.WithUUID<T> & POType.IsLibraryItem, P extends AbstractLibraryPO<T>>
    implements LibraryHandler<T, P>
{
  private static final Category logger = Logger.getLogger(VersionedLibraryHandler.class);
  
  protected final SimpleJdbcTemplate jdbc;

  // Takes the shared JDBC template from the registry; the other constructor lets a caller supply
  // one directly.
  protected VersionedLibraryHandler()
  {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  protected VersionedLibraryHandler(SimpleJdbcTemplate jdbc)
  {
    this.jdbc = jdbc;
  }

  /**
   * Method that links the POType to the correct POFactory.
   *
   * @return the factory for this handler's POType.
   */
  protected abstract AbstractLibraryPOFactory<T, P> getFactory();

  /**
   * Method to translate a POVersionSummary into a TWTreeElement.
   *
   * @param versionSummary
   * @return the TWTreeElement representation of the versionSummary.
   * @throws AlraNoException
   */
  protected TWTreeElement<T> createTreeElement(POVersionSummary<T> versionSummary) throws AlraNoException
  {
    return new TWTreeElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(),
        versionSummary.getVersionId(), versionSummary.getVersionSummaryId(),
        versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(), 
        versionSummary.getValidationErrors(), versionSummary.getLastModified(), versionSummary.getLastModifiedBy());
  }

  /**
   * Creates a tree element for POVersionSummary including the tags and the blueprint subscription
   * read from the PO metadata.
   *
   * @param versionSummary
   * @return tree element for POVersionSummary including tag references
   * @throws AlraNoException
   */
  public TWTreeElement<T> createTreeElementWithTags(POVersionSummary<T> versionSummary) throws AlraNoException
  {
    // Tags and the blueprint subscription come from PO metadata in the thread snapshot context,
    // not from the summary.
    TWTreeElement<T> result = createTreeElement(versionSummary);
    String xml = VersionedAccess.get().getThreadSnapshotContext().getPOMetadata(result.getId(), "tags");
    if (xml != null)
    {
      for (String tag : MetadataUtils.decodeTags(xml))
      {
        result.addTag(tag);
      }
    }

    xml = VersionedAccess.get().getThreadSnapshotContext().getPOMetadata(result.getId(), "blueprint");
    if (xml != null)
    {
      final Map <String, String> attributes = MetadataUtils.decodeAttributes(xml);

      // Only a blueprint entry holding a subscription id adds subscription data; the subscription
      // is loaded to read its name.
      if (attributes.containsKey(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID))
      {
        final ID <POType.BlueprintSubscription> subscriptionId = ID.fromExternalString(attributes.get(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID));
        final BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findByPrimaryKey(VersionedAccess.get().getThreadVersioningContext(), subscriptionId);
        result.setBlueprintSubscriptionId(subscriptionId);
        result.setBlueprintSubscriptionName(subscription.getName());
      }
    }

    return result;
  }

  /**
   * Return this type of library element based on this handler's POType.
   *
   * @return Collection of tree elements that correspond with the handler.
   * @throws AlraNoException
   */
  public Collection<TWTreeElement<T>> getLibraryElements() throws AlraNoException
  {
    Collection<TWTreeElement<T>> result = CollectionsFactory.newArrayList();
    // One element per version summary of this handler's type in the current thread snapshot.
    for (POVersionSummary<T> poVersionSummary : VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummaries(getPOType()))
    {
      result.add(createTreeElementWithTags(poVersionSummary));
    }
    return result;
  }

  /**
   * Return a single library element of this type based on this handler's POType.
   *
   * @param id id of the wanted element.
   * @return TWTreeElement corresponding to the desired id of this handler's POType, or null if there is none.
   * @throws AlraNoException
   */
  public TWTreeElement<T> getLibraryElement(ID<T> id) throws AlraNoException
  {
    POVersionSummary<T> summary = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummary(id);

    // A missing id yields null instead of an exception.
    if(summary==null) {
        return null;
    }

    return createTreeElementWithTags(summary);
  }

  // Returns origName plus "_n" for the first n from 1 to 99 not used by any item of this type. The
  // bare origName is never tried, since cnt is incremented before the check, so the empty-suffix
  // branch never runs. Example: "Order" taken as "Order_1" gives "Order_2".
  protected String findUniqueName(String origName) throws AlraNoException
  {
    int cnt = 0;
    Collection<POVersionSummary> poVersionSummaries = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummaries(getPOType());
    while (cnt < 100)  // sanity check.
    {
      String ext = (++cnt > 0) ? "_" + cnt : "";
      String name = origName + ext;
      // names are kept below 64 characters
      if (name.length() >= 64)
      {
        name = origName.substring(0, 63 - ext.length()) + ext;
      }
      boolean duplicate = false;
      for (POVersionSummary poVersionSummary : poVersionSummaries)
      {
        if ((name).equals(poVersionSummary.getName()))
        {
          duplicate = true;
          break;
        }
      }
      if (! duplicate) return name;
    }
    // After 99 taken suffixes the copy fails rather than producing a duplicate name.
    throw new RuntimeException("Cannot find unique name for " + origName + " of type " + this.getPOType());
  }

  // Matches keys by id and returns the value mapped to that key, or null if no key has that id.
  protected <X extends POType<X>> TWTreeNode<X> findItemInChanges(ID<X> id, Map changes)
  {
    Iterator iter = changes.keySet().iterator();
    while (iter.hasNext())
    {
      TWTreeNode node = (TWTreeNode) iter.next();
      if (node.getId().equals(id))
        return (TWTreeNode<X>) changes.get(node);
    }
    return null;
  }

  // Hook run on every clone before it is returned or saved; subclasses reset fields a copy must
  // not share.
  protected void fixCopy(P newPo)
  {
  }

  /**
   * {@inheritDoc}
   *
   * @param origPO
   */
  public P clonePO(P origPO) throws AlraNoException
  {
    P newPO = (P) origPO.clonePO();
    fixCopy(newPO);
    return newPO;
  }

  /**
   * Copy the object that this element represents. For standalone library elements, that's the element
   * itself. Returns a TWTreeElement of the copy of the element. The copy gets a unique name derived
   * from the name of the original element.
   *
   * @param copyMessages      output parameter. for messages to be sent back to the user
   * @return TWTreeElement representing a copy of itself.
   * @throws AlraNoException
   */
  public TWTreeNode copy(TWTreeNode<T> element, List<String> copyMessages) throws AlraNoException
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("START - copy - " + element);
    }
    // The order matters: the copy is renamed and fixed before it is saved, then reread from the
    // snapshot so the returned element reflects the stored state.
    P origPO = getFactory().findByPrimaryKey(element.getVersioningContext(), element.getId());

    P newPO = (P) origPO.clonePO();
    newPO.setName(findUniqueName(newPO.getName()));
    fixCopy(newPO);
    savePO(newPO.getVersioningContext(), newPO);
    POVersionSummary summary = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummary(newPO.getId());
    return createTreeElementWithTags(summary);
  }

  /**
   * Rename the object this element represents.
   *
   * @param newName         new name that corresponds to the element.
   * @return true if successful.
   * @throws AlraNoException if something went wrong
   */
  public boolean rename(TWTreeNode<T> element, String newName) throws AlraNoException
  {
    // Loads the PO for modification, then saves it. Always returns true; failures surface as
    // exceptions.
    P origPO = getPOToModify(element.getVersioningContext(), element.getId());
    origPO.setName(newName);
    savePO(element.getVersioningContext(), origPO);
    
    return true;
  }

  /**
   * Delete the object that this element represents.
   *
   * @return true if successful
   * @throws AlraNoException
   */
  public boolean delete(TWTreeNode<T> element) throws AlraNoException
  {
    try
    {
      AbstractLibraryPOFactory<T, P> factory = getFactory();
      factory.remove(element.getVersioningContext(), element.getId());
      return true;
    }
    catch (Throwable e)
    {
      // Every throwable, errors included, is logged and turned into the processed exception.
      throw ExceptionHandler.returnProcessedException(logger, e);
    }
  }

  /**
   * Loads the PO with the given id for modification.
   *
   * @return the PO to modify.
   */
  protected P getPOToModify(VersioningContext context, ID<T> id) throws AlraNoException
  {
    AbstractLibraryPOFactory<T, P> factory = getFactory();
    return factory.findByPrimaryKeyToModify(context, id);
  }

  
  protected void savePO(VersioningContext context, P po) throws AlraNoException
  {
    AbstractLibraryPOFactory<T, P> factory = getFactory();
    factory.save(context, po);
  }

  /**
   * Updates the external dependencies of the PO with the given id. If anything changed, the PO is saved.
   *
   * @param dependencyUpdates               key = original external reference, value = new (changed) external reference
   * @param aboutToBeDeleted not used by this handler
   * @param id               id of the object that this element represents.
   * @return true if any elements were changed as a result of this call
   * @throws AlraNoException
   */
  public boolean changeDeps(VersioningContext context, ID<T> id, Map<Reference, Reference> dependencyUpdates, boolean aboutToBeDeleted) throws AlraNoException
  {
    // Saves only when some dependency actually changed, so unchanged POs are not written.
    P po = getPOToModify(context,id);
    boolean anychange = changeDeps(po,dependencyUpdates);
    if (anychange)
    {
      savePO(context,po);
      ThunderdomeMarker.todo("THU-1211");
    }
    return anychange;
  }

  /**
   * Calls the public updateExternalDependencies() of the PO class.
   *
   * @param po
   * @param dependencyUpdates
   * @return true if any dependency was changed
   * @throws AlraNoException
   */
  public boolean changeDeps(P po, Map<Reference, Reference> dependencyUpdates) throws AlraNoException
  {
    return po.updateExternalDependencies(dependencyUpdates);
  }

  /**
   * Not supported by versioned library handlers.
   *
   * @param id
   * @throws AlraNoException
   */
  public void refreshDeps(VersioningContext context, ID<T> id) throws AlraNoException
  {
    // Always throws; versioned handlers do not refresh dependencies.
    ThunderdomeMarker.todo("THU-1211");
    throw new UnsupportedOperationException();
  }
}
