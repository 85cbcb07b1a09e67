package com.alvilin.optimizer.scenario.util;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.collections.primitive.LongHashSet;
import com.gartaro.langutil.collections.primitive.LongIterator;
import com.gartaro.langutil.collections.primitive.LongObjectHashMap;
import com.gartaro.langutil.collections.primitive.LongProcedure;
import com.alvilin.client.delegate.HistoricalDataRetrievalServiceDelegate;
import com.alvilin.client.delegate.HistoricalDataRetrievalServiceDelegateFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.optimizer.scenario.SimulationParticipantOverride;
import com.alvilin.optimizer.scenario.SimulationProcessAppFilter;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.simulation.bpd.factory.BPDSimulationConfigurationException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Maintains the simulation scenario user model, encapsulating properties from the scenario, the user to participant
 * mapping, as well as generating simulation users when needed.
 */
public class SimScenarioUserModel implements UserModel {

    /**
     * Synthetic ids start here and only ever increase, shared by every model in the JVM. Real user
     * ids at or above this value would collide in userIdToUser, and the synthetic user would
     * overwrite or be skipped in favour of the real one.
     */
    private static long NEXT_SYNTHETIC_USER_ID = 1000000000;

    // Some of the normally-defined user properties that are inserted as defaults
    private static final double DEFAULT_AVAILABILITY = 1.0;
    private static final double DEFAULT_EFFICIENCY = 1.0;
    private static final double DEFAULT_USER_COST = 100.0;

    /**
     * Collection of the users in the model
     */
    private LongObjectHashMap<User> userIdToUser = new LongObjectHashMap<User>();

    /**======================== Begin Participant-User Model ====================== */
    /**
     * A list of all participants found in the scenario
     */
    private Map<ID<POType.Participant>,Participant> participants;

    /**
     * A mapping from participant id to user list. This will be a list of real users or, if
     * capacity_type attribute in participant is non-zero, a list of synthetic users.
     */
    private Map<ID<POType.Participant>, LongHashSet> participantIdToUserIdList =
            CollectionsFactory.newHashMap();

    /**
     * A map from assigned group type within a snapshot to the list of participants for that type. This is used for
     * expanding a an assignment to a user or group of users in cases where a specific user or participant has
     * not been specified as the assignee.
     */
    private Map<String, Set<ID<POType.Participant>>> assignedGroupToParticipantIds = CollectionsFactory.newHashMap();

    /**
     * A map from participant id to the participant definition (the assigned group name), for cases where the
     * assignment is made to a group on the activity.
     */
    private Map<ID<POType.Participant>, String> participantDefinitions = CollectionsFactory.newHashMap();


    /**
     * A map from assigned group name to assigned group display name. This is a copy of the definitions from
     * the HDR user information
     */
    private Map<String, String> assignedGroupNames = CollectionsFactory.newHashMap();

    /**
     * Exposes the live map, so callers can modify the model's users.
     */
    public LongObjectHashMap<User> getUserIdToUser() {
        return this.userIdToUser;
    }

    /**
     * Retrieve the username for the specified user id
     *
     * @param userId the user id of interest
     * @return the associated username found in the model, or null if not found.
     */
    @Override
    public String getUsername(long userId) {
        User user = getUserIdToUser().get(userId);
        return user == null ? null : user.getUsername();
    }


    @Override
    public Set<ID<POType.Participant>> getParticipantIds(String assignedGroup) {
        // Returns null when no participant has this definition.
        return assignedGroupToParticipantIds.get(assignedGroup);
    }

    @Override
    public Collection<ID<POType.Participant>> getParticipantIdsForUser(long userId) {
        User user = getUserIdToUser().get(userId);

        if (user == null) {
            // An unknown user yields an empty immutable set rather than null.
            return Collections.emptySet();
        }

        // This returns the live list, not a copy, so callers see and can change the model's state.
        return user.groupIds;
    }

    /**
     * Retrieves the display name associated with the specified assigned group (if available)
     *
     * @param assignedGroupName the name of the group as referenced in the model.
     * @return the display name if found, otherwise the original group name.
     */
    @Override
    public String getAssignedGroupDisplayName(String assignedGroupName) {
        String rc = assignedGroupNames.get(assignedGroupName);
        if (rc != null) {
            return rc;
        }

        return assignedGroupName;
    }


