/*
 * Looks up project objects by name, GUID, ID or description, first in a versioning context and
 * then breadth-first through the contexts it depends on, and builds a Reference whose dependency
 * path leads from the starting context to the match. Every typed finder funnels into
 * breadthFirstSearch, which reads per-context elements from a registry lookup and walks
 * dependencies through addDependencies, keeping a visited set so each context is searched once.
 * breadthFirstVisit walks the same graph but hands contexts, not elements, to a caller predicate.
 * getUpdatedReferences rewrites the paths of external references so they resolve from a
 * destination context, reusing or cloning project dependencies as needed. sortDependencies is a
 * separate topological sort over ID dependency maps.
 */
package com.alvilin.client.persistence.common.versioning;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ReferenceHelper
{

    private static final Logger logger = Logger.getLogger(ReferenceHelper.class);

    /**
     * Fetched once, when the class is initialized, so the registry must already hold this lookup
     * before ReferenceHelper is first used; the tree-element lookup, by contrast, is fetched anew
     * on each call.
     */
    private static final ContextDependenciesLookup contextDependenciesLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

	/**
	 * Key extractor for the dependency maps in getUpdatedReferences: it keys dependencies by their
	 * target context, so a later get finds the dependency that points at a given context.
	 */
	private static final UnaryFunction<ProjectDependency, VersioningContext, RuntimeException> projectDepGetTargetFunction = new UnaryFunction<ProjectDependency, VersioningContext, RuntimeException>()
	{
        @Override
        public VersioningContext execute(ProjectDependency o)
        {
            return o.getTarget();
        }
	};
	
	/**
	 * Key extractor that indexes the source context's dependencies by their own ID, letting
	 * getUpdatedReferences map the first hop of a dependency path back to its ProjectDependency.
	 */
	private static final UnaryFunction<ProjectDependency, ID<POType.ProjectDependency>, RuntimeException> projectDepGetIdFunction = new UnaryFunction<ProjectDependency, ID<POType.ProjectDependency>, RuntimeException>()
    {
        @Override
        public ID<POType.ProjectDependency> execute(ProjectDependency o)
        {
            return o.getId();
        }
    };
	
	/**
	 * Each typed finder below only fixes the POType and delegates; the result is null when nothing
	 * matches in the base context or any context reachable from it.
	 */
	public static Reference<POType.BPD> getBPDByName(VersioningContext base, String name)
	{
        return breadthFirstNameSearch(base, POType.BPD, name);
	}

	public static Reference<POType.BPD> getBPDByGuid(VersioningContext base, String guid)
	{
        return breadthFirstGuidSearch(base, POType.BPD, guid);
	}
	
	public static Reference<POType.Participant> getParticipantByName(VersioningContext base, String name)
	{
        return breadthFirstNameSearch(base, POType.Participant, name);
	}
	
	
	public static Reference<POType.TWProcess> getServiceByName(VersioningContext base, String name)
    {
        return breadthFirstNameSearch(base, POType.TWProcess, name);
    }
	
    public static Reference<POType.Connector> getConnectorByName(VersioningContext base, String name)
    {
        return breadthFirstNameSearch(base, POType.Connector, name);
    }
    
    public static Reference<POType.Layout> getLayoutByName(VersioningContext base, String name)
    {
        return breadthFirstNameSearch(base, POType.Layout, name);
    }

    public static Reference<POType.ResourceBundleGroup> getResourceBundleGroupByName(VersioningContext base, String name)
    {
        return breadthFirstNameSearch(base, POType.ResourceBundleGroup, name);
    }

    public static Reference<POType.Epv> getEpvByName(VersioningContext base, String name)
    {
        return breadthFirstNameSearch(base, POType.Epv, name);
    }

	/**
	 * Looks only in the system data project, not along the general dependency graph, via
	 * findSystemDataByName.
	 */
	public static Reference<POType.TWClass> getStringClass(VersioningContext base)
	{
		return findSystemDataByName(base, POType.TWClass, "String");
	}
	
	public static Reference<POType.TWClass> getClassByName(VersioningContext base, String name)
	{
	    return breadthFirstNameSearch(base, POType.TWClass, name);
	}
	
	public static Reference<POType.TWClass> getClassByGuid(VersioningContext base, String guid)
	{
	    return breadthFirstGuidSearch(base, POType.TWClass, guid);
	}

	public static Reference<POType.Metric> getMetricByGuid(VersioningContext base, String guid)
	{
	    return breadthFirstGuidSearch(base, POType.Metric, guid);
	}

	public static Reference<POType.Participant> getSystemParticipant(VersioningContext base)
	{
		return findSystemDataByName(base, POType.Participant, "System");
	}
	
	public static Reference<POType.Participant> getAllUsersParticipant(VersioningContext base)
    {
        return findSystemDataByName(base, POType.Participant, "All Users");
    }

	public static <T extends POType<T>> Reference<T> findByName(VersioningContext base, T type, String name) {
	    return breadthFirstNameSearch(base, type, name);
	}

	public static <T extends POType<T>> Reference<T> findByDescription(VersioningContext base, T type, String description) {
        return breadthFirstDescriptionSearch(base, type, description);
    }
	
	/**
	 * If the base project is itself the system data project, it is searched directly. Otherwise
	 * the search starts at the snapshot targeted by base's system data dependency, and that
	 * dependency's ID is prepended to the found path so the reference resolves from base. Example:
	 * a match at the empty path in the system data snapshot, reached through dependency d1,
	 * becomes a reference with path [d1]. Checked AlraNoException is rethrown as a runtime
	 * exception.
	 */
	public static <T extends POType<T>> Reference<T> findSystemDataByName(VersioningContext base, T type, String name) 
	{
		try 
		{
		    if (VersioningUtils.getProject(base).isSystemData())
		    {
				return breadthFirstNameSearch(base, type, name);
		    }
		    else
		    {
				ProjectDependency systemDataDependency = getSystemDataProjectDependency(base);

			    Reference<T> ref = breadthFirstNameSearch(VersioningContext.forSnapshot(systemDataDependency.getTargetSnapshotId()), type, name);
                // A miss returns null rather than prepending the path to nothing.
                if (ref == null) return null;

                return Reference.prepend(new DependencyPath(Arrays.asList(systemDataDependency.getId())), ref);
			}
		} 
		catch (AlraNoException e) 
		{
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
	}
	
	/**
	 * Same two-way flow as findSystemDataByName, but for the SharePoint toolkit project and its
	 * dependency.
	 */
	public static <T extends POType<T>> Reference<T> findSharePointDataByName(VersioningContext base, T type, String name) 
	{
		try 
		{
		    if (VersioningUtils.getProject(base).isSharePointToolkit())
		    {
				return breadthFirstNameSearch(base, type, name);
		    }
		    else
		    {
				ProjectDependency sharePointProjectDependency = getSharePointProjectDependency(base);

			    Reference<T> ref = breadthFirstNameSearch(VersioningContext.forSnapshot(sharePointProjectDependency.getTargetSnapshotId()), type, name);
                if (ref == null) return null;

                return Reference.prepend(new DependencyPath(Arrays.asList(sharePointProjectDependency.getId())), ref);
			}
		} 
		catch (AlraNoException e) 
		{
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
	}
	
	/**
	 * GUID variant of findSystemDataByName; the search result is prepended with the system data
	 * dependency ID in the same way.
	 */
	public static <T extends POType<T>> Reference<T> findSystemDataByGuid(VersioningContext base, T type, String guid) 
	{
		try 
		{
		    if (VersioningUtils.getProject(base).isSystemData())
		    {
		        return breadthFirstGuidSearch(base, type, guid);
		    }
		    else
		    {
				ProjectDependency systemDataDependency = getSystemDataProjectDependency(base);

			    Reference<T> ref = breadthFirstGuidSearch(VersioningContext.forSnapshot(systemDataDependency.getTargetSnapshotId()), type, guid);
                return Reference.prepend(new DependencyPath(Arrays.asList(systemDataDependency.getId())), ref);
			}
		} 
		catch (AlraNoException e) 
		{
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
	}
	
	/**
	 * Exact, case-sensitive match on element name; the first match in breadth-first order wins, so
	 * a local element hides a same-named one in any dependency.
	 */
	public static <T extends POType<T>> Reference<T> breadthFirstNameSearch(VersioningContext base, T type, final String name)
	{
	    return breadthFirstSearch(base, type, new ElementPredicate<T>() {
	        @Override
	        public boolean visit(DependencyPath path, TWTreeElement<T> element)
	        {
	            return name.equals(element.getName());
	        };
	    });
	}

	/**
	 * Both sides are upper-cased before comparing, so "order" and "ORDER" match; element names
	 * must be non-null here.
	 */
	public static <T extends POType<T>> Reference<T> breadthFirstNameCaseInsensitiveSearch(VersioningContext base, T type, final String name)
    {
        return breadthFirstSearch(base, type, new ElementPredicate<T>() {
            @Override
            public boolean visit(DependencyPath path, TWTreeElement<T> element)
            {
                return name.toUpperCase().equals(element.getName().toUpperCase());
            };
        });
    }

	/**
	 * The type to search is taken from the ID itself, so no separate POType argument is needed.
	 */
	public static <T extends POType<T>> Reference<T> breadthFirstIdSearch(VersioningContext base, final ID<T> id)
    {
        return breadthFirstSearch(base, id.getType(), new ElementPredicate<T>() {
            @Override
            public boolean visit(DependencyPath path, TWTreeElement<T> element)
            {
                return id.equals(element.getId());
            };
        });
    }

	public static <T extends POType<T>> Reference<T> breadthFirstDescriptionSearch(VersioningContext base, T type, final String description)
    {
        return breadthFirstSearch(base, type, new ElementPredicate<T>() {
            @Override
            public boolean visit(DependencyPath path, TWTreeElement<T> element)
            {
                return description.equals(element.getDescription());
            };
        });
    }

	public static <T extends POType<T>> Reference<T> breadthFirstGuidSearch(VersioningContext base, T type, final String guid)
	{
        return breadthFirstSearch(base, type, new ElementPredicate<T>() {
            @Override
            public boolean visit(DependencyPath path, TWTreeElement<T> element)
            {
                return guid.equals(element.getGuid());
            };
        });
	}

    /**
     * The predicate always returns false, so breadthFirstSearch visits every context and its null
     * result is ignored; all elements of the type come back in visit order, local ones with the
     * empty path.
     */
    @SuppressWarnings("unchecked")
    public static <T extends POType<T>> List<Reference<T>> getReferencesByType(VersioningContext base, T type)
    {
        final List<Reference<T>> references = new ArrayList<Reference<T>>();

        ReferenceHelper.breadthFirstSearch(base, type, new ElementPredicate<T>() {
            @Override
            public boolean visit(DependencyPath path, TWTreeElement<T> element)
            {
                references.add(new Reference<T>(path, element.getId()));
                return false; // don't stop the search
            }
        });

        return references;
    }
    
    /**
     * When several reachable contexts hold the same name, only the first one reached is kept,
     * which is the local one or the one with the shortest dependency path; later duplicates are
     * dropped without notice.
     */
    public static <T extends POType<T>> Map<String, Reference<T>> getNameReferenceMap(VersioningContext base, T type)
    {
        ThunderdomeMarker.todoNeedsIssue("Could have name conflicts between different versioning contexts");
        
        final Map<String, Reference<T>> nameReferenceMap = CollectionsFactory.newHashMap();
        ReferenceHelper.breadthFirstSearch(base, type, new ElementPredicate<T>() {
            @Override
            public boolean visit(DependencyPath path, TWTreeElement<T> element)
            {
                if (!nameReferenceMap.containsKey(element.getName()))
                {
                    nameReferenceMap.put(element.getName(), new Reference<T>(path, element.getId()));
                }
                return false; // don't stop the search
            }
        });

        return nameReferenceMap;
    }
    
    private static ContextAndTypeTreeElementsLookup getTreeElementsLookup()
    {
        return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
    }

	/**
	 * Kahn-style topological sort that consumes its input: keys moved to sortedAcyclciIds are
	 * removed from the map, and every value set is edited. IDs referenced but not present as keys
	 * are first removed from all sets, so outside dependencies never block a key. Example: {a:{b},
	 * b:{}, c:{d}, d:{c}, e:{z}} drops z, then pass one moves b and e, pass two moves a, pass
	 * three moves nothing, and c and d go to cyclicIds.
	 */
	public static void sortDependencies(Map<ID, Set<ID>> dependencies, List<ID> sortedAcyclciIds, Set<ID> cyclicIds)
	{
		// Delete the non-returned ids.
		Set<ID> allDependencies = CollectionsFactory.newHashSet();
		for (Set<ID> references : dependencies.values())
		{
			allDependencies.addAll(references);
		}
		allDependencies.removeAll(dependencies.keySet());
		// After this step every value set holds only IDs that are keys, so an empty set means all
		// prerequisites are already sorted.
		for (Set<ID> references : dependencies.values())
		{
			references.removeAll(allDependencies);
		}
		// Get the objects ordered by dependencies.
		List<ID> movedIds = CollectionsFactory.newArrayList();
		do
		{
			movedIds.clear();
			// Removal from value sets is deferred until after this loop, so an entry freed by a
			// key moved in the same pass is only moved in the next pass; this keeps every ID after
			// the IDs it depends on.
			for (Iterator<Map.Entry<ID, Set<ID>>> it = dependencies.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry<ID, Set<ID>>  entry = it.next();
				if (entry.getValue().isEmpty())
				{
					// Store sorted id.
					movedIds.add(entry.getKey());
					sortedAcyclciIds.add(entry.getKey());
					// Remove processed item.
					it.remove();
				}
			}
			for (Set<ID> references : dependencies.values())
			{
				references.removeAll(movedIds);
			}
		}
		while (!movedIds.isEmpty());
		// Store cyclic dependencies
		cyclicIds.addAll(dependencies.keySet());
	}

    /**
     * Returning true stops the search and makes the visited element the result; returning false
     * continues, which lets a caller collect every element.
     */
    public interface ElementPredicate<T extends POType<T>> 
    {
        boolean visit(DependencyPath pathFromRoot, TWTreeElement<T> treeElement);
    }

    /**
     * Local elements are checked first with the empty path and yield a local reference. Then
     * contexts are taken from a FIFO queue, so all contexts one dependency away are searched
     * before those two away, and the first match's path is the shortest one. Example: base depends
     * on B via d1 and C via d2, and B depends on C via d3; C is reached first as [d2], and the
     * later [d1, d3] entry is skipped as already visited. Returns null when no element matches.
     */
    public static <T extends POType<T>> Reference<T> breadthFirstSearch(VersioningContext base, T type, ElementPredicate<T> predicate)
    {
        try
        {
            // check the local objects
            Collection<TWTreeElement<T>> elements = getTreeElementsLookup().lookup(new Pair<VersioningContext,T>(base, type)).values();
            for (Iterator<TWTreeElement<T>> i = elements.iterator(); i.hasNext();)
            {
                TWTreeElement<T> element = i.next();
                if (predicate.visit(DependencyPath.EMPTY_PATH, element))
                {
                    return Reference.getLocalReference(element.getId());
                }
            }
    
            // The base is marked visited up front so a dependency cycle back to it does not search
            // it a second time.
            Set<VersioningContext> visited = CollectionsFactory.newHashSet();
            visited.add(base);
    
            LinkedList<Pair<DependencyPath, VersioningContext>> toVisit = CollectionsFactory.newLinkedList();
            addDependencies(toVisit, base, DependencyPath.EMPTY_PATH);
            
            OUTER: while (!toVisit.isEmpty())
            {
                Pair<DependencyPath, VersioningContext> depInfo = toVisit.removeFirst();
                VersioningContext context = depInfo.getSecond();
    
                // A context can be queued more than once through different paths; only the first,
                // shortest, one is searched.
                if (visited.contains(context))
                    continue OUTER;
    
                visited.add(context);
                
                elements = getTreeElementsLookup().lookup(new Pair<VersioningContext,T>(context, type)).values();
                DependencyPath pathFromRoot = depInfo.getFirst();
    
                for (Iterator<TWTreeElement<T>> i = elements.iterator(); i.hasNext();)
                {
                    TWTreeElement<T> element = i.next();
                    if (predicate.visit(pathFromRoot, element))
                    {
                        return new Reference<T>(pathFromRoot, element.getId());
                    }
                }
                // Dependencies are queued only after this context's elements fail to match,
                // extending the current path as the prefix.
                addDependencies(toVisit, context, pathFromRoot);
            }
        }
        catch (AlraNoException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        return null;
    }
    
    /**
     * Same queue-and-visited traversal as breadthFirstSearch, but the visitor gets each context
     * with its path, starting with base at the empty path; a true return stops the walk at once.
     */
    public static void breadthFirstVisit(VersioningContext base, ContextPredicate visitor)
    {
        try
        {
            if (visitor.visit(DependencyPath.EMPTY_PATH, base))
            {
                return;
            }
            
            Set<VersioningContext> visited = CollectionsFactory.newHashSet();
            visited.add(base);

            LinkedList<Pair<DependencyPath, VersioningContext>> toVisit = CollectionsFactory.newLinkedList();
            addDependencies(toVisit, base, DependencyPath.EMPTY_PATH);
            
            OUTER: while (!toVisit.isEmpty())
            {
                Pair<DependencyPath, VersioningContext> depInfo = toVisit.removeFirst();
                VersioningContext context = depInfo.getSecond();

                if (visited.contains(context))
                    continue OUTER;

                visited.add(context);

                if (visitor.visit(depInfo.getFirst(), context))
                    return;
                
                addDependencies(toVisit, context, depInfo.getFirst());
            }
        }
        catch (AlraNoException e)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Returning true ends breadthFirstVisit; false keeps the traversal going.
     */
    public interface ContextPredicate
    {
        boolean visit(DependencyPath pathFromRoot, VersioningContext versioningContext);
    }


	/**
	 * Appends one queue entry per dependency of the context, pairing the combined path (prefix
	 * plus that dependency's ID) with the resolved target. Targets that cannot be resolved are
	 * logged and skipped instead of failing the whole search.
	 */
	private static void addDependencies(Collection<Pair<DependencyPath, VersioningContext>> depInfo,
			VersioningContext context, DependencyPath pathPrefix) throws AlraNoException
	{
		List<ProjectDependency> dependencies = contextDependenciesLookup.lookup(context);

		for (ProjectDependency dep : dependencies)
		{
		    DependencyPath pathSuffix = new DependencyPath(Collections.singletonList(dep.getId()));
		    VersioningContext resolvedContext = Reference.resolveQuietly(context, pathSuffix);
		    if (resolvedContext == null) {
		        logger.warn("can't find dependent VC from " + context + " via " + pathSuffix);
		        continue;
		    }
		    // Targets are converted to snapshot contexts, so the visited checks in the callers
		    // compare snapshot contexts.
		    resolvedContext = VersioningContext.toSnapshot(resolvedContext);
		    
            depInfo.add(new Pair<DependencyPath, VersioningContext>(DependencyPath.combine(pathPrefix, pathSuffix), resolvedContext));
		}
	}

	/**
	 * Passes true for createProjDeps, so source dependencies that have no matching destination
	 * dependency are cloned, and returns those clones together with the reference map.
	 */
	public static Pair<Map<VersioningContext, ProjectDependency>, Map<Reference, Reference>> getUpdatedReferencesAndDependencies
        (VersioningContext srcContext, VersioningContext dstContext, Collection<PODependency> externalDependencies)
    {
	    return getUpdatedReferences(srcContext, dstContext, externalDependencies, Collections. <Reference, Reference>emptyMap(), true);
	}
	
    /**
     * Passes false for createProjDeps, so no dependencies are cloned and references that would
     * need one are left out of the result map.
     */
    public static Map<Reference, Reference> getUpdatedReferences(VersioningContext srcContext, VersioningContext dstContext, Collection<PODependency> externalDependencies)
    {
        return getUpdatedReferences(srcContext, dstContext, externalDependencies, Collections. <Reference, Reference>emptyMap(), false).getSecond();

    }

    /**
     * For each external dependency's target reference, computes a reference that resolves from
     * dstContext. References already handled, listed in localUpdatedReferences, or unresolvable
     * from srcContext are skipped. Targets on the destination branch become local references.
     * Otherwise the path is rerouted through a destination dependency on the source branch, or its
     * first hop is swapped for an equivalent destination dependency. Only references for which a
     * dependency was found get an entry.
     */
    public static Pair<Map<VersioningContext, ProjectDependency>, Map<Reference, Reference>> getUpdatedReferences(
            VersioningContext srcContext, 
            VersioningContext dstContext, 
            Collection<PODependency> externalDependencies,
            Map<Reference, Reference> localUpdatedReferences,
            boolean createProjDeps)
    {
        Map<Reference, Reference> updatedRefs = CollectionsFactory.newHashMap();
        Map<VersioningContext, ProjectDependency> newProjectDependencies = CollectionsFactory.newHashMap();   
        Map<VersioningContext, ProjectDependency> dstDependencies = CollectionsFactory.buildMap(contextDependenciesLookup.lookup(dstContext), projectDepGetTargetFunction);
        Map<ID<POType.ProjectDependency>, ProjectDependency> srcDependenciesById = CollectionsFactory.buildMap(contextDependenciesLookup.lookup(srcContext), projectDepGetIdFunction);
        // Indexes destination dependencies by the branch of their target, so a dependency on any
        // snapshot of a branch can be found from just a branch ID.
        Map<ID<POType.Branch>, ProjectDependency> dstDependeciesByBranchId = CollectionsFactory.buildMap
            (CollectionsFactory.transformCollection(dstDependencies.values(), new UnaryFunction<ProjectDependency, Pair<ID<POType.Branch>, ProjectDependency>, RuntimeException>() {
                @Override
                public Pair<ID<POType.Branch>, ProjectDependency> execute(ProjectDependency projectDependency)
                {
                    return Pair.create(projectDependency.getTarget().getBranchId(), projectDependency);
                }
            }));
        
        ID<POType.Branch> srcBranchId = srcContext.getBranchId();
        ID<POType.Branch> destBranchId = dstContext.getBranchId();
        
        for (PODependency externalDependency : externalDependencies)
        {
            Reference targetReference = externalDependency.getTargetReference();
            
            // Duplicate targets are handled once, and targets the caller has already remapped
            // locally are left alone.
            if (updatedRefs.containsKey(targetReference) || localUpdatedReferences.containsKey(targetReference))
            {
                continue;
            }

            ResolvedID resolvedId = Reference.resolveQuietly(srcContext, targetReference);
            if (resolvedId == null)
            {
                //object can't be found
                continue;
            }

            VersioningContext targetVersioningContext = resolvedId.getVersioningContext();
            ID<POType.Branch> targetBranchId = targetVersioningContext.getBranchId();
            
            ID targetId = Reference.getTargetId(targetReference);
            
            // The object already lives on the destination's branch, so no dependency hop is needed
            // and the path becomes empty.
            if (targetBranchId.equals(destBranchId))
            {
                updatedRefs.put(targetReference, Reference.getLocalReference(targetId));
                continue;
            }

            DependencyPath dependencyPath = targetReference.getDependencyPath();
            List deps = CollectionsFactory.buildList(dependencyPath.iterator());

            // A destination dependency on the source's branch lets the old path be kept behind one
            // extra hop into the source.
            ProjectDependency newDep = dstDependeciesByBranchId.get(srcBranchId);

            if (newDep != null)
            {
                // Example: the destination reaches the source through d5 and the old path is [d1],
                // so the path becomes [d5, d1].
                deps.add(0, newDep.getId());
                
                // Size above one means the old path was not empty, so a shorter direct route from
                // the destination to the target context is tried.
                if (deps.size() > 1)
                {
                    ProjectDependency localDependency = dstDependencies.get(targetVersioningContext);
                    
                    if (localDependency == null)
                    {
                        // A match by branch alone may point at another snapshot of that branch, so
                        // it is kept only if the target ID still resolves there.
                        localDependency = dstDependeciesByBranchId.get(targetBranchId);
                        if (localDependency != null
                            && !ReferenceFixerHelper.resolvesToExistingObject(localDependency.getTarget(), Reference.getLocalReference(targetId)))
                        {
                            // if checking by branchId a dependency from another branch was found
                            // check if there is a project dependency with the target == targetVersioningContext
                            localDependency = null;
                        }
                    }
                    
                    if (localDependency != null)
                    {
                        // The direct dependency replaces the whole path; in the example [d5, d1]
                        // becomes [d9] if the destination depends on the target's context through
                        // d9.
                        deps = Arrays.asList(localDependency.getId());
                    }
                }

            }
            else
            {
                // Without a route into the source, only the first hop can be translated, and only
                // when it is one of the source's own dependencies; an empty path leaves newDep
                // null and the reference is left out.
                if (! deps.isEmpty() && srcDependenciesById.containsKey(deps.get(0)))
                {
                    ProjectDependency srcDependency = srcDependenciesById.get(deps.get(0));
                    VersioningContext srcDependencyTarget = srcDependency.getTarget();
                    
                    // An exact target match is preferred, whether it is an existing destination
                    // dependency or a clone made earlier in this loop, so several references to
                    // the same target share one dependency.
                    if (dstDependencies.containsKey(srcDependencyTarget) || newProjectDependencies.containsKey(srcDependencyTarget))
                    {
                        if (dstDependencies.containsKey(srcDependencyTarget))
                        {
                            newDep = dstDependencies.get(srcDependencyTarget);
                        }
                        else
                        {
                            newDep = newProjectDependencies.get(srcDependencyTarget);
                        }
                        
                    }
                    else
                    {
                        // Next best is an existing destination dependency on the same branch as
                        // the source dependency's target.
                        ID<POType.Branch> srcTargetBranchId = VersioningContext.toSnapshot(srcDependencyTarget).getBranchId();
                        newDep = dstDependeciesByBranchId.get(srcTargetBranchId);
                        if (newDep == null && createProjDeps)
                        {
                            try
                            {
                                // The clone gets a fresh ID and is recorded by target, so later
                                // references to the same target reuse it rather than cloning
                                // again.
                                newDep = (ProjectDependency) srcDependency.clonePO();
                            }
                            catch (AlraNoException e)
                            {
                                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                            }
                            newDep.setId(TWUUID.newID(POType.ProjectDependency));
                            newProjectDependencies.put(srcDependencyTarget, newDep);
                        }
                    }
                    
                    
                    if (newDep != null)
                    {
                        // Only the first hop changes; later hops are relative to the dependency's
                        // target and stay valid.
                        deps.set(0, newDep.getId());
                    }
                }
            }
            if (newDep != null)                
            {
                updatedRefs.put(targetReference, new Reference(new DependencyPath(deps), targetId));
            }
        }
        return Pair.create(newProjectDependencies, updatedRefs);
    }
	
    /**
     * Reads the lookup from the registry on each call and returns the first dependency whose
     * target is the system data project, or null if there is none.
     */
    private static ProjectDependency getSystemDataProjectDependency(VersioningContext context) throws AlraNoException
    {
        List<ProjectDependency> projectDeps = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP).lookup(context);

        for (ProjectDependency projectDependency : projectDeps)
        {
            if (projectDependency.isTargetSystemData())
            {
                return projectDependency;
            }
        }
        return null;
    }
    
    /**
     * Same scan as getSystemDataProjectDependency, matching the SharePoint toolkit target instead.
     */
    private static ProjectDependency getSharePointProjectDependency(VersioningContext context) throws AlraNoException
    {
        List<ProjectDependency> projectDeps = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP).lookup(context);

        for (ProjectDependency projectDependency : projectDeps)
        {
            if (projectDependency.isTargetSharePointToolkit())
            {
                return projectDependency;
            }
        }
        return null;
    }

}
