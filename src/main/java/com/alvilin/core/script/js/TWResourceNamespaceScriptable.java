/*
 * Resolves a property name read from this namespace to a resource bundle group and returns a
 * resource object bound to that group and the user's locale. The group is found by name, either
 * inside a named toolkit or from the current versioning context, then loaded, and it must be
 * linked to the process of the current execution context; otherwise a JavaScript runtime error is
 * raised.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ResourceProcessLink;
import com.alvilin.client.persistence.TWResourceBundleGroup;
import com.alvilin.client.persistence.TWResourceBundleGroupFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.common.versioning.VersioningUtils;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.AlraNoException;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class TWResourceNamespaceScriptable extends AbstractToolkitLookupScriptable
{
	private static final long serialVersionUID = 1L;

	public String getClassName()
	{
		return "TWResourceNamespace";
	}

	protected Object lookup(final String name, Scriptable start)
	{
		final ExecutionContext execContext = ExecutionContextRegistry.getExecutionContext();
		try
		{
			VersioningContext verContext = JavaScriptRunner.getCurrentVersioningContext();
			
			// A missing reference and a group that fails to load give the same doesn't-exist
			// error.
			Reference<POType.ResourceBundleGroup> rbgRef = findResourceBundleGroupByName(name);
			if (rbgRef == null)
			{
				throw Context.reportRuntimeError("Resource Bundle Group with " + name + " doesn't exist");
			}

			TWResourceBundleGroup rbg = TWResourceBundleGroupFactory.getInstance().findByPrimaryKey(verContext, rbgRef);
			if (rbg == null)
			{
				throw Context.reportRuntimeError("Resource Bundle Group with " + name + " doesn't exist");
			}

			List<ResourceProcessLink> list = execContext.getCurrentProcess().getResourceProcessLinks();
			Locale locale = execContext.getUserLocale();

			boolean found = false;

			// Links are matched by the target id of their group reference against the loaded
			// group's id; the first match ends the scan, and an empty link list leaves the group
			// unattached.
			for (ResourceProcessLink plink : list)
			{
				if (Reference.getTargetId(plink.getResourceBundleGroupId()).equals(rbg.getResourceBundleGroupId()))
				{
					found = true;
					break;
				}
			}


			if (!found)
			{
				throw Context.reportRuntimeError("Resource Bundle Group with name " + name + " is not attached.");
			}
			
			TWResourceScriptable ressc = JSHelper.newClass(TWResourceScriptable.class, this);
			ressc.setResourceBundleGroup(rbg);
			ressc.setLocale(locale);
			return ressc;
		}
		catch (AlraNoException e)
		{
			// Persistence failures reach the script as runtime errors carrying only the exception
			// message.
			throw Context.reportRuntimeError(e.getMessage());
		}
	}
	
	private Reference<POType.ResourceBundleGroup> findResourceBundleGroupByName(final String name)
	{
		VersioningContext rootContext = JavaScriptRunner.getCurrentVersioningContext();

		
		// In toolkit mode the breadth-first search's result is returned as is, so a name not found
		// in the toolkit yields null rather than falling back to the plain name lookup below.
		if (isToolkit() && getToolkitName() != null)
		{
			return ReferenceHelper.breadthFirstSearch(rootContext, POType.ResourceBundleGroup, new ReferenceHelper.ElementPredicate<POType.ResourceBundleGroup>()
					{
						// Seeded with the empty path so elements reached directly from the root
						// context are never matched; a path whose project's short name differs
						// from the toolkit name is added, so later elements on that same path are
						// skipped without loading their project.
						private Set<DependencyPath> negativeDeps = CollectionsFactory.newHashSet(Arrays.asList(DependencyPath.EMPTY_PATH));
						public boolean visit(DependencyPath path, TWTreeElement<POType.ResourceBundleGroup> element)
						{
							if (!negativeDeps.contains(path))
							{
								Project project = VersioningUtils.getProject(element.getVersioningContext());
								if (project.getShortName().equals(getToolkitName()))
								{
									if (element.getName().equals(name))
									{
										return true;
									}
								}
								else
								{
									negativeDeps.add(path);
								}
							}
							return false;
						}
					});
		}
		return ReferenceHelper.getResourceBundleGroupByName(rootContext, name);
	}
}