    @Override
    public LongHashSet getUserIdsForParticipant(ID<POType.Participant> participantId) {
        // Returns null for a participant that is not in the scenario. The set returned is the live
        // one held by the model.
        return participantIdToUserIdList.get(participantId);
    }

    /**
     * Retrieves a collection of the participants found in the associated scenario
     *
     * @return a collection (possibly empty) of the participants found in the associated scenario.
     */
    public Map<ID<POType.Participant>,Participant> getAllParticipants() {
        return participants;
    }

    /**
     * Retrieves the participant definition associated with the specified participant, which is just a label
     * that differentiates the participant uniquely from any others of the same group name.
     *
     * @param participantId the participant of interest (must not be null).
     * @return the participant definition, or null if the participant is not found in the scenario.
     */
    public String getParticipantDefinition(ID<POType.Participant> participantId) {
        return participantDefinitions.get(participantId);
    }

    @Override
    public Participant getParticipant(String localSnapshotId, String assignedGroupId, ID<POType.Participant> participantId) {
        // Only the participant id is used for the lookup. The snapshot and group arguments are
        // ignored.
        return participants.get(participantId);
    }

    /**
     * Constructs a simulation scenario user model by scanning the specified scenario and generating users as
     * needed.
     *
     * @param scenarioContext the scenario context of interest (must not be null).
     * @return a new user model for the scenario.
     */
    public static SimScenarioUserModel build(SimulationScenarioContext scenarioContext) throws BPDSimulationConfigurationException {
        SimulationScenario scenario = scenarioContext.getScenario();

        try {
            SimScenarioUserModel model = new SimScenarioUserModel();

            model.participants= CollectionsFactory.newHashMap();

            // Extract the participant information from the scenario
            Map<ID<POType.Participant>, Pair<VersioningContext,Reference<POType.Participant>>> participantVersions=CollectionsFactory.newHashMap();
            for(SimulationProcessAppFilter processAppFilter: scenario.getProcessAppFilters()){
                VersioningContext rootContext=scenarioContext.getSnapshotContext(processAppFilter.getVersioningContext());
                for (Reference<POType.Participant> participantRef : ReferenceHelper.getReferencesByType(rootContext, POType.Participant)) {
                    // The first process app filter that references a participant id wins. Later
                    // snapshots carrying the same participant are ignored, both for the
                    // participant and for its versioning context.
                    if(!model.participants.containsKey(Reference.getTargetId(participantRef))){
                        Participant participant=ParticipantFactory.getInstance().findByPrimaryKey(rootContext,participantRef);
                        model.participants.put(participant.getId(),participant);
                        participantVersions.put(participant.getId(), new Pair<VersioningContext,Reference<POType.Participant>>(rootContext,participantRef));
                    }
                }
            }

            // Retrieve the participant-user mapping from the HDR service
            HistoricalDataRetrievalServiceDelegate hdrDelegate
                = HistoricalDataRetrievalServiceDelegateFactory.getInstance().newInstance();
            HistoricalDataRetrievalServiceDelegate.ParticipantUserMap participantUserMap
                    = hdrDelegate.getParticipantUserMap(participantVersions,null);

            // Copy participant user map info into local structures
            for (Map.Entry<ID<POType.Participant>,HistoricalDataRetrievalServiceDelegate.ParticipantInfo>
                    entry : participantUserMap.getParticipantIdToParticipantInfo().entrySet()) {

                ID<POType.Participant> participantId = entry.getKey();
                HistoricalDataRetrievalServiceDelegate.ParticipantInfo info = entry.getValue();

                // Several participants can share one definition, so this groups their ids under
                // it. When definitions repeat, the display name stored is the one from the last
                // entry.
                Set<ID<POType.Participant>> participantIds = model.assignedGroupToParticipantIds.get(info.getDefinition());

                if (participantIds == null) {
                    participantIds = CollectionsFactory.newHashSet();
                    model.assignedGroupToParticipantIds.put(info.getDefinition(), participantIds);
                }

                participantIds.add(participantId);
                model.participantDefinitions.put(participantId, info.getDefinition());
                model.assignedGroupNames.put(info.getDefinition(), info.getName());
            }


            // Update the model with the user ID to username map
            for (Participant participant : model.participants.values()) {
                // A null override makes these helpers fall back to the participant's own values
                // and then to the class defaults.
                double availability = getAvailability(null, participant);
                double efficiency = getEfficiency(null, participant);
                double cost = getCostPerHour(null, participant);
                
                if (shouldUseRealUsers(scenario, participant) ) {
                    // This assumes the HDR map has an entry for every participant found in the
                    // scenario. A missing entry makes info null and fails on getUserIds.
                    HistoricalDataRetrievalServiceDelegate.ParticipantInfo info = participantUserMap.getParticipantIdToParticipantInfo().get(participant.getId());
                    LongHashSet userIds = new LongHashSet(info.getUserIds());
                    model.participantIdToUserIdList.put(participant.getId(), userIds);
                    // Availability, efficiency and cost apply only to users first seen here. A
                    // real user shared with a participant processed earlier keeps that
                    // participant's values.
                    model.addUsers(userIds, participantUserMap.getUserIdToUsername(), availability, efficiency, cost);
                }
                else {
                    // Create users (or new user ids) for each user in the group
                    List<User> syntheticUsers = generateSyntheticUsers(participant.getName(), getParticipantCapacity(participant), availability, efficiency, cost);
                    LongHashSet userIds = new LongHashSet();
                    model.addUsers(syntheticUsers);
                    for (User u : syntheticUsers) {
                        userIds.add(u.getUserId());
                    }
                    model.participantIdToUserIdList.put(participant.getId(), userIds);
                }
            }

            // Go though the participant overrides and make the appropriate adjustments to the participant users
            List<SimulationParticipantOverride> overrides = scenario.getParticipantOverrides();
            // Starting the iterator at size() positions it after the last element, so hasPrevious
            // walks the list from last to first.
            ListIterator<SimulationParticipantOverride> it = overrides.listIterator(overrides.size());
            // Process in reverse order so first change takes precedence
            while (it.hasPrevious()) {
                SimulationParticipantOverride spo = it.previous();
                ID<POType.Participant> participantId = spo.getParticipantId();
                Participant participant = model.participants.get(participantId);
                
                // Avoid processing override if groupId is invalid
                if (participant != null) {
                    String participantName = participant.getName();
                    // This is the same set instance stored in participantIdToUserIdList, so the
                    // edits below change the model in place. Every participant in the map received
                    // a set in the loop above, so this is never null here.
                    LongHashSet userIds = model.participantIdToUserIdList.get(participantId);

                    String userCountChange = getUserCountChange(spo);
                    double availability = getAvailability(spo, participant);
                    double efficiency = getEfficiency(spo, participant);
                    double costPerHour = getCostPerHour(spo, participant);
                    // An unsigned number replaces the user set outright. A sign prefix or an empty
                    // string instead updates the properties of the existing users and then adds or
                    // removes users. A null capacity would throw here, and a non-numeric value
                    // throws NumberFormatException from parseInt.
                    if (!"".equals(userCountChange) && !userCountChange.startsWith("+") && !userCountChange.startsWith("-")) {
                        // If new user size is specified, then clear the existing users and make up the difference
                        if (!"".equals(userCountChange)) {
                            int count = Integer.parseInt(userCountChange);

                            // Clear the existing user associations, but not the user objects
                            userIds.clear();

                            // Generate the new users
                            List<User> syntheticUsers = generateSyntheticUsers(participantName, count, getAvailability(spo, participant), getEfficiency(spo, participant), getCostPerHour(spo, participant));
                            model.addUsers(syntheticUsers);
                            for (User u : syntheticUsers) {
                                userIds.add(u.getUserId());
                            }
                        }
                    }
                    else {
                        // If new user size has a sign prefix or the change is the empty string, then override synthetic user properties
                        // or add/remove synthetic users
                        // Need this additional level of overriding to allow cases where the change applies to several overrides with different
                        // properties specified (eg. availability, efficiency, cost, etc)
                        for (LongIterator itUserIds = userIds.iterator(); itUserIds.hasNext();) {
                            // Every user currently in the set gets the override values, including
                            // real users that other participants share. Properties set by a
                            // later-listed override are overwritten by an earlier-listed one.
                            long userId = itUserIds.next();
                            User u = model.userIdToUser.get(userId);
                            u.availability = availability;
                            u.efficiency = efficiency;
                            u.costPerHour = costPerHour;
                        }

                        if (userCountChange.startsWith("+")) {
                            int count = Integer.parseInt(userCountChange.substring(1));
                            List<User> syntheticUsers = generateSyntheticUsers(participantName, count, availability, efficiency, costPerHour);
                            model.addUsers(syntheticUsers);
                            for (User u : syntheticUsers) {
                                userIds.add(u.getUserId());
                            }
                        }
                        else if (userCountChange.startsWith("-")) {
                            int count = Integer.parseInt(userCountChange.substring(1));
                            // This loop runs count times. Each pass removes the first id the
                            // iterator yields and then breaks, so the iterator is never advanced
                            // after a removal. When the set is already empty a pass does nothing,
                            // so asking to remove more users than exist just leaves the set empty.
                            // For example, "-3" applied to 2 users leaves 0.
                            while (--count >= 0) {
                                // Remove next user in the iterator
                                for (LongIterator itUserIds = userIds.iterator(); itUserIds.hasNext();) {
                                    long userId = itUserIds.next();
                                    userIds.remove(userId);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Store the participant info in the user model
            model.setUserGroupIdLists();

            return model;
        }
        catch (AlraNoException e) {
            // Persistence and HDR failures are rethrown as configuration errors, and the partially
            // built model is discarded.
            throw new BPDSimulationConfigurationException(e);
        }
    }

    /**
     * Generate synthetic users for the specified group information
     *
     * @param participantName the name of the group (must not be null or empty).
     * @param count the number of synthetic users to generate (must not be negative).
     * @param availability the availability of each user (must be a valid double between 0 and 1).
     * @param efficiency the efficiency of each user (must be a valid double between 0 and 1).
     * @param costPerHour the cost per hour of each user (0 implying no cost).
     * @return a collection (possibly empty) of the synthetic users generated by this method.
     */
    private static List<User> generateSyntheticUsers(String participantName, int count, double availability, double efficiency, double costPerHour) {
        // A negative count makes the ArrayList constructor throw IllegalArgumentException. A count
        // of zero returns an empty list.
        List<User> users = new ArrayList<User>(count);

        for (int i = 0; i < count; i++) {
            // Usernames run from name_1 to name_count, restarting at 1 on every call. An override
            // that adds users can therefore repeat usernames already in use, although the ids stay
            // unique.
            users.add(new User(nextSyntheticUserId(), participantName + "_" + (i + 1), availability, efficiency, costPerHour));
        }

        return users;
    }

    /**
     * Generate the next synthetic user id.
     *
     * @return the next synthetic user id
     */
    private static synchronized long nextSyntheticUserId() {
        // Synchronized because the counter is static and models may be built concurrently.
        // Post-increment returns the current value, so the first id handed out is 1000000000 and
        // the next is 1000000001.
        return NEXT_SYNTHETIC_USER_ID++;
    }

    /**
     * Predicate tests whether real users should be used for the specified participant in the scenario, or the user
     * references in the model should be replaced by synthetic ones. The current logic simply checks the value of
     * the capacity_type attribute of the participant, which, if set and non-zero, implies the value has been
     * modified and should point to a synthetic list of users.
     */
    private static boolean shouldUseRealUsers(SimulationScenario scenario, Participant participant) {
        BigDecimal capacityType = participant.getCapacityType();
        // A null or zero capacity type selects the real HDR users. Any other value selects
        // synthetic ones. intValue truncates, so 0.5 also counts as zero.
        return (capacityType == null || capacityType.intValue() == 0);
    }

    /**
     * Retrieves the user count change associated with the participant override (which could be + or -some number to
     * adjust the number up or down, or just a number to force a specific user count).
     */
    private static String getUserCountChange(SimulationParticipantOverride override) {
        return override.getCapacity();
    }

    /**
     * Retrieve the participant capacity from the group
     */
    private static int getParticipantCapacity(Participant participant) {
        // simulation group size typically refers to the number of users in the group
        return participant.getSimulationGroupSize().intValue();
    }

    /**
     * Determine the effective availability value for the user extracted from the participant override and participant respectively.
     *
     * @param override May be null if no override specified.
     */
    private static double getAvailability(SimulationParticipantOverride override, Participant participant) {
        if (override != null && override.getPercentageAvailable() != null) {
            // The override is a percentage. Unlike the participant value, a zero override is kept:
            // 0 gives 0.0 availability, and 75 gives 0.75.
            return (double)override.getPercentageAvailable() / 100.00;
        }

        if (participant.getPercentAvailable() != null) {
            double v = participant.getPercentAvailable().doubleValue() / 100.00;
            // A zero participant percentage is treated as unset and falls through to the 100%
            // default.
            if (v != 0) {
                return v;
            }
        }

        // Use default availability of 100%
        return DEFAULT_AVAILABILITY;
    }

    /**
     * Determine the effective efficiency (as a fraction between 0 and 1) from the override or participant.
     */
    private static double getEfficiency(SimulationParticipantOverride override, Participant participant) {
        if (override != null && override.getPercentageEfficiency() != null) {
            // As with availability, 80 becomes 0.8, and an override of zero is honoured rather
            // than defaulted.
            return (double)override.getPercentageEfficiency() / 100.00;
        }

        if (participant.getPercentEfficiency() != null) {
            double v = participant.getPercentEfficiency().doubleValue() / 100.00;
            if (v != 0) {
                return v;
            }
        }

        // Use default efficiency of 100%
        return DEFAULT_EFFICIENCY;
    }

    /**
     * Determine the cost per hour from the override, if specified, otherwise from the participant definition
     * itself.
     */
    private static double getCostPerHour(SimulationParticipantOverride override, Participant participant) {
        if (override != null && override.getCostPerHour() != null) {
            // Cost is used as-is, with no percentage scaling. An override of zero means no cost.
            return override.getCostPerHour();
        }

        if (participant.getCost() != null) {
            return participant.getCost().doubleValue();
        }

        // Use default user cost
        return DEFAULT_USER_COST;
    }

    /**
     * Add the specified users to the mappings in the model.
     *
     * @param users the users to add (must not be null).
     */
    private void addUsers(List<User> users) {
        for (User u : users) {
            userIdToUser.put(u.getUserId(), u);
        }
    }

    private void addUsers(LongHashSet userIds, final Map<Long,String> userNames, final double availability, final double efficiency, final double cost) {
        // Create the users if they don't already exist
        userIds.forEach(new LongProcedure() {
            public void execute(long userId) {
                if (!userIdToUser.containsKey(userId)) {
                    // The username is null when the HDR map has no name for this id.
                    User u = new User(userId, userNames.get(userId), availability, efficiency, cost);
                    userIdToUser.put(userId, u);
                }
            }
        });
    }

    /**
     * Sets the group lists in the user model scanning through the participant-user mapping and setting all groups
     * associated with each user. This is needed to map from activity assignments (which are associated with
     * participants of assignee type) back to user.
     */
    private void setUserGroupIdLists() {
        // Now set the group list in each user
        for (Map.Entry<ID<POType.Participant>,LongHashSet> entry : participantIdToUserIdList.entrySet()) {
            ID<POType.Participant> participantId = entry.getKey();
            for (LongIterator it = entry.getValue().iterator(); it.hasNext();) {
                long userId = it.next();
                userIdToUser.get(userId).groupIds.add(participantId);
            }
        }
    }

    public static class User {
        private long userId;
        private String username;
        private double availability;
        private double efficiency;
        private double costPerHour;
        private List<ID<POType.Participant>> groupIds = CollectionsFactory.newArrayList();

        public User(long userId, String username, double availability, double efficiency, double costPerHour) {
            this.userId = userId;
            this.username = username;
            this.availability = availability;
            this.efficiency = efficiency;
            this.costPerHour = costPerHour;
        }

        public long getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public double getAvailability() {
            return availability;
        }

        public double getEfficiency() {
            return efficiency;
        }

        public double getCostPerHour() {
            return costPerHour;
        }
    }
}
