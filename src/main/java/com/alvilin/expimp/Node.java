/*
 * Abstract base for the nodes of an import tree. Each node keeps a parent link and its children
 * keyed by ItemRef, plus an error flag and description, and reports an error for a whole subtree
 * by walking its descendants. The action label strings are mapped to integer resolution codes in
 * both directions by a static initializer. Subclasses supply the names, actions and import
 * instruction and decide which properties can change. A node's author folder path is built from
 * the names of its FolderNode ancestors.
 */
package com.alvilin.expimp;

import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Node in the import tree.
 */
public abstract class Node extends TWModelObjectImpl {
	public static final String PROPERTY_ITEM = "item";
	public static final String PROPERTY_ACTION = "action";
	public static final String PROPERTY_RENAME = "rename";
	public static final String[] ALL_PROPERTIES = {PROPERTY_ITEM, PROPERTY_ACTION, PROPERTY_RENAME};

	public static final String ACTION_NEW_VERSION = "New Version";
	public static final String ACTION_KEEP_VERSION = "Keep Existing Version";
	public static final String ACTION_REPLACE_VERSION = "Replace Existing Version";
	public static final String ACTION_NEW_RENAME = "New Version (Rename)";
	public static final String ACTION_NEW_RENAME_PREFIX = "New Version (Prefix)";
	public static final String ACTION_NEW_RENAME_SUFFIX = "New Version (Suffix)";

	public static final String[] ALL_CHOICES = {
		ACTION_NEW_VERSION,
		ACTION_KEEP_VERSION,
		ACTION_REPLACE_VERSION,
		ACTION_NEW_RENAME,
		ACTION_NEW_RENAME_PREFIX,
		ACTION_NEW_RENAME_SUFFIX
	};

	/**
	 * Keyed by action label, with the integer code as the value; the six entries match ALL_CHOICES
	 * one for one.
	 */
	protected static final Map actionToResolutionMethod;
	protected static final Map resolutionMethodToAction;
	static {
		actionToResolutionMethod = new HashMap(13);
		actionToResolutionMethod.put(ACTION_NEW_VERSION, 6);
		actionToResolutionMethod.put(ACTION_KEEP_VERSION, 1);
		actionToResolutionMethod.put(ACTION_REPLACE_VERSION, 2);
		actionToResolutionMethod.put(ACTION_NEW_RENAME, 3);
		actionToResolutionMethod.put(ACTION_NEW_RENAME_PREFIX, 4);
		actionToResolutionMethod.put(ACTION_NEW_RENAME_SUFFIX, 5);

		// The reverse map is sized from the forward one (6 * 2 + 1 = 13) and filled by swapping
		// each entry, so its keys are boxed Integers. Because all six codes differ, no label is
		// lost.
		resolutionMethodToAction = new HashMap(actionToResolutionMethod.size() * 2 + 1);
		for (Iterator it = actionToResolutionMethod.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			resolutionMethodToAction.put(entry.getValue(), entry.getKey());
		}
	}

	private Node parent;
	/**
	 * A TreeMap with no comparator, so getChildren iterates in the natural order of the ItemRef
	 * keys, and those keys must be mutually comparable.
	 */
	private Map children = new TreeMap();
	private boolean error = false;
	private String errorDescription = null;
	protected int seqId = -1;
	protected ImportTreeModel treeModel;

	protected Node(ImportTreeModel treeModel) {
		this.treeModel = treeModel;
	}

	/** Get the parent of this node, if any. */
	public Node getParent() { return parent; }
	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * The parent link is set before the child is stored; a second call with an equal ref replaces
	 * the earlier child in the map.
	 */
	public void addChild(ItemRef ref, Node childNode) {
		childNode.setParent(this);
		children.put(ref, childNode);
	}

	public Node removeChild(ItemRef ref) {
		return (Node) children.remove(ref);
	}

	/** Does this node have any children? */
	public boolean hasChildren() { return !children.isEmpty(); }

	public boolean hasChild(ItemRef ref) { return children.containsKey(ref); }
	public Node getChild(ItemRef ref) { return (Node) children.get(ref); }
	public Collection getChildren() { return children.values(); }

	public boolean isError() { return error; }

	public void setError(boolean error, String errorDescription) {
		this.error = error;
		this.errorDescription = errorDescription;
	}

	/** Does this (sub)tree contain nodes in error mode? */
	public boolean hasErrorNode() {
		if (isError()) return true;
		for (Iterator it = getChildren().iterator(); it.hasNext();) {
			Node child = (Node) it.next();
			if (child.hasErrorNode()) return true;
		}
		return false;
	}
	/**
	 * Returns the node's own description when it is in error, which is null if none was given.
	 * Otherwise it returns the generic folder text when any descendant is in error, and null when
	 * the subtree has no errors.
	 */
	public String getErrorDescription() { 
		if (error) 
			return errorDescription; 
		else if (hasErrorNode()) 
			return "Folder contains items with errors."; 
		else 
			return null;
	}

	/** The new name for this node. */
	public abstract String getNewName();

	/** The original name of the object in the file (may not be same as getNewName()). */
	public abstract String getOldName();

	/** The import instruction for this node. */
	public abstract ImportInstruction getImportInstruction();

	public abstract boolean canModify(String propertyName);

	@Override
	public abstract boolean setPropertyValue(String propertyName, Object obj);

	public abstract String[] getActionChoices();

	public abstract String getAction();

	/**
	 * The base class always returns null here.
	 */
	public TWTreeElement getTWTreeElement() {
		return null;
	}

	/** Get the author folder path of this node. */
	public String getAuthorFolderPath() {
		// Ancestors are gathered nearest-first, and non-folder ancestors are skipped. The node's
		// own name is never part of the path.
		List parents = new LinkedList();
		for (Node n = getParent(); n != null; n = n.getParent()) {
			if (n instanceof FolderNode) {
				parents.add(n.getNewName());
			}
		}

		return parentsListToPath(parents);
	}

	/**
	 * Walks the list backwards so the farthest ancestor comes first. For example, ["b", "a"]
	 * becomes "/a/b", and an empty list gives "/".
	 */
	private String parentsListToPath(List parents) {
		StringBuffer buf = new StringBuffer(parents.size() * 20);
		buf.append('/');
		for (ListIterator it = parents.listIterator(parents.size()); it.hasPrevious();) {
			String pathElement = (String) it.previous();
			buf.append(pathElement);
			if (it.hasPrevious()) {
				buf.append('/');
			}
		}
		return buf.toString();
	}

	/**
	 * The same three property names for every node, whatever the subclass.
	 */
	@Override
	public Collection<String> getPropertyNames() {
		return Arrays.asList(ALL_PROPERTIES);
	}
}
