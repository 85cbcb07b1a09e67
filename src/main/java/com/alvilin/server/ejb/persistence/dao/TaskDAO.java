/*
 * Extends the generated task DAO in two ways. Before a save, it fills cached version ids on each
 * task that has a snapshot id, by resolving the task's references in that snapshot. It also turns
 * three filter kinds into column lookups. For version ids, preSave calls getVersionId, which
 * resolves a Reference in the snapshot's versioning context and reads the version id from a shared
 * tree-element lookup. Tasks without a snapshot id pass through unchanged, and any other filter
 * goes to the generated superclass.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.FindByTaskFilter;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByBpdInstanceIdFilter;
import com.alvilin.server.ejb.persistence.FindByGroupIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.TaskDAOAutoGen;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskDAO extends TaskDAOAutoGen
{
   /**
    * Fetched from the Registry once, when the class is initialized, and shared by every instance.
    * The Registry must already hold this object by then.
    */
   private static ContextAndTypeTreeElementsLookup elementsLookup =
         Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);

    public TaskDAO()
    {
      super();
    }

    public TaskDAO(SimpleJdbcTemplate jdbc)
    {
      super(jdbc);
    }

    @Override
    protected void preSave(ID<User> userId, Collection<Task> pos, List<Map> results) throws AlraNoException
    {
       // The generated pre-save logic runs first, before any cached id is set here.
       super.preSave(userId, pos, results);

       for (Task t : pos)
       {
          if (t.getSnapshotId() != null)
          {
            // All of one task's references resolve in this same snapshot context.
            VersioningContext context = VersioningContext.forSnapshot(t.getSnapshotId());
            TWUUID versionId;
            versionId = getVersionId(context, t.getCreatedByBpdRef());
            // A null result leaves the cached id as it was; nothing is cleared.
            if (versionId != null)
            {
               t.setCachedCbbVersionId(versionId);
            }
            versionId = getVersionId(context, t.getStartProcessRef());
            if (versionId != null)
            {
               t.setCachedProcessVersionId(versionId);
            }
            versionId = getVersionId(context, t.getAttachedExtActivityRef());
            if (versionId != null)
            {
               t.setCachedExtactVersionId(versionId);
            }
            versionId = getVersionId(context, t.getAttachedFormRef());
            if (versionId != null)
            {
               t.setCachedExtactVersionId(versionId);
            }
         }
      }
   }

   /**
    * Returns null when the reference is null, when it cannot be resolved quietly, or when the
    * lookup has no element for it. Otherwise it returns the matched element's version id.
    */
   private <T extends POType<T>> TWUUID getVersionId(VersioningContext rootContext, Reference<T> reference)
   {
      TWUUID rc = null;
      if (reference != null)
      {
         ResolvedID<T> rid = Reference.resolveQuietly(rootContext, reference);
         if (rid != null)
         {
            // The lookup key pairs the resolved versioning context with the id's type. The
            // returned map therefore holds elements of one type in one context, keyed by ID.
            Map<ID, TWTreeElement> map =
                  elementsLookup.lookup(new Pair(rid.getVersioningContext(), rid.getId().getType()));
            TWTreeElement element = map.get(rid.getId());
            if (element != null)
            {
               rc = element.getVersionId();
            }
         }
      }
      return rc;
   }

   /**
    * Each handled filter becomes a one-column equality match. The task filter matches ORIG_TASK_ID
    * and the instance filter matches BPD_INSTANCE_ID, both sorted by TASK_ID. The group filter
    * matches GROUP_ID with no order given.
    */
   public List<Task> findByFilter(Filter filter) throws AlraNoException
   {
      if (filter instanceof FindByTaskFilter)
      {
         return findOrdered(Collections.singletonMap("ORIG_TASK_ID",
                 ID.getBigDecimal(((FindByTaskFilter)filter).getId())), Collections.singletonList("TASK_ID"));
      }
      else if (filter instanceof FindByBpdInstanceIdFilter)
      {
         return findOrdered(Collections.singletonMap("BPD_INSTANCE_ID",
                 ID.getBigDecimal(((FindByBpdInstanceIdFilter)filter).getId())), Collections.singletonList("TASK_ID"));
      }
      else if (filter instanceof FindByGroupIdFilter)
      {
         // The group id is passed as is, without the BigDecimal conversion the other two filters
         // apply.
         return find(Collections.singletonMap("GROUP_ID", ((FindByGroupIdFilter)filter).getGroupId()));
      }
      return super.findByFilter(filter);
   }
}
