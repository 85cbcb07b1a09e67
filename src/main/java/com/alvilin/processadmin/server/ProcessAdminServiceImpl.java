/*
 * Serves the process admin console over GWT RPC by turning the client's string ids into typed IDs,
 * References and VersioningContexts, calling a platform delegate or persistence factory, and
 * mapping the server objects it gets back into client objects. getData is the one entry point for
 * paged listings: it turns the client's Sorter and Filter into a SortedFilter and dispatches on
 * the runtime class of the passed client object to one private query method. The navigation tree
 * comes from console.xml, which a ConsoleConfig owned by the servlet caches. The tree is filtered
 * by the current user's name and security group names, then extended with one folder per project
 * of active administration-service favorites. Delegates are requested from their factories on each
 * call, except the BPD engine delegate held in a static field.
 */
package com.alvilin.processadmin.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.persistence.AdminEPV;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.api.ProcessAdminService;
import com.alvilin.processadmin.client.api.SnapshotAction;
import com.alvilin.processadmin.client.clientObjects.ClientEPV;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVarValue;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVariable;
import com.alvilin.processadmin.client.clientObjects.ClientEnvironmentVariable;
import com.alvilin.processadmin.client.clientObjects.ClientExposedItem;
import com.alvilin.processadmin.client.clientObjects.ClientFolder;
import com.alvilin.processadmin.client.clientObjects.ClientFolderItem;
import com.alvilin.processadmin.client.clientObjects.ClientFolderNode;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.processadmin.client.clientObjects.ClientParticipantGroup;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;
import com.alvilin.processadmin.client.clientObjects.ClientSecurityGroup;
import com.alvilin.processadmin.client.clientObjects.ClientSnapshotBPD;
import com.alvilin.processadmin.client.clientObjects.ClientSyncSnapshotPreview;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.utility.XMLBuilderFactory;
import com.alvilin.utility.ui.Folder;
import com.alvilin.utility.ui.FolderItem;
import com.alvilin.utility.ui.FolderNode;
import com.alvilin.utility.ui.NavigationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * GWT RPC servlet for the process admin console. Public methods log AlraNoException and return
 * null, an empty result or a default instead of throwing, so the client sees a missing or empty
 * result rather than an error.
 */
public class ProcessAdminServiceImpl extends RemoteServiceServlet implements ProcessAdminService {

   /**
    * Logger shared by the servlet and by the nested ConsoleConfig, which reaches it through the
    * enclosing class's static scope.
    */
   private static final transient Logger logger = Logger.getLogger(ProcessAdminServiceImpl.class);
   /**
    * Engine delegate created once when the class loads and shared by every request; getProcessName
    * is its only user, while removeSnapshot asks the factory for its own instance.
    */
   private static final BPDEngineServicesDelegate engineServicesAPI = BPDEngineServicesDelegateFactory.getInstance().newInstance();
   /**
    * Per-servlet cache of the parsed console.xml; getNavTree reads it on every call, so edits to
    * the file are seen on the next request without reloading the servlet.
    */
   private ConsoleConfig consoleConfig = new ConsoleConfig();

   /**
    * Builds one SortedFilter from the client's sort and filter choices, then routes the request by
    * the concrete type of clientObject. The unchecked casts hold because each branch returns a
    * ComplexResult of the same client type it tested for. The first instanceof branch that matches
    * decides the query, and a client object of any other type gets null.
    */
   @SuppressWarnings("unchecked")
   public <T extends AbstractClientObject> ComplexResult<T> getData(T clientObject, int start, int maxItems, Filter filter, Sorter sorter) {
      // Starts from SortedFilter's defaults; each step below sets only the fields that the
      // client's choices select.
      SortedFilter sortedFilter = new SortedFilter();
      // Sort codes 0 to 3 map to recently opened, recently updated, name and date; any other code
      // matches no case and leaves the sort type at whatever SortedFilter starts with.
      switch (sorter.getSortType()) {
         case 0:
            sortedFilter.setSortType(SortedFilter.SortType.Recently_Opened);
            break;
         case 1:
            sortedFilter.setSortType(SortedFilter.SortType.Recently_Updated);
            break;
         case 2:
            sortedFilter.setSortType(SortedFilter.SortType.Name);
            break;
         case 3:
            sortedFilter.setSortType(SortedFilter.SortType.Date);
            break;
      }

      // The sort order is always set, ASC for an ascending sorter and DESC otherwise.
      if (sorter.isAscendingOrder()) {
         sortedFilter.setSortOrder(SortedFilter.SortOrder.ASC);
      } else {
         sortedFilter.setSortOrder(SortedFilter.SortOrder.DESC);
      }
      // Filters fall into two groups: status filters set the filter type, while BPDS, SERVICES,
      // UCAS, WEBSERVICES and EPVS set only the data type and leave the filter type unset.
      // getExposedItems reads that data type to drop items of other kinds. Because each test calls
      // equals on the constant, a null filter matches nothing and ends in the All branch.
      if (Filter.FAVORITES.equals(filter)) {
         sortedFilter.setFilterType(SortedFilter.FilterType.Favorites);
      } else if (Filter.ARCHIVED.equals(filter)) {
         sortedFilter.setFilterType(SortedFilter.FilterType.Archived);
      } else if (Filter.DEPLOYED.equals(filter)) {
         sortedFilter.setFilterType(SortedFilter.FilterType.Deployed);
      } else if (Filter.ACTIVE.equals(filter)) {
         sortedFilter.setFilterType(SortedFilter.FilterType.Active);
      } else if (Filter.DEFAULT.equals(filter)) {
         sortedFilter.setFilterType(SortedFilter.FilterType.Default);
      } else if (Filter.RELEASED.equals(filter)) {
         // RELEASED throws an unchecked exception, which goes back to the RPC caller instead of
         // being logged like the delegate failures elsewhere.
         throw new UnsupportedOperationException("Released Filter is not yet implemented");
      } else if (Filter.BPDS.equals(filter)) {
         sortedFilter.setDataType(POType.BPD);
      } else if (Filter.SERVICES.equals(filter)) {
         sortedFilter.setDataType(POType.TWProcess);
      } else if (Filter.UCAS.equals(filter)) {
         sortedFilter.setDataType(POType.UCA);
      } else if (Filter.WEBSERVICES.equals(filter)) {
         sortedFilter.setDataType(POType.WebService);
      } else if (Filter.EPVS.equals(filter)) {
         sortedFilter.setDataType(POType.Epv);
      } else {
         sortedFilter.setFilterType(SortedFilter.FilterType.All);
      }

      if (clientObject instanceof ClientInstalledSnapshot) {
         return (ComplexResult<T>) getInstalledSnapshots((ClientInstalledSnapshot) clientObject, start, maxItems, sortedFilter);
      } else if (clientObject instanceof ClientPrincipal) {
         return (ComplexResult<T>) getPrincipals((ClientPrincipal) clientObject, start, maxItems, sortedFilter);
      } else if (clientObject instanceof ClientExposedItem) {
         return (ComplexResult<T>) getExposedItems((ClientExposedItem) clientObject, start, maxItems, sortedFilter);
      } else if (clientObject instanceof ClientRoleBindingEntry) {
         return (ComplexResult<T>) getRoleBindings((ClientRoleBindingEntry) clientObject, start, maxItems, sortedFilter);
      } else if (clientObject instanceof ClientSecurityGroup) {
         return (ComplexResult<T>) getSecurityGroups((ClientSecurityGroup) clientObject, start, maxItems, sortedFilter);
      } else if (clientObject instanceof ClientEPV) {
         return (ComplexResult<T>) getEpvs((ClientEPV) clientObject, start, maxItems, sortedFilter);
      }
   
      // Client object types not listed above get no data at all, not an empty result.
      return null;
   }
   
