/*
 * Declares the client-side contract for the ClientServices remote service. The DelegateBean
 * annotation names its JNDI constant and remote interface, and ClientServicesDelegateFactory
 * obtains an implementation from Registry by this interface's class. The calls cover
 * configuration, integration components, library tree operations, tracking data, stored chart
 * data, favorites and saving versioned library objects. Many take a VersioningContext as their
 * first argument. Every method declared here throws AlraNoException except
 * findSummariesByProjectSnapshotAndPOType, which declares BusinessDelegateException instead.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.delegate.common.LibraryDependencyException;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.ObjectsOutOfDateException;
import com.alvilin.client.persistence.common.versioning.VersionedSaveResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.core.IndexedMap;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.chart.ChartDisplayData;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.xml.schema.imp.XSImportResult;
import com.alvilin.core.xml.schema.imp.XSImportSpec;
import com.alvilin.data.CreateManualReportData;
import com.alvilin.data.TaskSummary;
import com.alvilin.data.author.AuthorEnvironmentConfig;
import com.alvilin.data.wsdl.TWWSDLData;
import com.alvilin.data.wsdl.TWWSDLDataOptions;
import com.alvilin.optimizer.scenario.HistoricalProcessAppFilter;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.server.ejb.clientservices.POSnapshotSummary;
import com.alvilin.server.ejb.clientservices.TrackingPointDescriptor;
import com.alvilin.utility.SerializationDetector;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Delegate methods for ClientServices ejb.
 * <p/>
 *
 */
