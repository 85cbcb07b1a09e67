/*
 * Singleton cache that maps a group name to four lists of member IDs: all user members, all group
 * members, and the direct-only subset of each. loadCacheData fills four sets through getMembers,
 * which walks the role members returned by UserOrgModule. Users are resolved to IDs by principal
 * name, and groups are resolved through GroupCore.getOrCreateGroup. The sets drop duplicate IDs
 * before they are copied into lists stored under the KEY_ constants. resetCache removes a single
 * entry while holding the instance lock.
 */
package com.alvilin.server.core.cache;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Triple;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.core.GroupCore;
import com.alvilin.userorg.UserOrgModule;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class GroupMemberCache
extends ServerCoreCache<String, Map<String, List<BigDecimal>>>
{
    private static Category logCat = Logger.getLogger(GroupMemberCache.class.getName());
    private static GroupMemberCache groupMemberCache = null;

    public static final String CACHE_NAME = "GroupMembers";
    /**
     * These constants are the keys of the map built for each group; readers pick a list with them.
     */
    public static final String KEY_USER = "user";
    public static final String KEY_GROUP = "group";
    public static final String KEY_DIRECT_USER = "directUser";
    public static final String KEY_DIRECT_GROUP = "directGroup";

    public synchronized static GroupMemberCache getInstance()
    {
        if (groupMemberCache == null)
        {
            groupMemberCache = new GroupMemberCache();
        }
        return groupMemberCache;
    }

    public GroupMemberCache()
    {
        super(CACHE_NAME, "Stores group members (User IDs and Group IDs)");
    }

    public void resetCache(Object key)
    {
        synchronized(this)
        {
            this.cache.remove(key);
        }
        CommonServerInstrumentations.genericCacheRemove.record(getName());
    }

    public synchronized void doInitCache()
    {
    }

    /**
     * Each call builds fresh sets, so no group shares sets with another; the result depends only
     * on groupName.
     */
    public Map<String, List<BigDecimal>> loadCacheData(String key, String groupName)
    {
        Set<BigDecimal> userMembers = CollectionsFactory.newHashSet();
        Set<BigDecimal> directUserMembers = CollectionsFactory.newHashSet();
        Set<BigDecimal> groupMembers = CollectionsFactory.newHashSet();
        Set<BigDecimal> directGroupMembers = CollectionsFactory.newHashSet();

        try
        {
            getMembers(groupName, userMembers, groupMembers, directUserMembers, directGroupMembers);
        }
        catch (AlraNoException ex)
        {
            // Checked lookup failures become unchecked because this method declares no checked
            // exceptions.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }

        // Each list copies one of the sets, so no list holds the same ID twice.
        Map<String, List<BigDecimal>> allMembers = CollectionsFactory.newHashMap(4);
        allMembers.put(KEY_USER, CollectionsFactory.<BigDecimal>newArrayList(userMembers));
        allMembers.put(KEY_GROUP, CollectionsFactory.<BigDecimal>newArrayList(groupMembers));
        allMembers.put(KEY_DIRECT_USER, CollectionsFactory.<BigDecimal>newArrayList(directUserMembers));
        allMembers.put(KEY_DIRECT_GROUP, CollectionsFactory.<BigDecimal>newArrayList(directGroupMembers));
        if (logCat.isDebugEnabled()) logCat.debug("initCache() groupName=" + groupName + " allMembers=" + allMembers);
        return allMembers;
    }

    /**
     * The sets are filled in place; the ? super bound lets callers pass sets typed to any
     * supertype of BigDecimal.
     */
    private void getMembers(String groupName,
                            Set<? super BigDecimal> userMembers,
                            Set<? super BigDecimal> groupMembers,
                            Set<? super BigDecimal> directUserMembers,
                            Set<? super BigDecimal> directGroupMembers)
    throws AlraNoException
    {
        List<Triple<String, Boolean, Boolean>> members = UserOrgModule.getInstance().getRoleMembers(groupName);

        for(Triple<String, Boolean, Boolean> memberTriple : members)
        {
            String member = memberTriple.getFirst();
            // Each triple carries the member name, a direct-member flag and a user-versus-group
            // flag.
            boolean isUser = memberTriple.getThird();

            if (isUser)
            {
                BigDecimal memberId = ID.getBigDecimal(UserOrgModule.getInstance().getRealIdFromPrincipalName(member));
                // A user whose principal name resolves to no ID is skipped entirely, including
                // from the direct set.
                if (memberId != null)
                {
                    userMembers.add(memberId);
                    boolean isDirectMember = memberTriple.getSecond();
                    // The null check lets callers omit the direct-user set; the group branch has
                    // no such check, so directGroupMembers must not be null.
                    if (directUserMembers != null && isDirectMember)
                        directUserMembers.add(memberId);
                }
            }
            else
            {
                UserGroup mGroup = GroupCore.getOrCreateGroup(member);
                // A null group from GroupCore skips that member.
                if (mGroup != null)
                {
                    // A nested group named by several triples is stored once, because the set
                    // drops duplicates.
                    groupMembers.add(ID.getBigDecimal(mGroup.getGroupId()));
                    boolean isDirectMember = memberTriple.getSecond();
                    if (isDirectMember)
                        directGroupMembers.add(ID.getBigDecimal(mGroup.getGroupId()));
                }
            }
        }
    }
}
