/*
 * Builds the import tree: a root named after the file, folder nodes for each segment of an
 * object's author folder, and one leaf ItemNode per imported object. Every folder and item node is
 * also kept in a flat TreeMap keyed by ItemRef, which backs size and the filtered folder and item
 * iterators. Callers must run clearItems, then setFilename to create the root, and only then
 * addItem for each object. Most methods synchronize on this tree, but the iterators walk the map
 * without the lock.
 */
package com.alvilin.expimp;

import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.utility.collections.ConditionalIterator;
import com.alvilin.utility.predicates.UnaryPredicate;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * A tree whose elements represent the objects being imported, containing
 * FolderNode, ItemNode, and ImportRootNode objects.
 */
public class ImportTreeModel {

    private static final Logger logger = Logger.getLogger(ImportTreeModel.class);

    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];


    private ImportModel model;

    private ImportRootNode root;

    /**
     * TreeMap keyed by ItemRef, holding folder and item nodes together; iteration follows the
     * keys' ordering, so ItemRef must be comparable.
     */
    private Map allItems;




    /**
     * @param model    the object that owns this ImportTreeModel
     */
    public ImportTreeModel(ImportModel model) {
        allItems = new TreeMap();
        this.model = model;
    }

    public ImportModel getModel() {
        return model;
    }


    /**
     * Leaves no root, so addItem must not be called again until setFilename has run.
     */
    public synchronized void clearItems() {
        root = null;
        allItems.clear();
    }


    synchronized int countItems() {
        return allItems.size();
    }


    public synchronized Node getRootNode() {
        return root;
    }


    public synchronized void setFilename(String filename) {
        // Replaces only the root; nodes already in allItems stay there.
        root = new ImportRootNode(this, filename);
    }

    public synchronized void addItem(
        RootXMLObject o,
        TWTreeElement treeElement,
        ImportInstruction ii,
        boolean isError,
        String errorDescription)
    {
        // The key combines the type name with the XML id, so a second object with the same type
        // and id replaces the first in the map.
        ItemRef ref = createItemRef(o);
        ObjectInstructionPair oip = new ObjectInstructionPair(o, ii);
        String path = null;
        o.getType();
        boolean synthetic = true;
        // A null author folder is treated as empty, placing the item directly under the root.
        path = o.getAuthorFolder();
        if (path == null) {
            path = ""; // NOI18N
        }
        // Folders created for this item are therefore marked as non-synthetic.
        synthetic = false;
        List pathElements = getPathElements(path);
        Node parent = root;
        StringBuffer pathFromRoot = null;
        pathFromRoot = new StringBuffer(path.length() + 5);
        // For "/Starters/P360" this builds the keys "/Starters" and then "/Starters/P360". Each
        // folder is created only once and reused by later items with the same prefix.
        for (Iterator it = pathElements.iterator(); it.hasNext(); ) {
            String pathElement = (String) it.next();
            pathFromRoot.append('/');
            pathFromRoot.append(pathElement);
            ItemRef folderRef = createFolderItemRef(pathFromRoot.toString());
            Node node = getOrCreateFolderNode(parent, folderRef, pathElement, synthetic);
            parent = node;
        }
        ItemNode newNode = createItemNode(oip, treeElement);
        // The flag is written in both cases, so the new node's error state always matches the
        // arguments.
        if (isError) {
            newNode.setError(true, errorDescription);
        }
        else {
            newNode.setError(false, null);
        }
        allItems.put(ref, newNode);
        parent.addChild(ref, newNode);
    }

    /**
     * @param path    a TameWing path (e.g. "/Starters/P360",
     *                "/Starters", "My Project") or null
     */
    private List getPathElements(String path) {
        // Examples: "My Project" gives [My Project], "/a//b" gives [a, b], and null gives the
        // shared immutable empty list.
        if (path == null) {
            return Collections.EMPTY_LIST;
        }
        StringTokenizer tok = new StringTokenizer(path, "/"); // NOI18N
        List elements = new LinkedList();
        while (tok.hasMoreElements()) {
            String token = tok.nextToken();
            if (token == null || "".equals(token)) { // NOI18N
                continue;
            }
            elements.add(token);
        }
        return elements;
    }

    private synchronized Node getOrCreateFolderNode(Node parent, ItemRef folderRef, String folderName, boolean synthetic) {
        // The lookup is by the full-path ref under this parent, so a folder is created only the
        // first time its path appears.
        Node folderNode = parent.getChild(folderRef);
        if (folderNode == null) {
            folderNode = createFolderNode(folderName);
            ((FolderNode) folderNode).setSynthetic(synthetic);
            // A new folder is recorded both in the flat map and under its parent, so it is visible
            // to both the iterators and the tree.
            allItems.put(folderRef, folderNode);
            parent.addChild(folderRef, folderNode);
        }
        return folderNode;
    }

    ItemRef createFolderItemRef(String folderNameFromRoot) {
        // The key holds the whole path from the root, so equally named folders under different
        // parents stay distinct.
        return new ItemRef("authorFolder", folderNameFromRoot);
    }

    FolderNode createFolderNode(String folderName) {
        // The folder name is passed twice; a folder's old and new names start out equal.
        return new FolderNode(this, folderName, folderName);
    }

    public Iterator iterateFolderNodes() {
        // Live filtered views over the map's values; changing the tree while iterating can break
        // them, since they do not hold the lock.
        return new ConditionalIterator(allItems.values().iterator(), new UnaryPredicate() {
            public boolean execute(Object o) {
                return o instanceof FolderNode;
            }
        });
    }

    public Iterator iterateItemNodes() {
        return new ConditionalIterator(allItems.values().iterator(), new UnaryPredicate() {
            public boolean execute(Object o) {
                return o instanceof ItemNode;
            }
        });
    }

    ItemRef createItemRef(Object o) {
        // Anything that is not a RootXMLObject gets a null key.
        if (o instanceof RootXMLObject) {
            RootXMLObject rxo = (RootXMLObject) o;
            return new ItemRef(rxo.getType().name(), rxo.getXmlId());
        }
        return null;
    }

    ItemNode createItemNode(ObjectInstructionPair oip, TWTreeElement treeElement) {
        ItemNode node = new ItemNode(this, oip.getObject(), treeElement);
        // The leaf gets the caller's instruction, and its new name starts as the object's current
        // name.
        node.setImportInstruction(oip.getInstruction());
        node.setNewName(oip.getObject().getName());
        return node;
    }

    public synchronized boolean isEmpty() {
        // True only when a root exists and has no children; with no root at all it returns false.
        return root != null && !root.hasChildren();
    }

    public synchronized int size() {
        return allItems.size();
    }

    /**
     * The argument is ignored; the result is the root in a one-element array, or an empty array
     * before setFilename.
     */
    public synchronized Object[] getElements(Object inputElement) {
        if (root == null) {
            return EMPTY_OBJECT_ARRAY;
        }
        return new Object[] { root };
    }




    /**
     * Simple holder class tying a RootXMLObject and an ImportInstruction
     * together.
     */
    private static class ObjectInstructionPair {
        private RootXMLObject object;
        private ImportInstruction instruction;
        ObjectInstructionPair(RootXMLObject object, ImportInstruction instruction) {
            this.object = object;
            this.instruction = instruction;
        }
        public RootXMLObject getObject() {
            return object;
        }
        public ImportInstruction getInstruction() {
            return instruction;
        }
    }




}
