/*
 * Turns organization expressions into stored dynamic groups and keeps a matching user group filled
 * with the users those groups select. Each rule of an expression becomes one
 * DynamicGroupConstraint. The group is then looked up by its constraints, and only when no stored
 * group matches is it inserted, and its members are written by SQL built from configured
 * templates. A participant that is itself defined by an expression resolves recursively into its
 * own dynamic group, and a dependency row links it to the parent. OrganizationExpressionContext
 * hides whether expressions run inside a BPD worker or only against a versioning context.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.OrgChart;
import com.alvilin.client.persistence.OrgChartFactory;
import com.alvilin.client.persistence.OrganizationExpression;
import com.alvilin.client.persistence.OrganizationExpressionCustomRule;
import com.alvilin.client.persistence.OrganizationExpressionManagerOfRule;
import com.alvilin.client.persistence.OrganizationExpressionParticipantRule;
import com.alvilin.client.persistence.OrganizationExpressionRule;
import com.alvilin.client.persistence.OrganizationExpressionUserAttributeRule;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeDefinitionFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.DynamicGroupConstraint;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.DynamicGroupConfig;
import com.alvilin.core.routing.Address;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.AlraNoJavaScriptException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.script.js.objects.SimpleExecutionContext;
import com.alvilin.core.util.MessageCache;
import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationChartNode;
import com.alvilin.organization.OrganizationUnitNode;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.cache.GroupInfoCache;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Undefined;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.core.support.AbstractInterruptibleBatchPreparedStatementSetter;

/**
 * Static-only helper whose only shared state is the logger and the cache manager declared at the
 * end of the class; every method works on the DynamicGroup and context objects passed in.
 */
public class DynamicGroupHelper {

    private DynamicGroupHelper() {}

    /**
     * Recomputes members of a group whose constraints are already loaded, for example by
     * selectDynamicGroup. The user group named after it is fetched or created, its rows are
     * rewritten by assignUsers, and the group's own name serves as both the group name and the
     * object name in script error locations. With no constraints, assignUsers leaves the rows
     * alone but the cache is still reset.
     */
    public static void refreshMembership(DynamicGroup group) throws AlraNoException {
        assignUsers(group, createXrefGroup(group),
                    new VersioningContextWrapper(group.getVersioningContext(), group.getName(), group.getName()));
        // Reset after the update so that readers of the "GroupMembers" cache see the rows just
        // written rather than older members.
        cacheManager.doReset("GroupMembers");
    }

    /**
     * Entry point for a participant outside a BPD instance. The participant must be defined by an
     * expression, and validate rejects rules that need a BPD instance before anything is built. A
     * null parent id means no dependency row is written for this top-level group.
     */
    public static DynamicGroup resolveDynamicGroup(VersioningContext rootVersioningContext, Reference<POType.Participant> participantRef, Participant participant) throws AlraNoException {
        if (!participant.isDefinedAsOrganizationExpression()) {
            throw new IllegalArgumentException("Participant must be defined using an expression");
        } else {
            // The participant's own references resolve from the versioning context at the end of
            // its dependency path, while the root context still decides branch, snapshot and tip
            // for the group.
            VersioningContext currentVersioningContext = Reference.resolve(rootVersioningContext, participantRef.getDependencyPath());
            validate(currentVersioningContext, participant.getOrganizationExpression());
            return resolveDynamicGroupImpl(rootVersioningContext, participantRef.getDependencyPath(), participant.getOrganizationExpression(), new VersioningContextWrapper(currentVersioningContext, participant.getName(), participant.getName()), null);
        }
    }

    /**
     * Entry point inside a BPD worker: validate is skipped, so manager-of and lane participant
     * rules are allowed, and the caller supplies the lane participant that lane rules resolve to.
     */
    public static DynamicGroup resolveDynamicGroup(VersioningContext rootVersioningContext, DependencyPath dependencyPath, OrganizationExpression organizationExpression, BPDFlowComponentWorkerContext context, Reference<POType.Participant> laneParticipantRef) throws AlraNoException {
        return resolveDynamicGroupImpl(rootVersioningContext, dependencyPath, organizationExpression, new BPDFlowComponentWorkerContextWrapper(context, laneParticipantRef), null);
    }

