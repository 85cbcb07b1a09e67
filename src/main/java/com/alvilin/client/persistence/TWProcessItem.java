/*
 * Models one item of a process diagram as a persistent object that owns a component PO, layout
 * data, an optional error handler and pre/post assignment scripts. Most lifecycle calls
 * (dependency scanning, record state, dependency rewriting, save preparation, modification
 * tracking, server sync, validation and versioning) run the inherited behaviour and then forward
 * to the component PO, so the item and its component move through each phase together. Pre and
 * post scripts live in the inherited pre/post list, told apart by location, and are exposed as two
 * extra properties. The four symbol-table trace flags are packed as 'T'/'F' characters in one
 * trace string. The item writes itself in three forms: toXML, export/overlay for export-import,
 * and saveXML/loadXML for layout and error handler data.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWProcessItemAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.TWProcessItemNameValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOFactory;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.mozilla.javascript.Script;

/**
 * Name uniqueness is answered by the parent process, and the diagram coordinates are read and
 * written through the layout data.
 */
public class TWProcessItem extends TWProcessItemAutoGen implements UniqueNameContext, TWProcessDiagramElement {
    private static final long serialVersionUID = -1374325450370603438L;
    public static final String PROPERTY_POST_SCRIPT = "postScript";
    public static final String PROPERTY_PRE_SCRIPT = "preScript";
    /**
     * Length cap handed to the name validator built in getPropertyValidator.
     */
    public static final int MAX_PROCESS_ITEM_NAME_LENGTH = 64;

    /**
     * Trace levels as BigDecimal values 1 through 4.
     */
    public static final BigDecimal TRACE_LEVEL_DEBUG = BigDecimal.valueOf(1L);
    public static final BigDecimal TRACE_LEVEL_INFO = BigDecimal.valueOf(2L);
    public static final BigDecimal TRACE_LEVEL_WARNING = BigDecimal.valueOf(3L);
    public static final BigDecimal TRACE_LEVEL_ERROR = BigDecimal.valueOf(4L);


    /**
     * Character positions in the trace symbol table string. Each position holds 'T' or 'F' for one
     * flag; getBoolValue reads it and updateBoolValue writes it.
     */
    public static final int TRACE_SYMBOL_TABLE_BEFORE_PRE_ASSIGNMENT = 0;
    public static final int TRACE_SYMBOL_TABLE_AFTER_PRE_ASSIGNMENT = 1;
    public static final int TRACE_SYMBOL_TABLE_BEFORE_POST_ASSIGNMENT = 2;
    public static final int TRACE_SYMBOL_TABLE_AFTER_POST_ASSIGNMENT = 3;


    public static final String PROPERTY_READ_ONLY = "READ_ONLY";

    /**
     * Property name fired by setLayoutData.
     */
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";

    /**
     * Property name fired whenever the error handler item is replaced.
     */
    public static final String PROPERTY_ERROR_HANDLER_ITEM = "ERROR_HANDLER_ITEM";

    /**
     * Tag under which export writes the error handler item's id.
     */
    public static final String TAG_ERROR_HANDLER_ITEM_ID = "errorHandlerItemId";
    public static final String PROPERTY_COMPONENT_PO = "componentPO";
    /**
     * Child element that holds the component PO in export and overlay.
     */
    private static final String TAG_COMPONENT = "TWComponent";

    /**
     * Created together with a non-null handler item by the one-argument setErrorHandlerItem, and
     * cleared when the error handler is disabled.
     */
    private TWProcessItemErrorHandlerLink errorHandlerLink;

    /**
     * Owned component. Many methods below dereference it without a null check, so it must be set
     * before they are called.
     */
    TWComponentPO componentPO;
    transient Element elementForImport;
    ID<POType.ProcessItem> tempErrorHandlerItemId;
    transient TWProcessItem originalProcessItemDuringCloning;  // used by cloning. A link to the original ProcessItem.
    private TWProcessItemLayoutData layoutData;
    /**
     * Reference to another item of the process, not an owned part. clonePO does not copy it, and
     * toXML writes only its GUID.
     */
    private TWProcessItem errorHandlerItem;
    /**
     * Present only while error handling is enabled; setIsErrorHandlerEnabled and setErrorHandler
     * create or drop it.
     */
    private TWProcessItemErrorHandler errorHandler;