   /**
    * Returns the EPVs of one snapshot: only the EPV named by clientObject's id when it has one,
    * otherwise all of them sorted by name. A missing snapshot id is logged and answered with null,
    * whereas a failed lookup leaves the result empty.
    */
   private ComplexResult<ClientEPV> getEpvs(ClientEPV clientObject, int start, int maxItems, SortedFilter sortedFilter) {
      if (clientObject.getSnapshotId() == null) {
         logger.error("snapshot id may not be null in an epv query");
         return null;
      }
      ComplexResult<ClientEPV> result = new ComplexResult<ClientEPV>();
      // The snapshot id is parsed once and used both for the versioning context of the lookup and
      // by fromEpv, which stamps it on every client EPV and variable.
      ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(clientObject.getSnapshotId()));
      VersioningContext context = VersioningContext.forSnapshot(snapshotId);
      
      // if the passed object has an id, look up only that EPV
      if (clientObject.getId() != null) {
         ID<POType.Epv> epvId = POType.Epv.cast(ID.fromExternalString(clientObject.getId()));
         try {
            Epv epv = EpvFactory.getInstance().findByPrimaryKey(context, epvId);      
            result.add(fromEpv(epv, snapshotId));
         } catch (AlraNoException e) {
            logger.error("Caught exception trying to query for EPV with id: " + epvId, e);
         }
      } else {
         try {
            List<Epv> epvs = EpvFactory.getInstance().findAll(context);
            
            // Orders by name with null names after every named EPV; for example names B, null, A
            // come out as A, B, null.
            Collections.sort(epvs, new Comparator<Epv>() {
               @Override
               public int compare(Epv epv1, Epv epv2) {
                  String epv1Name = epv1.getName();
                  String epv2Name = epv2.getName();
                  
                  if (epv1Name == null && epv2Name == null) 
                     return 0;
                  
                  if (epv1Name == null)
                     return 1;
                  
                  if (epv2Name == null) 
                     return -1;
                  
                  // String.compareTo is case-sensitive, so for instance Zeta sorts before alpha.
                  return epv1Name.compareTo(epv2Name);
               }
            });
            
            // Converting after sorting keeps the result in name order.
            for (Epv epv : epvs) {
               result.add(fromEpv(epv, snapshotId));
            }
         } catch (AlraNoException e) {
            // A failure in findAll leaves the result empty; the snapshot id is logged in its
            // external string form.
            logger.error("Caught exception trying to query for EPVs in snapshot: " + (clientObject.getSnapshotId()), e);
         }
      }
      
