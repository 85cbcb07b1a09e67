/*
 * Connects AlraNo library objects to processes held by a Blueprint installation. Login builds a
 * BlueprintSession whose login result and cookies are passed back on every later call, and each
 * call opens a fresh connector from that session. Subscribing pulls processes, translates them
 * into library objects, saves them with subscription records, and tags them with blueprint
 * metadata that links each object to its subscription and remote id. Update re-translates and
 * merges against the objects found through that metadata. Publish translates the local diagrams
 * back, sends them, and writes the returned remote ids into the diagrams. Unsubscribe strips the
 * metadata and deletes the subscription records.
 */
package com.alvilin.server.ejb.blueprint;

import static com.gartaro.langutil.collections.CollectionsFactory.newArrayList;
import static com.gartaro.langutil.collections.CollectionsFactory.newHashMap;
import static com.gartaro.langutil.collections.CollectionsFactory.newHashSet;
import static com.gartaro.langutil.collections.CollectionsFactory.transformCollection;
import static com.alvilin.server.ejb.blueprint.BlueprintUtils.getBlueprintMetadata;
import static com.alvilin.utility.ThunderdomeMarker.todo;

import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.oss.json.JSONArray;
import com.gartaro.oss.json.JSONException;
import com.gartaro.oss.json.JSONObject;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDMilestoneImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.client.delegate.BlueprintManagerDelegate;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BlueprintSubscription;
import com.alvilin.client.persistence.BlueprintSubscriptionFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintConstants;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.LoginResult;
import com.alvilin.data.blueprint.MajorStepType;
import com.alvilin.data.blueprint.MinorStepType;
import com.alvilin.data.blueprint.Project;
import com.alvilin.server.CoreBean;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.SerializationDetector;
import com.alvilin.utility.collections.Mapper;
import com.alvilin.utility.spring.TransactionType;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.springframework.transaction.annotation.Propagation;

