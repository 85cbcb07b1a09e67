/*
 * Resolves SLA names for scripts: lookup and has both go through getSLAMap, which builds a
 * name-to-reference map on first use and caches it in slaMap. In toolkit mode with a toolkit name,
 * the map holds only SLAs whose owning project's short name equals that toolkit name. Otherwise it
 * is the name reference map of the current versioning context. lookup wraps the found reference in
 * a new TWSLAScriptable, and an unknown name becomes a script runtime error.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.common.versioning.VersioningUtils;
import com.alvilin.core.AlraNoException;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class TWPerfSLAScriptable extends AbstractToolkitLookupScriptable {		
	private static final Logger logger = Logger.getLogger(TWPerfSLAScriptable.class);
	private Map<String, Reference<POType.SLA>> slaMap;

	protected Map<String, Reference<POType.SLA>> getSLAMap() throws AlraNoException {
		// The map is built once per instance; later calls return the cached map without looking at
		// the versioning context again.
		if (slaMap == null && isToolkit() && getToolkitName() != null) {
			slaMap = CollectionsFactory.newHashMap();
			final VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
			ReferenceHelper.breadthFirstSearch(context, POType.SLA, new ReferenceHelper.ElementPredicate<POType.SLA>() {
				// Seeded with the empty path, so SLAs found at the root of the search are never
				// added; only SLAs reached through a dependency path can match.
				private Set<DependencyPath> negativeDeps = CollectionsFactory.newHashSet(Arrays.asList(DependencyPath.EMPTY_PATH));
				public boolean visit(DependencyPath path, TWTreeElement<POType.SLA> element) {
					if (!negativeDeps.contains(path)) {
						final Project project = VersioningUtils.getProject(element.getVersioningContext());
						if (getToolkitName().equals(project.getShortName())) {
							// If two matching SLAs share a name, the one visited later replaces
							// the earlier entry.
							slaMap.put(element.getName(), new Reference<POType.SLA>(path, element.getId()));
						} else {
							// Marking the path as negative makes later SLAs reached through the
							// same path get skipped without another project lookup.
							negativeDeps.add(path);
						}
					}
					return false;
				}
			});
		} else if (slaMap == null) {
			final VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
			slaMap = ReferenceHelper.getNameReferenceMap(context, POType.SLA);
		}
		return slaMap;
	}
	
	@Override
	public String getClassName() {
		return "TWPerfSLA";
	}
		
	@Override 
	public Object lookup(String name, Scriptable start) {
		if (logger.isDebugEnabled()) logger.debug("BEGIN: lookup(), name = " + name);
		Reference<POType.SLA> slaRef;
		try {
			slaRef = getSLAMap().get(name);
			if (slaRef == null) {
				throw Context.reportRuntimeError("Cannot find SLA " + name);
			}
		} catch (AlraNoException e) {
			// The load failure is reported with a generic message; the exception's own details are
			// not passed to the script.
			throw Context.reportRuntimeError("Error loading list of SLAs");
		}
		
		TWSLAScriptable result = JSHelper.newClass(TWSLAScriptable.class, start);
		result.setSLAId(slaRef);
		return result;
	}
	
	@Override
	public boolean has(String name, Scriptable start) {
		try {
			// This checks the same cached map as lookup, so has is true exactly when lookup would
			// find the name.
			return getSLAMap().get(name) != null;
		} catch (AlraNoException e) {
			throw Context.reportRuntimeError("Error loading list of SLAs");
		}
	}
}