      return result;
   }

   /**
    * Lists installed snapshots as client objects, each carrying the BPDs reported for it. The
    * delegate's rows are grouped by snapshot id: consecutive rows with the same id are folded into
    * the client snapshot made for the first of them, each adding its BPD. Only the previous row's
    * id is compared, so rows of one snapshot that are not next to each other produce separate
    * entries. Any AlraNoException gives null rather than a partial list.
    */
   public ComplexResult<ClientInstalledSnapshot> getInstalledSnapshots(ClientInstalledSnapshot clientObject, int start, int maxItems, SortedFilter sorter) {
      try {
         List<InstalledSnapshot> serverSnapshots = getRuntimeDelegate().getInstalledSnapshots(sorter, false);
         List<ClientInstalledSnapshot> clientSnapshots = new ArrayList<ClientInstalledSnapshot>(serverSnapshots.size());

         // Maps a snapshot name to every client snapshot of that name seen so far, so that
         // snapshots sharing a name and project can all be marked to show their branch.
         Map<String, Set<ClientInstalledSnapshot>> snapshotNameToClientInstalledSnapshot = CollectionsFactory
                  .newHashMap();
         // Id of the snapshot last added to clientSnapshots, used to recognise rows that continue
         // that snapshot.
         String lastSS = "";
         for (final InstalledSnapshot snapshot : serverSnapshots) {
            // Rows that are not installed are skipped before the grouping check and never update
            // lastSS.
            if (!snapshot.isInstalled()) {
               continue;
            }
            String snapshotId = ID.toExternalString(snapshot.getSnapshotID());
            // A row for the same snapshot as the previous one contributes only its BPD, added to
            // the last client snapshot; such a row with no BPD name adds nothing.
            if (snapshotId.equals(lastSS)) {
               if (snapshot.getBPDName() != null) {
                  clientSnapshots.get(clientSnapshots.size() - 1).addBPD(buildClientSnapshotBpd(snapshot));
               }
               continue;
            }

            // The branch is looked up for each new snapshot, both for its name and for its
            // archived flag.
            Branch branch = BranchFactory.getInstance().findByBranchId(snapshot.getBranchID());
            // Archived snapshots never set lastSS, so each further row of an archived snapshot
            // repeats this branch lookup and is skipped again.
            if (branch.getIsArchived()) {
               continue;
            }

            String snapshotName = snapshot.getSnapshotName();
            String projectName = snapshot.getProjectName();
            String projectShortName = snapshot.getProjectShortName();

            // The deployment time goes to the client as epoch milliseconds, and showBranch starts
            // false; it is raised below only when another snapshot shares this one's name and
            // project.
            ClientInstalledSnapshot newCIS = new ClientInstalledSnapshot(projectName, projectShortName,
                     ID.toExternalString(snapshot.getProjectID()), branch.getName(), ID.toExternalString(snapshot
                              .getBranchID()), ID.toExternalString(snapshot.getSnapshotID()), snapshotName, snapshot
                              .getSnapshotDeployedOn().getTime(), snapshot.isActive(), snapshot.isDefault(), snapshot
                              .isInstalled(), new ArrayList<ClientSnapshotBPD>(), false);

            Set<ClientInstalledSnapshot> displayedCIS = snapshotNameToClientInstalledSnapshot.get(snapshotName);

            // For example, snapshots named v1 in the same project but on two branches: the first
            // gets a new set here, the second finds that set, and both are marked to show their
            // branch.
            if (displayedCIS != null) {
               for (ClientInstalledSnapshot cis : displayedCIS) {
                  // Project name and short name must both match; the same snapshot name in another
                  // project does not raise the flag.
                  if (cis.getProjectName().equals(projectName) && cis.getProjectShortName().equals(projectShortName)) {
                     cis.setShowBranch(true);
                     newCIS.setShowBranch(true);
                  }
               }
               displayedCIS.add(newCIS);
            } else {
               displayedCIS = CollectionsFactory.newHashSet();
               displayedCIS.add(newCIS);
            }
            // For a new set this put adds it; for an existing set it stores the same set again.
            snapshotNameToClientInstalledSnapshot.put(snapshotName, displayedCIS);

            // A snapshot's first row may carry a BPD too, and a row without a BPD name still
            // creates the snapshot.
            if (snapshot.getBPDName() != null) {
               newCIS.addBPD(buildClientSnapshotBpd(snapshot));
            }
            clientSnapshots.add(newCIS);
            // Remembers this snapshot's id so that the next row can be checked against it.
            lastSS = newCIS.getSnapshotID();
         }

         ComplexResult<ClientInstalledSnapshot> result = new ComplexResult<ClientInstalledSnapshot>();
         result.addAll(clientSnapshots);
         return result;
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
         return null;
      }
   }

   /**
    * Builds the BPD entry of one row from its BPD name and its running and failed instance counts.
    */
   private static ClientSnapshotBPD buildClientSnapshotBpd(InstalledSnapshot snapshot) {
      return new ClientSnapshotBPD(snapshot.getBPDName(), snapshot.getInstancesRunning(), snapshot
               .getInstancesFailed());
   }

   /**
    * Searches users and groups by the name in principal, limited to one kind when principal has a
    * type and covering both when the type is null. Users are matched by the security delegate with
    * a wildcard pattern, groups by a case-insensitive substring test done here. Both end up in one
    * list sorted by display name. A failure part way is logged and returns what was gathered,
    * which may then be unsorted.
    */
   private ComplexResult<ClientPrincipal> getPrincipals(ClientPrincipal principal, int start, int maxItems,
            SortedFilter sortedFilter) {
      ComplexResult<ClientPrincipal> principals = new ComplexResult<ClientPrincipal>();
      String filter = principal.getName();
      try {
         // Add users
         if (principal.getType() == null || principal.getType() == ClientPrincipal.Type.USER) {
            // The name is wrapped in asterisks, so searching for ann asks for *ann*; a null name
            // asks for * alone. The matching names are then resolved to UserInfo records in one
            // call.
            List<String> userNames = getSecurityDelegate().listUserNamesWithFilter(
                     principal.getName() != null ? "*" + filter + "*" : "*");
            List<UserInfo> users = getSecurityDelegate().getOrCreateUsersByNames(userNames);
            for (UserInfo userInfo : users) {
               principals.add(fromUser(userInfo));
            }
         }
         // Add groups
         if (principal.getType() == null || principal.getType() == ClientPrincipal.Type.GROUP) {
            // Groups are fetched with an anonymous Filter subclass that sets nothing, and any
            // narrowing by name happens here in memory.
            List<UserGroup> userGroups = getSecurityDelegate().listGroups(new com.alvilin.server.ejb.persistence.Filter() {});
            // A null or blank name returns every fetched group, participant groups included; a
            // non-blank name also drops participant groups.
            if (principal.getName() == null || principal.getName().trim().length() <= 0) {
               for (UserGroup group : userGroups) {
                  principals.add(fromGroup(group));
               }
            } else {
               filter.replace("%", "");
               filter.replace("*", "");
               for (UserGroup group : userGroups) {
                  UserGroup.UserGroupType type = group.getUserGroupType();
                  // Matching lowercases both sides and tests for a substring, so searching Adm
                  // finds a group named Sales Admins.
                  if (!UserGroup.UserGroupType.PARTICIPANT.equals(type)
                           && group.getName().toLowerCase().contains(principal.getName().toLowerCase())) {
                     principals.add(fromGroup(group));
                  }
               }
            }
         }
         // Sorts by full name when the principal has one, else by its name, ignoring case; for
         // example a principal with full name Bob Smith and name zed sorts under B.
         Collections.sort(principals.getList(), new Comparator<ClientPrincipal>() {            
            public int compare(ClientPrincipal o1, ClientPrincipal o2) {
               String name1 = o1.getFullName() != null ? o1.getFullName() : o1.getName();
               String name2 = o2.getFullName() != null ? o2.getFullName() : o2.getName();
               return name1.compareToIgnoreCase(name2);
            }
         });
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
      return principals;
   }
   
   /**
    * Asks the participant groups delegate to recompute membership for one participant in one
    * snapshot. The client object's id holds the snapshot id here, and its participant reference is
    * the external string that getRoleBindings stored on the entry.
    */
   public void refreshParticipantGroupMembers(ClientRoleBindingEntry clientObject)
   {
      try {
         ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(clientObject.getId()));
         VersioningContext rootVersioningContext = VersioningContext.forSnapshot(snapshotId);
         Reference<POType.Participant> participantRef = POType.Participant.cast(Reference.fromExternalString(clientObject.getParticipantRef()));
         ParticipantGroupsDelegateFactory.getInstance().newInstance().updateParticipantGroupMembership(rootVersioningContext, participantRef);
      } catch (AlraNoException e)
      {
         logger.error("Received exception", e);
      }
   }

   /**
    * Builds one role binding entry per participant group in the snapshot whose id is in
    * clientObject. Each entry carries where-used lines, direct user and group members, and counts.
    * Any AlraNoException stops the loop and returns the entries built so far.
    */
   private ComplexResult<ClientRoleBindingEntry> getRoleBindings(ClientRoleBindingEntry clientObject, int start,
            int maxItems, SortedFilter sortedFilter) {
      ComplexResult<ClientRoleBindingEntry> roleBindings = new ComplexResult<ClientRoleBindingEntry>();
      try {
         // The id of the query object is a snapshot id; it is copied onto each entry so that
         // refreshParticipantGroupMembers can rebuild the same context from an entry.
         ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(clientObject.getId()));
         VersioningContext rootVersioningContext = VersioningContext.forSnapshot(snapshotId);
         List<ParticipantGroup> participantGroups = ParticipantGroupsDelegateFactory.getInstance().newInstance()
                  .listParticipantGroups(rootVersioningContext);
         for (ParticipantGroup participantGroup : participantGroups) {
            ClientRoleBindingEntry entry = new ClientRoleBindingEntry();
            entry.setId(clientObject.getId());
            entry.setGroupName(participantGroup.getParticipantName());
            entry.setGroupId(ID.toExternalString(participantGroup.getGroupId()));
            // The participant's reference is found through ReferenceHelper.breadthFirstIdSearch
            // from the snapshot context and sent in external string form.
            Reference<POType.Participant> participantRef = ReferenceHelper.breadthFirstIdSearch(rootVersioningContext,
                     participantGroup.getParticipantId());
            entry.setParticipantRef(Reference.toExternalString(participantRef));
            UserGroup userGroup = SecurityDelegateFactory.getInstance().newInstance().getGroup(
                     participantGroup.getGroupId());
            // A group type equal to 4 becomes client group type 1; any other value, null included,
            // becomes 0.
            if (new Integer(4).equals(userGroup.getGroupType()))
            {
               entry.setGroupType(1);
            } else {
               entry.setGroupType(0);
            }
            // Calculate Where Used

            // identify how many of each POType there is per name
            List<Favorite> favorites = FavoriteFactory.getInstance().findByGroupId(participantGroup.getGroupId());
            // Maps each name to the set of item types that have a favorite of that name for this
            // group; the size of the set decides below whether the type word is added.
            Map<String, Set<POType<?>>> equalNameCounts = new HashMap<String, Set<POType<?>>>();
            // For these types the name is read from the versioned item itself, cast to NamedPO;
            // for any other type the favorite's own name is used.
            List<POType<?>> knownFavoriteTypes = Arrays.asList(POType.BPD, POType.TWProcess, POType.Report,
                     POType.Scoreboard, POType.Epv);
            String name;
            for (Favorite favorite : favorites) {
               POType<?> type = favorite.getItemType();
               if (knownFavoriteTypes.contains(type)) {
                  // The context comes from the favorite's snapshot id and tip flag, so the name is
                  // the one the item has in that version.
                  VersioningContext context = VersioningContext.forRuntime(favorite.getSnapshotId(), favorite.getTip());
                  AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(type);
                  NamedPO po = (NamedPO) factory.findByPrimaryKey(context, favorite.getItemRef());
                  name = po.getName();
               } else {
                  // unknown POType, so fall back on the display name
                  // associated with the favorite.
                  name = favorite.getName();
               }
               // Because the value is a set, two favorites of the same type and name count once
               // and yield a single line.
               Set<POType<?>> count = equalNameCounts.get(name);
               if (count == null) {
                  count = new HashSet<POType<?>>();
                  equalNameCounts.put(name, count);
               }
               count.add(type);
            }

            // for each name, produce a list of whereusedInfo's based on counts
            // of
            // how many POTypes exist for that name.
            List<String> formattedNames = new ArrayList<String>();
            for (Map.Entry<String, Set<POType<?>>> count : equalNameCounts.entrySet()) {
               name = count.getKey();
               // The type word is added only when one name is used by several types; for example
               // Orders as both a BPD and a report gives Starts <b>Orders</b> BPD and View
               // <b>Orders</b> report, while a name used by one BPD gives just Starts
               // <b>Orders</b>.
               boolean disambiguateTypeName = count.getValue().size() > 1;
               for (POType<?> type : count.getValue()) {
                  formattedNames.add(getFormattedName(type, name, disambiguateTypeName));
               }
            }

            // Each task of the group adds a Receive line naming the activity and its process;
            // getProcessName queries the engine once per task.
            List<Task> tasks = TaskFactory.getInstance().findByGroupId(participantGroup.getGroupId());
            for (Task task : tasks) {
               formattedNames.add("Receive <b>" + task.getActivityName() + "</b> in <b>" + getProcessName(task)
                        + "</b>");
            }
            // Lines sort as plain strings, markup included, so lines of other types, which begin
            // with <b>, come first, followed by Edit, Receive, Starts and View lines.
            Collections.sort(formattedNames);
            entry.setWhereUsed(formattedNames);

            // Set Members
            List<ClientPrincipal> members = new ArrayList<ClientPrincipal>();
            // Members are whatever listUserChildrenByGroup and listGroupChildrenByGroup return,
            // users first and then groups.
            List<UserInfo> userMembers = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(
                     participantGroup.getGroupId());
            for (UserInfo userMember : userMembers) {
               members.add(new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(userMember.getUserId()),
                        userMember.getUsername(), userMember.getFullname(), userMember.getFullname()));
            }
            List<UserGroup> groupMembers = SecurityDelegateFactory.getInstance().newInstance()
                     .listGroupChildrenByGroup(participantGroup.getGroupId());
            for (UserGroup groupMember : groupMembers) {
               members.add(new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(groupMember.getId()),
                        groupMember.getGroupName(), groupMember.getDescription(), groupMember.getDescription()));
            }
            // numberMembers counts users and groups together, and numberTasks counts the tasks
            // found for the group above.
            entry.setMembers(members);
            entry.setNumberMembers(members.size());
            entry.setNumberTasks(tasks.size());
            roleBindings.add(entry);
         }
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
      return roleBindings;
   }

   /**
    * Formats one where-used line with the name in bold and a verb chosen by type: Starts for BPDs
    * and services, View for reports and scoreboards, Edit for EPVs. When addTypeName is true a
    * type word such as service or BPD follows. Any other type gives only the bold name, and
    * addTypeName then has no effect.
    */
   private String getFormattedName(POType<?> type, String name, boolean addTypeName) {
      if (POType.BPD.equals(type)) {
         return "Starts <b>" + name + "</b>" + (addTypeName ? " BPD" : "");
      } else if (POType.TWProcess.equals(type)) {
         return "Starts <b>" + name + "</b>" + (addTypeName ? " service" : "");
      } else if (POType.Report.equals(type)) {
         return "View <b>" + name + "</b>" + (addTypeName ? " report" : "");
      } else if (POType.Scoreboard.equals(type)) {
         return "View <b>" + name + "</b>" + (addTypeName ? " scoreboard" : "");
      } else if (POType.Epv.equals(type)) {
         return "Edit <b>" + name + "</b>" + (addTypeName ? " EPV" : "");
      }
      return "<b>" + name + "</b>";
   }

   /**
    * Looks up the BPD instance a task belongs to through the shared engine delegate, searching by
    * instance id alone, and returns the BPD name of the first hit. On an empty result, get(0)
    * throws IndexOutOfBoundsException, or the assert fails first when assertions are enabled.
    */
   private String getProcessName(Task task) throws AlraNoException {
      BPDInstanceSearchFilter filter = new BPDInstanceSearchFilter();
      filter.setBpdInstanceId(new BPDInstanceId(task.getBpdInstanceId()));
      List<BPDInstanceSearchResult> bpdInstances = engineServicesAPI.findBPDInstances(filter, 0, 0);
      assert bpdInstances.size() == 1 : "There should be one instance.";
      BPDInstanceSearchResult instance = bpdInstances.get(0);
      return instance.getBpdName();
   }

   /**
    * Changes only the team manager group of an internal group: it loads the group, sets the parent
    * from the client's team manager id or clears it when that id is null, and passes the group to
    * updateInternalGroup.
    */
   public void updateGroup(ClientPrincipal group) {
      try {
         ID<POType.UserGroup> groupId = POType.UserGroup.cast(ID.fromExternalString(group.getId()));
         UserGroup userGroup = getSecurityDelegate().getGroup(groupId);
         if (group.getTeamManagerGroupId() != null) {
            userGroup.setParentGroupId(POType.UserGroup.cast(ID.fromExternalString(group.getTeamManagerGroupId())));
         } else {
            userGroup.setParentGroupId(null);
         }
         getInternalGroupsDelegate().updateInternalGroup(userGroup);
      } catch (AlraNoException ex) {
         logger.error("Received exception", ex);
      }
   }

   // Helper methods
   private ClientPrincipal fromUser(UserInfo user) throws AlraNoException {
      // Builds a user principal from the user's id, username and full name, with an empty
      // description.
      return new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(user.getUserId()), user.getUsername(),
               user.getFullname(), "");
   }

   private ClientPrincipal fromGroup(UserGroup group) throws AlraNoException {
      // The last flag is false only for group type 3. The team manager id is set even when the
      // parent is null, and only a non-null parent causes a second security lookup, whose missing
      // result gives an empty team manager name.
      ClientPrincipal principal = new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(group.getGroupId()),
               group.getName(), group.getName(), group.getDescription(), 0, !new Integer(3).equals(group.getGroupType()));
      ID<POType.UserGroup> parentGroupId = group.getParentGroupId();
      principal.setTeamManagerGroupId(ID.toExternalString(parentGroupId));
      if (parentGroupId != null) {
         UserGroup parentGroup = getSecurityDelegate().getGroup(parentGroupId);
         principal.setTeamManagerGroupName((parentGroup != null) ? parentGroup.getName() : "");
      }
      return principal;
   }

   /**
    * Lists the items exposed in one snapshot as client objects; item's id is the snapshot id and
    * its tip flag is passed through. When getData set a data type from a filter such as BPDS, only
    * items of that type are kept, and a status filter leaves the type null and keeps them all.
    */
   private ComplexResult<ClientExposedItem> getExposedItems(ClientExposedItem item, int start, int maxItems,
            SortedFilter sortedFilter) {
      ComplexResult<ClientExposedItem> items = new ComplexResult<ClientExposedItem>();
      try {
         List<ExposedItem> exposedItems = getRuntimeDelegate().getExposedItems(
                  POType.Snapshot.cast(ID.fromExternalString(item.getId())), item.isTip());
         for (ExposedItem exposedItem : exposedItems) {
            if (sortedFilter.getDataType() != null && sortedFilter.getDataType() != exposedItem.getItemId().getType()) {
               continue;
            }
            items.add(fromExposedItem(exposedItem));
         }
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
      return items;
   }

   /**
    * Applies one action to a snapshot. MAKE_DEFAULT goes through the repository delegate.
    * DEACTIVATE copies the client's active flag onto the stored snapshot and saves it, so the same
    * action reactivates it when that flag is true. Other actions change nothing.
    */
   public void modifySnapshot(ClientInstalledSnapshot newSnapshot, SnapshotAction typeOfAction) {
      try {
         ID<POType.Snapshot> id = POType.Snapshot.cast(ID.fromExternalString(newSnapshot.getId()));
         if (typeOfAction.equals(SnapshotAction.MAKE_DEFAULT)) {
            RepositoryServicesDelegateFactory.getInstance().newInstance().setDefaultSnapshot(id);
         } else if (typeOfAction.equals(SnapshotAction.DEACTIVATE)) {
            Snapshot snapshotToChange = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(id);
            snapshotToChange.setIsActive(newSnapshot.getIsActive());
            SnapshotFactory.getInstance().save(snapshotToChange);
         }

      } catch (AlraNoException e) {
         logger.error("Received exception while modifying snapshot", e);
      }
   }

   @Override
   public void removeSnapshot(ClientInstalledSnapshot snapshot) {
      try {
         Snapshot s = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(
                  POType.Snapshot.cast(ID.fromExternalString(snapshot.getId())));
         s.setIsInstalled(Boolean.FALSE);
         s.setIsDefault(Boolean.FALSE);
         s.setIsActive(Boolean.FALSE);
         SnapshotFactory.getInstance().save(s);

         //terminate BPDs
         BPDInstanceSearchFilter filter = new BPDInstanceSearchFilter();
         BPDEngineServicesDelegate bpdEngine = BPDEngineServicesDelegateFactory.getInstance().newInstance();
         filter.addSnapshot(POType.Snapshot.cast(ID.fromExternalString(snapshot.getId())));
         List<BPDInstanceSearchResult> bpds = bpdEngine.findBPDInstances(filter, -1, 0);
         // Instances are terminated one call at a time, and an AlraNoException ends the loop,
         // leaving later instances untouched.
         for (BPDInstanceSearchResult bpd : bpds) {
            bpdEngine.terminateInstance(bpd.getInstanceId());
         }

      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
   }

  
   /**
    * Converts an EPV and its variables into client objects, all stamped with the given snapshot id
    * and read in that snapshot's context. Each variable gets its current value when it has one,
    * and the list of its values. A variable whose values cannot be read is logged and kept with
    * its current value but no value list set.
    */
   private ClientEPV fromEpv(Epv epv, ID<POType.Snapshot> snapshotId) {
      VersioningContext context = VersioningContext.forSnapshot(snapshotId);
      ClientEPV result = new ClientEPV();
      result.setId(ID.toExternalString(epv.getId()));
      result.setSnapshotId(ID.toExternalString(snapshotId));
      result.setEpvName(epv.getName());
      result.setEpvDescription(epv.getDescription());
      List<ClientEPVVariable> vars = new ArrayList<ClientEPVVariable>(epv.getEpvVars().size());
      result.setVariables(vars);
      for (EpvVar epvVar : epv.getEpvVars()) {
         ClientEPVVariable var = new ClientEPVVariable();
         var.setId(ID.toExternalString(epvVar.getId()));
         var.setName(epvVar.getName());
         var.setDescription(epvVar.getExtDescription());
         var.setEpvId(ID.toExternalString(epv.getId()));
         var.setSnapshotId(ID.toExternalString(snapshotId));
         // A null current value leaves the variable's current value unset.
         EpvVarValue currentValue = epvVar.getCurrentValue(context);
         if (currentValue != null) {
            var.setCurrentValue(currentValue.getValue());
         }
         vars.add(var);

         List<EpvVarValue> epvValues = null;
         try {
            epvValues = epvVar.getEpvVarValues(context);
         } catch (AlraNoException e1) {
            logger.error("Caught exception trying to get epv var values for epv var: " + epvVar.getId());
            // Skipping here happens after the variable was already added to vars, so it still
            // reaches the client.
            continue;
         }
         List<ClientEPVVarValue> values = new ArrayList<ClientEPVVarValue>(epvValues.size());
         var.setValues(values);
         // Each value is given the variable's last-modified user and time, and the user name is
         // looked up once per value, falling back to Unknown when the lookup fails.
         for (EpvVarValue epvValue : epvValues) {
            ClientEPVVarValue value = new ClientEPVVarValue();
            value.setId(ID.toExternalString(epvValue.getId()));
            // Dates go to the client as epoch milliseconds.
            value.setEffectiveDate(epvValue.getEffectiveOn().getTime());
            ID<POType.User> userId = epvVar.getLastModifiedByUserId();

            SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
            try {
               value.setModifiedBy(securityDelegate.getUserInformation(userId, null).getUsername());
            } catch (AlraNoException e) {
               logger.error("Caught exception trying to get user name", e);
               value.setModifiedBy("Unknown");
            }
            value.setModifiedDate(epvVar.getLastModified().getTime());
            values.add(value);
         }
      }
      return result;
   }

   /**
    * Copies the id, name, expose type, exposed flag and favorite id, then sets the client type and
    * type-specific fields: participant group and display names for BPDs, services, reports,
    * scoreboards and EPVs, the UCA detail for UCAs and the WSDL URI for web services. Any other
    * item type leaves the type, group name and display name unset.
    */
   private ClientExposedItem fromExposedItem(ExposedItem<?> item) {
      ClientExposedItem clientExposedItem = new ClientExposedItem(ID.toExternalString(item.getItemId()), item.getName());
      clientExposedItem.setExposeType(item.getExposedType());
      clientExposedItem.setExposed(item.isExposed());
      clientExposedItem.setFavoriteId(ID.toExternalString(item.getFavoriteId()));
      if (item.getItemId().getType().equals(POType.BPD)) {
         clientExposedItem.setType(ClientExposedItem.Type.BPD);
         clientExposedItem.setGroupName(item.getParticipantGroupName());
         clientExposedItem.setDisplayName(item.getParticipantDisplayName());
      } else if (item.getItemId().getType().equals(POType.TWProcess)) {
         clientExposedItem.setType(ClientExposedItem.Type.SERVICE);
         clientExposedItem.setGroupName(item.getParticipantGroupName());
         clientExposedItem.setDisplayName(item.getParticipantDisplayName());
      } else if (item.getItemId().getType().equals(POType.Report)) {
         clientExposedItem.setType(ClientExposedItem.Type.REPORT);
         clientExposedItem.setGroupName(item.getParticipantGroupName());
         clientExposedItem.setDisplayName(item.getParticipantDisplayName());
      } else if (item.getItemId().getType().equals(POType.Scoreboard)) {
         clientExposedItem.setType(ClientExposedItem.Type.SCOREBOARD);
         clientExposedItem.setGroupName(item.getParticipantGroupName());
         clientExposedItem.setDisplayName(item.getParticipantDisplayName());
      } else if (item.getItemId().getType().equals(POType.Epv)) {
         clientExposedItem.setType(ClientExposedItem.Type.EPV);
         clientExposedItem.setGroupName(item.getParticipantGroupName());
         clientExposedItem.setDisplayName(item.getParticipantDisplayName());
      } else if (item.getItemId().getType().equals(POType.UCA)) {
         clientExposedItem.setType(ClientExposedItem.Type.UCA);
         clientExposedItem.setDisplayName(item.getUcaDetail());
      } else if (item.getItemId().getType().equals(POType.WebService)) {
         clientExposedItem.setType(ClientExposedItem.Type.WEB_SERVICE);
         clientExposedItem.setDisplayName(item.getWsdlURI());
      }
      return clientExposedItem;
   }

   /**
    * Adds each user or group principal to the internal group with id groupId, in list order. An
    * AlraNoException ends the loop with earlier additions left in place. The group id is parsed
    * outside the try, and a principal with a null type makes the enum switch throw
    * NullPointerException.
    */
   public void addToGroup(List<ClientPrincipal> principals, String groupId) {
      ID<POType.UserGroup> group = POType.UserGroup.cast(ID.fromExternalString(groupId));
      try {
         for (ClientPrincipal principal : principals) {
            switch (principal.getType()) {
               case GROUP:
                  ID<POType.UserGroup> member = POType.UserGroup.cast(ID.fromExternalString(principal.getId()));
                  getInternalGroupsDelegate().addGroupToInternalGroup(member, group);
                  break;
               case USER:
                  ID<POType.User> user = POType.User.cast(ID.fromExternalString(principal.getId()));
                  getInternalGroupsDelegate().addUserToInternalGroup(user, group);
                  break;
            }
         }
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
   }

   /**
    * Removes each user or group principal from the internal group with id groupId, in list order,
    * stopping at the first AlraNoException with earlier removals left in place.
    */
   public void removeFromGroup(List<ClientPrincipal> principals, String groupId) {
      ID<POType.UserGroup> group = POType.UserGroup.cast(ID.fromExternalString(groupId));
      try {
         for (ClientPrincipal principal : principals) {
            switch (principal.getType()) {
               case GROUP:
                  ID<POType.UserGroup> member = POType.UserGroup.cast(ID.fromExternalString(principal.getId()));
                  getInternalGroupsDelegate().removeGroupFromInternalGroup(member, group);
                  break;
               case USER:
                  ID<POType.User> user = POType.User.cast(ID.fromExternalString(principal.getId()));
                  getInternalGroupsDelegate().removeUserFromInternalGroup(user, group);
                  break;
            }
         }
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
   }

   /**
    * Builds the console navigation tree for the current user. NavigationUtil parses console.xml
    * with the user's name and the names of their security groups as roles, then one folder per
    * project of active administration-service favorites is appended. Any Throwable, including a
    * missing console.xml, is logged and gives null.
    */
   public ClientFolder getNavTree() {
      try {
         SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();         
         String userName = securityDelegate.getCurrentUserName(null);
         List<UserGroup> securityGroups = securityDelegate.listCurrentUserSecurityGroupMemberships(null);
         List<String> roles = CollectionsFactory.transformCollection(securityGroups, new UnaryFunction<UserGroup, String, AlraNoException>() {
            public String execute(UserGroup arg0) throws AlraNoException {
               return arg0.getName();
            }
         });

         NavigationUtil csn = new NavigationUtil(userName, roles);
         com.alvilin.utility.ui.Folder tempFolder = csn.parseNavigationXML(consoleConfig.getElement());

         // Favorite details are built even when this list is null or empty; folders are appended
         // only when it has entries.
         List<Favorite> adminFavorites = getAdminServices();
         List<FavoriteDetails> favoriteDetailList = CollectionsFactory
                  .newArrayList(ClientServicesDelegateFactory.getInstance().newInstance().getFavoriteDetailsList(adminFavorites).values());
         // The renamed list replaces the original, and its display names label the menu items.
         favoriteDetailList = ClientServicesDelegateFactory.getInstance().newInstance().renameFavorites(favoriteDetailList);
         if (adminFavorites != null && !adminFavorites.isEmpty()) {
            tempFolder.addElements(getAdminServices(favoriteDetailList));
         }
         return convertTree(tempFolder);
      } catch (Throwable e) {
         logger.error("Received exception", e);
         return null;
      }
   }

   private ClientFolderItem toClientFolderItem(com.alvilin.utility.ui.FolderItem convertee) {
      ClientFolderItem converted = new ClientFolderItem();
      converted.setName(convertee.getName());
      String link = convertee.getLink();
      // console.xml links name the main application's pages relative to it, as ControllerServlet reads
      // them; the console opens them from its own application.
      if (link != null && !link.startsWith("/") && link.indexOf(':') < 0) {
         link = TWConfiguration.getInstance().getCommon().getAlranoWebappPrefix() + "/" + link;
      }
      converted.setLink(link);
      converted.setType(convertee.getType());
      converted.setCodeType(convertee.getCodeType());
      converted.setGwtClass(convertee.getGwtClass());
      return converted;
   }

   /**
    * Recursively converts a Folder into a ClientFolder, keeping element order; any node that is
    * not a FolderItem is cast to Folder and descended into.
    */
   private ClientFolder convertTree(com.alvilin.utility.ui.Folder root) {
      List<ClientFolderNode> newList = new ArrayList<ClientFolderNode>();
      for (FolderNode node : root.getElements()) {
         if (node instanceof com.alvilin.utility.ui.FolderItem) {
            newList.add(toClientFolderItem((com.alvilin.utility.ui.FolderItem) node));
         } else {
            newList.add(convertTree((Folder) node));
         }
      }
      ClientFolder converted = new ClientFolder();
      converted.setName(root.getName());
      converted.setElements(newList);
      return converted;
   }

   /**
    * Returns the current user as a principal, using the user name for both name fields. On failure
    * it returns a fixed Anonymous principal with id string 0L instead of null.
    */
   public ClientPrincipal getCurrentUser() {
      try {
         SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
         return new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(securityDelegate.getCurrentUserId(null)), securityDelegate.getCurrentUserName(null),
                  securityDelegate.getCurrentUserName(null), "");
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
         return new ClientPrincipal(ClientPrincipal.Type.USER, "0L", "Anonymous", "Anonymous", "Anonymous User");
      }
   }
   
   public Integer getUserListLimitFromExternalSecurityProvider() {
      // Reads the limit from the common configuration on every call, so a changed setting is
      // returned without reloading the servlet.
      return new Integer(TWConfiguration.getInstance().getCommon().getUserListLimitFromExternalSecurityProvider());
   }

   /**
    * Returns the name of the current server, or an empty string on failure.
    */
   public String getCurrentServerName() {
      try {
         return TWConfiguration.getInstance().getServer().getServerName();
      } catch (RuntimeException e) {
         logger.error("Received exception", e);
         return "";
      }
   }

   /**
    * A delegate is requested from the factory on each call rather than kept in a field.
    */
   private RuntimeServicesDelegate getRuntimeDelegate() {
      return RuntimeServicesDelegateFactory.getInstance().newInstance();
   }

   /**
    * Fetches the active favorites whose service expose type is administration service. On failure
    * it logs and returns null, which getNavTree treats as no favorites.
    */
   private List<Favorite> getAdminServices() {
      RuntimeServicesDelegate delegate = RuntimeServicesDelegateFactory.getInstance().newInstance();
      try {
         List<Favorite> list = delegate
                  .getActiveFavoriteOfServiceExposeType(TWProcess.ExposedType.ADMINISTRATION_SERVICE);
         logger.debug("Called getAdminServices, resulting list is:/n" + list.toString());
         return list;
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
      return null;
   }

   /**
    * Groups admin service favorites into one Folder per project name, each holding a FolderItem
    * that links to the service's process URL. Folders come out in HashMap order, so their order is
    * not fixed, while items within a folder keep input order.
    */
   private List<Folder> getAdminServices(List<FavoriteDetails> services) {
      Map<String, Folder> foldersMap = CollectionsFactory.newHashMap();

      for (FavoriteDetails service : services) {
         Reference<POType.TWProcess> processRef = (Reference<POType.TWProcess>) service.getItemRef();
         String url = toAdminServiceURL(processRef, service.getSnapshotId(), service.isTip());

         FolderItem newItem = new FolderItem(service.getDisplayName(), url);
         logger.info("Folder created: process name = " + service.getDisplayName() +
                  ", url = " + url);

         // Folders are keyed by project name, so two projects with the same name share one folder.
         String currentProjId = service.getProjectName();
         Folder folder = foldersMap.get(currentProjId);
         if (folder == null) {
            folder = new Folder(service.getProjectName());
            foldersMap.put(currentProjId, folder);
         }
         folder.addElement(newItem);
      }

      ArrayList<Folder> folders = new ArrayList<Folder>(foldersMap.values());
      return folders;
   }

   /**
    * Builds a process.lsw URL with a fixed workflow state of 5, the process reference, the runtime
    * context for the snapshot and tip flag, and the process id taken from the reference. Its shape
    * is "/alrano/process.lsw?zWorkflowState=5&zProcessRef=...&zBaseContext=...&zProcessId=...".
    */
   private static String toAdminServiceURL( Reference<POType.TWProcess> processRef ,  ID<POType.Snapshot> ssId,  boolean tipFlag )
  {
    StringBuffer base = new StringBuffer();
    base.append("/alrano/process.lsw?zWorkflowState=5") ;
    base.append("&zProcessRef=");
    base.append(Reference.toExternalString(processRef)) ;
    base.append("&zBaseContext=");
    base.append(VersioningContext.toExternalString(VersioningContext.forRuntime(ssId, tipFlag)));
    base.append("&zProcessId=") ;
    base.append(ID.toExternalString(Reference.getTargetId(processRef))) ;
    return base.toString();
  }

   private SecurityDelegate getSecurityDelegate() {
      return SecurityDelegateFactory.getInstance().newInstance();
   }

   /**
    * Lists the admin environment variables of a snapshot sorted by name, case-sensitive, each
    * client entry carrying the variable's own value. A failure returns an empty list, or the
    * entries converted before it.
    */
   public List<ClientEnvironmentVariable> getEnvironmentVariables(String snapshotID) {
      List<ClientEnvironmentVariable> environmentVariables = new ArrayList<ClientEnvironmentVariable>();
      List<AdminEnvironmentVariable> environmentVariablesList = new ArrayList<AdminEnvironmentVariable>();
      try {
         VersioningContext targetContext = VersioningContext.forSnapshot(POType.Snapshot.cast(ID.fromExternalString(snapshotID)));
         environmentVariablesList = EnvironmentServicesDelegateFactory.getInstance().newInstance()
                  .getAdminEnvironmentVariables(targetContext);

         Collections.sort(environmentVariablesList, new Comparator<AdminEnvironmentVariable>() {
            public int compare(AdminEnvironmentVariable o1, AdminEnvironmentVariable o2) {
               return o1.getName().compareTo(o2.getName());
            }
         });

         for (AdminEnvironmentVariable envVarEntry : environmentVariablesList) {
            // Passing null as the source makes the client value the variable's own;
            // fromSyncSnapshotPreview passes a source instead.
            environmentVariables.add(fromAdminEnvironmentVariable(envVarEntry, null));
         }
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
      return environmentVariables;
   }

   /**
    * Sets one environment variable's value within the given snapshot's context; the reference is
    * parsed from the external string that fromAdminEnvironmentVariable built with
    * Reference.toExternalString.
    */
   public void setEnvironmentVariableValue(String snapshotID, String externalEnvVarRef, String value) {
      try {
         Reference<POType.EnvironmentVariable> envVarRef = POType.EnvironmentVariable.cast(Reference
                  .fromExternalString(externalEnvVarRef));
         VersioningContext context = VersioningContext
                  .forSnapshot(POType.Snapshot.cast(ID.fromExternalString(snapshotID)));
         getEnvironmentDelegate().setValue(context, envVarRef, value);
      } catch (AlraNoException e) {
         logger.error("Received exception", e);
      }
   }

   /**
    * Builds a client variable with envVar's name and reference; the value comes from sourceVar
    * when it is given, else from envVar. In a sync preview, for example, the name and reference
    * come from one side of a pair and the value from the other.
    */
   private ClientEnvironmentVariable fromAdminEnvironmentVariable(AdminEnvironmentVariable envVar,
            AdminEnvironmentVariable sourceVar) throws AlraNoException {
      return new ClientEnvironmentVariable(envVar.getName(),
               sourceVar != null ? sourceVar.getValue() : envVar.getValue(), Reference.toExternalString(envVar
                        .getEnvVarRef()));
   }

   private EnvironmentServicesDelegate getEnvironmentDelegate() {
      return EnvironmentServicesDelegateFactory.getInstance().newInstance();
   }
   
   private InternalGroupsDelegate getInternalGroupsDelegate() {
      return InternalGroupsDelegateFactory.getInstance().newInstance();
   }
   
   /**
    * Returns a single-entry result for the group whose id is in item, holding its user members
    * followed by its group members. On failure the result is empty.
    */
   private ComplexResult<ClientSecurityGroup> getSecurityGroups(ClientSecurityGroup item, int start,
            int maxItems, SortedFilter sortedFilter) {
      ComplexResult<ClientSecurityGroup> groups = new ComplexResult<ClientSecurityGroup>();
      try {
         ClientSecurityGroup group = new ClientSecurityGroup();
         group.setId(item.getId());
         
         ID<POType.UserGroup> groupId = POType.UserGroup.cast(ID.fromExternalString(item.getId()));
         List<ClientPrincipal> members = new ArrayList<ClientPrincipal>();
         List<UserInfo> userMembers = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(
                  groupId);
         for (UserInfo userMember : userMembers) {
            members.add(new ClientPrincipal(ClientPrincipal.Type.USER, ID.toExternalString(userMember.getUserId()),
                     userMember.getUsername(), userMember.getFullname(), userMember.getFullname()));
         }
         List<UserGroup> groupMembers = SecurityDelegateFactory.getInstance().newInstance()
                  .listGroupChildrenByGroup(groupId);
         for (UserGroup groupMember : groupMembers) {
            members.add(new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(groupMember.getId()),
                     groupMember.getGroupName(), groupMember.getDescription(), groupMember.getDescription()));
         }
         group.setMembers(members);
         groups.add(group);
      } catch (AlraNoException ex) {
         logger.error("Received exception", ex);
      }
      return groups;
   }
   
   /**
    * Creates an internal group with name as both group and display name, and builds the principal
    * from the group the delegate returns, so the id is the one assigned on creation. Returns null
    * on failure.
    */
   public ClientPrincipal createGroup(String name, String description) {
      try {
         UserGroup group = new UserGroup();
         group.setGroupName(name);
         group.setDisplayName(name);
         group.setDescription(description);
         group = getInternalGroupsDelegate().createInternalGroup(group);
         return new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(group.getId()), group.getGroupName(), group.getDescription(), group.getDescription());
      } catch (AlraNoException ex) {
         logger.error("Received exception", ex);
         return null;
      }
   }

   public void deleteGroup(String id) {
      try {
         ID<POType.UserGroup> groupId = POType.UserGroup.cast(ID.fromExternalString(id));
         // Parsing and deletion share the try, and a failure is only logged.
         getInternalGroupsDelegate().deleteInternalGroup(groupId);
      } catch (AlraNoException ex) {
         logger.error("Received exception", ex);
      }
   }
   
   /**
    * Asks the runtime delegate to migrate from one snapshot to another; both ids arrive as
    * external strings and a failure is only logged.
    */
   public void migrate(String from, String to) {
      try {
         RuntimeServicesDelegateFactory.getInstance().newInstance().migrate(POType.Snapshot.cast(ID.fromExternalString(from)), POType.Snapshot.cast(ID.fromExternalString(to)));
      } catch (AlraNoException e) {
         logger.error("Migrate exception", e);
      }
   }
   
   private PersistenceServicesDelegate getPersistenceDelegate(){
      return PersistenceServicesDelegateFactory.getInstance().newInstance();
   }
   
   /**
    * Copies the selected kinds of settings from the source snapshot to the target in one runtime
    * delegate call. Ids are parsed outside the try, so a failure while parsing them is not caught
    * here, while any Exception from the call itself is logged.
    */
   @SuppressWarnings("unchecked")
   public void syncSnapshotSettings(String srcSnapshotId, String targetSnapshotId, boolean syncEnvironmentVariables, boolean syncParticipantGroups, boolean syncEPVValues) {
      ID<POType.Snapshot> srcSnapshot = POType.Snapshot.cast(ID.fromExternalString(srcSnapshotId));
      ID<POType.Snapshot> targetSnapshot = POType.Snapshot.cast(ID.fromExternalString(targetSnapshotId));
      try {
         getRuntimeDelegate().syncSnapshotSettings(srcSnapshot, targetSnapshot, syncEnvironmentVariables, syncParticipantGroups, syncEPVValues);
      } catch (Exception e) {
         logger.error(e);
      }
   }
   
   /**
    * Returns what a sync between two snapshots would change, converted for the client, or null on
    * failure.
    */
   public ClientSyncSnapshotPreview getSyncSnapshotsPreview(String srcSnapshotId, String targetSnapshotId) {
      ID<POType.Snapshot> srcSnapshot = POType.Snapshot.cast(ID.fromExternalString(srcSnapshotId));
      ID<POType.Snapshot> targetSnapshot = POType.Snapshot.cast(ID.fromExternalString(targetSnapshotId));
      try {
         return fromSyncSnapshotPreview(getRuntimeDelegate().getSyncSnapshotPreview(srcSnapshot, targetSnapshot));
      } catch (Exception e) {
         logger.error(e);
      }
      return null;
   }
   
   /**
    * Converts the three maps of the preview, each from a key to a pair of server objects. In each
    * pair the second element supplies identity and names and the first is passed as the source of
    * values or members, so the order within a pair matters. Any Exception gives null instead of a
    * partial preview.
    */
   private ClientSyncSnapshotPreview fromSyncSnapshotPreview(SyncSnapshotPreview preview){
      try {
         Set<Map.Entry<String, Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>>> environmentVariables = preview.getEnvironmentVariables().entrySet();
         Map<String, ClientEnvironmentVariable> clientEnvironmentVariables = CollectionsFactory.newHashMap();
         for (Map.Entry<String, Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>> entry : environmentVariables) {
            Pair<AdminEnvironmentVariable, AdminEnvironmentVariable> serverPair = entry.getValue();
            // For example a pair (first, second) of variables gives a client variable named after
            // second whose value is first's when first is not null, else second's.
            clientEnvironmentVariables.put(entry.getKey(), fromAdminEnvironmentVariable(serverPair.getSecond(), serverPair.getFirst()));
         }
   
         Set<Map.Entry<String, Pair<ParticipantGroup, ParticipantGroup>>> participantGroups = preview.getParticipantGroups().entrySet();
         Map<String, ClientParticipantGroup> clientParticipantGroups = CollectionsFactory.newHashMap();
         for (Map.Entry<String, Pair<ParticipantGroup, ParticipantGroup>> entry : participantGroups) {
            Pair<ParticipantGroup, ParticipantGroup> serverPair = entry.getValue();
            clientParticipantGroups.put(entry.getKey(), fromParticipantGroup(serverPair.getSecond(), serverPair.getFirst()));
         }
   
         Set<Map.Entry<String, Pair<AdminEPV, AdminEPV>>> epvValues = preview.getEPVValues().entrySet();
         Map<String, ClientEPV> clientEPVValues = CollectionsFactory.newHashMap();
         for (Map.Entry<String, Pair<AdminEPV, AdminEPV>> entry : epvValues) {
            Pair<AdminEPV, AdminEPV> serverPair = entry.getValue();
            clientEPVValues.put(entry.getKey(), fromAdminEPV(serverPair.getSecond(), serverPair.getFirst()));
         }
         
         ClientSyncSnapshotPreview clientPreview = new ClientSyncSnapshotPreview();
         clientPreview.setClientEnvironmentVariables(clientEnvironmentVariables);
         clientPreview.setClientParticipantGroups(clientParticipantGroups);
         clientPreview.setClientEPVs(clientEPVValues);
         
         return clientPreview;
      } catch (Exception e) {
         logger.error(e);
      }
      return null;
   }
   
   // Takes a participant group and the source participant group that represents a snapshot to sync from
   private ClientParticipantGroup fromParticipantGroup(ParticipantGroup partGroup, ParticipantGroup sourceGroup) throws AlraNoException {
      // Name and group id come from partGroup, while the member and child group counts use
      // sourceGroup's group id when sourceGroup is given, else partGroup's.
      ClientParticipantGroup targetGroup = new ClientParticipantGroup();
      targetGroup.setGroupName(partGroup.getParticipantName());
      targetGroup.setGroupId(ID.toExternalString(partGroup.getGroupId()));
      ID<POType.UserGroup> groupId = sourceGroup != null ? sourceGroup.getGroupId() : partGroup.getGroupId();
      targetGroup.setNumMembers(SecurityDelegateFactory.getInstance().newInstance()
               .listUserChildrenByGroup(groupId).size());
      targetGroup.setNumGroups(SecurityDelegateFactory.getInstance().newInstance()
               .listGroupChildrenByGroup(groupId).size());
      return targetGroup;
   }
   
   /**
    * Name and snapshot id come from epv, while the variables and their values come from sourceEpv
    * when given, else from epv. Each map entry becomes a variable named by its key with one value
    * object per string, in list order; ids and dates stay unset.
    */
   private ClientEPV fromAdminEPV(AdminEPV epv, AdminEPV sourceEpv) {
      ClientEPV clientEPV = new ClientEPV();
      clientEPV.setEpvName(epv.getEPVName());
      clientEPV.setSnapshotId(ID.toExternalString(epv.getSnapshotId()));
      List<ClientEPVVariable> variables = CollectionsFactory.newArrayList();
      for (Map.Entry<String, List<String>> epvVar : (sourceEpv != null ? sourceEpv : epv).getEpvVarValueMap().entrySet()) {
         ClientEPVVariable clientEPVVariable = new ClientEPVVariable();
         clientEPVVariable.setName(epvVar.getKey());
         List<ClientEPVVarValue> varValues = CollectionsFactory.newArrayList();
         for (String value : epvVar.getValue()) {
            ClientEPVVarValue varValue = new ClientEPVVarValue();
            varValue.setValue(value);
            varValues.add(varValue);
         }
         clientEPVVariable.setValues(varValues);
         variables.add(clientEPVVariable);
      }
      clientEPV.setVariables(variables);
      return clientEPV;
   }

   /**
    * Stores the exposed flag as the enabled flag of the favorite whose id fromExposedItem sent to
    * the client.
    */
   public void setExposed(String favoriteId, boolean exposed) {
      try {
         Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(POType.Favorite.cast(ID.fromExternalString(favoriteId)));
         favorite.setEnabled(exposed);
         FavoriteFactory.getInstance().save(favorite);
      } catch (Exception e) {
         logger.error(e);
      }
   }
   
   /**
    * Reports whether the snapshot's project has exactly one snapshot, found through the
    * persistence delegate with a project-id filter and no versioning context. Zero or several
    * snapshots, or any failure, give false.
    */
   public boolean isOnlySnapInApp(ClientInstalledSnapshot clientSnap) {
      boolean isOnly = false;
      try {
         Snapshot snap = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(POType.Snapshot.cast(ID.fromExternalString(clientSnap.getId())));
         ID<POType.Project> projectId = snap.getProjectId();
         SortedFilter projectSortedFilter = new SortedFilter();
         projectSortedFilter.addExtraFilter(new FindByProjectIdFilter(projectId));
         List<Snapshot> snapshotsInProject = (List<Snapshot>) getPersistenceDelegate().findByFilter(VersioningContext.none(), POType.Snapshot, projectSortedFilter);
         isOnly = (snapshotsInProject.size() ==1);  
      } catch (Exception e) {
         logger.error(e);
      }
      return isOnly;
   }

   /**
    * Any failure is treated as not an admin.
    */
   public boolean isAdmin() {
      try {
         return getSecurityDelegate().isAdminUser(null);
      } catch (Exception e) {
         logger.error(e);
         return false;
      }
   }
   
   /**
    * Sends the snapshot's tracking definitions under a newly generated synchronization id and
    * returns true only for a non-null OK result. A null or not-OK result and an AlraNoException
    * all end in the same error line and false.
    */
   public boolean sendTrackingDefinitions(String srcSnapshotId) {
      try {
         String synchronizationId = GUID.generateGUID();
         
         ClientServicesDelegate csDelegate = ClientServicesDelegateFactory.getInstance().newInstance();
         LoadResult result = csDelegate.sendTrackingDefinitions(VersioningContext.forSnapshot(POType.Snapshot.cast(ID.fromExternalString(srcSnapshotId)), true), synchronizationId);
         if (result != null && result.isOK()) {
            return true;
         }
      } catch (AlraNoException ex) {
         logger.error(ex);
      }
      logger.error("Error sending tracking definitions. srcSnapshotId=" + srcSnapshotId);
      return false;
   }
   
   /**
    * Caches the parsed console.xml from "<alrano.server.home>/config" and reparses it only when
    * the file's modification time is newer than the last one loaded. A missing property or file
    * throws on every call.
    */
   private static class ConsoleConfig {
      /**
       * Last parsed document; null until the first load.
       */
      private Document config;
      /**
       * Modification time of the loaded file; starting at 0 makes the first check load any file
       * whose time is after the epoch.
       */
      private long lastTimestamp = 0;

      /**
       * Checks the file before each read, so a missing property, a missing file or a parse failure
       * throws here instead of returning the cached document.
       */
      public Element getElement() {
         checkConfig();
         return config != null ? config.getRootElement() : null;
      }

      private void checkConfig() {
         String serverHome = System.getProperty("alrano.server.home");
         if (serverHome == null) {
            throw new AlraNoRuntimeException(
                      "Couldn't load console configuration: system property alrano.server.home is not set");
         }
         File configFile = new File(serverHome + "/config", "console.xml");
         if (!configFile.exists()) {
            throw new AlraNoRuntimeException("Couldn't load console configuration: file " + configFile +
                     " doesn't exist.");
         }
         // The time is read before taking the lock; comparing and loading under the lock keeps two
         // requests from both reparsing the same change.
         long configFileTimestamp = configFile.lastModified();
         synchronized (this) {
            // For example, after a load at time 1000, a file still at 1000 stays cached and one at
            // 2000 is reparsed.
            if (configFileTimestamp > lastTimestamp) {
               config = loadConfig(configFile);
               lastTimestamp = configFileTimestamp;
            }
         }
      }

      /**
       * Parses the file with a SAXBuilder from XMLBuilderFactory and returns the document. I/O and
       * XML errors are logged and rethrown as AlraNoRuntimeException, which getNavTree's Throwable
       * catch turns into a null tree.
       */
      private Document loadConfig(File file) {
         try {
            if (logger.isDebugEnabled()) {
               logger.debug("Loading console configuration: " + file);
            }
            SAXBuilder saxBuilder = XMLBuilderFactory.getSAXBuilder();
            Reader input = new BufferedReader(new FileReader(file));
            Document document = saxBuilder.build(input);
            input.close();
            return document;
         } catch (IOException ex) {
            logger.error("Error occurred during loading of console configuration: " + ex, ex);
            throw new AlraNoRuntimeException("Error occurred during loading of console configuration: " + ex, ex);
         } catch (JDOMException ex) {
            logger.error("Error occurred during loading of console configuration: " + ex, ex);
            throw new AlraNoRuntimeException("Error occurred during loading of console configuration: " + ex, ex);
         }
      }
   }
}
