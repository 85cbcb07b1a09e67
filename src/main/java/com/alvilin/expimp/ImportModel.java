/*
 * Holds the file chosen for import and rebuilds an ImportTreeModel from the objects read out of
 * it. setImportFile fires a change event for the path; the abstract readImportFile is where
 * subclasses load the file. processImportObjects clears the tree, makes a new root named after the
 * file, and adds one item per WrappedRootObject. It then gives external-id items and every folder
 * resolution method 6, and marks a top-level "System" folder to keep the existing version.
 * prepareForImport empties the per-type name and external-id sets that isExternalIdCollision
 * reads; the synchronized methods share this model's lock.
 */
package com.alvilin.expimp;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.TWModelObjectImpl;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Abstract base class for import models.
 */
public abstract class ImportModel extends TWModelObjectImpl {

    private static final Logger logger = Logger.getLogger(ImportModel.class);

    /**
     * Property key returned by getPropertyNames and used as the event name when the file changes.
     */
    public static final String PROPERTY_IMPORTFILE = "importFile";

    /**
     * Unmodifiable list returned by getPropertyNames, so callers cannot add keys; the import file
     * is its only entry.
     */
    public static final List ALL_PROPERTIES = Collections.unmodifiableList(Arrays.asList(new String[] {
        PROPERTY_IMPORTFILE
    }));

    protected File importFile;
    private String[] filterExtensions;


    /**
     * Created once with a back reference to this model and rebuilt in place by
     * processImportObjects rather than replaced.
     */
    private ImportTreeModel treeModel = new ImportTreeModel(this);

    /**
     * Maps POType to Set<String> of external IDs encountered.
     */
    private Map<POType, Set> externalIdSets = CollectionsFactory.newHashMap();

    /**
     * Maps POType to Set<String> of names encountered.
     */
    private Map<POType, Set> nameSets = CollectionsFactory.newHashMap();


    public String[] getFilterExtensions() {
        return filterExtensions;
    }

    public void setFilterExtensions(String[] filterExtensions) {
        this.filterExtensions = filterExtensions;
    }

    // ------------------------------------------------------------------------
    // Bean-like properties
    // ------------------------------------------------------------------------
    @Override
    public Collection<String> getPropertyNames() {
        return ALL_PROPERTIES;
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        if (PROPERTY_IMPORTFILE.equals(propertyName)) {
            // Reports the path string rather than the File, or null when no file has been set.
            return getFilename(importFile);
        }
        return super.getPropertyValue(propertyName);
    }

    // ------------------------------------------------------------------------
    // Import File
    // ------------------------------------------------------------------------
    public File getImportFile() {
        return importFile;
    }

    public String getImportFilename() {
        // Unlike getFilename, this throws NullPointerException when no file has been set.
        return importFile.getPath();
    }

    public void setImportFile(File importFile) {
        // The old path is read before the field is overwritten, so listeners receive both the
        // previous and the new path (either may be null).
        String oldFilename = getFilename(this.importFile);
        this.importFile = importFile;
        firePropertyChange(ImportModel.PROPERTY_IMPORTFILE, oldFilename, getFilename(importFile));
    }

    // safe treatment of a potentially null file object
    private String getFilename(File file) {
        return (file == null) ? null : file.getPath();
    }

    public ImportTreeModel getTreeModel() {
        return treeModel;
    }

    public boolean hasValidImportFile() {
        // The null test comes first so the later calls cannot fail, and isFile rejects directories
        // that would otherwise pass exists and canRead.
        return importFile != null &&
        importFile.exists() &&
        importFile.canRead() &&
        importFile.isFile();
    }

    /**
     * After this, isExternalIdCollision returns false for every id and type until the sets are
     * filled again.
     */
    public synchronized void prepareForImport() {
        nameSets.clear();
        externalIdSets.clear();
    }

    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void fireObjectAdded(TWModelObject addedObject) {
        super.fireObjectAdded(addedObject);
    }

    /**
     * A 'bean-read'-like method, updating the import model with the
     * contents of the import file.
     */
    public abstract boolean readImportFile();


