/*
 * Describes the versioning and process context a script runs under, and keeps a per-thread stack
 * of such contexts. Callers push a context before running script code and pop it afterwards, and
 * getContext and the two static helpers read the top entry or return null when the stack is empty.
 * LegacyPortalContext asks the runtime services for the legacy portal versioning context on every
 * call, while FavoriteContext holds one fixed versioning context. Both use it as root and current
 * context and return an empty dependency path, a null instance id and a null task.
 */
package com.alvilin.core.script.js;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.ArrayList;
import java.util.List;

public interface JSExecutionContext {
	 public VersioningContext getRootVersioningContext();
	 public DependencyPath getDependencyPathFromRoot();
	 public VersioningContext getCurrentVersioningContext();
	 public BPDInstanceId getBPDInstanceId();
	 public Task getTask() throws WorkflowManagerException; 

	public static class ThreadExecutionContext {
		/**
		 * Each thread gets its own list, created empty on first use; the last element is the top
		 * of the stack.
		 */
		private static ThreadLocal<List<JSExecutionContext>> contextStack = new ThreadLocal<List<JSExecutionContext>>(){ protected List<JSExecutionContext> initialValue() { return new ArrayList<JSExecutionContext>(); } };
		public static JSExecutionContext getContext() {
			if( contextStack.get().size() > 0 ) {
				return contextStack.get().get(contextStack.get().size()-1);
			}
			return null;
		}
		
		public static void push(JSExecutionContext context) {
			contextStack.get().add(context);
		}
		
		/**
		 * Must follow a matching push: on an empty stack remove(-1) throws
		 * IndexOutOfBoundsException.
		 */
		public static JSExecutionContext pop() {
			return contextStack.get().remove(contextStack.get().size()-1);
		}

		/**
		 * Returns null when nothing is pushed on this thread, instead of failing.
		 */
		public static VersioningContext getThreadCurrentVersioningContext()
		{
			JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();
			if( execContext == null )
				return null;
			return execContext.getCurrentVersioningContext();
		}
		
		public static VersioningContext getThreadRootVersioningContext()
		{
			JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();
			if( execContext == null )
				return null;
			return execContext.getRootVersioningContext();
		}
	}
	
	@Deprecated 
	public static final JSExecutionContext legacyPortal = new LegacyPortalContext();
	
	@Deprecated 
	public static class LegacyPortalContext implements JSExecutionContext {
		public VersioningContext getRootVersioningContext() {
			try {
				// Gets a new delegate on every call and rethrows the checked AlraNoException as
				// AlraNoRuntimeException, because the interface method declares no checked
				// exception.
				return RuntimeServicesDelegateFactory.getInstance().newInstance().getLegacyPortalVersioningContext();
			}
			catch (AlraNoException e) {
				throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
			}
		}

		public DependencyPath getDependencyPathFromRoot() {
			// Root and current context are the same, so the path between them is empty.
			return DependencyPath.EMPTY_PATH;
		}

		public VersioningContext getCurrentVersioningContext() {
			try {
				return RuntimeServicesDelegateFactory.getInstance().newInstance().getLegacyPortalVersioningContext();
			}
			catch (AlraNoException e) {
				throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
			}
		}
		
		public BPDInstanceId getBPDInstanceId() {
			// Not tied to a process instance or task, so these return null.
			return null;
		}

		public Task getTask() throws WorkflowManagerException {
			return null;
		}
		
	}
	
	public static class FavoriteContext implements JSExecutionContext {
		private VersioningContext versioningContext = null;
		
		/**
		 * Private, so instances come only from the two factory methods.
		 */
		private FavoriteContext(VersioningContext versioningContext)
		{
			this.versioningContext = versioningContext;
		}

		
		public static JSExecutionContext createFavoriteJSExecutionContext(Favorite fav) {
			// The runtime versioning context is built from the favorite's snapshot id and tip.
			return new FavoriteContext(VersioningContext.forRuntime(fav.getSnapshotId(), fav.getTip()));
		}

		
		public static JSExecutionContext createFavoriteJSExecutionContext(VersioningContext c) {
			return new FavoriteContext(c);
			}

		public VersioningContext getRootVersioningContext() {
			return versioningContext;
		}
		
		public DependencyPath getDependencyPathFromRoot() {
			return DependencyPath.EMPTY_PATH;
		}
		
		public VersioningContext getCurrentVersioningContext() {
			return versioningContext;
		}
		
		public BPDInstanceId getBPDInstanceId() {
			return null;
		}
		
		public Task getTask() throws WorkflowManagerException {
			return null;
		}
	}
}
