/*
 * Caches users, assigned groups and participants, loading data lazily through the historical data
 * retrieval delegate. build fills only the two-way user id/name maps. Group membership is fetched
 * on the first getParticipantIds call for a "ROLE:" group, and that call also fills the
 * user-to-participant and participant-to-user maps and the group display names. Until then
 * getParticipantIdsForUser, getUserIdsForParticipant and getAssignedGroupDisplayName return null.
 * getParticipant keeps its own per-group cache of participant objects, which also records lookups
 * that found nothing.
 */
package com.alvilin.optimizer.scenario.util;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.primitive.LongHashSet;
import com.gartaro.langutil.collections.primitive.LongObjectHashMap;
import com.gartaro.langutil.collections.primitive.ObjectLongHashMap;
import com.alvilin.client.delegate.HistoricalDataRetrievalServiceDelegate;
import com.alvilin.client.persistence.HistoricalScenario;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class RealUserModel implements UserModel
{
   private static final Logger logger = Logger.getLogger(RealUserModel.class);

   /**
    * userNames and userIds hold the same pairs in opposite directions; if two ids share a name,
    * the later one wins in userIds.
    */
   private final LongObjectHashMap<String> userNames = new LongObjectHashMap<String>();
   private final ObjectLongHashMap<String> userIds = new ObjectLongHashMap<String>();
   private Map<String, String> assignedGroupNames = CollectionsFactory.newHashMap();  // assigned group ID (internal) -> assigned group name (display)
   /**
    * Filled only as a side effect of getParticipantIds, which updates it together with
    * usersByParticipantId.
    */
   private final LongObjectHashMap<Collection<ID<POType.Participant>>> participantsByUserId = new LongObjectHashMap<Collection<ID<POType.Participant>>>();
   private final Map<ID<POType.Participant>, LongHashSet> usersByParticipantId = CollectionsFactory.newHashMap();
   private final Map<String, Set<ID<POType.Participant>>> participantIdsByAssignedGroup = CollectionsFactory.newHashMap();
   /**
    * Maps an assigned group id to participant id and participant; a null value records a lookup
    * that failed, so it is not retried.
    */
   private final Map<String, Map<ID<POType.Participant>, Participant>> participants = CollectionsFactory.newHashMap();

   private final HistoricalDataRetrievalServiceDelegate hdrDelegate;

   private RealUserModel(HistoricalDataRetrievalServiceDelegate hdrDelegate)
   {
      this.hdrDelegate = hdrDelegate;
   }

   /**
    * Returns null instead of throwing when the user mapping cannot be loaded, so callers must
    * check the result.
    */
   public static RealUserModel build(HistoricalScenario scenario, HistoricalDataRetrievalServiceDelegate hdrDelegate)
   {
      try
      {
         RealUserModel model = new RealUserModel(hdrDelegate);

         Map<Long, String> users = model.hdrDelegate.getUserIdMapping();
         for (Map.Entry<Long, String> entry : users.entrySet())
         {
            model.userNames.put(entry.getKey(), entry.getValue());
            model.userIds.put(entry.getValue(), entry.getKey());
         }

         return model;
      }
      catch (Exception e)
      {
         logger.error("Exception in init", e);
         return null;
      }
   }

   public String getUsername(long userId)
   {
      return userNames.get(userId);
   }

   public Set<ID<POType.Participant>> getParticipantIds(String assignedGroup)
   {
      Set<ID<POType.Participant>> rc = null;
      // A group without the "ROLE:" prefix returns null, not an empty set, and is never cached.
      if (assignedGroup.startsWith("ROLE:"))
      {
         // First check the cache; if it's not in the cache then go find the participants
         rc = participantIdsByAssignedGroup.get(assignedGroup);
         // Every group that was fetched ends up cached, even an empty one, so only the first call
         // reaches the delegate.
         if (rc == null)
         {
            // Not in cache: go ask AlraNo to give us the information
            try
            {
               HistoricalDataRetrievalServiceDelegate.GroupInfo groupInfo = hdrDelegate.getGroupInfo(assignedGroup);
               // The display name is recorded before the participant loop, so it is kept even if
               // the loop is cut short.
               assignedGroupNames.put(assignedGroup, groupInfo.getName());
               for (ID<POType.Participant> participantId : groupInfo.getParticipants())
               {
                  // Add the participant to the rc and cache the results
                  rc = participantIdsByAssignedGroup.get(assignedGroup);
                  // The result set is created at the first participant, so a group with no
                  // participants leaves rc null until the fallback below.
                  if (rc == null)
                  {
                     rc = CollectionsFactory.newHashSet();
                     participantIdsByAssignedGroup.put(assignedGroup, rc);
                  }
                  rc.add(participantId);

                  LongHashSet users = usersByParticipantId.get(participantId);
                  if (users == null)
                  {
                     users = new LongHashSet();
                     usersByParticipantId.put(participantId, users);
                  }
                  // Each user name of the group is linked to each participant of the group; names
                  // missing from the id mapping are skipped. For example, 2 participants and 3
                  // known users give 6 links in each direction.
                  for (String userName : groupInfo.getUserNames())
                  {
                     if (userIds.containsKey(userName))
                     {
                        long userId = userIds.get(userName);
                        users.add(userId);

                        Collection<ID<POType.Participant>> participants = participantsByUserId.get(userId);
                        if (participants == null)
                        {
                           participants = CollectionsFactory.newHashSet();
                           participantsByUserId.put(userId, participants);
                        }
                        participants.add(participantId);
                     }
                  }
               }
            }
            catch (AlraNoException e)
            {
               // The group information could not be retrieved; keep whatever was collected so far
            }

            // After a failure or an empty group, an immutable empty set is cached, so the group is
            // not fetched again and callers must not add to the returned set.
            if (rc == null)
            {
               rc = Collections.emptySet();
            }
            participantIdsByAssignedGroup.put(assignedGroup, rc);
         }
      }

      return rc;
   }

   public Collection<ID<POType.Participant>> getParticipantIdsForUser(long userId)
   {
      return participantsByUserId.get(userId);
   }

   public LongHashSet getUserIdsForParticipant(ID<POType.Participant> participantId)
   {
      return usersByParticipantId.get(participantId);
   }

   public String getAssignedGroupDisplayName(String assignedGroupName)
   {
      return assignedGroupNames.get(assignedGroupName);
   }

   public Participant getParticipant(String localSnapshotId, String assignedGroupId, ID<POType.Participant> participantId)
   {
      Map<ID<POType.Participant>, Participant> map = participants.get(assignedGroupId);
      if (map == null)
      {
         map = CollectionsFactory.newHashMap();
         participants.put(assignedGroupId, map);
      }
      Participant participant = map.get(participantId);
      // The containsKey check tells a cached null apart from a participant never looked up, so a
      // failed lookup runs only once per group.
      if (participant == null && !map.containsKey(participantId))
      {
         // Figure out the versioning context which the user is in
         VersioningContext context = UserGroup.getRootContextFromGroupName(assignedGroupId);
         // If the group name yields no root context, the context of the given local snapshot is
         // used instead.
         if (context == null)
         {
            context = VersioningContext.forSnapshot(ID.get(POType.Snapshot, localSnapshotId));
         }

         if (context != null)
         {
            // If the breadth-first search finds no reference, or the factory throws, participant
            // stays null.
            Reference<POType.Participant> ref = ReferenceHelper.breadthFirstIdSearch(context, participantId);
            if (ref != null)
            {
               try
               {
                  participant = ParticipantFactory.getInstance().findByPrimaryKey(context, ref);
               }
               catch (AlraNoException e)
               {
               }
            }
         }

         // The result is cached even when it is null.
         map.put(participantId, participant);
      }
      return participant;
   }
}
