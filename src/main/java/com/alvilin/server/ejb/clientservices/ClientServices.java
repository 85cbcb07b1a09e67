package com.alvilin.server.ejb.clientservices;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.BusinessDelegateException;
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
import com.alvilin.utility.SerializationDetector;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote EJB component interface for client-side services. Because it extends EJBObject, every
 * method must declare RemoteException, and every argument and return value crosses the wire by
 * serialization. Both sides therefore see copies, not shared objects.
 */
public interface ClientServices
    extends EJBObject
{
    /**
     * Each method lists AlraNoException twice. Java permits the duplicate and it has no effect,
     * so removing one copy changes nothing for callers.
     */
    AuthorEnvironmentConfig getAuthorEnvironmentConfig()
        throws RemoteException, AlraNoException;

    /**
     * The subsystem name selects which configuration is returned.
     */
    TWConfiguration getConfiguration( String p_subsystem )
        throws RemoteException, AlraNoException;

    /**
     * The prefix and target namespace arguments are passed through to the WSDL data load together
     * with the options object.
     */
    TWWSDLData getWSDLData( String p_location, TWWSDLDataOptions p_options,
                            String p_targetTNS, String p_qualifiedTypePrefix )
        throws RemoteException, AlraNoException;

    /**
     * This overload takes no instrument flag. Its params map and its result are serialized copies,
     * so changes the server makes to params are not seen by the caller.
     */
    IndexedMap executeIC(VersioningContext versioningContext, Reference<POType.IC> icRef, IndexedMap params ) throws RemoteException, AlraNoException;

    /**
     * Same as the three-argument form, plus an instrument flag. Keep both overloads in step when
     * changing their signatures, since remote clients may bind to either one.
     */
    IndexedMap executeIC( VersioningContext versioningContext, Reference<POType.IC> icRef, IndexedMap params, boolean instrument )
        throws RemoteException, AlraNoException ;

    /**
     * Answers for a class name given as a plain string, so the caller does not need the class
     * itself loaded.
     */
    boolean isClassConnector2( String p_className )
        throws RemoteException, AlraNoException ;

    /**
     * @return IC AlraNo Persistent Object
     */
    IC createIC( VersioningContext versioningContext, Reference<POType.Connector> connectorRef )
        throws RemoteException, AlraNoException ;

    /**
     * Both name and type are plain strings. The lookup is done inside the given versioning
     * context, so the same name can resolve to different IDs on different branches.
     */
    ID getDBIdByNameAndType( VersioningContext versioningContext, String name, String type )
        throws RemoteException, AlraNoException ;

    /**
     * get the full set of tree elements describing the POs of the indicated type in the library.
     *
     * @param versioningContext versioning context in which to do this lookup
     * @param poType type of objects to return
     * @param <T> PO type of the returned elements
     * @return a Collection of tree elements of type T
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    <T extends POType<T>> Collection<TWTreeElement<T>> getTWTreeElements( VersioningContext versioningContext, T poType )
    throws RemoteException, AlraNoException ;

    <T extends POType<T>> TWTreeElement<T> getTWTreeElement( VersioningContext versioningContext, ID<T> id )
    throws RemoteException, AlraNoException ;

    /**
     * The path argument is relative to some basis, not absolute.
     */
    LoadResult sendTrackingDefinitions( VersioningContext versioningContext, String basisRelativePath )
    throws RemoteException, AlraNoException;

    /**
     * Returns the server's clock, not the client's. Callers comparing times against server-side
     * data should use this value instead of local time.
     */
    Date getServerTime() throws RemoteException, AlraNoException ;

    /**
     * Returns a raw List, so element types are not checked at compile time on either side of the
     * call.
     */
    List findTrackingPointsByExternalUniqueId( VersioningContext versioningContext, String externalUniqueId )
        throws RemoteException, AlraNoException;

    /**
     * Unlike the lookup above, this one takes no versioning context.
     */
    Map getTSTrackingPointsFields(String externalUniqueId)
            throws RemoteException, AlraNoException;

    /**
     * The argument is the external unique id of a tracking group, not a database id.
     */
    List getTSTrackingPoints( String trackingGroupEuid )
        throws RemoteException, AlraNoException;

    /**
     * Raw list with no versioning context.
     */
    List getTSTrackingGroups() throws RemoteException, AlraNoException;

    /**
     * Raw list with no versioning context.
     */
    List getTSTimingIntervals() throws RemoteException, AlraNoException;


    /**
     * Takes the same tracking group external id as getTSTrackingPoints.
     */
    Map getTSTrackingGroupFields( String trackingGroupEuid )
        throws RemoteException, AlraNoException;

    /**
     * @param userGroupDBId AlraNoDBId
     * @return List of member user names
     */
    List getGroupMemberUserNames( BigDecimal userGroupDBId )
        throws RemoteException, AlraNoException;

	/**
	 * The caller supplies the sequence value, and the returned long is the key later given to
	 * retrieveRenderedChartData. getNextRenderedChartDataKey exposes the next key without using it
	 * up.
	 */
	long storeRenderedChartData( long sequence, ChartDisplayData data )
		throws RemoteException, AlraNoException;
	/**
	 * The key must be one returned by storeRenderedChartData.
	 */
	ChartDisplayData retrieveRenderedChartData( long key )
		throws RemoteException, AlraNoException;

    /**
     * @return next sequence number, leaving current sequence as is.
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    long getNextRenderedChartDataKey()
		throws RemoteException, AlraNoException;


    /**
     * Build id of the server, not of the client.
     */
    String getBuildId() throws RemoteException, AlraNoException;
    /**
     * Raw list, so column element types are unchecked.
     */
    List getTaskCustomColumns() throws RemoteException, AlraNoException;
    
    /**
     * @return Map of max columns for each tracking field type
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Map getMaxColumnsForAllTrackingFieldTypes()
		throws RemoteException, AlraNoException;
    
    /**
     * @param statisticsPrefixList prefix of statistics which should be collected
     * @return LoadTrace
     */
    LoadTrace getPerformanceServerLoadStatus( String statisticsPrefixList )
        throws RemoteException, AlraNoException;

    /**
     * @param scenarioContext transfer capsule of various simulation-related things (not including historical processes).
     * @param histData transfer capsule of historical processes.
     * @return data structure for passing to optimization server
     */
    byte[] generatePerformanceServerSimulationData( SimulationScenarioContext scenarioContext, Object histData )
		throws RemoteException, AlraNoException;

    /**
     * @return Collection of library tree elements
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Collection<TWTreeElement> getLibrary( VersioningContext versioningContext )
    throws RemoteException, AlraNoException ;


    /** get the number of outstanding transfer sequence data sets under the default target server
     * @return the number of outstanding transfer sequence data sets under the default target server
     * @throws RemoteException on connectivity problem
     * @throws AlraNoException on problem with the transfer sequence service
     */
    int getPerformanceServerTransferCount() throws RemoteException, AlraNoException ;

    /**
     * The returned event sequence is scoped to the library of the given versioning context.
     */
    EventSequence getLibrarySequence( VersioningContext versioningContext )
    throws RemoteException, AlraNoException ;

    /**
     * If deleteDependents is false, deletion can be refused with LibraryDependencyException when
     * other objects depend on the nodes.
     */
    Collection libraryDelete( VersioningContext versioningContext, List<TWTreeNode> nodes, boolean deleteDependents )
    throws RemoteException, AlraNoException, LibraryDependencyException ;

    /**
     * Unlike delete and copy, this takes no versioning context, so the node alone must identify
     * where the rename applies.
     */
    void libraryRename( TWTreeNode node, String newName )
        throws RemoteException, AlraNoException, LibraryDependencyException ;

    /**
     * Copies every node in the list within the given context. The returned collection describes
     * the copies.
     */
    Collection libraryCopy( VersioningContext versioningContext, List<TWTreeNode> nodes )
        throws RemoteException, AlraNoException ;

    <T extends Collection<? extends TWTreeNode>> void librarySaveTags(T postTags)
            throws RemoteException, AlraNoException ;

    /**
     * Fill in the startPOName and endPOName fields for the given time interval bound.
     * @param versioningContext versioning context in which to perform this lookup.
     * @param bound time interval bound object.
     * @return the time interval bound
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    TimingIntervalBound fillInTimingIntervalBoundData( VersioningContext versioningContext, TimingIntervalBound bound )
    throws RemoteException, AlraNoException ;

    /**
     * Fill in the startPOName and endPOName fields for a list of time interval bounds
     *
     * @param versioningContext versioning context in which to perform this lookup.
     * @param bounds list of time interval bounds
     * @return list of time interval bounds
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    List<TimingIntervalBound> fillInTimingIntervalBoundData( VersioningContext versioningContext, List<TimingIntervalBound> bounds )
    throws RemoteException, AlraNoException ;


    /**
     * Map the ids of activities to a tracking point descriptions list.
     *
     * @param versioningContext versioning context in which to perform the query.
     * @return Map from the ids of activities to a tracking point descriptions list
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Map<ResolvedID, List<TrackingPointDescriptor>> getTrackingPoints( VersioningContext versioningContext )
        throws RemoteException, AlraNoException;

    /**
     * @param versioningContext context in which activities should be loaded
     * @return a Map of BPD activities
     * @throws AlraNoException on CORE processing error
     * @throws RemoteException on transport layer error
     */
    Map getBPDActivitiesMap( VersioningContext versioningContext )
			throws RemoteException, AlraNoException;


    /** return dependee resources to a particular library element
     * @param twtn library element for which to fetch dependee resources
     * @param path array of int to specify which subelement to identify, if appropriate -- such as in the case of a branch.
     * @return Collection of PODependency objects 
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Collection<PODependency> libraryGetDependencies(TWTreeNode twtn, int[] path)
            throws RemoteException, AlraNoException;


    /** return dependee resources to a particular library element
     * @param versioningContext context in which to run the request.
     * @param versionedPOReference reference to the object for which to fetch dependencies.
     * @param <T> type of PO referenced.
     * @throws RemoteException on remoting problem
     * @throws AlraNoException on other problem
     * @return Collection of dependency path and PODependency pairs
     */
    <T extends POType<T>> Collection<Pair<DependencyPath,PODependency>> libraryGetDependencies( VersioningContext versioningContext, Reference<T> versionedPOReference )
            throws RemoteException, AlraNoException;


    /** return resources a particular library element depends on
     * @param twtn library element for which to fetch resources
     * @param path array of int to specify which subelement to identify, if appropriate -- such as in the case of a branch.
     * @return Collection of depends-on objects
     * @throws RemoteException remoting layer exception
     * @throws AlraNoException processing-related exception
     */
    Collection libraryGetDependsOn(TWTreeNode twtn, int[] path)
            throws RemoteException, AlraNoException;

    /**
     * Get BPD XML.
     *
     * @param vc versioning context in which to do the lookup
     * @param bpdId ID of target BPD
     * @return XML text representing the BPD
     * @throws RemoteException transport error
     * @throws AlraNoException processing error
     */
    String getBPDXML(VersioningContext vc, ID<POType.BPD> bpdId)
    	throws RemoteException, AlraNoException;

    /**
     * @return A list of Performance Server names.
     */
    List getPerformanceServerNames()
		throws RemoteException, AlraNoException;


    /**
     * Create Manual Report Data.
     * @param labelString label
     * @return ManualReportData bean
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    CreateManualReportData createManualReportData(String labelString)
    	throws RemoteException, AlraNoException;

    /**
     * Get favorite by user.
	 * @param userPreference user preference information
     * @return list of favorites.
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    List<Favorite> getFavoritesByUser(UserPreference userPreference)
    	throws RemoteException, AlraNoException;

    /** fetch and execute a favorite specified by ID for a given user.
     * @param id id for which to run and fetch results
     * @param preference user preferences for which to run the favorite
     * @return TaskSummary instance bean reference
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    TaskSummary runFavorite(ID<POType.Favorite> id, UserPreference preference)
        throws RemoteException, AlraNoException;

    /** For Favorite list, get a map of ID to FavoriteDetails
     * @param favoriteList list of Favorites to check
     * @return map of ids to details
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Map<ID<POType.Favorite>,FavoriteDetails> getFavoriteDetailsList(List<Favorite> favoriteList)
    	throws RemoteException, AlraNoException;

    /** For Favorite, get the details for a single favorite.
     * @param favoriteId the favorite
     * @return details of the favorite
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    FavoriteDetails getFavoriteDetails(Favorite favoriteId)
    	throws RemoteException, AlraNoException;

    /**
     * Rename favorite objects.
     * @param favoriteDetails renamed favorites.
     * @return list of favorite details.
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    List<FavoriteDetails> renameFavorites(List<FavoriteDetails> favoriteDetails)
    	throws RemoteException, AlraNoException;

    /**
     * Get keystore alias certificate info for configuration page.
     * @return map going from alias to certificate subject
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Map getKnownCertificates()
		throws RemoteException, AlraNoException;

    /**
     * Get keystore key aliases for configuration page.
     * @return list of key aliases.
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    List getKnownKeyAliases()
		throws RemoteException, AlraNoException;

    /**
     * Get the list of autoTrackingGroup fields
     * @param processAppFilters historical process app filters to search
     *                          across specific projects, versions, or systems.
     * @return the map of autoTracking groups to fields
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Map<String, List<String>> getAutoTrackingGroupFields(
            Collection<HistoricalProcessAppFilter> processAppFilters)
		throws RemoteException, AlraNoException;

    /**
     * Return true if org management SKU is enabled, false otherwise.
     * @return true if org management SKU is enabled
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    boolean isOrgManagementSKUEnabled()
		throws RemoteException, AlraNoException;


    /**
     * Enable the org management SKU.
     * @return true when the org management SKU is enabled
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    boolean enableOrgManagementSKU()
		throws RemoteException, AlraNoException;


    /**
     * Create a favorite pointing to the specified element in the library
     * @param userGroupId the group to add the favorite to
     * @param context versioning context in which to do the lookup
     * @param poRef reference to create favorite from
     * @param exposedType The type to which this favorite is being exposed.
     * @param requires additional flag for the favorite creation.
     * @return the created favorite
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    Favorite createFavorite(ID<POType.UserGroup> userGroupId, VersioningContext context, Reference<?> poRef, TWProcess.ExposedType exposedType, boolean requires )
		throws RemoteException, AlraNoException;


    /**
     * import the types from the associated WSDL.
     * @param wsdlTypeResolvingMode indicates how to map the imported WSDL tns to a type resolver.
     * @param modelerTypeResolver indicates the tns to use as the base for import.
     * @param typeImportFile indicates the file in which to store the imported types.
     * @param importSpec importing directives
     * @return result of the import
     * @throws RemoteException on RMI problem with caller
     * @throws AlraNoException if there is a problem importing the types
     */
    XSImportResult importTypesFromWSDL( String wsdlTypeResolvingMode,
						   String modelerTypeResolver,
						   String typeImportFile,
						   XSImportSpec importSpec )
                            throws RemoteException, AlraNoException
    ;

    /**
     * Returns nothing, so a failed test can only be reported through an exception.
     */
    void testUCA( VersioningContext versioningContext, Reference<POType.UCA> ucaReference )
    		throws RemoteException, AlraNoException;


    /** Prepare for playback
     * @param versioningContext specifies the branch in which to play back
     * @param simulate if true, prepare to simulate
     * @throws RemoteException on RMI problem with caller
     * @throws AlraNoException if there is a problem
     */
    void preparePlayback(VersioningContext versioningContext, boolean  simulate)
										throws RemoteException, AlraNoException;

    /** save library objects
     * @param sourceType type of PO in XML document
     * @param versioningContext versioning context in which to do this
     * @param sources collection of source instances to save
     * @param overwrite if true then change existing matching things
     * @param sceptic optional serialization detector
     * @return status of the save
     * @throws RemoteException on communication problem
     * @throws AlraNoException on processing problem
     * @throws ObjectsOutOfDateException if the objects did not have current versions in the database.
     */
    VersionedSaveResult saveLibraryObjects( String sourceType, VersioningContext versioningContext, Collection<VersionedPO> sources, boolean overwrite, SerializationDetector sceptic)
			throws RemoteException, AlraNoException, ObjectsOutOfDateException;

    /** fetch all POSnapshotSummary objects for a particular type of PO.
     * @param projectIds List of ID of Project objects to include.
     * @param snapshotIds List of ID of Snapshot objects to include.
     * @param poType object type to find
     * @param <T> type of the poType
     * @return List of POSnapshotSummary objects
     * @throws RemoteException on communication problem
     * @throws AlraNoException on processing problem
	 */
    <T extends POType.WithUUID<T>> List<POSnapshotSummary<T>> findSummariesByProjectSnapshotAndPOType( List<ID<POType.Project>> projectIds, List<ID<POType.Snapshot>> snapshotIds, T poType )
        throws RemoteException, AlraNoException, BusinessDelegateException;

    /** used to check for login success
     * @throws RemoteException on communication problem
     * @throws AlraNoException on processing problem
     */
    void loginCheck() throws RemoteException, AlraNoException;


    /**
     * Convert service to another type.
     * @param node TWTreeNode service node
     * @param toServiceType target type
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    void convertService(TWTreeNode node,
                           TWProcess.ServiceType toServiceType)
		throws RemoteException, AlraNoException;

    /**
     * Get event
     * @param branchId              Id of branch to get event from
     * @param createdTimeStamp      timeStamp of the snapshot created event to get
     * @return The instance of event
     * @throws RemoteException on remoting-related error
     * @throws AlraNoException on processing-related error
     */
    SnapshotCreatedEvent getSnapshotCreatedEvent(ID<POType.Branch> branchId,long createdTimeStamp)
        throws RemoteException, AlraNoException;

    /** create a favorite for a given library resource
     * @param versioningContext versioning context in which to to this
     * @param poid id of the PO to make a favorite
     * @throws RemoteException on transport problem
     * @throws AlraNoException on privilege problem
     */
    void createFavorite( VersioningContext versioningContext, ID poid )
			throws RemoteException, AlraNoException;

    /** find IDs across submitted branches and snapshots with their names
     * @param poType poType for which to fetch versions
     * @param versioningContext context originating these IDs
     * @param submittedBranches list of branches to search
     * @param submittedSnapshots list of snapshots to search
     * @param randomAccess additional lookup flag
     * @param <T> the actual PO type of entity returned.
     * @return Map of objects to String names.
     * @throws RemoteException on transport problem
     * @throws AlraNoException on privilege problem
     */
    <T extends POType.WithUUID<T>> Map<ID<T>, String> getNamedIdsAcrossVersions( T poType, VersioningContext versioningContext, List<ID<POType.Project>> submittedBranches, List<ID<POType.Snapshot>> submittedSnapshots, boolean randomAccess )
        throws RemoteException, AlraNoException;

    /**
     * @return exposed BPDs for process performance
     * @throws RemoteException on transport problem
     * @throws AlraNoException on privilege problem
     */
    public List<BPDBusinessProcessDiagramImpl> getExposedBPDProcessPerformance() throws RemoteException, AlraNoException;
    
    /**
     * @return exposed SLA POs
     * @throws RemoteException RemoteException on transport problem
     * @throws AlraNoException on privilege problem
     */
    public List<SLA> getExposedSLAs() throws RemoteException, AlraNoException;

    /**
     * Create coach visibility participant.
     *
     * @param definition type language definition
     * @param versioningContext context for commit
     * @return Reference to new coach visibility participant.
     * @throws RemoteException on transport problem
     * @throws AlraNoException on processing problem
     */
	Reference<POType.Participant> createCoachVisibilityParticipant(String definition, VersioningContext versioningContext)
        throws RemoteException, AlraNoException;

    /**
     * @param favoriteId Id of exposed favorite
     * @return URL for exposed favorite    
     */
    public String getExposedURL(ID<POType.Favorite> favoriteId) throws RemoteException, AlraNoException;

    /**
     * Set Semantic Type Active
     * @param branch contains branch
     * @param snapshot contains semantic type
     * @param customTokenName Unique name of the token within the context of this type.
     * @param active True to set the token as "active", false to set it to "inactive"
     * @throws RemoteException RemoteException on transport problem
     * @throws AlraNoException on privilege problem
     */
    void setActive(String branch, String snapshot, String customTokenName, boolean active) throws RemoteException, AlraNoException;

    /**
     * Remove favorites of a PO
     * @param userGroupId id passed to the removal
     * @param versioningContext Version context of the user
     * @throws RemoteException RemoteException on transport problem
     * @throws AlraNoException on privilege problem
     */
    void removeFavoritesOfPO(ID userGroupId, VersioningContext versioningContext) throws RemoteException, AlraNoException;
}