    /**
     * Walks the expression depth first and throws on the first manager-of rule or lane participant
     * rule it meets, including rules inside participants that are referenced by participant rules
     * and are themselves expressions. A null expression passes.
     */
    private static void validate(VersioningContext versioningContext, OrganizationExpression organizationExpression) throws AlraNoException {
        if (organizationExpression != null) {
            OrganizationExpressionRule rule;
            for (Iterator iterator = organizationExpression.getRules().iterator(); iterator.hasNext(); ) {
                rule = (OrganizationExpressionRule) iterator.next();
                if (rule instanceof OrganizationExpressionManagerOfRule) {
                    throw new AlraNoException("Manager-of rules are not supported outside of the context of a BPD instance");
                }
                if (rule instanceof OrganizationExpressionParticipantRule) {
                    OrganizationExpressionParticipantRule participantRule = (OrganizationExpressionParticipantRule) rule;
                    if (participantRule.isLaneParticipant()) {
                        throw new AlraNoException("Use of lane participants in expressions is not supported outside of the context of a BPD instance");
                    }
                    if (participantRule.getParticipantRef() != null) {
                        // The resolved ID carries the versioning context the referenced
                        // participant lives in, and the nested validation uses it so that
                        // references inside that participant resolve from there.
                        ResolvedID<POType.Participant> resolvedId = Reference.resolve(versioningContext, participantRule.getParticipantRef());
                        Participant target = ParticipantFactory.getInstance().findByPrimaryKey(resolvedId);
                        if (target.isDefinedAsOrganizationExpression()) {
                            validate(resolvedId.getVersioningContext(), target.getOrganizationExpression());
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces every member row of the xref group with the users selected by the group's
     * constraints. When the constraint list is null or empty nothing runs, so any existing members
     * are kept.
     */
    private static void assignUsers(DynamicGroup group, ID<POType.UserGroup> xrefGroupId, OrganizationExpressionContext context) throws AlraNoException {

        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        if (group.getConstraints() != null && group.getConstraints().size() > 0) {
            // The SQL is built before the delete, so an exception while building it, such as an
            // unknown constraint type or a non-numeric value for a numeric attribute, leaves the
            // current members in place.
            String assignUsersSql = createAssignUsersSql(group, ID.getBigDecimal(xrefGroupId), context);
            // The configured remove query is formatted with a literal list holding just this
            // group's id, so only this user group's rows are deleted.
            jdbc.update(String.format(getDynamicGroupConfig().getRemoveUsersFromGroupsQuery(), QueryUtil.literalGroup(Collections.singletonList(xrefGroupId), BigDecimal.class)));
            jdbc.update(assignUsersSql);
        }
    }

    /**
     * Builds one INSERT statement. The configured insert template, formatted with the xref group
     * id, is followed by one predicate per constraint. Predicates are joined with AND when the set
     * operator is 0 and with OR otherwise, so two constraints under operator 1 give "<insert>
     * pred1 OR pred2".
     */
    private static String createAssignUsersSql(DynamicGroup group, BigDecimal xrefGroupId, OrganizationExpressionContext context) throws AlraNoException {
        VersioningContext rootVersioningContext = group.getVersioningContext();
        StringBuffer buf = new StringBuffer();
        buf.append(
                String.format(getDynamicGroupConfig().getAssignUsersInsertSql(), xrefGroupId));

        boolean isFirst = true;
        // Each case below writes a self-contained predicate, either "USER_ID IN (...)" style or
        // wrapped in parentheses, so this join needs no extra brackets.
        for (DynamicGroupConstraint current : group.getConstraints()) {
            if (isFirst) {
                isFirst = false;
            } else {
                buf.append(group.getConstraintsSetOperator() == 0 ? " AND " : " OR ");
            }

            Reference<POType.Participant> participantRef;
            Participant participant;
            // Constraint types as the code treats them: 0 a participant reference, 1 a user
            // attribute, 2 a group name, 3 a user name, 4 a comma-separated list of participant
            // references.
            switch (current.getConstraintType()) {
                case 0:
                    participantRef = POType.Participant.cast(current.getLibraryElementRef());
                    participant = ParticipantFactory.getInstance().findByPrimaryKey(rootVersioningContext, participantRef);
                    // Definition types null, 0, 1, 3 and 4 resolve to an address, type 2 carries
                    // an organization expression, and any other value throws.
                    if (participant.getDefinitionType() == null || participant.getDefinitionType().intValue() == 1 || participant.getDefinitionType().intValue() == 0 || participant.getDefinitionType().intValue() == 4 || participant.getDefinitionType().intValue() == 3) {
                        Address address = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(rootVersioningContext, participantRef);
                        if (address == null) {
                            throw new RuntimeException("Participant address is null");
                        }

                        // A group address expands to that group and its nested groups, and a user
                        // address becomes a single-user predicate. Any other address kind throws.
                        if (address.isToGroup()) {
                            addGroupMembers(buf, current, address.getName());
                        } else {
                            if (!address.isToUser()) {
                                throw new RuntimeException("Unknown address type: " + address);
                            }

                            addUser(buf, current, address.getName());
                        }
                        break;
                    } else if (participant.getDefinitionType().intValue() == 2) {
                        OrganizationExpression participantOrgExpression = participant.getOrganizationExpression();
                        // A nested expression participant becomes its own dynamic group, found or
                        // created with this group's id as parent so the dependency row is
                        // recorded. That can insert the nested group and fill its members before
                        // this statement runs, and its members are then matched by the nested
                        // group's name.
                        DynamicGroup participantDG = resolveDynamicGroupImpl(rootVersioningContext, participantRef.getDependencyPath(), participantOrgExpression, context, group.getDynamicGroupId());
                        addGroupMembers(buf, current, participantDG.getName());
                        break;
                    } else {
                        throw new RuntimeException("Unknown participant definition type: " + participant.getDefinitionType());
                    }
                // Type 2 values come from "ROLE:" custom rules and name a group directly.
                case 2:
                    addGroupMembers(buf, current, current.getValue());
                    break;
                // Type 3 values come from custom rules without the "ROLE:" prefix and name a user
                // directly.
                case 3:
                    addUser(buf, current, current.getValue());
                    break;
                // The attribute predicate sits inside "USER_ID IN (" and ")". The template depends
                // on the attribute's class: boolean, a predefined value list, Integer or Decimal,
                // or anything else.
                case 1:
                    buf.append("USER_ID IN (\n");
                    Reference<POType.UserAttributeDefinition> userAttrDefRef = POType.UserAttributeDefinition.cast(current.getLibraryElementRef());
                    UserAttributeDefinition def = UserAttributeDefinitionFactory.getInstance().findByPrimaryKey(rootVersioningContext, userAttrDefRef);
                    // The class reference is resolved in the definition's own versioning context,
                    // because it is relative to where the definition lives and not to the root.
                    TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(def.getVersioningContext(), def.getClassRef());
                    if (twClass.isBaseTypeBoolean()) {
                        buf.append(String.format(
                                getDynamicGroupConfig().getAssignUsersUserAttrConstraint(),
                                QueryUtil.literalUUID(def.getId()),
                                current.getMatchTypeAsSQLString(),
                                QueryUtil.literal(current.getValue())
                        ));
                    } else {
                        if (def.isPredefinedValueList()) {
                            buf.append(String.format(
                                    getDynamicGroupConfig().getAssignUsersUserAttrValueIdConstraint(),
                                    QueryUtil.literalUUID(def.getId()),
                                    current.getMatchTypeAsSQLString(),
                                    QueryUtil.literal(current.getValue())
                            ));
                        } else if (twClass.getName().equals("Integer") || twClass.getName().equals("Decimal")) {
                            // Numeric attributes pass the value as a BigDecimal rather than a
                            // quoted literal. A value of "42" formats as 42, and a non-numeric
                            // value throws NumberFormatException before any SQL runs.
                            buf.append(String.format(
                                    getDynamicGroupConfig().getAssignUsersUserAttrConstraintNumeric(),
                                    QueryUtil.literalUUID(def.getId()),
                                    current.getMatchTypeAsSQLString(),
                                    new BigDecimal(current.getValue())
                            ));
                        } else {
                            buf.append(String.format(
                                    getDynamicGroupConfig().getAssignUsersUserAttrConstraint(),
                                    QueryUtil.literalUUID(def.getId()),
                                    current.getMatchTypeAsSQLString(),
                                    QueryUtil.<String>literal(current.getValue())
                            ));
                        }
                    }
                    buf.append(")\n");
                    break;
                case 4:
                    // The value is the list built by createSetOfParticipantsValue. Each reference
                    // is looked up quietly: a missing participant is only logged, an expression
                    // participant adds its dynamic group's name to roles, group addresses add to
                    // roles, and user addresses add to users. Addresses that are neither a group
                    // nor a user are skipped.
                    String[] refs = current.getValue().split(",");
                    List<String> roles = CollectionsFactory.newArrayList();
                    List<String> users = CollectionsFactory.newArrayList();
                    if (refs != null) {
                        for (String ref : refs) {
                            participantRef = POType.Participant.cast(Reference.fromExternalString(ref));
                            participant = ParticipantFactory.getInstance().findQuietlyByPrimaryKey(rootVersioningContext, participantRef);
                            if (participant == null) {
                                logger.warn("Dynamic group " + group.getName() + " refers to nonexistent participant " + ref);
                            } else {
                                Address address;
                                // A null definition type is treated as 0 and so takes the address
                                // path.
                                switch (participant.getDefinitionType() == null ? 0 : participant.getDefinitionType().intValue()) {
                                    case 2:
                                        OrganizationExpression participantOrgExpression = participant.getOrganizationExpression();
                                        DynamicGroup participantDG = resolveDynamicGroupImpl(rootVersioningContext, participantRef.getDependencyPath(), participantOrgExpression, context, group.getDynamicGroupId());
                                        roles.add(participantDG.getName());
                                        break;
                                    default:
                                        address = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(rootVersioningContext, participantRef);
                                        if (address.isToGroup()) {
                                            roles.add(address.getName());
                                        } else if (address.isToUser()) {
                                            users.add(address.getName());
                                        }
                                }
                            }
                        }
                    }
                    String inListOperator;
                    String clauseSeparator;
                    // Match type 0 selects users in any listed user or group, so the clauses are
                    // joined by OR. Match type 1 selects users in none of them, so the clauses are
                    // joined by AND. Every other match type is rejected for this constraint type.
                    if (current.getMatchType() == 0) {
                        inListOperator = " IN ";
                        clauseSeparator = " OR ";
                    } else {
                        if (current.getMatchType() != 1) {
                            throw new AlraNoException("can't use constraint type set_of_participants with match type "
                                    + current.getMatchTypeAsSQLString());
                        }

                        inListOperator = " NOT IN ";
                        clauseSeparator = " AND ";
                    }

                    // When both the user list and the role list are empty, a constant condition
                    // is written so the SQL stays valid.
                    buf.append('(');
                    boolean needSeparator = false;
                    if (!users.isEmpty()) {
                        needSeparator = true;
                        // With users [jdoe], roles [Sales] and match type 0 the result is
                        // "(USER_ID IN (<template with IN and the jdoe list>) OR (<Sales
                        // predicates>))". Here the IN or NOT IN operator sits inside the template,
                        // while the outer clause is always USER_ID IN.
                        buf.append("USER_ID IN (\n");
                        buf.append(String.format(getDynamicGroupConfig().getAssignUsersUserNameConstraint(),
                                inListOperator, QueryUtil.nonNullLiteral(users)
                        ));
                        buf.append(")\n");
                    }

                    if (!roles.isEmpty()) {
                        if (needSeparator) {
                            buf.append(clauseSeparator);
                        }
                        needSeparator = true;
                        // All collected roles go in one call, so nested groups shared between
                        // roles are expanded and written only once.
                        addGroupMembers(buf, current, roles);
                    }
                    if (!needSeparator) {
                        buf.append(current.getMatchType() == 0 ? "1=0" : "1=1");
                    }
                    buf.append(')');
                    break;
                default:
                    throw new RuntimeException("Unknown constraint type: " + current.getConstraintType());
            }
        }

        // The complete statement is logged at debug level, including every literal value.
        if (logger.isDebugEnabled()) {
            logger.debug("createAssignUsersSql(), sql = " + buf.toString());
        }
        return buf.toString();
    }

    /**
     * Match type 1 writes USER_ID NOT IN around a template compared with "=". Every other match
     * type writes USER_ID IN around the constraint's own SQL operator. For jdoe with match type 1
     * this gives "USER_ID NOT IN (<template with = and the jdoe literal>)".
     */
    private static void addUser(StringBuffer buf, DynamicGroupConstraint current, String userName) {
        switch (current.getMatchType()) {
            case 1:
                buf.append("USER_ID NOT IN (\n");
                buf.append(String.format(getDynamicGroupConfig().getAssignUsersUserNameConstraint(),
                        "=", QueryUtil.literal(userName)
                ));
                buf.append(")\n");
                break;
            default:
                buf.append("USER_ID IN (\n");
                buf.append(String.format(getDynamicGroupConfig().getAssignUsersUserNameConstraint(),
                        current.getMatchTypeAsSQLString(), QueryUtil.literal(userName)
                ));
                buf.append(")\n");
        }
    }

    private static void addGroupMembers(StringBuffer buf, DynamicGroupConstraint constraint, String rootGroup) throws AlraNoException {
        addGroupMembers(buf, constraint, Collections.singletonList(rootGroup));
    }

    /**
     * Collects each root plus every group GroupCore reports inside it. A root already in the set
     * is not expanded again, so duplicate roots and roots nested in earlier ones cost one lookup.
     * The set is a hash set, so predicate order can vary between runs while the combined condition
     * stays the same.
     */
    private static void addGroupMembers(StringBuffer buf, DynamicGroupConstraint constraint, Collection<String> rootGroups) throws AlraNoException {
        Set<String> groups = CollectionsFactory.newHashSet();
        for (String rootGroup : rootGroups) {
            if (groups.add(rootGroup)) {
                List<Pair<String, Boolean>> allMemberGroups = GroupCore.getAllGroupsInGroup(rootGroup);
                for (Pair<String, Boolean> entry : allMemberGroups) {
                    groups.add(entry.getFirst());
                }
            }
        }
        // For match type 1 each group adds a USER_ID NOT IN clause joined by AND, using the
        // "different" template. Otherwise each adds a USER_ID IN clause joined by OR. Sales with
        // nested EMEA and match type 0 gives "(USER_ID IN (...Sales...) OR USER_ID IN
        // (...EMEA...))".
        boolean first = true;
        buf.append("(\n");
        for (String groupName : groups) {
            switch (constraint.getMatchType()) {
                case 1:
                    if (!first) {
                        buf.append("AND\n");
                    }
                    buf.append("USER_ID NOT IN (\n");
                    buf.append(String.format(getDynamicGroupConfig().getAssignUsersParticipantConstraintDifferent(),
                            "=", QueryUtil.literal(groupName)));
                    buf.append(")\n");
                    break;
                default:
                    if (!first) {
                        buf.append("OR\n");
                    }
                    buf.append("USER_ID IN (\n");
                    buf.append(String.format(getDynamicGroupConfig().getAssignUsersParticipantConstraint(),
                            constraint.getMatchTypeAsSQLString(), QueryUtil.literal(groupName)));
                    buf.append(")\n");
                    break;
            }

            // The separator is written before every group but the first, so the list never starts
            // or ends with AND or OR.
            if (first) {
                first = false;
            }
        }
        buf.append(")\n");
    }

    /**
     * Builds an in-memory DynamicGroup from the rules, then findOrCreateDynamicGroup fills in the
     * id and name from a stored match or a new insert. At the tip only the branch id is kept, and
     * elsewhere only the snapshot id, so the find query compares one of them. A null expression
     * yields a group with no constraints.
     */
    private static DynamicGroup resolveDynamicGroupImpl(VersioningContext rootVersioningContext, DependencyPath dependencyPath, OrganizationExpression organizationExpression, OrganizationExpressionContext context, BigDecimal parentGroupId) throws AlraNoException {
        DynamicGroup group = new DynamicGroup();
        if (rootVersioningContext.isTip()) {
            group.setBranchId(rootVersioningContext.getBranchId());
            group.setTip(true);
            group.setSnapshotId(null);
        } else {
            group.setSnapshotId(rootVersioningContext.getSnapshotId());
            group.setBranchId(null);
            group.setTip(false);
        }
        if (organizationExpression != null) {
            group.setConstraintsSetOperator(organizationExpression.getRulesSetOperator());
            for (OrganizationExpressionRule rule : organizationExpression.getRules()) {
                DynamicGroupConstraint dynamicGroupConstraint = new DynamicGroupConstraint();
                // The constraint is added before it is filled, so constraints keep rule order.
                // That order is the order insertConstraints assigns ids in and the order
                // createFindSQL writes its per-constraint conditions in.
                group.addConstraint(dynamicGroupConstraint);
                if (rule instanceof OrganizationExpressionParticipantRule) {
                    OrganizationExpressionParticipantRule participantRule = (OrganizationExpressionParticipantRule) rule;
                    Reference<POType.Participant> participantRef;
                    // Lane rules take their participant from the context. The non-BPD wrapper
                    // throws here, which is why validate rejects such rules on the participant
                    // path.
                    if (participantRule.isLaneParticipant()) {
                        participantRef = context.getLaneParticipant();
                    } else {
                        participantRef = participantRule.getParticipantRef();
                    }

                    // Prepending the dependency path makes the reference resolvable from the root
                    // versioning context that the rest of the code uses.
                    Reference<POType.Participant> adjustedRef = Reference.prepend(dependencyPath, participantRef);
                    dynamicGroupConstraint.setConstraintType(0);
                    dynamicGroupConstraint.setLibraryElementRef(adjustedRef);
                    // Match type 0 is kept and any other value is stored as 1, so stored
                    // participant constraints hold only 0 or 1.
                    if (0 == participantRule.getMatchType()) {
                        dynamicGroupConstraint.setMatchType(0);
                        continue;
                    } else {
                        dynamicGroupConstraint.setMatchType(1);
                        continue;
                    }
                }
                if (rule instanceof OrganizationExpressionUserAttributeRule) {
                    OrganizationExpressionUserAttributeRule userAttrRule = (OrganizationExpressionUserAttributeRule) rule;
                    Reference<POType.UserAttributeDefinition> adjustedRef = Reference.prepend(dependencyPath, userAttrRule.getUserAttributeDefinitionRef());
                    dynamicGroupConstraint.setConstraintType(1);
                    dynamicGroupConstraint.setLibraryElementRef(adjustedRef);
                    // The value must be present. It is trimmed and any leading comparison symbol
                    // is stripped before evaluation, while the comparison itself comes from the
                    // rule's separate comparator field through userAttributecomparatorToMatchType.
                    if (userAttrRule.getValue() == null) {
                        throw new RuntimeException("Task Routing Policy: Value not specified for user attribute constraint.");
                    }
                    String value = userAttrRule.getValue().trim();

                    dynamicGroupConstraint.setMatchType(userAttributecomparatorToMatchType(userAttrRule));
                    String expr = resolveScriptFromValue(value);
                    String errorMessage = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendTo", expr);
                    // The stripped value runs as an expression in the context, and a null result
                    // is rejected because the constraint needs a concrete value.
                    Object object = context.evaluateExpression(expr, errorMessage);
                    if (object == null) {
                        throw new RuntimeException("Task Routing Policy: The user attribute value expression cannot return null. The expression is: " + expr);
                    }
                    // A whole Double is stored without a fraction, so 3.0 becomes "3" while 2.5
                    // stays "2.5". That keeps the text suitable for the numeric and string
                    // templates and for the equality check in createFindSQL. 1e20 exceeds the long
                    // range, so longValue differs from the double and it is stored as "1.0E20".
                    if (object instanceof Double) {
                        Double d = (Double) object;
                        if (d.longValue() == d.doubleValue()) {
                            dynamicGroupConstraint.setValue(String.valueOf(d.longValue()));
                        } else {
                            dynamicGroupConstraint.setValue(object.toString());
                        }
                    } else {
                        dynamicGroupConstraint.setValue(object.toString());
                    }
                    continue;
                }
                // Finds the chart node of a user, named by an expression (value type 0) or taken
                // as the last user (value type 1). The referenced participants of related nodes,
                // from getParents for kind 0 or getChildren for kind 1, become a type 4
                // constraint.
                if (rule instanceof OrganizationExpressionManagerOfRule) {
                    OrganizationExpressionManagerOfRule managerOfRule = (OrganizationExpressionManagerOfRule) rule;
                    Reference<POType.OrgChart> adjustedRef = Reference.prepend(dependencyPath, managerOfRule.getOrgChartRef());
                    String errorMessage = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendTo");
                    OrgChart chartPO = OrgChartFactory.getInstance().findByPrimaryKey(rootVersioningContext, adjustedRef);
                    OrganizationChart chart = chartPO.getOrganizationChart();
                    String userName;
                    switch (managerOfRule.getValueType()) {
                        case 0:
                            userName = String.valueOf(context.evaluateExpression(managerOfRule.getValue(), errorMessage));
                            break;
                        case 1:
                            // Value type 1 needs the last user, which only the BPD wrapper
                            // supplies; the other wrapper throws.
                            userName = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(context.getLastUser(), null).getUsername();
                            break;
                        default:
                            throw new RuntimeException("Unknown value type: " + managerOfRule.getValueType());
                    }

                    // The search can itself resolve, and so create, the dynamic groups of
                    // expression participants in the chart before this constraint is finished.
                    OrganizationUnitNode userOrgNode = findOrganizationUnitNodeForUser(rootVersioningContext, dependencyPath, context, chart, userName);
                    switch (managerOfRule.getRelationshipKind()) {
                        case 0: {
                            List<OrganizationChartNode> children = chart.getParents(userOrgNode);
                            String value = createSetOfParticipantsValue(children);
                            dynamicGroupConstraint.setConstraintType(4);
                            dynamicGroupConstraint.setValue(value);
                        }
                        break;
                        case 1: {
                            List<OrganizationUnitNode> children = chart.getChildren(userOrgNode);
                            String value = createSetOfParticipantsValue(children);
                            dynamicGroupConstraint.setConstraintType(4);
                            dynamicGroupConstraint.setValue(value);
                        }
                        break;
                        default:
                            throw new RuntimeException("Unknown relationship kind: " + managerOfRule.getRelationshipKind());
                    }
                    // Continue with the next rule, so rules after a manager-of rule are also
                    // turned into constraints.
                    if (0 == managerOfRule.getMatchType()) {
                        dynamicGroupConstraint.setMatchType(0);
                        continue;
                    } else {
                        dynamicGroupConstraint.setMatchType(1);
                        continue;
                    }
                } else {
                    // The expression result decides the type. A "ROLE:" prefix, matched
                    // case-sensitively, gives type 2 with the prefix removed. Otherwise a "USER:"
                    // prefix in any case is removed and type 3 is used. "ROLE:Approvers" gives
                    // type 2 "Approvers", "user:jdoe" gives type 3 "jdoe", and plain "jdoe" stays
                    // type 3 "jdoe".
                    if (rule instanceof OrganizationExpressionCustomRule) {
                        OrganizationExpressionCustomRule customRule = (OrganizationExpressionCustomRule) rule;
                        if (0 == customRule.getMatchType()) {
                            dynamicGroupConstraint.setMatchType(0);
                        } else {
                            dynamicGroupConstraint.setMatchType(1);
                        }

                        String errorMessageLocation = MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendTo");
                        String value = String.valueOf(
                                context.evaluateExpression(customRule.getValue(), errorMessageLocation));
                        if (value == null) {
                            throw new RuntimeException("The value of Expression Rule cannot be null");
                        }
                        if (value.startsWith("ROLE:")) {
                            dynamicGroupConstraint.setConstraintType(2);
                            dynamicGroupConstraint.setValue(value.substring("ROLE:".length()));
                        } else {
                            if (value.toUpperCase().startsWith("USER:")) {
                                value = value.substring("USER:".length());
                            }

                            dynamicGroupConstraint.setConstraintType(3);
                            dynamicGroupConstraint.setValue(value);
                        }
                        continue;
                    }
                    // Every rule kind must be one of the four handled above.
                    throw new RuntimeException("Unknown rule: " + rule);
                }
            }
        }

        // The returned id is not needed here because findOrCreateDynamicGroup also stores it on
        // the group.
        findOrCreateDynamicGroup(group, context, parentGroupId);
        return group;
    }

    /**
     * A stored group with the same constraints is reused as is, keeping its current members. Only
     * a new group is inserted and filled. The parent link is then recorded when a parent id is
     * given, whichever branch ran. Returns the group's id.
     */
    private static BigDecimal findOrCreateDynamicGroup(DynamicGroup group, OrganizationExpressionContext context, BigDecimal parentGroupId) throws AlraNoException {
        loadDynamicGroup(group);
        BigDecimal result = group.getDynamicGroupId();
        if (result == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("findOrCreateDynamicGroup(): the dynamic group does not exist. Creating a new group");
            }
            createDynamicGroup(group, context);
            result = group.getDynamicGroupId();
        } else if (logger.isDebugEnabled()) {
            logger.debug("findOrCreateDynamicGroup(): the dynamic group exist. groupId = " + result);
        }

        addDependencyRowIfNecessary(parentGroupId, result);
        return result;
    }

    /**
     * The query returns one row per constraint. Each row rewrites the same group-level fields and
     * appends a constraint, and the library element reference is rebuilt from its stored reference
     * id. With no rows the result is an empty DynamicGroup, not null, whose id and name stay unset
     * because they are only set inside the loop.
     */
    public static DynamicGroup selectDynamicGroup(final String groupName) throws AlraNoException {

        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        String selectQuery = getDynamicGroupConfig().getSelectDynamicGroup();
        return (DynamicGroup) jdbc.getJdbcOperations().query(selectQuery, new Object[]{groupName}, new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                DynamicGroup dynaGrp = new DynamicGroup();
                while (rs.next()) {
                    dynaGrp.setDynamicGroupId(rs.getBigDecimal("DYNAMIC_GROUP_ID"));
                    dynaGrp.setName(groupName);
                    dynaGrp.setBranchId(ID.get(POType.Branch, rs.getString("BRANCH_ID")));
                    dynaGrp.setSnapshotId(ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID")));
                    dynaGrp.setTip(DAOHelper.charToBoolean(rs.getString("TIP")));
                    dynaGrp.setConstraintsSetOperator(rs.getBigDecimal("CONSTRAINTS_SET_OPERATOR").intValue());
                    dynaGrp.setDynamicGroupId(rs.getBigDecimal("DYNAMIC_GROUP_ID"));
                    DynamicGroupConstraint constraint = new DynamicGroupConstraint();
                    constraint.setDynamicGroupConstraintId(rs.getBigDecimal("DYNAMIC_GROUP_CONSTRAINT_ID"));
                    constraint.setConstraintType(rs.getBigDecimal("CONSTRAINT_TYPE").intValue());
                    constraint.setValue(rs.getString("VALUE"));
                    constraint.setLibraryElementRef(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal("LIBRARY_ELEMENT_REF"))));
                    constraint.setMatchType(rs.getBigDecimal("MATCH_TYPE").intValue());
                    dynaGrp.addConstraint(constraint);
                }
                return dynaGrp;
            }
        });
    }

    /**
     * Copies the id and name of the first matching row onto the group and ignores any further
     * rows. When nothing matches the id stays null, which findOrCreateDynamicGroup reads as
     * "create a new group". The extractor's Boolean result is not used.
     */
    private static void loadDynamicGroup(final DynamicGroup group) throws AlraNoException {

        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        String sql = createFindSQL(group);
        jdbc.getJdbcOperations().query(sql, new ResultSetExtractor() {

            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                if (rs.next()) {
                    group.setDynamicGroupId(rs.getBigDecimal("DYNAMIC_GROUP_ID"));
                    group.setName(rs.getString("NAME"));
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            }
        });
    }

    /**
     * The head template takes the set operator, the branch id at the tip or the snapshot id
     * elsewhere, and the constraint count. Each constraint then adds a template filled with match
     * type, constraint type and two column conditions.
     */
    private static String createFindSQL(DynamicGroup group) {
        StringBuffer buf = new StringBuffer();
        if (group.isTip()) {
            buf.append(
                    String.format(getDynamicGroupConfig().getCreateFindSqlTip(),
                            group.getConstraintsSetOperator(),
                            ID.getDBValue(group.getBranchId()),
                            group.getConstraints().size()
                    )
            );
        } else {
            buf.append(
                    String.format(getDynamicGroupConfig().getCreateFindSql(),
                            group.getConstraintsSetOperator(),
                            ID.getDBValue(group.getSnapshotId()),
                            group.getConstraints().size()
                    )
            );
        }
        for (DynamicGroupConstraint current : group.getConstraints()) {
            String libraryElementConstraint;
            // Null values are matched with IS NULL, because an equality against NULL is never true
            // in SQL. A user constraint with no library element and value jdoe gives
            // "LIBRARY_ELEMENT_ID IS NULL" and a "VALUE = " condition with the jdoe literal.
            if (current.getLibraryElementId() == null) {
                libraryElementConstraint = "groupConstraint.LIBRARY_ELEMENT_ID IS NULL";
            } else {
                libraryElementConstraint = "groupConstraint.LIBRARY_ELEMENT_ID='"
                        + ID.getDBValue(current.getLibraryElementId())
                        + "'";
            }
            String valueConstraint;
            if (current.getValue() == null) {
                valueConstraint = "groupConstraint.VALUE IS NULL";
            } else {
                valueConstraint = "groupConstraint.VALUE = " + QueryUtil.literal(current.getValue());
            }
            buf.append(
                    String.format(getDynamicGroupConfig().getCreateFindSqlSingleConstraint(),
                            current.getMatchType(),
                            current.getConstraintType(),
                            libraryElementConstraint,
                            valueConstraint
                    )
            );
        }

        return buf.toString();
    }

    /**
     * Links parent and child at most once per pair by counting existing rows before inserting.
     * Nothing happens when either id is null, as for top-level groups resolved with no parent.
     */
    private static void addDependencyRowIfNecessary(BigDecimal parentGroupId, BigDecimal childGroupId) throws AlraNoException {
        if (parentGroupId != null && childGroupId != null) {
            SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
            int count = jdbc.queryForInt(getDynamicGroupConfig().getFindExistingDependencyRowQuery(), new Object[]{parentGroupId, childGroupId});
            if (count <= 0) {
                jdbc.update(getDynamicGroupConfig().getInsertDependencyRowQuery(), new Object[]{parentGroupId, childGroupId});
            }
        }
    }

    /**
     * The id is taken first because both the name and any nested groups' dependency rows use it.
     * With id 57 and group name Approvers the name is "Approvers (filtered, 57)", and from a BPD
     * context it is "Filtered set of users #57". The group row, then the constraints, then the
     * members are written, and any failure is rethrown as AlraNoException.
     */
    private static void createDynamicGroup(DynamicGroup group, OrganizationExpressionContext context) throws AlraNoException {
        group.setDynamicGroupId(PKGeneratorSingleton.getInstance().getNextPK("DYNAMIC_GROUP_ID"));
        if (context instanceof VersioningContextWrapper) {
            VersioningContextWrapper contextWrapper = (VersioningContextWrapper) context;
            String name = contextWrapper.getGroupName();
            group.setName(name + " (filtered, " + group.getDynamicGroupId() + ")");
        } else {
            group.setName("Filtered set of users #" + group.getDynamicGroupId());
        }

        try {
            insertGroup(group);
            insertConstraints(group.getConstraints());
            assignUsers(group, createXrefGroup(group), context);
        } catch (Exception e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Joins the organization unit references of unit nodes with a comma only between entries,
     * skipping other node kinds and nodes without a reference. Two referenced nodes A and B give
     * "A,B", and none give an empty string.
     */
    private static String createSetOfParticipantsValue(List<? extends OrganizationChartNode> children) {
        StringBuffer buf = new StringBuffer();
        for (OrganizationChartNode current : children) {
            if (current instanceof OrganizationUnitNode) {
                OrganizationUnitNode orgUnitNode = (OrganizationUnitNode) current;
                if (orgUnitNode.getOrganizationUnitRef() != null) {
                    if (buf.length() > 0) {
                        buf.append(',');
                    }
                    buf.append(orgUnitNode.getOrganizationUnitRef());
                }
            }
        }
        return buf.toString();
    }

    /**
     * Writes one group row, with ids converted through ID.getDBValue and the tip flag through
     * DAOHelper.booleanToChar.
     */
    private static void insertGroup(final DynamicGroup group) throws SQLException {
        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        jdbc.getJdbcOperations().update(getDynamicGroupConfig().getInsertDynamicGroupSql(), new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setObject(1, group.getDynamicGroupId(), Types.DECIMAL);
                ps.setObject(2, group.getName(), Types.VARCHAR);
                ps.setObject(3, group.getConstraintsSetOperator(), Types.DECIMAL);
                ps.setObject(4, ID.getDBValue(group.getSnapshotId()), Types.CHAR);
                ps.setObject(5, ID.getDBValue(group.getBranchId()), Types.CHAR);
                ps.setObject(6, DAOHelper.booleanToChar(group.isTip()), Types.CHAR);
            }
        });
    }

    /**
     * All constraint ids are generated before the batch starts. The batch index i and the iterator
     * advance together, so constraint i gets id i, and the batch stops when the iterator is
     * exhausted. The generated ids are not written back to the constraint objects.
     */
    private static void insertConstraints(List<DynamicGroupConstraint> constraints) throws AlraNoException {
        int nConstraints = constraints.size();
        final List<BigDecimal> constraintIds = CollectionsFactory.newArrayList(nConstraints);
        for (int i = 0; i < nConstraints; i++) {
            constraintIds.add(PKGeneratorSingleton.getInstance().getNextPK("DYNAMIC_GROUP_CONSTRAINT_ID"));
        }
        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        final Iterator constraintsIt = constraints.iterator();
        jdbc.getJdbcOperations().batchUpdate(getDynamicGroupConfig().getInsertDynamicGroupConstraintSql(), new AbstractInterruptibleBatchPreparedStatementSetter() {

            protected boolean setValuesIfAvailable(PreparedStatement ps, int i) throws SQLException {
                if (!constraintsIt.hasNext()) {
                    return false;
                }
                DynamicGroupConstraint current = (DynamicGroupConstraint) constraintsIt.next();
                ps.setBigDecimal(1, constraintIds.get(i));
                ps.setBigDecimal(2, current.getGroupId());
                ps.setInt(3, current.getMatchType());
                ps.setInt(4, current.getConstraintType());
                ps.setObject(5, POType.getDBValue(current.getLibraryElementType()), Types.INTEGER);
                ps.setBigDecimal(6, ID.getBigDecimal(RTReferenceDAO.getId(current.getLibraryElementRef())));
                ps.setString(7, ID.getUUID(current.getLibraryElementId()));
                ps.setString(8, current.getValue());
                return true;
            }
        });
    }

    /**
     * The configuration is read on every call, so each query uses the templates currently
     * configured.
     */
    private static DynamicGroupConfig getDynamicGroupConfig() {
        return TWConfiguration.getInstance().getServer().getDynamicGroup();
    }

    /**
     * The user group shares the dynamic group's name, which is how member SQL and membership
     * checks find it. If getOrCreateGroup returns null, a group with type 4 is built, saved and
     * added to GroupInfoCache so lookups see it at once.
     */
    private static ID<POType.UserGroup> createXrefGroup(DynamicGroup group) throws AlraNoException {
        UserGroup ug = GroupCore.getOrCreateGroup(group.getName());
        if (ug == null) {
            ug = new UserGroup();
            ug.setName(group.getName());
            ug.setGroupType(4);
            ug.setDescription(group.getName());
            ug.setDisplayName(group.getName());
            UserGroupFactory.getInstance().save(ug);
            if (logger.isInfoEnabled()) {
                logger.info("Created new dynamic groupId = " + ug.getId() + " for " + ug.getName());
            }

            GroupInfoCache.getInstance().addCacheData(ug);
        }

        return ug.getGroupId();
    }

    /**
     * Scans the chart's nodes in order and returns the first node whose participant contains the
     * user. An expression participant is checked through its dynamic group and
     * SecurityDelegate.isMemberOf, a group address through GroupCore member ids, and a user
     * address by exact name. Nodes without a reference are skipped, and no match throws.
     */
    private static OrganizationUnitNode findOrganizationUnitNodeForUser(VersioningContext rootVersioningContext, DependencyPath dependencyPath, OrganizationExpressionContext context, OrganizationChart chart, String userName) throws AlraNoException {
        BigDecimal userId = UserCore.getOrCreateUserId(userName);
        for (OrganizationUnitNode node : (List<OrganizationUnitNode>) chart.getNodes()) {
            if (node.getOrganizationUnitRef() != null) {
                Reference<POType.Participant> adjustedRef = Reference.prepend(dependencyPath, node.getOrganizationUnitRef());
                Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(rootVersioningContext, adjustedRef);
                if (participant.isDefinedAsOrganizationExpression()) {
                    // Resolving with a null parent may create and fill the participant's dynamic
                    // group without recording a dependency row.
                    DynamicGroup participantDG = resolveDynamicGroupImpl(rootVersioningContext, dependencyPath, participant.getOrganizationExpression(), context, null);
                    participantDG.getDynamicGroupId();
                    SecurityDelegate securityDelegate = SecurityDelegateFactory.getInstance().newInstance();
                    UserInfo user = securityDelegate.getUserByName(userName);
                    UserGroup group = securityDelegate.getGroupByName(participantDG.getName());
                    boolean isMemberOf = securityDelegate.isMemberOf(user.getUserId(), group.getGroupId());
                    if (isMemberOf) {
                        return node;
                    }
                } else {
                    Address address = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(rootVersioningContext, adjustedRef);
                    if (address.isToGroup()) {
                        String role = address.getName();
                        UserGroup userGroup = GroupCore.getOrCreateGroup(role);
                        if (isUserMemberOfGroup(userId, userGroup)) {
                            return node;
                        }
                    } else if (address.isToUser()) {
                        String s = address.getName();
                        if (s.equals(userName)) {
                            return node;
                        }
                    }
                }
            }
        }
        throw new AlraNoException("The user " + userName + " is not member of any participants described in the org chart");
    }

    /**
     * The check is a plain contains test on the id list GroupCore returns for the group.
     */
    private static boolean isUserMemberOfGroup(BigDecimal userId, UserGroup userGroup) {
        List<BigDecimal> groupMemberIds = GroupCore.getGroupMemberIds(ID.getBigDecimal(userGroup.getGroupId()));
        return groupMemberIds.contains(userId);
    }

    /**
     * Maps comparator codes to match types: 0 to 0, 1 to 2, 2 to 4, 3 to 1, 4 to 5 and 5 to 3. Any
     * other code throws.
     */
    private static int userAttributecomparatorToMatchType(OrganizationExpressionUserAttributeRule rule) {
        switch (rule.getUserAttributeComparator()) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 1;
            case 4:
                return 5;
            case 5:
                return 3;
            default:
                throw new RuntimeException("Unknown user attribute comparator: " + rule.getMatchType());
        }
    }

    /**
     * Strips at most one leading comparison symbol. Two-character forms are tested before their
     * one-character prefixes, so "<=5" yields "5" and not "=5". ">=10" yields "10", "!=x" yields
     * "x", and a value with no such prefix, such as "=5", is returned unchanged.
     */
    private static String resolveScriptFromValue(String value) {
        if (value.startsWith("<=")) {
            return value.substring("<=".length());
        }
        if (value.startsWith("<")) {
            return value.substring("<".length());
        }
        if (value.startsWith(">=")) {
            return value.substring(">=".length());
        }
        if (value.startsWith(">")) {
            return value.substring(">".length());
        }
        if (value.startsWith("!=")) {
            return value.substring("!=".length());
        }
        return value;
    }

    /**
     * Context for resolution outside a BPD instance. Expressions run as JavaScript against a fixed
     * versioning context, and lane participant and last user are unavailable. groupName names new
     * groups in createDynamicGroup and, with objectName, locates script errors. Each wrapper has
     * its own ScriptCache, so compiled scripts are reused only within one resolution.
     */
    private static class VersioningContextWrapper implements OrganizationExpressionContext {

        public String getGroupName() {
            return groupName;
        }

        public VersioningContextWrapper(VersioningContext versioningContext, String groupName, String objectName) {
            this.versioningContext = versioningContext;
            this.groupName = groupName;
            this.objectName = objectName;
            scriptCache = new ScriptCache();
        }

        /**
         * Compiles through the cache, creates a fresh runner per call in the common scope and
         * evaluates with an empty dependency path. An Undefined result becomes null before it is
         * converted to a Java value. The runner is disposed in finally on every path.
         */
        public Object evaluateExpression(String expression, String errorMessageLocation) throws AlraNoException {
            try {
                Script compiledScript = getCompiledScript(scriptCache, expression);
                jsRunner = new JavaScriptRunner(Scope.Type.COMMON);
                Object jsObject = jsRunner.evalExpression(compiledScript, expression, false,
                        new SimpleExecutionContext(versioningContext, DependencyPath.EMPTY_PATH, versioningContext));
                if (jsObject instanceof Undefined) {
                    jsObject = null;
                }
                return JSMapperHelperRegistry.fromJSScriptable(jsObject);
            } catch (LocatableException e) {
                try {
                    e.setLocation(groupName, objectName, errorMessageLocation);
                } catch (Exception ignored) {
                    logger.warn("Cannot update the location of LocatableException, reason: " + ignored, ignored);
                }
                throw e;
            } catch (RuntimeException re) {
                Throwable throwable = re;
                // Walks the cause chain and tags every LocatableException found. When the wrapper
                // directly above one is a AlraNoJavaScriptException, its message is replaced
                // with an internal-error text built from that cause.
                do {
                    Throwable topLevel = throwable;
                    throwable = throwable.getCause();
                    if (throwable instanceof LocatableException) {
                        try {
                            ((LocatableException) throwable).setLocation(groupName, objectName, errorMessageLocation);
                        } catch (Exception ignored) {
                            logger.warn("Cannot update the location of LocatableException, reason: " + ignored, ignored);
                        }
                        if (topLevel instanceof AlraNoJavaScriptException) {
                            ((AlraNoJavaScriptException) topLevel).setMessage(
                                    UtilityAllCore.formatMessage("com.alvilin.core.script.js.internal_error",
                                            new String[]{throwable.toString()}));
                        }
                    }
                } while (throwable != null);
                // The original RuntimeException is rethrown unchanged; only the location of causes
                // and the message of a script-exception wrapper were updated.
                throw re;
            } finally {
                jsRunner.dispose();
            }
        }

        /**
         * The cache is keyed by the script text; on a miss the script is compiled and stored, so
         * repeated expressions in one resolution compile once.
         */
        private Script getCompiledScript(ScriptCache scriptCache, String script) {
            Script compiledScript = scriptCache.get(script);
            if (compiledScript == null) {
                compiledScript = compileJSScript(script);
                scriptCache.put(script, compiledScript);
            }
            return compiledScript;
        }

        private Script compileJSScript(String script) {
            return new JSScript(script);
        }

        /**
         * Throws because no lane exists outside a BPD; validate rejects lane rules before this can
         * be reached through the participant entry point.
         */
        public Reference<POType.Participant> getLaneParticipant() {
            throw new RuntimeException("Unable to retrieve the lane participant outside of the execution context of a BPD");
        }

        /**
         * Throws because there is no last user outside a BPD; manager-of rules, which ask for it,
         * are rejected by validate on the participant entry point.
         */
        public ID<POType.User> getLastUser() {
            throw new RuntimeException("Unable to retrieve the last user outside of the execution context of a BPD");
        }

        public VersioningContext getVersioningContext() {
            return versioningContext;
        }

        private VersioningContext versioningContext;
        private String groupName;
        private String objectName;
        private JavaScriptRunner jsRunner;
        private ScriptCache<JSScript> scriptCache;
    }

    /**
     * Context for resolution inside a BPD worker: evaluation is delegated to the worker context,
     * and the versioning context and last user come from its execution tree node, the last user
     * through the net state. The lane participant is fixed when the wrapper is built.
     */
    private static class BPDFlowComponentWorkerContextWrapper implements OrganizationExpressionContext {

        public BPDFlowComponentWorkerContextWrapper(BPDFlowComponentWorkerContext context, Reference<POType.Participant> laneParticipant) {
            this.context = context;
            this.laneParticipant = laneParticipant;
        }

        public VersioningContext getVersioningContext() {
            return context.getBPDExecutionTreeNode().getVersioningContext();
        }

        public Object evaluateExpression(String expression, String errorMessageLocation) throws AlraNoException {
            return context.evaluateExpression(expression, errorMessageLocation);
        }

        public ID<POType.User> getLastUser() {
            return ID.get(POType.User, context.getBPDExecutionTreeNode().findNetState().getLastUser());
        }

        public Reference<POType.Participant> getLaneParticipant() {
            return laneParticipant;
        }

        private BPDFlowComponentWorkerContext context;
        private Reference<POType.Participant> laneParticipant;
    }

    /**
     * The operations that rule resolution needs from its surroundings: expression evaluation, the
     * lane participant and the last user.
     */
    private static interface OrganizationExpressionContext {

        public abstract Object evaluateExpression(String expression, String errorMessageLocation) throws AlraNoException;

        public abstract Reference<POType.Participant> getLaneParticipant();

        public abstract ID<POType.User> getLastUser();
    }

    private static final Logger logger = Logger.getLogger(DynamicGroupHelper.class);
    /**
     * Fetched from the Registry when the class is initialized, so the server cache manager must be
     * registered before this class is first used.
     */
    private static ServerCacheManager cacheManager = Registry.getInstance().getObject(PsRegistryConstants.SERVER_CACHE_MANAGER);

}