    /**
     * Transient, so both compiled scripts are null after deserialization until they are set again.
     */
    private transient Script compiledPreAssignment = null;
    private transient Script compiledPostAssignment = null;

    /**
     * Transient as well; readObject replaces it with an empty cache.
     */
    public transient ScriptCache precompiled = new ScriptCache();


    /**
     * Both constructors turn on saving of the execution context and give the item fresh layout
     * data that points back to it.
     */
    public TWProcessItem() {
        super();
        this.saveExecutionContext = true;
        this.layoutData = new TWProcessItemLayoutData(this);
    }


    public TWProcessItem (TWProcess parent) {
        super(parent);
        this.saveExecutionContext = true;
        this.layoutData = new TWProcessItemLayoutData(this);
    }


    /**
     * Get the property validator for the specified propertyName.
     *
     * @param propertyName - the name of the property.
     * @return the property validator for the given propertyName.
     */
    public TWPropertyValidator getPropertyValidator(String propertyName) {

        // Only "name" gets the item-specific validator; every other name goes to the superclass. A
        // null propertyName throws NullPointerException at this check.
        if (propertyName.equals("name")) {
            // First time through we create the validator.  Subsequently simply return its reference.
            if (nameValidator == null) {
                // Bound to this item and capped at MAX_PROCESS_ITEM_NAME_LENGTH (64) characters.
                nameValidator = new TWProcessItemNameValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(MAX_PROCESS_ITEM_NAME_LENGTH);
            }

            return nameValidator;
        }
        else {
            return super.getPropertyValidator(propertyName);
        }
    }


    /**
     * Find and store dependencies in the specified list.
     *
     * @param sourceID the referencing id - for tracing purposes
     * @param sourcePath the source path - for tracing purposes
     * @param l the list to populate with dependencies
     */
    public void internalFindDependencies(ID sourceID, String sourcePath, List<PODependency> l)
    {
        super.internalFindDependencies(sourceID, sourcePath, l);
        if (this.componentPO != null) {
            // Component dependencies are reported with "component/" appended to the path, so a
            // source path "a/" is traced as "a/component/".
            this.componentPO.internalFindDependencies(sourceID, sourcePath + "component/", l);
        }
    }


    /**
     * Sets the recordState for this and all child POs to the requested recordState
     *
     * @param newState - the new state
     */
    public void setRecordStateRecursively(int newState) {
        // The same record state is pushed to the component, so item and component carry matching
        // states.
        super.setRecordStateRecursively(newState);

        if (this.componentPO != null) {
            this.componentPO.setRecordStateRecursively(newState);
        }
    }


    /**
     * Scan the composite POs (objects) maintained by this PO and its component PO and if the source id is contained
     * as the KEY in the specified map (dependencyUpdates) then update the dependency to use the appropriate new target ID.
     *
     * @param dependencyUpdates the Map keyed by source ID and containing target ID values
     * @return true if any dependency was updated
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean rc = super.updateExternalDependencies(dependencyUpdates);

        if (this.componentPO != null) {
            // Bitwise OR keeps true once either side reports an update and, unlike ||, still runs
            // the component update when the superclass already returned true.
            rc |= this.componentPO.updateExternalDependencies(dependencyUpdates);
        }

        return rc;
    }


    public TWProcessItemLayoutData getLayoutData() {
        return layoutData;
    }


    public TWComponentPO getTWComponentPO() {
        return componentPO;
    }


    public void setTWComponentPO(TWComponentPO componentPO) {
        // The component is told this item is its parent; the cast requires the component to be a
        // TWComponentPOImpl.
        this.componentPO = componentPO;
        ((TWComponentPOImpl) this.componentPO).setParent(this);
    }


    public void assignDefaultValues() throws AlraNoException {
        // Component defaults are derived from this item's current name.
        componentPO.assignDefaultValues(getName());
    }


    /**
     * True if the item, its component, its error handler (when one exists) or its layout data has
     * local changes; the checks stop at the first true.
     */
    public boolean isLocallyModified() {
        if (super.isLocallyModified()) {
            return true;
        }

        if (componentPO.isLocallyModified()) {
            return true;
        }

        if (errorHandler != null && errorHandler.isLocallyModified()) {
            return true;
        }

        return layoutData.isLocallyModified();
    }


    public Collection<String> getPropertyNames() {
        // Adds the two script properties to the inherited list, so the collection returned by the
        // superclass must accept add.
        Collection<String> l = super.getPropertyNames();
        l.add(PROPERTY_PRE_SCRIPT);
        l.add(PROPERTY_POST_SCRIPT);
        return l;
    }