@DelegateBean(
    jndiConstant = "EJB_CLIENT_SERVICES",
    remoteInterfaceName = "com.alvilin.server.ejb.clientservices.ClientServices"
)
public interface ClientServicesDelegate
  extends AbstractDelegate
{

  AuthorEnvironmentConfig getAuthorEnvironmentConfig()
    throws AlraNoException;

  /**
   * Chooses the configuration by server name alone and takes no VersioningContext.
   */
  TWConfiguration getConfiguration( String serverName )
    throws AlraNoException;

  /**
   * Credentials are passed as plain String arguments with each call, next to the location and
   * options.
   */
  TWWSDLData getWSDLData( String wsdlLocation, TWWSDLDataOptions options, String username, String password )
    throws AlraNoException;

  /**
   * Overload without the boolean test flag; both the arguments and the result are IndexedMap
   * values.
   */
  IndexedMap executeIC( VersioningContext versCtx, Reference<POType.IC> icRef, IndexedMap args )
    throws AlraNoException;

  /**
   * Differs from the three-argument overload only by the boolean test flag.
   */
  IndexedMap executeIC( VersioningContext versCtx, Reference<POType.IC> icRef, IndexedMap args, boolean test )
    throws AlraNoException;

  boolean isClassConnector2( String className )
    throws AlraNoException;

  /**
   * Takes a Connector reference, not an IC reference, and returns an IC object.
   */
  IC createIC( VersioningContext versCtx, Reference<POType.Connector> connRef )
    throws AlraNoException;

  /**
   * Returns a raw ID with no POType parameter, so callers must cast it to a typed ID themselves.
   */
  ID getDBIdByNameAndType( VersioningContext versCtx, String name, String type )
    throws AlraNoException;

  <T extends POType<T>> Collection<TWTreeElement<T>> getTWTreeElements( VersioningContext versCtx,
                                                                        T filterType )
    throws AlraNoException;

  <T extends POType<T>> TWTreeElement<T> getTWTreeElement( VersioningContext versCtx,
                                                           ID<T> objID )
    throws AlraNoException;

  LoadResult sendTrackingDefinitions( VersioningContext versCtx, String serverName )
    throws AlraNoException;

  Date getServerTime()
    throws AlraNoException;

  /**
   * Returns a raw List whose element type the signature leaves open, so callers cast each element.
   */
  List findTrackingPointsByExternalUniqueId( VersioningContext versCtx, String externalID )
    throws AlraNoException;

  /**
   * The getTS methods take names as Strings rather than a VersioningContext and return raw Maps
   * and Lists.
   */
  Map getTSTrackingPointsFields( String tpName )
    throws AlraNoException;

  List getTSTrackingPoints( String tpName )
    throws AlraNoException;

  List getTSTrackingGroups()
    throws AlraNoException;

  List getTSTimingIntervals()
    throws AlraNoException;

  Map getTSTrackingGroupFields( String groupName )
    throws AlraNoException;

  /**
   * The group is identified by a BigDecimal, not by an ID<POType.UserGroup> as createFavorite
   * uses.
   */
  List getGroupMemberUserNames( BigDecimal userGroupId )
    throws AlraNoException;

  /**
   * Takes and returns long keys; getNextRenderedChartDataKey yields a long, and
   * retrieveRenderedChartData takes one back.
   */
  long storeRenderedChartData( long chartKey, ChartDisplayData chartData )
    throws AlraNoException;

  long getNextRenderedChartDataKey()
    throws AlraNoException;

  ChartDisplayData retrieveRenderedChartData( long chartKey )
    throws AlraNoException;

  String getBuildId()
    throws AlraNoException;

  List getTaskCustomColumns()
    throws AlraNoException;

  Map getMaxColumnsForAllTrackingFieldTypes()
    throws AlraNoException;

  LoadTrace getPerformanceServerLoadStatus( String cacheId )
    throws AlraNoException;

  /**
   * Returns raw bytes; the second argument is typed Object, so the compiler accepts any value
   * there.
   */
  byte[] generatePerformanceServerSimulationData( SimulationScenarioContext scenarioContext,
                                                  Object encryptedTWDate )
    throws AlraNoException;

  /**
   * Returns raw-typed TWTreeElement items, unlike getTWTreeElements, which fixes the POType
   * parameter.
   */
  Collection<TWTreeElement> getLibrary( VersioningContext versCtx )
    throws AlraNoException;

  int getPerformanceServerTransferCount()
    throws AlraNoException;

  EventSequence getLibrarySequence( VersioningContext versCtx )
    throws AlraNoException;

  /**
   * Declares LibraryDependencyException as well as AlraNoException, so callers must catch or
   * declare both checked exceptions.
   */
  Collection libraryDelete( VersioningContext versCtx, List<TWTreeNode> objectsToDelete,
                            boolean deleteRecursively )
    throws AlraNoException, LibraryDependencyException;

  /**
   * Takes no VersioningContext, unlike libraryDelete and libraryCopy, and also declares
   * LibraryDependencyException.
   */
  void libraryRename( TWTreeNode object, String newName )
    throws AlraNoException, LibraryDependencyException;

  /**
   * Returns a raw Collection and, unlike libraryDelete, does not declare
   * LibraryDependencyException.
   */
  Collection libraryCopy( VersioningContext versCtx, List<TWTreeNode> objectsToCopy )
    throws AlraNoException;

  <T extends Collection<? extends TWTreeNode>> void librarySaveTags( T twTreeElementCollection )
    throws AlraNoException;

  /**
   * Single-bound overload; the next one takes and returns a List<TimingIntervalBound>.
   */
  TimingIntervalBound fillInTimingIntervalBoundData( VersioningContext versCtx,
                                                     TimingIntervalBound bound )
    throws AlraNoException;

  List<TimingIntervalBound> fillInTimingIntervalBoundData( VersioningContext versCtx,
                                                           List<TimingIntervalBound> bounds )
    throws AlraNoException;

  /**
   * Unlike findTrackingPointsByExternalUniqueId, the results come typed and grouped under
   * ResolvedID keys.
   */
  Map<ResolvedID, List<TrackingPointDescriptor>> getTrackingPoints( VersioningContext versioningContext )
    throws AlraNoException;

  Map getBPDActivitiesMap( VersioningContext versCtx )
    throws AlraNoException;

  /**
   * Marked deprecated; the generic overload below takes a VersioningContext and a Reference
   * instead of a node and an int array, and pairs each PODependency with a DependencyPath.
   */
  @Deprecated
  Collection<PODependency> libraryGetDependencies( TWTreeNode twTreeElement, int[] projAndSnapIDs )
    throws AlraNoException;

  <T extends POType<T>> Collection<Pair<DependencyPath, PODependency>> libraryGetDependencies( VersioningContext versCtx,
                                                                                               Reference<T> poRef )
    throws AlraNoException;

  /**
   * Takes the same node-and-int-array arguments as the deprecated libraryGetDependencies, but is
   * not itself marked deprecated.
   */
  Collection libraryGetDependsOn( TWTreeNode twTreeElement, int[] projectAndSnapshotIDs )
    throws AlraNoException;

  /**
   * Returns the diagram as a String, looked up by an ID typed to POType.BPD.
   */
  String getBPDXML( VersioningContext versCtx, ID<POType.BPD> bpdID )
    throws AlraNoException;

  List getPerformanceServerNames()
    throws AlraNoException;

  CreateManualReportData createManualReportData( String reportName )
    throws AlraNoException;

  /**
   * Marked deprecated; getFavoriteDetailsList and getFavoriteDetails work on Favorite objects the
   * caller already holds.
   */
  @Deprecated
  List<Favorite> getFavoritesByUser( UserPreference userPreference )
    throws AlraNoException;

  TaskSummary runFavorite( ID<POType.Favorite> favoriteId, UserPreference userPreference )
    throws AlraNoException;

  /**
   * The result is keyed by favorite ID, so a Map holds one entry per ID even if the list repeats a
   * favorite.
   */
  Map<ID<POType.Favorite>, FavoriteDetails> getFavoriteDetailsList( List<Favorite> favoriteList )
    throws AlraNoException;

  FavoriteDetails getFavoriteDetails( Favorite favorite )
    throws AlraNoException;

  List<FavoriteDetails> renameFavorites( List<FavoriteDetails> favorites )
    throws AlraNoException;

  Map getKnownCertificates()
    throws AlraNoException;

  List getKnownKeyAliases()
    throws AlraNoException;

  Map<String, List<String>> getAutoTrackingGroupFields( Collection<HistoricalProcessAppFilter> filter )
    throws AlraNoException;

  boolean isOrgManagementSKUEnabled()
    throws AlraNoException;

  /**
   * Takes no argument and returns a boolean; this interface declares no matching call that turns
   * the feature off.
   */
  boolean enableOrgManagementSKU()
    throws AlraNoException;

  /**
   * Takes a user group, a Reference of any POType, an exposed type and a replicate flag, and
   * returns the new Favorite; the two-argument overload further down returns nothing.
   */
  Favorite createFavorite( ID<POType.UserGroup> userGroupID, VersioningContext versCtx, Reference<?> twTreeRef, TWProcess.ExposedType exposedType, boolean replicate )
    throws AlraNoException;

  XSImportResult importTypesFromWSDL( String wsdlURL, String pathName, String engineName, XSImportSpec importSpec )
    throws AlraNoException;

  void testUCA( VersioningContext versCtx, Reference<POType.UCA> ucaRef )
    throws AlraNoException;

  void preparePlayback( VersioningContext versCtx, boolean isTransient )
    throws AlraNoException;

  /**
   * Besides AlraNoException it declares ObjectsOutOfDateException, so callers must catch or
   * declare that checked exception as well.
   */
  VersionedSaveResult saveLibraryObjects( String checkoutObjId, VersioningContext versCtx,
                                          Collection<VersionedPO> saveObjects, boolean checkIn, SerializationDetector serDetector )
    throws AlraNoException, ObjectsOutOfDateException;

  <T extends POType.WithUUID<T>> List<POSnapshotSummary<T>> findSummariesByProjectSnapshotAndPOType( List<ID<POType.Project>> projects,
                                                                                                     List<ID<POType.Snapshot>> snapshots,
                                                                                                     T poType )
    throws BusinessDelegateException;

  /**
   * Declares only AlraNoException and returns nothing, so it reports a failed check by
   * throwing.
   */
  void loginCheck()
    throws AlraNoException;

  void convertService( TWTreeNode service, TWProcess.ServiceType serviceType )
    throws AlraNoException;

  SnapshotCreatedEvent getSnapshotCreatedEvent( ID<POType.Branch> branchId, long sequence )
    throws AlraNoException;

  /**
   * Takes a raw ID and returns void, unlike the five-argument createFavorite, which returns the
   * Favorite.
   */
  void createFavorite(VersioningContext versioningContext, ID id) throws AlraNoException;

  <T extends POType.WithUUID<T>> Map<ID<T>, String> getNamedIdsAcrossVersions(T poType,
                                                                              VersioningContext currentVersCtx,
                                                                              List<ID<POType.Project>> priorProjects,
                                                                              List<ID<POType.Snapshot>> priorSnapshots,
                                                                              boolean searchInBackup)
    throws AlraNoException;
  
  /**
   * Neither this nor getExposedSLAs takes any argument, not even a VersioningContext.
   */
  List<BPDBusinessProcessDiagramImpl> getExposedBPDProcessPerformance() throws AlraNoException;
  
  List<SLA> getExposedSLAs() throws AlraNoException;

  /**
   * Returns a Reference to the participant, not the Participant object itself.
   */
  Reference<POType.Participant> createCoachVisibilityParticipant( String name, VersioningContext context )
    throws AlraNoException;
  
  String getExposedURL( ID<POType.Favorite> favoriteId )
  throws AlraNoException;
  
  void setActive( String source, String loginUserId, String activeGroupName, boolean isActive ) throws AlraNoException;

  /**
   * The raw ID parameter lets any PO type be passed without a cast.
   */
  void removeFavoritesOfPO( ID id, VersioningContext versCtx ) throws AlraNoException;
}
