/*
 * Keeps security user groups in step with process participants, per branch tip or snapshot. A
 * participant defined by standard members gets a user group whose direct members are reconciled
 * against its member list. A participant defined by an organization expression gets a group named
 * after its resolved dynamic group, whose membership is refreshed. A participant-group DAO maps
 * each participant and context to its group's ID and is consulted before any group is created, so
 * repeated calls reuse the recorded group. Created or renamed groups are written to
 * GroupInfoCache, and each membership sync resets the shared "GroupMembers" cache.
 */
package com.alvilin.server.ejb.security;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegate;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.OrganizationExpression;
import com.alvilin.client.persistence.OrganizationExpressionParticipantRule;
import com.alvilin.client.persistence.OrganizationExpressionRule;
import com.alvilin.client.persistence.OrganizationExpressionUserAttributeRule;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.ParticipantMember;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeDefinitionFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.routing.Address;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.DynamicGroupHelper;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.cache.GroupInfoCache;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.dao.ParticipantGroupDAO;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Backend for ParticipantGroupsDelegate.
 *
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.security.ParticipantGroupsBean")
public class ParticipantGroupsCore implements ParticipantGroupsDelegate
{
    /**
     * Shared by every method: warnings when an expression-based group cannot be created or a tip
     * group cannot be deleted, and errors when one member cannot be added.
     */
    private static final Logger logger = Logger.getLogger(ParticipantGroupsCore.class);