    public Object getPropertyValue(String propertyName) {

        // Script properties resolve through the pre/post list; every other name is left to the
        // superclass.
        if (PROPERTY_PRE_SCRIPT.equals(propertyName)) {
            return getPreScript();
        }
        else if (PROPERTY_POST_SCRIPT.equals(propertyName)) {
            return getPostScript();
        }
        else {
            return super.getPropertyValue(propertyName);
        }
    }


    public void prepareSave() {
        super.prepareSave();
        this.componentPO.prepareSave();
    }


    /**
     * Mirrors isLocallyModified by clearing the flag on the item, the component, the layout data
     * and, if present, the error handler.
     */
    public void clearLocalModificationState() {
        super.clearLocalModificationState();
        this.componentPO.clearLocalModificationState();
        this.layoutData.clearLocalModificationState();

        if (errorHandler != null) {
            errorHandler.clearLocalModificationState();
        }
    }


    public void syncWithServer(Map updates) {
        // The component is synced first so that its id is known; an item with no component id yet
        // takes the component's id.
        this.componentPO.syncWithServer(updates);
        if(this.tWComponentId==null) {
            this.tWComponentId = this.componentPO.getId();
        }
        // The last modifier and modification time are read from the updates map under these two
        // keys and set before the superclass sync runs.
        setLastModifiedByUserId(POType.User.cast((ID) updates.get("ModificationAwarePO.LAST_MODIFIED_BY_USER_ID")));
        setLastModified((Timestamp) updates.get("ModificationAwarePO.LAST_MODIFIED"));
        super.syncWithServer(updates);
    }


    public void toXML(Element root) {
        super.toXML(root);

        // The errorHandlerItem element is always added, holding the handler item's GUID as text
        // only when one is set; the componentPO element follows the same pattern.
        Element errorHandlerItemElement = new Element("errorHandlerItem");
        if (this.errorHandlerItem != null) {
            errorHandlerItemElement.setText(this.errorHandlerItem.getGuid());
        }
        root.addContent(errorHandlerItemElement);

        Element componentPOElement = new Element("componentPO");

        if(this.componentPO != null){
            componentPO.toXML(componentPOElement);
        }
        root.addContent(componentPOElement);

        Element layoutDataElement = new Element("layoutData");
        root.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);