    /**
     * Rebuilds the tree model from the given objects and sets default
     * resolution methods.
     *
     * @param objects    a Collection of WrappedRootObject
     */
    protected synchronized boolean processImportObjects(Collection objects) {
        // Any exception in the rebuild is logged and turns the result into false, and the tree may
        // then be left partly built.
        boolean ok = true;
        try {
            // clearItems drops the root and setFilename creates a new one; addItem hangs nodes
            // from that root, so these two calls must run first. getPath throws when no file is
            // set, which ends in the catch below.
            treeModel.clearItems();
            treeModel.setFilename(importFile.getPath());

            for (Object object : objects) {
                // Both stay at their defaults, so every item is added with no error flag.
                boolean error = false;
                String errorDescription = null;
                // A non-WrappedRootObject element throws ClassCastException here and is handled by
                // the outer catch.
                WrappedRootObject wro = (WrappedRootObject) object;
                RootXMLObject o = wro.getRootXmlObject();
                TWTreeElement treeElement = wro.getTreeElement();

                ImportInstruction ii = new ImportInstruction(o);
                // External ids default to resolution method 6
                if (o instanceof RootXMLExternalIdObject) {
                    ii.setResolutionMethod(6);
                }
                treeModel.addItem(o, treeElement, ii, error, errorDescription);
            }
            // A single notification with a null object is sent after all items are in the tree,
            // not one per item.
            fireObjectAdded(null);
            // Folders that have no instruction get one built around a null object, so that every
            // folder ends up with method 6.
            for (Iterator it = treeModel.iterateFolderNodes(); it.hasNext(); ) {
                FolderNode node = (FolderNode) it.next();
                ImportInstruction ii = node.getImportInstruction();
                if (ii == null) {
                    ii = new ImportInstruction(null);
                    node.setImportInstruction(ii);
                }
                ii.setResolutionMethod(6);
            }

            // keep the existing System folder
            FolderNode systemFolder = getSystemFolderNode();
            if (systemFolder != null) {
                systemFolder.setPropertyValue("action", "Keep Existing Version");
            }
        }
        catch (Exception e) {
            logger.error("Exception in processImportObjects", e);
            ok = false;
        }
        return ok;
    }

    /**
     * Returns the first root child that is a FolderNode whose old name is exactly "System", or
     * null; the root must already exist.
     */
    private FolderNode getSystemFolderNode() {
        Node root = treeModel.getRootNode();
        for (Object o : root.getChildren()) {
            Node child = (Node) o;
            if (child instanceof FolderNode &&
                "System".equals(child.getOldName()))
            {
                return (FolderNode) child;
            }
        }
        return null;
    }

    /**
     * Splits a slash path into its non-empty parts, e.g. "/A//B/" gives [A, B] and "" gives an
     * empty list.
     */
    private List pathToElements(String fullPath) {
        List elements = new LinkedList();
        StringTokenizer tok = new StringTokenizer(fullPath, "/"); // NOI18N
        while (tok.hasMoreElements()) {
            String element = tok.nextToken();
            if (element != null && element.length() > 0) {
                elements.add(element);
            }
        }
        return elements;
    }

    /**
     * A type for which no set has been recorded yields false rather than an error.
     */
    private synchronized boolean isExternalIdCollision(String externalId, POType type) {
        Set externalIds = externalIdSets.get(type);
        return (externalIds != null && externalIds.contains(externalId));
    }




    // ------------------------------------------------------------------------
    // Helper classes
    // ------------------------------------------------------------------------
    public static class WrappedRootObject {
        /**
         * Pairs an XML object with its tree element; processImportObjects expects each element of
         * its collection to be one of these.
         */
        private RootXMLObject rootXmlObject;
        private TWTreeElement treeElement;
        public WrappedRootObject(RootXMLObject rootXmlObject, TWTreeElement treeElement) {
            this.rootXmlObject = rootXmlObject;
            this.treeElement = treeElement;
        }
        public RootXMLObject getRootXmlObject() {
            return rootXmlObject;
        }
        public TWTreeElement getTreeElement() {
            return treeElement;
        }
    }


}