    /**
     * Returns the DAO's participant-group records for the context; removeTipParticipantGroups
     * walks this list.
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public List<ParticipantGroup> listParticipantGroups(final VersioningContext rootVersioningContext) throws AlraNoException
    {
        // The DAO is looked up in the Registry on each call rather than held in a field; the other
        // methods do the same.
        ParticipantGroupDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP);
        return dao.findAll(rootVersioningContext);
    }

    /**
     * Chooses the routing address by how the participant is defined. The standard-members branch
     * goes through getOrCreateSecurityGroup, so resolving an address can create a user group and a
     * DAO record as a side effect.
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public Address resolveAddress(VersioningContext rootVersioningContext, Reference<POType.Participant> participantRef) throws AlraNoException
    {
        Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(rootVersioningContext, participantRef);
        if (participant.isDefinedAsStandardMembers()) {
            // Resolving the address of a standard-members participant first makes sure its group
            // exists.
            UserGroup group = getOrCreateSecurityGroup(rootVersioningContext, participantRef);
            return group.getSendToAddress();
        } else if (participant.isDefinedAsSystem()) {
            // The system participant goes to the first configured system task lane user.
            return Address.toUser(TWConfiguration.getInstance().getServer().getBpdEngine().getSystemLaneUsers().getUser()[0].getLogin());
        } else if (participant.isDefinedAsOrganizationExpression()) {
            // Expression-based participants route to the dynamic group the expression resolves to,
            // not to the recorded user group.
            DynamicGroup group = DynamicGroupHelper.resolveDynamicGroup(rootVersioningContext, participantRef, participant);
            return group.getSendToAddress();
        } else {
            // The participant definition is used directly as the send-to address.
            return new Address(participant.getParticipantDefinition());
        }
    }

    /**
     * Loads every participant referenced in the context, orders them, and creates or updates a
     * group for each participant whose expression dependencies resolve. Participants that fail
     * validation are skipped without error. Participants that are neither standard nor
     * expression-based get no group.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void createParticipantGroups(final VersioningContext rootVersioningContext) throws AlraNoException
    {
        // The same participant can be referenced more than once here, for example through
        // different dependency paths, which is why the loop below tracks visited IDs.
        List<Reference<POType.Participant>> participantRefs = ReferenceHelper.getReferencesByType(rootVersioningContext, POType.Participant);
        List<Participant> participants = CollectionsFactory.transformCollection(participantRefs,
                new UnaryFunction<Reference<POType.Participant>, Participant, AlraNoException>() {
            public Participant execute(Reference<POType.Participant> participantRef)
                    throws AlraNoException
            {
                // Each reference is loaded against the root context.
                return ParticipantFactory.getInstance().findByPrimaryKey(rootVersioningContext, participantRef);
            }
        });

        // Sort participants such that those with standard members defined are processed first
        Collections.sort(participants, new Comparator<Participant>() {
            // Puts standard-member participants ahead of all others and leaves each class in its
            // prior order, because Collections.sort is stable. Example: [exprA, stdB, exprC, stdD]
            // becomes [stdB, stdD, exprA, exprC].
            public int compare(Participant participant1, Participant participant2)
            {
                boolean standard1 = participant1.isDefinedAsStandardMembers();
                boolean standard2 = participant2.isDefinedAsStandardMembers();
                if (standard1 && !standard2)
                    return -1;
                else if (!standard1 && standard2)
                    return 1;
                else
                    return 0;
            }
        });

        // visited.add returns false for an ID already seen, so a participant reached through two
        // references is validated and processed only once.
        Set<ID<POType.Participant>> visited = new HashSet();
        for (Participant participant : participants)
            if (visited.add(participant.getId()))
                if (validateOrganizationExpressionPODependency(rootVersioningContext, participant))
                    getOrCreateSecurityGroup(rootVersioningContext, participant);
    }

    /**
     * Returns null for participants that are neither standard nor expression-based, and for
     * expression-based participants whose group could not be created.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public UserGroup createParticipantGroup(final VersioningContext rootVersioningContext, Reference<POType.Participant> participantRef) throws AlraNoException
    {
        return getOrCreateSecurityGroup(rootVersioningContext, participantRef);
    }

    /**
     * Validation runs first, so an expression participant whose rules point at a missing attribute
     * definition or participant is left without a group instead of failing.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void updateTipParticipantGroup(VersioningContext rootVersioningContext, Participant participant) throws AlraNoException
    {
        boolean validUADRef = validateOrganizationExpressionPODependency(rootVersioningContext, participant);
        if (validUADRef == true) {
            /* Now try creating participant group */
            getOrCreateSecurityGroup(rootVersioningContext, participant);
        }
    }

    /**
     * Returns true for any participant not defined by an organization expression, and for one with
     * a null expression. Otherwise each user-attribute rule and each participant rule must hold a
     * non-null reference that resolves from the root and loads. The first failure returns false.
     * Rule types other than these two are not checked.
     */
    public static boolean validateOrganizationExpressionPODependency(final VersioningContext rootContext, final Participant participant) throws AlraNoException
    {
        // Every lookup below uses the snapshot form of the caller's context.
        final VersioningContext rootVersioningContext = VersioningContext.toSnapshot(rootContext);

        if (participant.isDefinedAsOrganizationExpression()) {
            // A rule's references are relative to the participant, so the dependency path of the
            // participant's own reference is prepended before resolving from the root context.
            Reference<POType.Participant> participantRef = ReferenceHelper.breadthFirstIdSearch(rootVersioningContext, participant.getId());
            OrganizationExpression orgExpression = participant.getOrganizationExpression();
            if (orgExpression != null)
                for (OrganizationExpressionRule rule : orgExpression.getRules()) {
                    if(rule instanceof OrganizationExpressionUserAttributeRule) {
                        OrganizationExpressionUserAttributeRule userAttributeRule = (OrganizationExpressionUserAttributeRule) rule;
                        Reference<POType.UserAttributeDefinition> userAttributeDefReference = userAttributeRule.getUserAttributeDefinitionRef();
                                          if (userAttributeDefReference == null)
                                              return false;

                        Reference<POType.UserAttributeDefinition> userAttrDefRef = Reference.prepend(participantRef.getDependencyPath(), userAttributeDefReference);
                         // resolveQuietly signals an unresolvable reference with null rather than
                         // an exception; both null results are treated as a broken dependency.
                         ResolvedID<POType.UserAttributeDefinition> uadResolvedId = Reference.resolveQuietly(rootVersioningContext, userAttrDefRef);
                           if (uadResolvedId != null) {
                               UserAttributeDefinition uad = UserAttributeDefinitionFactory.getInstance().findQuietlyByPrimaryKey(uadResolvedId.getVersioningContext(), uadResolvedId.getId());
                               if (uad == null)
                                   return false;
                               } else
                                   return false;
                    } else if (rule instanceof OrganizationExpressionParticipantRule) {
                         OrganizationExpressionParticipantRule participantRule = (OrganizationExpressionParticipantRule) rule;
                         Reference<POType.Participant> dependencyParticipantRef = participantRule.getParticipantRef();

                           if (dependencyParticipantRef == null)
                               return false;

                           Reference<POType.Participant> adjustedRef = Reference.prepend(participantRef.getDependencyPath(), dependencyParticipantRef);
                            ResolvedID<POType.Participant> dependencyParticipantResolvedId = Reference.resolveQuietly(rootVersioningContext, adjustedRef);
                            if (dependencyParticipantResolvedId != null) {
                                // The participant that the rule depends on must both resolve and
                                // load; either failure rejects the expression.
                                Participant dependencyParticipant = ParticipantFactory.getInstance().findQuietlyByPrimaryKey(dependencyParticipantResolvedId.getVersioningContext(), dependencyParticipantResolvedId.getId());
                                if (dependencyParticipant == null)
                                    return false;
                            } else
                                return false;
                    }
                }
            }
       return true;
    }

    /**
     * Convenience overload that loads the participant and delegates to the Participant overload.
     */
    private UserGroup getOrCreateSecurityGroup(final VersioningContext rootVersioningContext, Reference<POType.Participant> participantRef) throws AlraNoException
    {
        Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(rootVersioningContext, participantRef);
        return getOrCreateSecurityGroup(rootVersioningContext, participant);
    }

    /**
     * Four paths: standard or expression participant, each either at a branch tip in a repository
     * environment or otherwise. In each path the DAO is asked for an existing group first. A tip
     * group is brought up to date on every call, while an existing snapshot group is returned
     * unchanged. Returns null for any other participant kind.
     */
    private UserGroup getOrCreateSecurityGroup(VersioningContext rootVersioningContext, Participant participant) throws AlraNoException {
        if (participant.isDefinedAsStandardMembers()) {
            ParticipantGroupDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP);

            rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
            // A tip context is handled as a tip only when the environment reports it is a
            // repository; otherwise it falls to the snapshot branch, which keys the record by
            // snapshot ID.
            if (rootVersioningContext.isTip() && EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository()) {
                // tip of a branch in a repository
                ID<POType.UserGroup> userGroupId = dao.findTipGroup(rootVersioningContext, participant.getId());
                if (userGroupId == null) {
                    UserGroup userGroup = populateUserGroup(rootVersioningContext, participant, true);
                    // A tip record carries the branch ID and a true tip flag with a null snapshot
                    // ID, the reverse of the snapshot insert below.
                    dao.insert(null, rootVersioningContext.getBranchId(), true, participant.getId(), participant.getVersionId(), userGroup.getId(), false);
                    // The new group is added to the cache only after its DAO record is written.
                    GroupInfoCache.getInstance().addCacheData(userGroup);
                    return userGroup;
                } else {
                    // group already exists, lets rename it with updated name and fix its membership
                    UserGroup userGroup = UserGroupFactory.getInstance().findByPrimaryKey(userGroupId);

                    boolean modified = false;
                    // The participant name serves as both display name and description. The group
                    // is saved and re-cached only if either differs. Example: renaming the
                    // participant from "Approvers" to "Senior Approvers" changes both fields but
                    // causes one save.
                    if (!participant.getName().equals(userGroup.getDisplayName())) {
                        userGroup.setDisplayName(participant.getName());
                        modified = true;
                    }
                    if (!participant.getName().equals(userGroup.getDescription())) {
                        userGroup.setDescription(participant.getName());
                        modified = true;
                    }

                    if (modified) {
                        UserGroupFactory.getInstance().save(userGroup);
                        GroupInfoCache.getInstance().addCacheData(userGroup);
                    }

                    // Membership is reconciled on every call for an existing tip group, whether or
                    // not the name changed.
                    updateMembership(userGroup, participant.getStandardMembers());
                    return userGroup;
                }

            } else {
                // snapshot group
                ID<POType.UserGroup> userGroupId = dao.findGroup(rootVersioningContext, participant.getId(), true);
                // An existing snapshot group is returned as stored; neither its name nor its
                // membership is refreshed here.
                if (userGroupId != null) {
                    SecurityDelegate security = SecurityDelegateFactory.getInstance().newInstance();
                    return security.getGroup(userGroupId);
                }
                // Passing false for the tip flag changes how encodeGroupName builds the group
                // name.
                UserGroup userGroup = populateUserGroup(rootVersioningContext, participant, false);
                dao.insert(rootVersioningContext.getSnapshotId(), null, false, participant.getId(), participant.getVersionId(), userGroup.getId(), false);
                GroupInfoCache.getInstance().addCacheData(userGroup);
                return userGroup;
            }
        } else if (participant.isDefinedAsOrganizationExpression()) {

            ParticipantGroupDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP);

            rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
            if (rootVersioningContext.isTip() && EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository()) {
                ID<POType.UserGroup> userGroupId = dao.findTipGroup(rootVersioningContext, participant.getId());
                if (userGroupId == null) {
                    // create new group for this participant
                    Reference<POType.Participant> participantRef = ReferenceHelper.breadthFirstIdSearch(rootVersioningContext, participant.getId());
                    // Any Throwable during resolution, refresh or creation is logged and turned
                    // into a null result. When it happens before the insert, no DAO record is
                    // written, and a later call tries again.
                    try {
                        DynamicGroup group = DynamicGroupHelper.resolveDynamicGroup(rootVersioningContext, participantRef, participant);
                        DynamicGroupHelper.refreshMembership(group);
                        // The user group is looked up or created by the dynamic group's name, so
                        // an existing group with that name is reused.
                        UserGroup userGroup = GroupCore.getOrCreateGroup(group.getName());
                        dao.insert(null, rootVersioningContext.getBranchId(), true, participant.getId(), participant.getVersionId(), userGroup.getId(), false);
                        return userGroup;
                    }catch (Throwable e) {
                        // continue on failure without a participant group
                        logger.warn("Failed to create expression based participant group", e);
                        return null;
                    }
                }

                // Unlike the creation path, this update path is not wrapped in a catch, so
                // failures here propagate to the caller.
                UserGroup userGroup = UserGroupFactory.getInstance().findByPrimaryKey(userGroupId);
                updateUserGroup(participant, userGroup);

                Reference<POType.Participant> participantRef = ReferenceHelper.breadthFirstIdSearch(rootVersioningContext, participant.getId());
                DynamicGroup group = DynamicGroupHelper.resolveDynamicGroup(rootVersioningContext, participantRef, participant);
                // The dynamic membership is refreshed each time an existing tip group is
                // requested.
                DynamicGroupHelper.refreshMembership(group);
                return userGroup;
            } else {
                // snapshot group
                ID<POType.UserGroup> userGroupId  = dao.findGroup(rootVersioningContext, participant.getId(), true);

                // An existing snapshot group is returned without refreshing its dynamic
                // membership.
                if (userGroupId != null) {
                    SecurityDelegate security = SecurityDelegateFactory.getInstance().newInstance();
                    return security.getGroup(userGroupId);
                }
                // create new group and store info
                Reference<POType.Participant> participantRef = ReferenceHelper.breadthFirstIdSearch(rootVersioningContext, participant.getId());
                try {
                    DynamicGroup group = DynamicGroupHelper.resolveDynamicGroup(rootVersioningContext, participantRef, participant);
                    DynamicGroupHelper.refreshMembership(group);
                    UserGroup userGroup = GroupCore.getOrCreateGroup(group.getName());
                    // A snapshot record carries the snapshot ID, a null branch ID and a false tip
                    // flag.
                    dao.insert(rootVersioningContext.getSnapshotId(), null, false, participant.getId(), participant.getVersionId(), userGroup.getId(), false);

                    return userGroup;
                }catch (Throwable e) {
                    // continue on failure without a participant group
                    logger.warn("Failed to create expression based participant group", e);
                    return null;
                }
            }
        }else
            return null;
    }

    /**
     * Only refreshes membership of a group that already exists; it never creates one. Participants
     * that are neither standard nor expression-based are ignored.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void updateParticipantGroupMembership(VersioningContext rootVersioningContext, Reference<POType.Participant> participantRef) throws AlraNoException
    {
        Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(rootVersioningContext, participantRef);
        if (participant.isDefinedAsStandardMembers()) {
            ParticipantGroupDAO dao = (Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP));
            rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
            // This two-argument findGroup is a different overload from the three-argument one used
            // when creating groups.
            ID<POType.UserGroup> groupId = dao.findGroup(rootVersioningContext, participant.getId());
            if (groupId != null) { // A null id means no group was created for this participant.
                UserGroup group = SecurityDelegateFactory.getInstance().newInstance().getGroup(groupId);
                updateMembership(group, participant.getStandardMembers());
            }
        } else if (participant.isDefinedAsOrganizationExpression()) {
            ParticipantGroupDAO dao = (Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP));
            rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
            ID<POType.UserGroup> userGroupId = dao.findGroup(rootVersioningContext, participant.getId());
            if (userGroupId != null) { // A null id means no group was created for this participant.
                // The caller's reference is passed on as given, whereas the creation paths look it
                // up by breadth-first search.
                DynamicGroup group = DynamicGroupHelper.resolveDynamicGroup(rootVersioningContext, participantRef, participant);
                DynamicGroupHelper.refreshMembership(group);
            }
        }
    }

    /**
     * Same rename rule as the standard tip path: the name goes into display name and description,
     * with a save and cache update only when one of them differed.
     */
    private void updateUserGroup(Participant participant, UserGroup userGroup) throws AlraNoException {
        boolean modified = false;
        if (!participant.getName().equals(userGroup.getDisplayName())) {
            userGroup.setDisplayName(participant.getName());
            modified = true;
        }
        if (!participant.getName().equals(userGroup.getDescription())) {
            userGroup.setDescription(participant.getName());
            modified = true;
        }

        if (modified) {
            UserGroupFactory.getInstance().save(userGroup);
            GroupInfoCache.getInstance().addCacheData(userGroup);
        }
    }

    /**
     * Creates and saves a group named from the context, participant and tip flag, then fills its
     * direct members from the participant's standard members.
     */
    private UserGroup populateUserGroup(VersioningContext rootVersioningContext, Participant participant, boolean tipGroup) throws AlraNoException {
        UserGroup participantGroup = new UserGroup();
        String groupName = UserGroup.encodeGroupName(rootVersioningContext, participant, tipGroup);
        participantGroup.setGroupName(groupName);
        participantGroup.setDisplayName(participant.getName());
        participantGroup.setDescription(participant.getName());
        participantGroup.setGroupType(1);
        // The group is saved before membership is reconciled, so it carries the identifiers that
        // updateMembership reads and passes to the groups delegate.
        UserGroupFactory.getInstance().save(participantGroup);

        updateMembership(participantGroup, participant.getStandardMembers());

        return participantGroup;
    }

    /**
     * A null member list is treated as empty, so every direct user and group member is removed.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void clearParticipantGroupMembership(UserGroup userGroup) throws AlraNoException {
        updateMembership(userGroup, null);
    }

    /**
     * Reconciles direct members: it reads the current direct user and group IDs, and for each
     * desired member removes that ID from the current lists and adds the member. Whatever is left
     * in the lists is then removed from the group. Example: current users {10, 11}, desired user
     * resolves to 11. Then 11 is dropped from the list and added again, and 10 is left over and
     * removed. A failure on one member is logged and the loop goes on.
     */
    private void updateMembership(UserGroup participantGroup, List<ParticipantMember> participantMembers) throws AlraNoException {
        if (participantMembers == null)
            participantMembers = Collections.emptyList();

        SecurityDelegate security = SecurityDelegateFactory.getInstance().newInstance();
        InternalGroupsDelegate internalGroups = InternalGroupsDelegateFactory.getInstance().newInstance();

        ID<POType.UserGroup> tipGroupId = participantGroup.getGroupId();
        // These lists act as "not yet matched" sets and are changed in place by the remove calls
        // below.
        List<BigDecimal> directUsers = GroupCore.getDirectUserGroupMemberIds(tipGroupId);
        List<BigDecimal> directGroups = GroupCore.getDirectGroupGroupMemberIds(tipGroupId);

        for (ParticipantMember member : participantMembers) {
            try {
                if (member.getType() == ParticipantMember.Type.User) {
                    UserInfo user = security.getUserByName(member.getName());
                    // A user name that matches no user is skipped; no account is created for it.
                    if (user == null)
                        continue;

                    BigDecimal decimalId = ID.getBigDecimal(user.getUserId());
                    directUsers.remove(decimalId);
                    internalGroups.addUserToInternalGroup(user.getUserId(), participantGroup.getId(), false);
                } else if (member.getType() == ParticipantMember.Type.Group) {
                    UserGroup group = security.getGroupByName(member.getName());
                    // A group name that matches no group gets a placeholder group saved under that
                    // name, so the participant group can still nest it.
                    if (group == null) {
                        // the member group does not exist yet, so create a placeholder group
                        // that the participant group can nest.

                        group = new UserGroup();
                        group.setName(member.getName());
                        group.setDisplayName(member.getName());
                        group.setGroupType(3);
                        group.setDescription("Auto generated during snapshot installment");
                        group.setGroupName(member.getName());
                        UserGroupFactory.getInstance().save(group);
                    }

                    BigDecimal decimalId = ID.getBigDecimal(group.getGroupId());
                    directGroups.remove(decimalId);
                    internalGroups.addGroupToInternalGroup(group.getId(), participantGroup.getId(), false);
                }
            } catch (AlraNoException ex) {
                logger.error("Unable to add member " + member + " to participant group " + participantGroup, ex);
            }
        }

        // Users not matched by any desired member are removed from the group.
        for (BigDecimal decimalId : directUsers) {
            ID<POType.User> userId = ID.get(POType.User, decimalId);
            internalGroups.removeUserFromInternalGroup(userId, tipGroupId, false);
        }

        for (BigDecimal decimalId : directGroups) {
            ID<POType.UserGroup> groupId = ID.get(POType.UserGroup, decimalId);
            internalGroups.removeGroupFromInternalGroup(groupId, tipGroupId, false);
         }

        // Reset once after all adds and removals, so cached membership reflects the whole sync.
        CacheManagerHolder.cacheManager.doReset("GroupMembers");
    }

    /**
     * Handles every record returned by listParticipantGroups. A group that cannot be deleted is
     * logged inside removeTipParticipantGroup and does not stop the loop.
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public void removeTipParticipantGroups(VersioningContext rootVersioningContext) throws AlraNoException
    {
        for (ParticipantGroup pg : listParticipantGroups(rootVersioningContext))
            removeTipParticipantGroup(rootVersioningContext, pg.getParticipantId());
    }

    @TransactionType(propagation=Propagation.SUPPORTS)
    public void removeTipParticipantGroup(VersioningContext rootVersioningContext, ID<POType.Participant> participantId) throws AlraNoException
    {
        // The DAO record is removed before the try block, so a failure there propagates. Only the
        // deletion of the group and the cache cleanup are caught.
        rootVersioningContext = VersioningContext.toSnapshot(rootVersioningContext);
        ParticipantGroupDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP);
        ID<POType.UserGroup> tipGroupId = dao.findTipGroup(rootVersioningContext, participantId);
        dao.removeTip(participantId, rootVersioningContext);
        try {
            // The group is loaded before deletion so that its ID and name are still available for
            // resetting both cache entries afterwards.
            UserGroup group = UserGroupFactory.getInstance().findByPrimaryKey(tipGroupId);
            UserGroupFactory.getInstance().remove(tipGroupId);
            GroupInfoCache.getInstance().resetCache(group.getId());
            GroupInfoCache.getInstance().resetCache(group.getName());
        } catch (Exception ex) {
            logger.warn("Unable to remove security group for participant", ex);
        }
    }

    /**
     * Passes the hidden flag to the DAO for every participant group of the context.
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public void hideParticipantGroup(VersioningContext context, boolean hidden) throws AlraNoException
    {
        ParticipantGroupDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_PARTICIPANT_GROUP);
        dao.hideParticipantGroups(context, hidden);
    }

    @TransactionType(propagation=Propagation.SUPPORTS)
    public Boolean isParticipantGroupChangedFromDefault(ParticipantGroup partiGroup) throws AlraNoException {
        // The record says whether it belongs to a branch tip or a snapshot, and the participant is
        // looked up in the matching context.
        final VersioningContext participantContext = partiGroup.isTip() ? VersioningContext.forTipOfBranch(partiGroup.getBranchId()) : VersioningContext.forSnapshot(partiGroup.getSnapshotId());

        // The participant is found by the name stored on the record, not by its ID.
        Reference<POType.Participant> participantRef = ReferenceHelper.getParticipantByName(participantContext, partiGroup.getParticipantName());
        Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(participantContext, participantRef);

        // A null member list counts as empty, so any actual member then reports a change.
        List<ParticipantMember> defaultMembers = participant.getStandardMembers();
        if(defaultMembers == null){
            defaultMembers = CollectionsFactory.newArrayList();
        }
        List<String> defaultUsers = CollectionsFactory.newArrayList();
        List<String> defaultGroups = CollectionsFactory.newArrayList();


        // Any member whose type is not User is counted as a group.
        for(ParticipantMember member:defaultMembers){
            if(member.getType().equals(ParticipantMember.Type.User))
                defaultUsers.add(member.getName());
            else
                defaultGroups.add(member.getName());
        }
        ID<POType.UserGroup> targetGroupId = partiGroup.getGroupId();
        List<UserInfo> userMembers = SecurityDelegateFactory.getInstance().newInstance().listUserChildrenByGroup(targetGroupId);

        // Sizes are compared first, then every actual name must appear among the defaults.
        // Example: defaults [u1, u2] and actual [u1, u3] have equal sizes, but u3 is missing, so
        // the result is true.
        if(userMembers.size() != defaultUsers.size()){
            return true;
        }else{
            for(UserInfo user:userMembers){
                if(!defaultUsers.contains(user.getUsername())){
                    return true;
                }
            }
        }

        // Group children are checked the same way, using group names.
        List<UserGroup> groupMembers = SecurityDelegateFactory.getInstance().newInstance().listGroupChildrenByGroup(targetGroupId);

        if(groupMembers.size() != defaultGroups.size()){
            return true;
        }else{
            for(UserGroup group:groupMembers){
                if(!defaultGroups.contains(group.getGroupName())){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Holder class: the nested class is initialized on first access, so the Registry lookup for
     * the cache manager runs only when updateMembership first resets a cache.
     */
    private static final class CacheManagerHolder
    {
        private static final ServerCacheManager cacheManager = Registry.getInstance().getObject(PsRegistryConstants.SERVER_CACHE_MANAGER);
    }
}