        // The errorHandler element is added only when a handler object exists.
        if (errorHandler != null) {
            Element errorHandlerElement = new Element("errorHandler");
            root.addContent(errorHandlerElement);
            errorHandler.toXML(errorHandlerElement);
        }
    }


    /**
     * Returns a cloned copy of this Object.  This copy is suitable to be saved
     * as a new object.  It is similar to a Java clone object  save that it also
     * asks its contained subobjects to clone themselves.
     *
     * This includes making new GUIDs.
     *
     * @return the cloned POJO.
     */
    public AbstractPO clonePO() throws AlraNoException {
        // The superclass copy is then given its own component, GUID, layout data and error
        // handler, each with the new item as parent.
        TWProcessItem item = (TWProcessItem) super.clonePO();
        TWComponentPOImpl componentPOCloning;

        // We don't clone this.errorHandlerItem as it is a reference - not a contained item

        componentPOCloning = (TWComponentPOImpl) this.componentPO.cloneTWComponentPO();
        // The component id is cleared, so the copy has none until syncWithServer takes it from the
        // component.
        item.setTWComponentPO(componentPOCloning);
        componentPOCloning.setParent(item);
        item.setTWComponentId(null);

        item.setGuid(GUID.generateGUID());

        // Layout data is cloned rather than shared, so moving the copy leaves the original in
        // place.
        item.layoutData = (TWProcessItemLayoutData) this.layoutData.clone();
        item.layoutData.setParent(item);


        if (this.errorHandler != null) {
            try {
                // CloneNotSupportedException is rethrown as AlraNoException.
                item.errorHandler = (TWProcessItemErrorHandler) this.errorHandler.clone();
            } catch (CloneNotSupportedException e) {
                throw AlraNoException.asAlraNoException(e);
            }
            item.errorHandler.setParent(item);
        }

        return item;
    }


    public List<EndState> getTWComponentEndStates() throws AlraNoException {
        return componentPO.getEndStates();
    }


    /**
     * Test if a pre-assignment script exists on this item
     * @return true if one exists, false otherwise
     */
    public boolean hasPreAssignmentScript() {
        return hasAssignmentScript(TWProcessItemPrePost.PRE_ASSIGNMENT);
    }


    /**
     * Test if a post-assignment script exists on this item
     * @return true if one exists, false otherwise
     */
    public boolean hasPostAssignmentScript() {
        return hasAssignmentScript(TWProcessItemPrePost.POST_ASSIGNMENT);
    }


    /**
     * Test if a script exists at the given assignment location
     * @return true if one exists, false otherwise
     */
    private boolean hasAssignmentScript(BigDecimal assignmentLocation) {
        // Linear scan of the pre/post list. A match uses BigDecimal.equals, which also compares
        // scale, so the location must equal the constant exactly.
        List scripts = getProcessItemPrePosts();
        for (int i = 0; i < scripts.size(); i++) {
            TWProcessItemPrePost prePost = (TWProcessItemPrePost) scripts.get(i);
            if (assignmentLocation.equals(prePost.getLocation())) {
                return true;
            }
        }

        return false;
    }


    public List getPreAssignmentScripts() {
        return getAssignmentScripts(TWProcessItemPrePost.PRE_ASSIGNMENT);
    }


    public List getPostAssignmentScripts() {
        return getAssignmentScripts(TWProcessItemPrePost.POST_ASSIGNMENT);
    }


    private List getAssignmentScripts(BigDecimal assignmentLocation) {
        // Returns a new list of matching entries in list order; it is empty when none match.
        List wantedScripts = new ArrayList();
        List scripts = getProcessItemPrePosts();
        for (int i = 0; i < scripts.size(); i++) {
            TWProcessItemPrePost prePost = (TWProcessItemPrePost) scripts.get(i);
            if (assignmentLocation.equals(prePost.getLocation())) {
                wantedScripts.add(prePost);
            }
        }

        return wantedScripts;
    }


    /**
     * True only for a 'T' at pos; null, a string too short or any other character give false. For
     * example getBoolValue("FT", 1) is true and getBoolValue("F", 2) is false.
     */
    public static boolean getBoolValue(String s, int pos) {
        if (s == null) {
            return false;
        }

        if (s.length() <= pos) {
            return false;
        }

        return (s.charAt(pos) == 'T');
    }


    /**
     * Returns a copy of s with the flag at pos set, padding with 'F' when s is shorter. For
     * example s="T", pos=3, flag=true appends "FF" then "T" to give "TFFT"; s=null, pos=0,
     * flag=false gives "F".
     */
    private String updateBoolValue(String s, int pos, boolean flag) {
        StringBuffer buf = new StringBuffer();

        if (s != null) {
            buf.append(s);
        }
        if (buf.length() <= pos) {
            for (int i = buf.length(); i < pos; i++) {
                buf.append('F');
            }
            buf.append(flag ? 'T': 'F');
        }
        else {
            buf.setCharAt(pos, flag ? 'T': 'F');
        }

        return buf.toString();
    }


    /**
     * Each getter/setter pair below reads or rewrites one position of the trace symbol table
     * string, and each setter stores a string at least pos+1 characters long.
     */
    public boolean getTraceSymbolTableBeforePreAssignment() {
        String s = getTraceSymbolTable();
        return getBoolValue(s, TRACE_SYMBOL_TABLE_BEFORE_PRE_ASSIGNMENT);
    }


    public void setTraceSymbolTableBeforePreAssignment(boolean state) {
        String s = getTraceSymbolTable();
        setTraceSymbolTable(updateBoolValue(s, TRACE_SYMBOL_TABLE_BEFORE_PRE_ASSIGNMENT, state));
    }


    public boolean getTraceSymbolTableAfterPreAssignment() {
        String s = getTraceSymbolTable();
        return getBoolValue(s, TRACE_SYMBOL_TABLE_AFTER_PRE_ASSIGNMENT);
    }


    public void setTraceSymbolTableAfterPreAssignment(boolean state) {
        String s = getTraceSymbolTable();
        setTraceSymbolTable(updateBoolValue(s, TRACE_SYMBOL_TABLE_AFTER_PRE_ASSIGNMENT, state));
    }


    public boolean getTraceSymbolTableBeforePostAssignment() {
        String s = getTraceSymbolTable();
        return getBoolValue(s, TRACE_SYMBOL_TABLE_BEFORE_POST_ASSIGNMENT);
    }


    public void setTraceSymbolTableBeforePostAssignment(boolean state) {
        String s = getTraceSymbolTable();
        setTraceSymbolTable(updateBoolValue(s, TRACE_SYMBOL_TABLE_BEFORE_POST_ASSIGNMENT, state));
    }


    public boolean getTraceSymbolTableAfterPostAssignment() {
        String s = getTraceSymbolTable();
        return getBoolValue(s, TRACE_SYMBOL_TABLE_AFTER_POST_ASSIGNMENT);
    }


    public void setTraceSymbolTableAfterPostAssignment(boolean state) {
        String s = getTraceSymbolTable();
        setTraceSymbolTable(updateBoolValue(s, TRACE_SYMBOL_TABLE_AFTER_POST_ASSIGNMENT, state));
    }


    /**
     * Assigns the parent field directly, with no property change fired.
     */
    public void setParent(TWProcess process) {
        this.parent = process;
    }


    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        super.export(element, exportImportContext);
        // Writes the handler item's id, or null when none is set, under errorHandlerItemId.
        element.addContent(ExportImportUtil.exportToElement(TAG_ERROR_HANDLER_ITEM_ID, this.errorHandlerItem == null ? null: this.errorHandlerItem.getId()));

        Element layoutDataElement = new Element("layoutData");
        element.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);

        if (errorHandler != null) {
            Element errorHandlerElement = new Element("errorHandler");
            element.addContent(errorHandlerElement);
            this.errorHandler.toXML(errorHandlerElement);
        }

        // The component is written last under TWComponent; this requires a component to be set.
        Element componentElement = new Element(TAG_COMPONENT);
        element.addContent(componentElement);
        TWComponentPO component = getTWComponentPO();
        component.export(componentElement, exportImportContext);
    }


    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        super.overlay(element, exportImportContext);

        // Layout data is replaced by a fresh object loaded from the layoutData child, so earlier
        // layout values are discarded.
        Element componentElement = ExportImportUtil.getChildElement(element, TAG_COMPONENT);
        Element layoutDataElement = ExportImportUtil.getChildElement(element, "layoutData");
        layoutData = new TWProcessItemLayoutData(this);
        layoutData.loadFromXML(layoutDataElement);
        TWComponentPO component = getTWComponentPO();
        // The component updates itself in place from the TWComponent child.
        component.overlay(componentElement, exportImportContext);

        // The error handler is loaded only when the element has an errorHandler child, and that
        // load needs an error handler already on the item.
        Element errorHandlerElement = element.getChild("errorHandler");
        if (errorHandlerElement != null) {
            this.errorHandler.loadFromXML(errorHandlerElement);
        }

    }


    /**
     * Element kept for import; transient, so it is not serialized.
     */
    public void setElementForImport(Element elementForImport) {
        this.elementForImport = elementForImport;
    }


    public Element getElementForImport() {
        return elementForImport;
    }



    public void setTempErrorHandlerItemId(ID<POType.ProcessItem> tempErrorHandlerItemId) {
        this.tempErrorHandlerItemId = tempErrorHandlerItemId;
    }


    public ID<POType.ProcessItem> getTempErrorHandlerItemId() {
        return tempErrorHandlerItemId;
    }


    public void setOriginalProcessItemDuringCloning(TWProcessItem originalProcessItemDuringCloning) {
        this.originalProcessItemDuringCloning = originalProcessItemDuringCloning;
    }


    /**
     * Only the first pre-assignment entry backs the pre script; later entries are ignored by these
     * accessors.
     */
    private TWProcessItemPrePost getPre() {
        List l = getPreAssignmentScripts();
        if (!l.isEmpty()) {
            return (TWProcessItemPrePost)l.get(0);
        }
        return null;
    }


    public String getPreScript() {
        TWProcessItemPrePost pre = getPre();
        if (pre != null) {
            return pre.getScript();
        }
        return null;
    }


    /**
     * Adds a pre-assignment entry when none exists, stores the script, then fires a change
     * carrying the old and new text.
     */
    public void setPreScript(String script) {
        String old = getPreScript();
        TWProcessItemPrePost pre = getPre();
        if (pre == null) {
            pre = this.addProcessItemPrePost();
            pre.setLocation(TWProcessItemPrePost.PRE_ASSIGNMENT);
        }
        pre.setScript(script);
        firePropertyChange(PROPERTY_PRE_SCRIPT, old, script);
    }


    private TWProcessItemPrePost getPost() {
        List l = getPostAssignmentScripts();
        if (!l.isEmpty()) {
            return (TWProcessItemPrePost)l.get(0);
        }
        return null;
    }


    public String getPostScript() {
        TWProcessItemPrePost post = getPost();
        if (post != null) {
            return post.getScript();
        }
        return null;
    }


    /**
     * Same steps as setPreScript, using a post-assignment entry.
     */
    public void setPostScript(String script) {
        String old = getPostScript();
        TWProcessItemPrePost post = getPost();
        if (post == null) {
            post = this.addProcessItemPrePost();
            post.setLocation(TWProcessItemPrePost.POST_ASSIGNMENT);
        }
        post.setScript(script);
        firePropertyChange(PROPERTY_POST_SCRIPT, old, script);
    }


    public TWProcessItem getOriginalProcessItemDuringCloning() {
        return originalProcessItemDuringCloning;
    }


    /**
     * @return the compiledPostAssignment
     */
    public Script getCompiledPostAssignment() {
        return this.compiledPostAssignment;
    }


    /**
     * @param compiledPostAssignment the compiledPostAssignment to set
     */
    public void setCompiledPostAssignment(Script compiledPostAssignment) {
        this.compiledPostAssignment = compiledPostAssignment;
    }


    /**
     * @return the compiledPreAssignment
     */
    public Script getCompiledPreAssignment() {
        return this.compiledPreAssignment;
    }


    /**
     * @param compiledPreAssignment the compiledPreAssignment to set
     */
    public void setCompiledPreAssignment(Script compiledPreAssignment) {
        this.compiledPreAssignment = compiledPreAssignment;
    }


    /**
     * Assigns the name field directly instead of through a setter, so no property change is fired
     * here.
     */
    public void setNameNoDirtyFlag(String name) {
        this.name = name;
    }


    /**
     * @param layoutData the layoutData to set
     */
    public void setLayoutData(TWProcessItemLayoutData layoutData) {
        TWProcessItemLayoutData oldValue = this.layoutData;
        this.layoutData = layoutData;
        firePropertyChange(PROPERTY_LAYOUT_DATA, oldValue, layoutData);
    }


    /**
     * @return the errorHandlerItem
     */
    public TWProcessItem getErrorHandlerItem() {
        return this.errorHandlerItem;
    }


    /**
     * A non-null handler item gets a fresh link owned by this item; null clears the link as well.
     */
    public void setErrorHandlerItem(TWProcessItem errorHandlerItem) {
        setErrorHandlerItem(errorHandlerItem, errorHandlerItem == null ? null : new TWProcessItemErrorHandlerLink(this));
    }


    public void setErrorHandlerItem(TWProcessItem errorHandlerItem, TWProcessItemErrorHandlerLink errorHandlerLink) {
        TWProcessItem oldValue = this.errorHandlerItem;
        this.errorHandlerItem = errorHandlerItem;
        this.errorHandlerLink = errorHandlerLink;
        firePropertyChange(PROPERTY_ERROR_HANDLER_ITEM, oldValue, this.errorHandlerItem);
    }


    /**
     * Enabling always replaces any current error handler with a new one at the default location;
     * disabling drops both the handler and the link before the inherited flag is set.
     */
    public void setIsErrorHandlerEnabled(boolean newValue) {
        if (newValue) {
            this.errorHandler = new TWProcessItemErrorHandler(this);
        }
        else {
            this.errorHandler = null;
            this.errorHandlerLink = null;
        }
        super.setIsErrorHandlerEnabled(newValue);
    }


    /**
     * Keeps the inherited enabled flag in step with whether a handler object is present; the link
     * is left as it is.
     */
    public void setErrorHandler(TWProcessItemErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        super.setIsErrorHandlerEnabled(errorHandler != null);
    }


    public TWProcessItemErrorHandler getErrorHandler() {
        return this.errorHandler;
    }


    /**
     * @return the errorHandlerLink
     */
    public TWProcessItemErrorHandlerLink getErrorHandlerLink() {
        return this.errorHandlerLink;
    }


    /**
     * End-state removal is delegated to the parent process's removeProcessLink.
     */
    public void removeEndState(EndState endState, TWComponentPO<?> componentPO) {
        getParent().removeProcessLink(endState, componentPO);
    }


    /**
     * Name uniqueness is checked across the whole parent process.
     */
    public boolean isUnique(String name, Object source, String propertyName) {
        return getParent().isUnique(name, source, propertyName);
    }

    public int getX() {
        return getLayoutData().getX();
    }
    public int getY() {
        return getLayoutData().getY();
    }
    public void setX(int x) {
        getLayoutData().setX(x);
    }
    public void setY(int y) {
        getLayoutData().setY(y);
    }
    
    /**
     * Looks up the component factory by the text of componentName, then reads the id using that
     * factory's PO type; factory lookup failures become ExportImportException.
     */
    public static ID<POType.Component> createComponentID(Element componentName, Element id)
            throws ExportImportException {
        try {
            TWComponentPOFactory factory = TWComponentPOFactory.getInstance(ExportImportUtil.getString(componentName));
            return ExportImportUtil.getID(factory.getPOType(), id);
        } catch(TWComponentException e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /*
     * Accepts either a bare layoutData element or a container holding layoutData,
     * errorHandler and errorHandlerLink children.
     */
    public void loadXML(Element xml) throws AlraNoException {
        // A root named layoutData is loaded as layout only. Otherwise the layoutData child is
        // loaded, errorHandler is loaded when its child exists, and errorHandlerLink is loaded
        // when its child exists and a link is already set.
        try {
            if ("layoutData".equals(xml.getName())) {
                getLayoutData().loadFromXML(xml);
            }
            else {
                Element layoutDataElement = xml.getChild("layoutData");
                getLayoutData().loadFromXML(layoutDataElement);

                Element errorHandlerElement = xml.getChild("errorHandler");
                if (errorHandlerElement != null) {
                    getErrorHandler().loadFromXML(errorHandlerElement);
                }

                Element errorHandlerLinkElement = xml.getChild("errorHandlerLink");
                TWProcessItemErrorHandlerLink errorHandlerLink = getErrorHandlerLink();
                if (errorHandlerLinkElement != null && errorHandlerLink != null) {
                    getErrorHandlerLink().loadFromXML(errorHandlerLinkElement);
                }

            }
        }
        catch (Exception ex){
            // Any failure, including one caused by a missing child, is rethrown as
            // AlraNoException.
            throw AlraNoException.asAlraNoException(ex);
        }
    }


    /**
     * Writes the container form that loadXML reads: layoutData always, errorHandler and
     * errorHandlerLink only when present.
     */
    public void saveXML(Element dataElement) {
        Element layoutDataElement = new Element("layoutData");
        dataElement.addContent(layoutDataElement);
        getLayoutData().toXML(layoutDataElement);

        TWProcessItemErrorHandler errorHandler = getErrorHandler();
        if (errorHandler != null) {
            Element errorHandlerElement = new Element("errorHandler");
            dataElement.addContent(errorHandlerElement);
            errorHandler.toXML(errorHandlerElement);
        }

        TWProcessItemErrorHandlerLink errorHandlerLink = getErrorHandlerLink();
        if (errorHandlerLink != null) {
            Element errorHandlerLinkElement = new Element("errorHandlerLink");
            dataElement.addContent(errorHandlerLinkElement);
            getErrorHandlerLink().toXML(errorHandlerLinkElement);
        }
    }


    /**
     * Invoked by validation caller to have this object validate itself.  This requires
     * checking the local state of this object and appropriately adding error info into
     * the specified validation collection.
     *
     * @param validationErrors the validation collection used to accumulate errors
     */
    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
        // Component errors go into the same collection; the instanceof check also skips a null
        // component.
        if (this.componentPO != null && this.componentPO instanceof TWModelObject) {
            ((TWModelObject) this.componentPO).validate(validationErrors);
        }
    }


    /**
     * Sets the specified versioning context which can then be used as needed.
     *
     * @param context the versioning context
     */
    public void setVersioningContext(VersioningContext context) {
        super.setVersioningContext(context);
        // The component gets the same context, but only when it is an AbstractPO.
        if (this.componentPO != null && this.componentPO instanceof AbstractPO) {
            ((AbstractPO) this.componentPO).setVersioningContext(context);
        }
    }


    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // Restores the serialized fields, then replaces the transient script cache that
        // deserialization would leave null.
        s.defaultReadObject();
        this.precompiled = new ScriptCache();
    }
}