/**
 * Stateless delegate: every public method builds what it needs from its arguments. Read-only
 * remote calls use SUPPORTS propagation, and methods that write library objects or subscriptions
 * use REQUIRED.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.blueprint.BlueprintManagerBean")
public class BlueprintManagerCore implements BlueprintManagerDelegate {
   
   /**
    * The only library object types that update and findLibraryObjectsFromSubscription scan when
    * matching objects to subscriptions. In update, translated objects of any other type are
    * dropped before merging, so they are never added, changed or removed there.
    */
   private static final List<? extends POType> BLUEPRINT_KNOWN_TYPES = Arrays.asList(
         POType.BPD, 
         POType.Participant, 
         POType.TrackingGroup, 
         POType.TimingInterval);

   /**
    * Creates a Blueprint connector for the given URL and authenticates the supplied user credentials.
    * The login result and the cookies of the connection are returned in a new Blueprint session.
    * 
    * @param url - the base URL of the Blueprint installation to authenticate against
    * @param username - the username
    * @param password - the password
    * @throws com.alvilin.core.AlraNoException
    */        
   @Override
   @TransactionType(propagation=Propagation.SUPPORTS)
   public BlueprintSession login(URL url, String username, String password) throws AlraNoException
   {
      // A null account makes loginInternal use the login overload that takes no account.
      return loginInternal(url, username, password, null);
   }
   
   @Override
   @TransactionType(propagation=Propagation.SUPPORTS)
   public BlueprintSession login(URL url, String username, String password, String account) throws AlraNoException
   {
      // Same path as the three-argument login, but the account is forwarded to the connector.
      return loginInternal(url, username, password, account);
   }
   
   /**
    * The connector is created from the bare URL, so nothing from an earlier session is reused; the
    * cookies it collects during login are copied into the returned session.
    */
   private BlueprintSession loginInternal(URL url, String username, String password, String account) {
      Blueprint blueprint = BlueprintFactory.getInstance().newInstance(url);
      if (account == null) {
         // The login call runs before the cookie read in the same argument list, because Java
         // evaluates arguments left to right, so the cookies set during authentication are
         // captured.
         return initializeSession(url, blueprint.login(username, password), blueprint.getBlueprintSession().getCookies());
      }
      return initializeSession(url, blueprint.login(username, password, account), blueprint.getBlueprintSession().getCookies());
   }

   /**
    * Builds the value the client keeps and sends back; later calls rebuild a connector from it
    * instead of logging in again.
    */
   private BlueprintSession initializeSession(URL url, LoginResult loginResult, Set<Cookie> cookies) {
      //now preserve this for later usage.  Return it to the client to restore on other requests
      BlueprintSession session = new BlueprintSession(url);
      session.setLoginResult(loginResult);
      // A connector that gathered no cookies may return null, which leaves the session without
      // cookies instead of failing.
      if (cookies != null) {
         session.addCookies(cookies);
      }
      return session;
   }
   
   @Override
   @TransactionType(propagation=Propagation.SUPPORTS)
   public List<com.alvilin.data.blueprint.Process> getBlueprintProcesses(final BlueprintSession blueprintSession, String processId) throws AlraNoException {
      // A new connector is built from the session's stored login result and cookies on every call;
      // no connector is cached between requests.
      Blueprint blueprint = BlueprintFactory.getInstance().newInstance(blueprintSession);
      // processId selects the process whose list is fetched; translate treats a null return as a
      // retrieval failure.
      return blueprint.getProcessList(processId);
   }

   @Override
   @TransactionType(propagation=Propagation.SUPPORTS)
   public List<Project> getBlueprintProjects(final BlueprintSession blueprintSession) throws AlraNoException {
      // Also called from getBlueprintProcessId during publish, so each publish makes this extra
      // remote request.
      Blueprint blueprint = BlueprintFactory.getInstance().newInstance(blueprintSession);
      return blueprint.getProjectList();
   }

   /**
    * Each map key is a remote process id, and its value is the name to give the new subscription.
    * The process ids are handled one after another, each with its own translator and
    * subscriptions.
    */
   @Override
   @TransactionType(propagation=Propagation.REQUIRED)
   public void subscribe(BlueprintSession blueprintSession, VersioningContext versioningContext, Map<String, String> processNameById) throws AlraNoException {
      //
      //First translate the process and its sub-processes into PO's.
      //
      for (Map.Entry<String, String> entry : processNameById.entrySet()) {
         // Uses an empty name lookup, so the translator has no local names to reuse on a first
         // subscription.
         BPMNToBPDTranslator translator = translate(blueprintSession, versioningContext, entry.getKey());

         //
         // Now we'll persist the newly-created BPDs, decisions, and human steps.  
         // Also, we'll add the "Blueprint" tag and the new metadata:
         //
         Map<String, Map<String, AbstractLibraryPO>> translatedPos = translator.getResult();
         // A set gathers the objects of every translated process, so an object reached from more
         // than one process is saved once.
         Set<AbstractLibraryPO> newPos = newHashSet(); 
         for (Map.Entry<String, Map<String, AbstractLibraryPO>> process : translatedPos.entrySet()) {
            newPos.addAll(process.getValue().values());
         }
         
         // When translation yields no objects, no subscription is created or saved for this
         // process id.
         if (!newPos.isEmpty()) {
            // Subscriptions come only from root diagrams, are keyed by their remote id, and are
            // built here but not yet stored.
            Map<String, BlueprintSubscription> subscriptions = createSubscriptions(blueprintSession, entry.getKey(), translator.getRootDiagram().getId(), translator.getAllDiagrams(), processNameById, versioningContext);
            // Subscriptions are stored before addMetadata runs, because addMetadata writes each
            // subscription's id into the objects' metadata.
            saveNewSubscriptions(versioningContext, subscriptions);
            // Objects are saved before their metadata is written, so every id passed to
            // saveMetadata belongs to a stored object.
            saveLibraryObjects(versioningContext, newPos);
   
            // The original name lookup lets the stored blueprint name keep the remote name when
            // the translator renamed an object.
            addMetadata(versioningContext, translatedPos, subscriptions, translator.getOriginalNameLookup());
         }
      }
   }

   /**
    * Returns one unsaved subscription per root diagram, keyed by the diagram's remote id. Every
    * subscription built in one call gets the same processId and rootBpdId, even when more than one
    * diagram is marked as root.
    */
   private Map<String, BlueprintSubscription> createSubscriptions(BlueprintSession blueprintSession, String processId, ID<POType.BPD> rootBpdId, Collection<BPDBusinessProcessDiagramImpl> newDiagrams, Map<String,String> nameLookup, VersioningContext vc) {
      Map<String, BlueprintSubscription> subscriptions = newHashMap();
      Map<String, String> mutableNameLookup = newHashMap(nameLookup);
      
      for (BPDBusinessProcessDiagramImpl diagram : newDiagrams) {
         if (isRootProcess(diagram)) {
            todo("THU-6012");
            String blueprintId = diagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID);
            BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().create();
            // The name comes from the caller's map entry for this process id; only when there is
            // none is a unique name derived from the diagram name.
            String name = mutableNameLookup.get(processId);
            if (name == null) {
               todo("THU-6407");
               name = generateUniqueSubscriptionName(vc, diagram.getName());
            }
            subscription.setName(name);
            subscription.setProcessId(processId);
            subscription.setBlueprintId(blueprintId);
            subscription.setRootBpdId(rootBpdId);
            subscription.setAccount(blueprintSession.getLoginResult().getAccount());

            subscriptions.put(blueprintId, subscription);
         }
      }
      return subscriptions;
   }
   
   /**
    * Tries the name, then variants of it, until no subscription with that name exists at the tip
    * of vc's branch. A name not ending in a digit gets "1" appended, so "Order" becomes "Order1".
    * A name ending in a digit has that trailing digit counted up, so "Order1" becomes "Order2" and
    * "Order9" becomes "Order10".
    */
   private String generateUniqueSubscriptionName(VersioningContext vc, String name) {
      Pattern p = Pattern.compile("^(.*)(\\d+)$");
      
      try {
         while (true) {
            // Lookups always run against the branch tip, not the version in vc, so names are
            // compared with the latest subscriptions on the branch.
            VersioningContext tipVC = VersioningContext.forTipOfBranch(vc.getBranchId());
   
            BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findByName(tipVC, name, false);
            if (subscription == null) {
               return name;
            } else {
               Matcher m = p.matcher(name);
               if (m.find()) {
                  name = m.group(1);
                  long counter = Long.parseLong(m.group(2));
                  counter++;
                  // A counter equal to Long.MAX_VALUE is replaced by 0.
                  name =  name + (counter==Long.MAX_VALUE ? 0: counter);
               } else {
                  name = name + "1";
               }
            }
         }
      } catch (AlraNoException e) {
         // no OP
      }
      // Reached only when a lookup throws: the loop stops and returns the last name tried, which
      // may not have been checked.
      return name;
   }

   /**
    * Writes two metadata keys for each object: "tags" set to a list containing only "Blueprint",
    * and "blueprint" holding the encoded subscription id, remote id, name and last-synchronized
    * time. The outer key of the input map picks the subscription, so subscriptions must hold an
    * entry for every outer key.
    */
   private void addMetadata(VersioningContext context, Map<String, Map<String, AbstractLibraryPO>> processIdToBlueprintIdAndPoMap, Map<String, BlueprintSubscription> subscriptions, Map<String,String> originalNameLookup) throws AlraNoException {
      Map<String, Map<ID, String>> metadata = newHashMap();
      Map<ID, String> tags = newHashMap();
      // Keyed by metadata name, so the loop at the end issues exactly two saveMetadata calls, one
      // for all tags and one for all blueprint attributes.
      metadata.put("tags", tags);
      Map<ID, String> blueprints = newHashMap();
      metadata.put("blueprint", blueprints);
      for (Map.Entry<String, Map<String, AbstractLibraryPO>> entry : processIdToBlueprintIdAndPoMap.entrySet()) {
         for (Map.Entry<String, AbstractLibraryPO> item : entry.getValue().entrySet()) {
            String processId = entry.getKey();
            String blueprintId = item.getKey();
            AbstractLibraryPO po = item.getValue();
            // The whole tag value for the object is replaced by this one-element list, not merged
            // with existing tags.
            tags.put(po.getId(), MetadataUtils.encodeTags(Collections.singletonList("Blueprint")));
            Map<String, String> attrs = newHashMap();
            attrs.put(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID, ID.toExternalString(subscriptions.get(processId).getId()));
            attrs.put(BlueprintConstants.METADATA_BLUEPRINT_ID, blueprintId);
            // The original remote name is recorded when the translator renamed the object locally;
            // otherwise the object's current name is used.
            attrs.put(BlueprintConstants.METADATA_BLUEPRINT_NAME, originalNameLookup.containsKey(blueprintId) ? originalNameLookup.get(blueprintId) : po.getName());
            // Stored as epoch milliseconds, for example a last-modified time of 1.5 seconds after
            // the epoch is stored as "1500".
            attrs.put(BlueprintConstants.METADATA_BLUEPRINT_LASTSYNCHRONIZED, String.valueOf(po.getLastModified().getTime()));
            blueprints.put(po.getId(), MetadataUtils.encodeAttributes(attrs));
         }
      }
            
      for (Map.Entry<String, Map<ID, String>> entry : metadata.entrySet()) {
         PersistenceServicesDelegateFactory.getInstance().newInstance().saveMetadata(context, entry.getKey(), entry.getValue());
      }
   }
   
   /**
    * Only the exact string "true" marks a root; a null or any other value means not root.
    */
   private boolean isRootProcess(BPDBusinessProcessDiagramImpl diagram) {
      if ("true".equals(diagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ISROOT))){
         return true;
      }
      return false;
   }
   
   @Override
   @TransactionType(propagation=Propagation.REQUIRED)
   public void unsubscribe(BlueprintSession blueprintSession, VersioningContext versioningContext, ID<POType.BlueprintSubscription> subscriptionId) throws AlraNoException {
      Collection<BlueprintSubscription> subscriptions = findSiblingSubscriptions(versioningContext, subscriptionId).values();
      Collection<ID> ids = newHashSet();
      for (BlueprintSubscription subscription : subscriptions) {
         // Collects the ids of all known-type objects whose subscription-id metadata points at any
         // of the sibling subscriptions.
         ids.addAll(transformCollection(findLibraryObjectsFromSubscription(versioningContext, subscription.getId()), new UnaryFunction<AbstractLibraryPO, ID, AlraNoException>() {
            @Override
            public ID execute(AbstractLibraryPO po) throws AlraNoException {
               return po.getId();
            }
         }));
      }

      // Metadata is cleared before the subscriptions are removed, while the objects still
      // reference them.
      if (!ids.isEmpty()) {
         removeMetadata(versioningContext, ids);
      }

      for (BlueprintSubscription subscription : subscriptions) {
         BlueprintSubscriptionFactory.getInstance().remove(versioningContext, subscription);
      }
   }

   /**
    * Result is keyed by remote id; a missing subscription gives an empty map. Subscriptions
    * sharing the process id come from one subscribe or update of that process.
    */
   private Map<String, BlueprintSubscription> findSiblingSubscriptions(VersioningContext context, ID<POType.BlueprintSubscription> subscriptionId) throws AlraNoException {
      Map<String, BlueprintSubscription> subscriptions = newHashMap();
      BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findQuietlyByPrimaryKey(context, subscriptionId);
      if (subscription == null) {
         return subscriptions;
      }
      
      // Scans every subscription in the context, so the cost grows with the total number of
      // subscriptions.
      for (BlueprintSubscription existingSubscription : BlueprintSubscriptionFactory.getInstance().findAll(context)) {
         if (subscription.getProcessId().equals(existingSubscription.getProcessId())) {
            subscriptions.put(existingSubscription.getBlueprintId(), existingSubscription);
         }
      }
      return subscriptions;
   }

   /**
    * Takes the "Blueprint" tag off the objects that have it, passes a null blueprint value for
    * each id to saveMetadata, then clears blueprint keys inside every diagram among the ids and
    * saves those diagrams.
    */
   private void removeMetadata(VersioningContext context, final Collection<ID> ids) throws AlraNoException {
      // Tags are read inside readAccess so that getThreadSnapshotContext works on the snapshot of
      // this context.
      Map<ID, String> tags = VersionedAccess.get().readAccess(context, new AlraNoCallable<Map<ID, String>, AlraNoException>() {
         @Override
         public Map<ID, String> call() throws AlraNoException {
            Map<ID, String> result = newHashMap();
            for (ID id : ids) {
               String xml = VersionedAccess.get().getThreadSnapshotContext().getPOMetadata(id, "tags");
               if (xml != null) {
                  List<String> tags = MetadataUtils.decodeTags(xml);
                  // Only objects that actually carry the "Blueprint" tag are rewritten; other tags
                  // on them are kept.
                  if (tags.contains("Blueprint")) {
                     tags.remove("Blueprint");
                     result.put(id, MetadataUtils.encodeTags(tags));
                  }
               }
            }
            return result;
         }
      });

      PersistenceServicesDelegateFactory.getInstance().newInstance().saveMetadata(context, "tags", tags);

      Map<ID, String> blueprints = newHashMap();
      for (ID id : ids) {
         blueprints.put(id, null);
      }
      PersistenceServicesDelegateFactory.getInstance().newInstance().saveMetadata(context, "blueprint", blueprints);
      
      for (ID id : ids) {
         // Only BPDs keep blueprint metadata on their inner elements, so only they are loaded,
         // edited and saved again.
         if (POType.BPD.equals(id.getType())) {
            BPDBusinessProcessDiagramImpl diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(context, id);
            removeBlueprintMetadata(diagram);
            // Milestones and lanes are cleared only for the default pool, while flow objects and
            // flows are cleared across the whole diagram.
            for (Iterator iter = ((BPDPoolImpl) diagram.getDefaultPool()).getMilestones().iterator(); iter.hasNext();) {
               removeBlueprintMetadata((BPDMilestoneImpl) iter.next());
            }
            for (Iterator iter = ((BPDPoolImpl) diagram.getDefaultPool()).getLanes().iterator(); iter.hasNext();) {
               removeBlueprintMetadata((BPDLaneImpl) iter.next());
            }
            for (Iterator iter = diagram.getAllFlowObjects().iterator(); iter.hasNext();) {
               removeBlueprintMetadata((BPDFlowObjectImpl) iter.next());
            }
            for (Iterator iter = diagram.getFlows().iterator(); iter.hasNext();) {
               removeBlueprintMetadata((BPDFlowImpl) iter.next());
            }
            BPDBusinessProcessDiagramFactory.getInstance().save(context, diagram);
         }
      }
   }

   /**
    * Sets every key in ALL_METADATA_BLUEPRINT to null on one diagram element, in memory; the
    * caller saves the diagram.
    */
   private void removeBlueprintMetadata(BPDBeanPropertiesWithIdImpl bpdObj) {
      for (String key : BlueprintConstants.ALL_METADATA_BLUEPRINT) {
         bpdObj.setMetadata(key, null);
      }
   }

   /**
    * Translates the subscription's root diagram and every BPD reached from it into processes and
    * sends them with the label. apply is passed to the send call, and only when apply is true are
    * the changed diagrams stored locally. The raw reply of the send is returned.
    */
   @Override
   @TransactionType(propagation=Propagation.REQUIRED)
   public String publish(final BlueprintSession blueprintSession, VersioningContext versioningContext, ID<POType.BlueprintSubscription> subscriptionId, String label, boolean apply) throws AlraNoException {
      //
      // First, translate the process and its sub-processes into Blueprint processes
      //
      todo("THU-6104");
      // Everything in the try block is rethrown as a AlraNoException, so runtime failures from
      // translation, sending or casting reach the caller in one exception type.
      try {
         // The subscription supplies the root diagram id.
         BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findByPrimaryKey(versioningContext, subscriptionId);
         Blueprint blueprint = BlueprintFactory.getInstance().newInstance(blueprintSession);
   
         // Icon mappers are read from session attributes and handed to every translator, as
         // translate does for the opposite direction.
         Mapper<String, String> iconUrlMapper = (Mapper<String, String>) blueprintSession.getAttribute("iconUrlMapper");
         Mapper<String, Integer> dropIconUrlMapper = (Mapper<String, Integer>) blueprintSession.getAttribute("dropIconUrlMapper");
   
         // !apply is the same flag that is passed on as useCache to findDependentBpds and
         // findBpdsInBlueprintSubscription.
         BPDBusinessProcessDiagramImpl blueprintRootDiagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versioningContext, subscription.getRootBpdId(), !apply);
         if (blueprintRootDiagram == null) {
            throw new IllegalStateException("Could not find a root bpd to synchronize");
         }
         // then we must find all of the nested processes and make sure the metadata is up to date
         Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> diagrams = findDependentBpds(blueprintRootDiagram, !apply);
   
         List<com.alvilin.data.blueprint.Process> processes = newArrayList();
         // Resolved once and shared by all translators, so every sent process carries the same
         // process id.
         String blueprintProcessId = getBlueprintProcessId(blueprint, blueprintRootDiagram);
         for (BPDBusinessProcessDiagramImpl diagram : diagrams.values()) {
            // Each translator gets the full diagram map so it can resolve links between diagrams;
            // isRootProcess tells it which diagram is a root.
            BPDToBPMNTranslator translator = new BPDToBPMNTranslator(blueprintProcessId, diagram, isRootProcess(diagram), diagrams, iconUrlMapper, dropIconUrlMapper);
            translator.translate();
            processes.add(translator.getResult());
         }
   
         //
         // Now we have created the process to be sent to blueprint
   
         String result = blueprint.sendProcessList(processes, label, apply);
         // Diagrams whose metadata this method changes; with apply true they are saved later, and
         // with apply false they are not saved.
         Set<BPDBusinessProcessDiagramImpl> modifiedDiagrams = new HashSet<BPDBusinessProcessDiagramImpl>();//update ids
         
         try {
            JSONObject json = JSONObject.fromString(result);
            // The reply is expected to hold an "ids" array of two-element arrays: a local id, then
            // the remote id assigned to it.
            JSONArray idMappings = json.getJSONArray("ids");
            
            for (int i = 0; i < idMappings.length(); i++) {
               JSONArray mapping = idMappings.getJSONArray(i);
               String mappingID = mapping.getString(0);
               // The local id arrives in the "${...}" form that findDependentBpds writes, so two
               // leading and one trailing character are cut: "${abc}" gives "abc".
               BpmnObjectId alranoID = new BPDObjectIdImpl(mappingID.substring(2, mappingID.length() - 1));
               String blueprintID = mapping.getString(1);
               // The first diagram that contains an object with that id takes the remote id; the
               // break stops the search, so one mapping changes at most one object.
               for (BPDBusinessProcessDiagramImpl diagram : diagrams.values()) {
                  BPDBeanPropertiesWithIdImpl obj = (BPDBeanPropertiesWithIdImpl) diagram.findFlowObjectOrFlowWithId(alranoID);
                  if (obj != null) {
                     obj.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID, blueprintID);
                     modifiedDiagrams.add(diagram);
                     break;
                  }
               }
            }
         } catch (JSONException e) {
            // A reply that cannot be parsed leaves all ids unchanged, and the method still goes on
            // and returns the raw reply.
            e.printStackTrace();
         }
         if (apply) {
            // then we will also have to make sure that the omitted processes also have their metadata removed
            Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> blueprintBpdsMap = findBpdsInBlueprintSubscription(blueprintRootDiagram, !apply);
            for (Map.Entry<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> entry : blueprintBpdsMap.entrySet()) {
               // A diagram still tagged with this subscription but not reached from the root loses
               // all its blueprint keys. It is added to both maps so it is cleaned and saved like
               // the others.
               if (!diagrams.containsKey(entry.getKey())) {
                  BPDBusinessProcessDiagramImpl diagram = entry.getValue();
                  for (String key : BlueprintConstants.ALL_METADATA_BLUEPRINT) {
                     diagram.removeMetadata(key);
                  }
                  diagrams.put(entry.getKey(), diagram);
                  modifiedDiagrams.add(diagram);
               }
            }
            // Runs after the orphaned diagrams are added, so their elements are cleaned too; each
            // call walks into sub-process diagrams through the shared map.
            for (BPDBusinessProcessDiagramImpl diagram : modifiedDiagrams) {
               cleanBlueprintMetadata(diagram, diagrams);
            }
         }
         // remove the runtime-only metadata from the modified diagrams
         for (BPDBusinessProcessDiagramImpl bpd : modifiedDiagrams) {
            // The step type keys are set during the walk for the translators and are taken off
            // again so they are not stored with the diagrams.
            for (String key : ALL_METADATA_BLUEPRINT_RUNTIME) {
               bpd.removeMetadata(key);
            }
         }
         if (apply) {
            // Each changed diagram is stored through its transfer-data object.
            List<BPDTransferDataHelper> pos = transformCollection(modifiedDiagrams, new UnaryFunction<BPDBusinessProcessDiagramImpl, BPDTransferDataHelper, AlraNoException>() {
               public BPDTransferDataHelper execute(BPDBusinessProcessDiagramImpl diagram) throws AlraNoException {
                  return diagram.getBusinessProcessDiagramPo();
               }
            });

            // we want to save the changes to the BPDs
            saveLibraryObjects(versioningContext, pos);
   
            todo("THU-2278: Add/remove Blueprint tag");
         }
   
         // The raw send reply is returned to the caller whether or not apply was set.
         return result;
      } catch (Exception e) {
         throw AlraNoException.asAlraNoException(e);
      }
   }

   /**
    * Re-reads the subscription's process, merges the result with the objects already linked to its
    * subscription family by remote id, and stores additions, removals and changes. Subscriptions
    * whose root diagram no longer appears are deleted at the end.
    */
   @Override
   @TransactionType(propagation=Propagation.REQUIRED)
   public void update(BlueprintSession blueprintSession, VersioningContext versioningContext, ID<POType.BlueprintSubscription> subscriptionId) throws AlraNoException {
      //
      // First we need to get the new POs from the latest version of Blueprint
      //
      BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findByPrimaryKey(versioningContext, subscriptionId);
      // The lookup maps (remote id, remote name) to the current local name, so the translator
      // receives the names objects already have locally.
      BPMNToBPDTranslator translator = translate(blueprintSession, versioningContext, subscription.getProcessId(), createNameLookup(versioningContext, subscriptionId));
      
      // Existing sibling subscriptions plus new unsaved ones for root diagrams that have none yet,
      // all keyed by remote id.
      Map<String, BlueprintSubscription> subscriptions = findSubscriptions(blueprintSession, versioningContext, subscriptionId, translator.getAllDiagrams());
      // Inverse of subscriptions, from subscription id back to its key there, used to spot objects
      // that belong to this subscription family.
      Map<ID<POType.BlueprintSubscription>, String> subscriptionIdToProcessId = newHashMap();
      for (Map.Entry<String, BlueprintSubscription> entry : subscriptions.entrySet()) {
         subscriptionIdToProcessId.put(entry.getValue().getId(), entry.getKey());
      }
      
      // Siblings whose remote id is not among the new root diagrams; found before anything is
      // saved.
      Map<String, BlueprintSubscription> orphanedSubscriptions = findOrphanedSubscriptions(versioningContext, subscriptionId,  translator.getAllDiagrams());

      //
      // Now we need to get the old POs from AlraNo and join them together on
      // blueprint ids.
      //
      Map<String, AbstractLibraryPO> oldPosMap = newHashMap();
      Map<AbstractLibraryPO, Pair<String,String>> oldIdLookup = newHashMap();
      for (POType type : BLUEPRINT_KNOWN_TYPES) {
         AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(type);
         List<AbstractLibraryPO> pos = factory.findAll(versioningContext);
         for (AbstractLibraryPO oldPo : pos) {
            // Every object of the known types is checked, and only those whose stored subscription
            // id is in the family are kept.
            ID<POType.BlueprintSubscription> testSubscriptionId = ID.fromExternalString(getBlueprintMetadata(versioningContext, oldPo.getId(), (BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID)));
            if (subscriptionIdToProcessId.containsKey(testSubscriptionId)) {
               String processId = subscriptionIdToProcessId.get(testSubscriptionId);
               String blueprintId = getBlueprintMetadata(versioningContext, oldPo.getId(), BlueprintConstants.METADATA_BLUEPRINT_ID);
               // Keyed by remote id; two local objects with the same remote id leave only the last
               // one read.
               oldPosMap.put(blueprintId, oldPo);
               oldIdLookup.put(oldPo, Pair.create(processId, blueprintId));
            }
         }
      }
      // now build the new data sets
      Map<String, AbstractLibraryPO> newPosMap = newHashMap();
      Map<AbstractLibraryPO, Pair<String,String>> newIdLookup = newHashMap();
      for (Map.Entry<String, Map<String, AbstractLibraryPO>> entry : translator.getResult().entrySet()) {
         for (Map.Entry<String, AbstractLibraryPO> item : entry.getValue().entrySet()) {
            String blueprintId = item.getKey();
            AbstractLibraryPO newPo = item.getValue();
            // we only handle a subset of POs
            if (BLUEPRINT_KNOWN_TYPES.contains(newPo.getPOType())) {
               // The new map uses the same remote-id keys as the old one, which is what lets Merge
               // pair old and new objects.
               newPosMap.put(blueprintId, newPo);
               newIdLookup.put(newPo, Pair.create(entry.getKey(), blueprintId));
            }
         }
      }

      // get the results 
      MergeResult mergeResult = Merge.merge(oldPosMap, newPosMap);

      // save the subscription
      saveNewSubscriptions(versioningContext, subscriptions);

      //
      // Now we will persist the new POs, remove the deleted POs, and finally
      // save the altered modified POs.
      //
      if (!mergeResult.getAdded().isEmpty()) {
         saveLibraryObjects(versioningContext, mergeResult.getAdded());
         // now add the metadata to all the new ones
         addMetadata(versioningContext, getProcessIdToPosInfoMap(mergeResult.getAdded(), newIdLookup), subscriptions, translator.getOriginalNameLookup());
      }

      if (!mergeResult.getRemoved().isEmpty()) {
         // we remove all of the object that have been removed
         for (AbstractLibraryPO po : mergeResult.getRemoved()) {
            // Each removed object is deleted through the factory for its own type.
            AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(po.getPOType());
            factory.remove(versioningContext, po);
         }
      }

      if (!mergeResult.getChanged().isEmpty()) {
         saveLibraryObjects(versioningContext, mergeResult.getChanged());
         // now update all the metadata for the changed ones
         Map<AbstractLibraryPO, Pair<String, String>> idLookup = newHashMap();
         idLookup.putAll(newIdLookup);
         idLookup.putAll(oldIdLookup);
         addMetadata(versioningContext, getProcessIdToPosInfoMap(mergeResult.getChanged(), idLookup), subscriptions, translator.getOriginalNameLookup());
      }
      // we remove the orphaned subscriptions that are no longer needed
      for (BlueprintSubscription orphanedSubscription : orphanedSubscriptions.values()) {
         // Runs last, after metadata of the remaining objects has been rewritten to the kept
         // subscriptions.
         BlueprintSubscriptionFactory.getInstance().remove(versioningContext, orphanedSubscription);
      }
   }

   /**
    * Starts from all subscriptions sharing the process id and drops each one whose remote id
    * matches a root diagram of the new translation; what is left has no root diagram any more.
    */
   private Map<String, BlueprintSubscription> findOrphanedSubscriptions(VersioningContext context, ID<POType.BlueprintSubscription> subscriptionId,
         Collection<BPDBusinessProcessDiagramImpl> newDiagrams) throws AlraNoException {
      Map<String, BlueprintSubscription> subscriptions = findSiblingSubscriptions(context, subscriptionId);
      for (BPDBusinessProcessDiagramImpl diagram : newDiagrams) {
         if (isRootProcess(diagram)) {
            String blueprintId = diagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID);
            subscriptions.remove(blueprintId);
         }
      }
      return subscriptions;
   }

   /**
    * Subscriptions that already exist are left as they are; only ones built in this call are
    * stored.
    */
   private void saveNewSubscriptions(VersioningContext versioningContext, Map<String, BlueprintSubscription> subscriptions) throws AlraNoException {
      for (BlueprintSubscription subscription : subscriptions.values()) {
         if (subscription.isNew()) {
            BlueprintSubscriptionFactory.getInstance().save(versioningContext, subscription);
         }
      }
   }
   
   /**
    * Gathers, for every object linked to any sibling subscription, its stored remote id and remote
    * name as the key and its current local name as the value.
    */
   private Map<Pair<String, String>, String> createNameLookup(VersioningContext context, ID<POType.BlueprintSubscription> subscriptionId) throws AlraNoException {
      Map<Pair<String, String>, String> nameLookup = newHashMap();
      BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findByPrimaryKey(context, subscriptionId);
      for (BlueprintSubscription depSubscription : BlueprintSubscriptionFactory.getInstance().findAll(context)) {
         if (subscription.getProcessId().equals(depSubscription.getProcessId())) {
            for (AbstractLibraryPO po : findLibraryObjectsFromSubscription(context, depSubscription.getId())) {
               String blueprintId = getBlueprintMetadata(context, po.getId(), BlueprintConstants.METADATA_BLUEPRINT_ID);
               String name = getBlueprintMetadata(context, po.getId(), BlueprintConstants.METADATA_BLUEPRINT_NAME);
               nameLookup.put(Pair.create(blueprintId, name), po.getName());
            }
         }
      }
      return nameLookup;
   }
   
   /**
    * Reads the subscription id metadata of every object of the known types, so the cost grows with
    * the library size; an object with no such metadata does not match.
    */
   private List<? extends AbstractLibraryPO> findLibraryObjectsFromSubscription(VersioningContext context, ID<POType.BlueprintSubscription> subscriptionId) throws AlraNoException {
      BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findByPrimaryKey(context, subscriptionId);
      List<AbstractLibraryPO> result = newArrayList();
      for (POType type : BLUEPRINT_KNOWN_TYPES) {
         AbstractVersionedPOFactory factory = AbstractVersionedPOFactory.getFactoryForPOType(type);
         for (Iterator iter = factory.findAll(context).iterator(); iter.hasNext();) {
            AbstractLibraryPO po = (AbstractLibraryPO) iter.next();
            String testSubscriptionId = getBlueprintMetadata(context, po.getId(), BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID);
            if (subscription.getId().equals(ID.fromExternalString(testSubscriptionId))) {
               result.add(po);
            }
         }
      }
      return result;
   }

   /**
    * Groups objects by the first element of their lookup pair, then keys them by the second.
    * Objects with pairs (P1, B1) and (P1, B2) give {P1: {B1: po1, B2: po2}}. Every object must
    * have an entry in idLookup.
    */
   private Map<String, Map<String, AbstractLibraryPO>> getProcessIdToPosInfoMap(Collection<AbstractLibraryPO> pos, Map<AbstractLibraryPO, Pair<String, String>> idLookup) {
      Map<String, Map<String, AbstractLibraryPO>> processIdToPosInfoMap = newHashMap();
      for (AbstractLibraryPO po : pos) {
         Pair<String, String> id = idLookup.get(po);
         Map<String, AbstractLibraryPO> posInfo = processIdToPosInfoMap.get(id.getFirst());
         if (posInfo == null) {
            posInfo = newHashMap();
            processIdToPosInfoMap.put(id.getFirst(), posInfo);
         }
         posInfo.put(id.getSecond(), po);
      }
      return processIdToPosInfoMap;
   }

   private BPMNToBPDTranslator translate(final BlueprintSession blueprintSession, VersioningContext versioningContext, String processId) throws AlraNoException {
      // Overload used by subscribe: an empty name lookup, so no local names are reused.
      return translate(blueprintSession, versioningContext, processId, newHashMap());
   }

   private BPMNToBPDTranslator translate(final BlueprintSession blueprintSession, VersioningContext versioningContext, String processId, Map<Pair<String, String>, String> nameLookup)
         throws AlraNoException {
      // One remote request returns the process together with the processes it pulls in; the
      // translator gets the whole list.
      List<com.alvilin.data.blueprint.Process> processes = getBlueprintProcesses(blueprintSession, processId);
      if (processes == null) {
         // A null list is turned into an unchecked exception that names the process id.
         throw new RuntimeException("An error occurred while retrieving the '" + processId + "' process from Blueprint");
      }

      final Mapper<String, String> iconUrlMapper = (Mapper<String, String>) blueprintSession.getAttribute("iconUrlMapper");
      final Mapper<String, Integer> dropIconUrlMapper = (Mapper<String, Integer>) blueprintSession.getAttribute("dropIconUrlMapper");

      BPMNToBPDTranslator translator = new BPMNToBPDTranslator(versioningContext, processes, iconUrlMapper, dropIconUrlMapper, nameLookup);
      // translate must run before getResult, getAllDiagrams, getRootDiagram or
      // getOriginalNameLookup are read by the callers.
      translator.translate();
      
      return translator;
   }

   private void saveLibraryObjects(VersioningContext versioningContext, Collection<? extends AbstractLibraryPO> pos) throws AlraNoException {
      // A fresh client id per call, so every batch is saved as coming from a new client.
      String clientId = TWUUID.newUUID().toString();
      ClientServicesDelegateFactory.getInstance().newInstance().saveLibraryObjects(clientId, versioningContext, (Collection) pos, false, new SerializationDetector() {
         @Override
         public boolean wasSerialized() {
            return true;
         }
      });
   }

   /**
    * Combines existing sibling subscriptions, keyed by remote id, with a new unsaved subscription
    * for each root diagram that has no subscription yet.
    */
   private Map<String, BlueprintSubscription> findSubscriptions(BlueprintSession blueprintSession, VersioningContext context,
         ID<POType.BlueprintSubscription> subscriptionId, Collection<BPDBusinessProcessDiagramImpl> newDiagrams) throws AlraNoException {
      BlueprintSubscription subscription = BlueprintSubscriptionFactory.getInstance().findByPrimaryKey(context, subscriptionId);
      Map<String, BlueprintSubscription> subscriptions = newHashMap();

      for (BlueprintSubscription existingSubscription : BlueprintSubscriptionFactory.getInstance().findAll(context)) {
         String processId = subscription.getProcessId();
         if (processId.equals(existingSubscription.getProcessId())) {
            subscriptions.put(existingSubscription.getBlueprintId(), existingSubscription);
         }
      }

      for (BPDBusinessProcessDiagramImpl diagram : newDiagrams) {
         if (isRootProcess(diagram)) {
            String blueprintId = diagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID);
            if (!subscriptions.containsKey(blueprintId)) {
               todo("THU-6012");
               BlueprintSubscription newSubscription = BlueprintSubscriptionFactory.getInstance().create();
               // New subscriptions here take the diagram's name as it is, with no uniqueness
               // check.
               newSubscription.setName(diagram.getName());
               newSubscription.setProcessId(subscription.getProcessId());
               newSubscription.setBlueprintId(blueprintId);
               newSubscription.setRootBpdId(diagram.getId());
               newSubscription.setAccount(blueprintSession.getLoginResult().getAccount());
               subscriptions.put(blueprintId, newSubscription);
            }
         }
      }
      return subscriptions;
   }

   /**
    * Seeds the visited set with the starting diagram so that a sub-process chain leading back to
    * it stops there.
    */
   private void cleanBlueprintMetadata(BPDBusinessProcessDiagramImpl diagram, Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> allDiagrams) {
      Set<ResolvedID<POType.BPD>> visitedDiagrams = newHashSet();
      visitedDiagrams.add(new ResolvedID<POType.BPD>(diagram.getVersioningContext(), diagram.getId()));
      cleanBlueprintMetadata(diagram, allDiagrams, visitedDiagrams);
   }
   
   /**
    * Walks pools, their lanes and each lane's flow objects. Elements of a diagram without a
    * subscription id lose all blueprint keys; in a subscribed diagram, normal activities lose only
    * the called id. Sub-process activities lead into the attached diagram, which is looked up in
    * allDiagrams and visited once.
    */
   private void cleanBlueprintMetadata(BPDBusinessProcessDiagramImpl diagram, Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> allDiagrams, Set<ResolvedID<POType.BPD>> visitedDiagrams) {
      for (Object poolObject : diagram.getPools()) {
         BPDPoolImpl pool = (BPDPoolImpl) poolObject;
         cleanBlueprintMetadata(diagram, pool);
         for (Iterator laneIterator = pool.getLanes().iterator(); laneIterator.hasNext();) {
            Object laneObject = (BPDLaneImpl) laneIterator.next();
            BPDLaneImpl lane = (BPDLaneImpl) laneObject;
            cleanBlueprintMetadata(diagram, lane);
            for (Object flowObjectObject : lane.getFlowObjects()) {
               BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) flowObjectObject;
               MajorStepType majorType = MajorStepType.determineMajorType(flowObject);
               MinorStepType minorType = MinorStepType.determineMinorType(flowObject, majorType);

               // if the diagram is part of a blueprint subscription,
               // drop the called id of normal activities
               if (!cleanBlueprintMetadata(diagram, flowObject)) {
                  if (minorType==MinorStepType.ACTIVITY_TYPE_NORMAL && majorType==MajorStepType.ACTIVITY_TYPE_ACTIVITY) {
                     flowObject.removeMetadata(BlueprintConstants.METADATA_BLUEPRINT_CALLEDID);
                  }
               }
               if (minorType==MinorStepType.ACTIVITY_TYPE_SUBPROCESS && majorType==MajorStepType.ACTIVITY_TYPE_ACTIVITY) {
                  BPDActivity activity = (BPDActivity) flowObject.getComponent();
                  BPDSubBpdActivityImpl subProcessActivityImpl = (BPDSubBpdActivityImpl) activity.getImplementation();
                  // The attached diagram id is resolved against the activity's own versioning
                  // context, matching the ResolvedID keys used in allDiagrams.
                  ResolvedID<POType.BPD> diagramRid = Reference.resolve(subProcessActivityImpl.getVersioningContext(), subProcessActivityImpl.getAttachedProcessId());
                  // if it has not been visited before then we clean it, 
                  // add it to the list of visited diagrams
                  if (!visitedDiagrams.contains(diagramRid)) {
                     visitedDiagrams.add(diagramRid);
                     BPDBusinessProcessDiagramImpl subProcessDiagram = allDiagrams.get(diagramRid);
                     cleanBlueprintMetadata(subProcessDiagram, allDiagrams, visitedDiagrams);
                  }
               }
            }
         }
      }

   }
   
   /**
    * if this returns true then the metadata does not need to be updated
    */
   private boolean cleanBlueprintMetadata(BPDBusinessProcessDiagramImpl diagram, BPDBeanPropertiesWithIdImpl bean) {
      // Only the diagram's subscription id decides; the element's own metadata is not read.
      if (diagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID) == null) {
         for (String key : BlueprintConstants.ALL_METADATA_BLUEPRINT) {
            bean.removeMetadata(key);
         }
         return true;
      }
      return false;
   }

   /**
    * Looks for a process in any project whose activity id equals the root diagram's remote id, and
    * returns that process's id. If none matches, the process id stored on the diagram is returned,
    * which may be null.
    */
   private String getBlueprintProcessId(Blueprint blueprint, BPDBusinessProcessDiagramImpl rootDiagram) throws AlraNoException {
      List<Project> projects = blueprint.getProjectList();
      for (Project project : projects) {
         for (com.alvilin.data.blueprint.Process process : project.getProcesses()) {
            if (process.getActivityId().equals(rootDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID))) {
               return process.getId();
            }
         }
      }
      return rootDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_PROCESSID);
   }

   /**
    * Step type keys that publish sets on diagrams for the translators and removes before saving.
    */
   private static final List<String> ALL_METADATA_BLUEPRINT_RUNTIME = newArrayList(Arrays.asList(new String[] { BlueprintConstants.METADATA_BLUEPRINT_MINORTYPE, BlueprintConstants.METADATA_BLUEPRINT_MAJORTYPE }));

   /**
    * The result always contains the root, keyed by its resolved id, plus every BPD reached through
    * BPD dependencies, however deep.
    */
   private Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> findDependentBpds(BPDBusinessProcessDiagramImpl blueprintRootDiagram, boolean useCache) throws AlraNoException {
      Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> diagrams = newHashMap();
      diagrams.put(new ResolvedID<POType.BPD>(blueprintRootDiagram.getVersioningContext(), blueprintRootDiagram.getId()), blueprintRootDiagram);
      findDependentBpds(blueprintRootDiagram, blueprintRootDiagram, diagrams, useCache);
      return diagrams;
   }

   private void findDependentBpds(BPDBusinessProcessDiagramImpl rootDiagram, BPDBusinessProcessDiagramImpl currentDiagram,
         Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> diagrams, boolean useCache) throws AlraNoException {
      // Only dependencies of type BPD are followed; the map doubles as the visited set, so every
      // diagram is loaded and tagged once even if links loop.
      for (PODependency dep : currentDiagram.getExternalDependencies()) {
         if (dep.getReferenceType().equals(POType.BPD)) {
            ResolvedID<POType.BPD> bpdId = Reference.resolve(currentDiagram.getVersioningContext(), POType.BPD.cast(dep.getTargetReference()));
            if (!diagrams.containsKey(bpdId)) {
               BPDBusinessProcessDiagramImpl nestedDiagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(bpdId.getVersioningContext(), bpdId.getId(), useCache);

               // A nested diagram that is itself a subscription root is tagged as a linked
               // process; any other is tagged as a sub-process.
               if ("true".equals(nestedDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ISROOT))) {
                  nestedDiagram.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_MINORTYPE, MinorStepType.ACTIVITY_TYPE_LINKEDROCESS.toString());
               } else {
                  nestedDiagram.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_MINORTYPE, MinorStepType.ACTIVITY_TYPE_SUBPROCESS.toString());
               }
               if (null == nestedDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID)) {
                  // Unsent diagrams get a placeholder "${objectId}" as remote id, which publish
                  // later strips back to the bare object id when the reply comes in.
                  nestedDiagram.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_ID, "${" + nestedDiagram.getBpmnId().getObjectId() + "}");
               }
               // Subscription id and name are copied from the root only when missing, so a nested
               // diagram keeps its own subscription if it has one.
               if (null == nestedDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID)) {
                  nestedDiagram.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID, rootDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID));
               }
               if (null == nestedDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONNAME)) {
                  nestedDiagram.setMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONNAME, rootDiagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONNAME));
               }
               diagrams.put(bpdId, nestedDiagram);
               // Recursion happens after the put, so a cycle back to this diagram finds it in the
               // map and stops.
               findDependentBpds(rootDiagram, nestedDiagram, diagrams, useCache);
            }
         }
      }
   }

   /**
    * Selects every BPD in the root's versioning context whose subscription id equals the root's
    * own.
    */
   private Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> findBpdsInBlueprintSubscription(BPDBusinessProcessDiagramImpl rootBpd, boolean useCache) throws AlraNoException {
      final String blueprintSubscriptionId = rootBpd.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID);
      Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> idToBPD = newHashMap();
      findBpds(rootBpd.getVersioningContext(), idToBPD, new Filter<BPDBusinessProcessDiagramImpl>() {
         public boolean select(BPDBusinessProcessDiagramImpl diagram) {
            return blueprintSubscriptionId.equals(diagram.getMetadata(BlueprintConstants.METADATA_BLUEPRINT_SUBSCRIPTIONID));
         }
      }, useCache);
      return idToBPD;
   }

   /**
    * fills the given map with the BPDs of the versioning context that the filter accepts
    */
   private void findBpds(VersioningContext versioningContext, Map<ResolvedID<POType.BPD>, BPDBusinessProcessDiagramImpl> idToBPD, Filter<BPDBusinessProcessDiagramImpl> filter, boolean useCache) throws AlraNoException {
      // Loads every BPD of the context before filtering, so the cost grows with the number of
      // BPDs.
      for (Reference<POType.BPD> bpdRef : ReferenceHelper.getReferencesByType(versioningContext, POType.BPD)) {
         ResolvedID<POType.BPD> bpdRid = Reference.resolve(versioningContext, bpdRef);
         BPDBusinessProcessDiagramImpl diagram = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(bpdRid.getVersioningContext(), bpdRid.getId(), useCache);
         // A null filter accepts every diagram.
         if (filter != null && !filter.select(diagram)) {
            continue;
         }
         idToBPD.put(bpdRid, diagram);
      }
   }

   /**
    * A predicate used by findBpds to decide which loaded diagrams go into the result.
    */
   private interface Filter<T> {
      boolean select(T value);

   }

}
