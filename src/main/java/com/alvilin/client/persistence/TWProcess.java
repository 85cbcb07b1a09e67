/*
 * Models one service diagram on the client: its process items with their attached components, the
 * links between items, the start point and start link, an optional global exception handler with
 * its link, and layout data. Items are built from a component name by a factory method that
 * attaches the component before firing an added event, and links join two items and can carry an
 * end state id. export, toXML and saveXML write the process and its helper objects to JDOM
 * elements, while overlay and loadXML read them back; overlay resolves item references through a
 * map from import-file ids to live items. clonePO copies items and links and re-points the start
 * item, error handlers and link ends to the copies, and lookups by id use maps built lazily under
 * the object's lock.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.autogen.TWProcessAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.persistence.TWComponentPOImpl;
import com.alvilin.component.exception.persistence.ExceptionComponent;
import com.alvilin.component.exitpoint.persistence.ExitPoint;
import com.alvilin.component.invokeuca.persistence.InvokeUcaComponent;
import com.alvilin.component.javaconnector.persistence.JavaConnector;
import com.alvilin.component.postpone.persistence.PostponeTaskAction;
import com.alvilin.component.step.persistence.Step;
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.component.taskaction.persistence.TaskAction;
import com.alvilin.component.tasksender.persistence.TaskSender;
import com.alvilin.component.trackingpoint.persistence.TrackingPoint;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.component.twswitch.persistence.TWSwitch;
import com.alvilin.component.wsconnector.persistence.WSConnector;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.callable.TWCallableMapping;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.util.MessageCache;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.expimp.PSExportImportContext;
import com.alvilin.utility.collections.CollectionBuilder;
import com.alvilin.utility.functions.BinaryFunction;
import com.alvilin.utility.functions.UnaryFunction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * The lists processItems, processLinks, processLabels and removed_processLinks are inherited
 * rather than declared here, so code in this class that adds to them directly depends on the
 * inherited state being set up. isUnique supplies the UniqueNameContext check used for variable,
 * parameter and item names.
 */
public class TWProcess extends TWProcessAutoGen implements TWProcessDetails, UniqueNameContext {

    //global exception definitions
    public static final String TAG_GLOBAL_EXCEPTION_LINK = "globalExceptionLink";
    /**
     * Both tags name child elements that export, toXML and saveXML write and that overlay and
     * loadXML read back, so renaming either breaks reading data written earlier.
     */
    public static final String TAG_GLOBAL_EXCEPTION_HANDLER = "globalExceptionHandler";

    /**
     * Each service kind carries the BigDecimal stored as the process type, plus a display name;
     * fromDbValue turns a stored value back into a constant through a static map.
     */
    public enum ServiceType {
        REGULAR(BigDecimal.valueOf(0), "Regular Service"),
        RULE(BigDecimal.valueOf(1), "Rule Service"),
        AJAX(BigDecimal.valueOf(2), "Ajax Service"),
        HUMAN(BigDecimal.valueOf(3), "Human Service"),
        INTEGRATION(BigDecimal.valueOf(4), "Integration Service"),
        INSTALLATION(BigDecimal.valueOf(5), "Installation Service"),
        BACKGROUND(BigDecimal.valueOf(6), "General System Service");

        ServiceType(BigDecimal type, String name) {
            this.type = type;
            this.name = name;
        }

        public BigDecimal getType() {
            return type;
        }

        /**
         * A null argument and an unknown value both give null. Lookup relies on BigDecimal.equals,
         * which also compares scale: BigDecimal 1 finds RULE, but 1.0 (scale 1) finds nothing and
         * returns null.
         */
        public static ServiceType fromDbValue(BigDecimal type) {
            return (type == null ? null : typesByDbValue.get(type));
        }

        public String getName() {
            return name;
        }

        private BigDecimal type;
        private String name;

        /**
         * Filled by the static block below, which runs after every enum constant exists, so
         * values() already holds all seven kinds.
         */
        private static final Map<BigDecimal, ServiceType> typesByDbValue = new HashMap<BigDecimal, ServiceType>();
        static {
            for (ServiceType type: values()) {
                typesByDbValue.put(type.getType(), type);
            }
        }
    }

    /**
     * Each exposure kind carries the Integer code that setExposedType(ExposedType) stores, plus a
     * description; fromDbValue reverses the mapping.
     */
    public enum ExposedType {
        NOT_EXPOSED(0, "Not Exposed"),
        ADMINISTRATION_SERVICE(1, "Administration Service"),
        STARTABLE_SERVICE(2, "Startable Service"),
        PROJECT_PAGE(3, "Project Page"),
        URL(4, "URL");

        ExposedType(int dbValue, String description) {
            this.dbValue = dbValue;
            this.description = description;
        }

        public Integer getDbValue() {
            return dbValue;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Null gives null, and a code with no constant, such as 7, also gives null because the map
         * has no entry for it.
         */
        public static ExposedType fromDbValue(Integer value) {
            if (value == null) return null;
            return typesByDbValue.get(value);
        }

        private Integer dbValue;
        private String description;

        private static final Map<Integer, ExposedType> typesByDbValue = new HashMap<Integer, ExposedType>();
        static {
            for (ExposedType type: values()) {
                typesByDbValue.put(type.getDbValue(), type);
            }
        }
    }

    /**
     * Debug messages are built only after isDebugEnabled is checked, so string concatenation is
     * skipped when debug logging is off.
     */
    private static final Category log = Category.getInstance(TWProcess.class);
    
    /**
     * Field initializers have already given this process fresh layout data and a start point; the
     * constructor adds a start link owned by this process, sets the type to REGULAR (value 0) and
     * enables tracking. Right after construction a start link therefore exists even though no
     * start item is set.
     */
    public TWProcess() {
        this.startLink = new TWProcessStartLink(this);
        this.processType = ServiceType.REGULAR.getType();
        setIsTrackingEnabled(true);
    }

    /**
     * The cache is created on first call while holding this object's lock, so two threads calling
     * at once get the same instance. The field is transient, so after deserialization it is null
     * again and is rebuilt here on demand.
     */
    public ScriptCache getParameterAndVariableExpressionsCache() {
        synchronized (this) {
            if (parameterAndVariableExpressionsCache == null) {
                parameterAndVariableExpressionsCache = new ScriptCache<>();
            }
            return parameterAndVariableExpressionsCache;
        }
    }

    public Set getAffectedProcessesDuringLastSave() {
        return affectedProcessesDuringLastSave;
    }

    /**
     * Stores the set as given; nothing in this class reads or fills it apart from the getter.
     */
    public void setAffectedProcessesDuringLastSave(Set affectedProcessesDuringLastSave) {
        this.affectedProcessesDuringLastSave = affectedProcessesDuringLastSave;
    }

    public static final String AFFECTED_PROCESSES_DURING_SAVE =
            "com.alvilin.client.persistence.TWProcess.AFFECTED_PROCESSES_DURING_SAVE";
    /**
     * Used both as the property-change name fired by setLayoutData and as the XML element name for
     * the layout data.
     */
    public static final String PROPERTY_LAYOUT_DATA = "layoutData";
    public static final String PROPERTY_START_PROCESS_ITEM = "START_PROCESS_ITEM";
    public static final String PROPERTY_GLOBAL_EXCEPTION_HANDLER = "globalExceptionHandler";
    public static final String PROPERTY_ERROR_HANDLER_ITEM = "ERROR_HANDLER_ITEM";
    /**
     * Element names for the ids of the start item and the process-level error handler item,
     * written by export and read by overlay; toXML also writes the error handler tag.
     */
    public static final String TAG_STARTING_PROCESS_ITEM_ID = "startingProcessItemId";
    public static final String TAG_ERROR_HANDLER_ITEM_ID = "errorHandlerItemId";

    /**
     * Read only by overlay: when true, overlay restores this process's own GUID after the base
     * overlay and gives fresh GUIDs to items that are still new, registering each old-to-new pair
     * in the import context.
     */
    public void setGenerateNewGuids(boolean generateNewGuids) {
        this.generateNewGuids = generateNewGuids;
    }

    /**
     * Linear search over the parameters; the first parameter whose id equals the argument is
     * returned, and a null parameter list or no match gives null.
     */
    public TWProcessParameter getParameterById(ID<POType.ProcessParameter> id) {
        if (getProcessParameters() != null) {
            for (TWProcessParameter param: getProcessParameters()) {
                if (param.getId().equals(id)) {
                    return param;
                }
            }
        }
        return null;
    }

    /**
     * The id map is built on the first lookup, under this object's lock, from the items present at
     * that moment. Items with a null id are not in the map, so no lookup ever returns them.
     */
    public TWProcessItem getItemById(ID<POType.ProcessItem> id) {
        synchronized (this) {
            if (itemsMap == null) {
                createItemMap();
            }
            return itemsMap.get(id);
        }
    }

    /**
     * The null check is repeated because callers test the field before taking the lock; the method
     * is synchronized and the caller already holds the same lock, which Java allows to be taken
     * again by the same thread.
     */
    private synchronized void createItemMap() {
        if (itemsMap == null) {
            // The map is keyed by each item's ID, and only items that have one are added.
            itemsMap = CollectionsFactory.newTreeMap();
            for (Iterator processItemsIterator = getProcessItems().iterator(); processItemsIterator.hasNext();) {
                TWProcessItem item = (TWProcessItem) processItemsIterator.next();
                // items without ids are skipped
                if (item.getId() != null) {
                    itemsMap.put(item.getId(), item);
                }
            }
        }
    }

    /**
     * Builds the id-to-link map under the lock on first use; the lookup itself runs after the lock
     * is released. The key is each link's BigDecimal id, so a lookup must pass an equal
     * BigDecimal.
     */
    public TWProcessLink getLinkById(BigDecimal id) {
        synchronized (this) {
            if (linksMap == null) {
                createLinksMap();
            }
        }
        
        return (TWProcessLink) linksMap.get(id);
    }

    private synchronized void createLinksMap() {
        if (linksMap == null) {
            // CollectionBuilder.buildMap keys each link by the value the function returns, here
            // the link's id.
            linksMap = CollectionBuilder.buildMap(getProcessLinks(), new UnaryFunction() {
                public Object execute(Object o) {
                    return ((TWProcessLink) o).getId();
                }
            });
        }
    }

    /**
     * Matches both the item name and the component name without regard to case and returns the
     * first match in list order, or null. Example: name "script1" with type "SCRIPT" finds an item
     * named "Script1" whose component name is "Script".
     */
    public TWProcessItem getItemByNameAndType(String name, String type) {
        synchronized (this) {
            if (itemsMap == null) {
                createItemMap();
            }
        }
        TWProcessItem foundProcessItem = null;
        Collection items = getProcessItems();
        Iterator iterator = items.iterator();
        while(iterator.hasNext()){
          TWProcessItem processItem = (TWProcessItem) iterator.next();
          if (processItem.getName().equalsIgnoreCase(name) && processItem.getTWComponentName()
                            .equalsIgnoreCase(type)) {
            foundProcessItem = processItem;
            break;
          }
        }
        return foundProcessItem;
    }

    /**
     * Returns the first item whose name matches without regard to case, skipping items whose
     * component name is "SubProcess" in any case; null when none matches.
     */
    public TWProcessItem getRealItemByName(String name) {
        Collection items = getProcessItems();
        Iterator iterator = items.iterator();
        while(iterator.hasNext()){
          TWProcessItem processItem = (TWProcessItem) iterator.next();
          if (processItem.getName().equalsIgnoreCase(name) && !processItem.getTWComponentName().
              equalsIgnoreCase("SubProcess")) {              
            return processItem;
          }
        }
        return null;
    }

    /**
     * Creates the item list on first use and appends an item whose parent is this process, but
     * fires no event, so the caller can finish setting up the item before listeners learn of it.
     */
    private TWProcessItem addProcessItemDoNotFireEvent() {
        final TWProcessItem result = new TWProcessItem(this);
        if (processItems == null) {
            processItems = new ArrayList<TWProcessItem>();
        }
        processItems.add(result);
        return result;
    }

    /**
     * Same as the three-argument form with no setup callback.
     */
    public TWProcessItem createProcessItemForTWComponent(String componentName, String name)
            throws AlraNoException
    {
        return createProcessItemForTWComponent(componentName, name, null);
    }

    /**
     * Steps run in a fixed order: the item is appended, named, given a fresh GUID and this
     * process's versioning context, then the component is created and attached, and only then is
     * the added event fired. If component creation fails the exception propagates with the item
     * already in the list and no added event fired.
     */
    public TWProcessItem createProcessItemForTWComponent(String componentName, String name,
                                                         BinaryFunction componentSetup)
            throws AlraNoException
    {
        if (log.isDebugEnabled()) {
            log.debug("createProcessItemForTWComponent(" + componentName + ") ");
        }

        TWProcessItem processItem = addProcessItemDoNotFireEvent();
        processItem.setTWComponentName(componentName);
        processItem.setName(name);
        processItem.setGuid(GUID.generateGUID());
        processItem.setVersioningContext(getVersioningContext());

        // The item's versioning context must be set before this call, because the new component
        // copies it from the item.
        createComponent(componentName, processItem, componentSetup);

        if (log.isDebugEnabled()) {
            log.debug("createProcessItemForTWComponent returning " + processItem);
        }
        fireObjectAdded(processItem);
        return processItem;
    }

    /**
     * Picks the concrete component class by exact, case-sensitive name; for instance
     * "PostponeAction" gives a PostponeTaskAction and "Switch" gives a TWSwitch. An unknown name
     * throws IllegalArgumentException inside the try, so it is logged and wrapped like any other
     * failure into a BusinessDelegateException.
     */
    private void createComponent(String componentName, TWProcessItem processItem,
                                 BinaryFunction componentSetup)
            throws BusinessDelegateException
    {

        try {
            TWComponentPO component;
            if ("Coach".equals(componentName)) {
                component = new Coach();
            }
            else if ("Exception".equals(componentName)) {
                component = new ExceptionComponent();
            }
            else if ("ExitPoint".equals(componentName)) {
                component = new ExitPoint();
            }
            else if ("InvokeUca".equals(componentName)) {
                component = new InvokeUcaComponent();
            }
            else if ("Script".equals(componentName)) {
                component = new Script();
            }
            else if ("Step".equals(componentName)) {
                component = new Step();
            }
            else if ("SubProcess".equals(componentName)) {
                component = new SubProcess();
            }
            else if ("TaskAction".equals(componentName)) {
                component = new TaskAction();
            }
            else if ("PostponeAction".equals(componentName)) {
                component = new PostponeTaskAction();
            }
            else if ("TaskSender".equals(componentName)) {
                component = new TaskSender();
            }
            else if ("TrackingPoint".equals(componentName)) {
                component = new TrackingPoint();
            }
            else if ("Switch".equals(componentName)) {
                component = new TWSwitch();
            }
            else if ("JavaConnector".equals(componentName)) {
                component = new JavaConnector();
            }
            else if ("WSConnector".equals(componentName)) {
                component = new WSConnector();
            }
            else {
                throw new IllegalArgumentException("Unrecognized component name: " + componentName);
            }
        
            ((TWComponentPOImpl)component).setVersioningContext(processItem.getVersioningContext());
        
            // The component is attached to the item before the optional callback runs, so the
            // callback receives an item that already holds its component.
            processItem.setTWComponentPO(component);

            // The callback gets the item as its first argument and the new component as its
            // second; an exception it throws is logged and wrapped like a creation failure.
            if (componentSetup != null) {
                componentSetup.execute(processItem, component);
            }
        }
        catch (Exception e) {
            log.error("createProcessItemForTWComponent("+componentName+")", e);
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Re-parents the item to this process and appends it without firing an event; processItems
     * must already exist, since it is not created here.
     */
    public void registerClonedProcessItem(TWProcessItem processItem) {
        processItem.setParent(this);
        processItems.add(processItem);
    }

    /**
     * Appends without setting the parent or firing an event; the item list must already exist.
     */
    public void addProcessItemDuringClone(TWProcessItem processItem) {
        processItems.add(processItem);
    }

    /**
     * Appends without setting the parent or firing an event; the link list must already exist.
     */
    public void addProcessLinkDuringClone(TWProcessLink link) {
        processLinks.add(link);
    }

    /**
     * After the base export, writes the start item id and the error handler item id (null when
     * unset), then the layout data, start point, and the start link, global exception handler and
     * global exception link when present. layoutData and startPoint are dereferenced without
     * checks, so both must be non-null.
     */
    public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        super.export(element, exportImportContext);
        element.addContent(ExportImportUtil.exportToElement(
                TAG_STARTING_PROCESS_ITEM_ID, startProcessItem==null?null:startProcessItem.getId()));
        element.addContent(ExportImportUtil.exportToElement(
                TAG_ERROR_HANDLER_ITEM_ID, errorHandlerItem==null?null:errorHandlerItem.getId()));

        Element layoutDataElement = new Element(PROPERTY_LAYOUT_DATA);
        element.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);

        Element startPointElement = new Element("startPoint");
        element.addContent(startPointElement);
        startPoint.toXML(startPointElement);

        if (startLink != null) {
            Element startLinkElement = new Element("startLink");
            element.addContent(startLinkElement);
            startLink.toXML(startLinkElement);
        }

        if (globalExceptionHandler != null) {
            Element globalExceptionHandlerElement = new Element(TAG_GLOBAL_EXCEPTION_HANDLER);
            element.addContent(globalExceptionHandlerElement);
            globalExceptionHandler.toXML(globalExceptionHandlerElement);
        }

        if (globalExceptionLink != null) {
            Element globalExceptionLinkElement = new Element(TAG_GLOBAL_EXCEPTION_LINK);
            element.addContent(globalExceptionLinkElement);
            globalExceptionLink.toXML(globalExceptionLinkElement);
        }

        /* Export the links that have an end state, writing the end state id
           of each link into its element */

        try
        {
            // Only links with a non-null end state id get an extra "link" element. Each is
            // exported into its own element and its "endStateId" child text is then overwritten
            // with the id; the link's export must produce that child, and any exception here comes
            // out as an ExportImportException.
            for (Iterator iterator=getProcessLinks().iterator(); iterator.hasNext(); ) {
                TWProcessLink current = (TWProcessLink) iterator.next();
				String endStateImportExportId = current.getEndStateId();
				if (endStateImportExportId != null) {
					Element newElement = new Element("link");
					current.export(newElement, exportImportContext);
					Element endState = newElement.getChild("endStateId");
					endState.setText(endStateImportExportId);
					element.addContent(newElement);
				}
            }
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * guid must not be null, since equals is called on it; items with a null GUID never match, and
     * the first match in list order wins.
     */
    public TWProcessItem getItemByGuid(String guid) {
        for (Iterator iterator = getProcessItems().iterator(); iterator.hasNext();) {
            TWProcessItem item = (TWProcessItem) iterator.next();
            if (guid.equals(item.getGuid())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The new link is named "Untitled"; the link list is created on first use, and the added event
     * fires only after the link is in the list.
     */
    public TWProcessLink createProcessLink(TWProcessItem fromItem, TWProcessItem toItem) {
        TWProcessLink link = new TWProcessLink(this);
        link.setToItem(toItem);
        link.setFromItem(fromItem);
        link.setName("Untitled");
        if (processLinks == null) {
            processLinks = new ArrayList<TWProcessLink>();
        }
        processLinks.add(link);
        fireObjectAdded(link);
        return link;
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        String originalGuid = getGuid(); //backing up, in case generateNewGuids is turned on... we need to replace it afterword
        
        // The base overlay reads the common properties, which can change the GUID; the value saved
        // just above is put back further down when new GUIDs are being generated.
        super.overlay(element, exportImportContext);

        // Set some default properties if they are not specified
        if (element.getChild("isTransactional") != null) {
            // A missing isTransactional element sets false, and a missing processType element sets
            // REGULAR (value 0), so older files without these children still load.
            setIsTransactional(
                    ExportImportUtil.getBoolean(
                            ExportImportUtil.getChildElement(element, "isTransactional")));
        }
        else {
            setIsTransactional(false);
        }
        if (element.getChild("processType") != null) {
            setProcessType(ExportImportUtil.getBigDecimal(
                    ExportImportUtil.getChildElement(element, "processType")));
        }
        else {
            setProcessType(ServiceType.REGULAR.getType());
        }

        // This is an id from the import file, not a live item; it is resolved through the id map
        // only after all items have been read.
        ID<POType.ProcessItem> startItemId = ExportImportUtil.getID(
                POType.ProcessItem, element, TAG_STARTING_PROCESS_ITEM_ID);
        if (generateNewGuids) {
            setGuid(originalGuid);
        }
        Element layoutDataElement = ExportImportUtil.getChildElement(element,
                PROPERTY_LAYOUT_DATA);
        // The layout data object is replaced rather than updated, so any earlier reference to the
        // old layout data no longer belongs to this process.
        layoutData = new TWProcessLayoutData(this);
        layoutData.loadFromXML(layoutDataElement);

        try {
            // Links, the start item and the error handlers in the file all refer to items by
            // import-file id, so each of those references is resolved through this map once both
            // item passes are done.
            Map<ID<POType.ProcessItem>, TWProcessItem> importFileItemIdToProcessItem
                    = CollectionsFactory.newHashMap();
            Collection<TWProcessItem> itemsWithErrorHandlers = CollectionsFactory.newArrayList();

            //map the existing items by their ids in the import file
            for (TWProcessItem current: getProcessItems()) {
                // Existing items are registered under the ids recorded in their own import
                // elements, and any error handler id they carry is queued for resolution.
                Element itemElement = current.getElementForImport();
                importFileItemIdToProcessItem.put(
                        ExportImportUtil.getID(POType.ProcessItem,itemElement, "processItemId"),
                        current);
                setErrorHandlerItemId(itemElement, current, itemsWithErrorHandlers);
            }

            //second pass: reuse existing items with the same guid, creating new items where guids are different
            for (Iterator processItemsIterator = element.getChildren("item").iterator();
                    processItemsIterator.hasNext();) {
                Element itemElement = (Element) processItemsIterator.next();
                String componentType = ExportImportUtil.getTrimmedTextOfChildElement(itemElement, "tWComponentName");
                String guidInXML = ExportImportUtil.getTrimmedTextOfChildElement(itemElement, "guid");
                if (!"ExitPoint".equals(componentType)) { //exit points are skipped
                    // An item with the same GUID is reused; otherwise a new item named "Untitled"
                    // is created, which fires an added event, and then its overlay fills in the
                    // real properties. An item reached by both passes is registered under each
                    // file id it is found with.
                    TWProcessItem current = getItemByGuid(guidInXML);
                    if (current == null) {
                        current = createProcessItemForTWComponent(componentType, "Untitled");
                    }
                    current.overlay(itemElement, exportImportContext);
                    // The same item can be queued by both passes; both entries refer to the same
                    // object, so the later pass's temporary id is the one resolved.
                    setErrorHandlerItemId(itemElement, current, itemsWithErrorHandlers);
                    importFileItemIdToProcessItem.put(
                            ExportImportUtil.getID(POType.ProcessItem,itemElement, "processItemId"),
                            current);
                }
            }

            if (generateNewGuids) {
                // Runs before links are read. The cast means generateNewGuids may only be true
                // together with a PSExportImportContext.
                generateNewGUIDsForNewProcessItems((PSExportImportContext) exportImportContext);
            }

            // Goes through the one-argument setter, so an id that is absent or unmapped clears the
            // start item and a found item gets a fresh start link; the start link read from the
            // file further down replaces that fresh link.
            setStartProcessItem(importFileItemIdToProcessItem.get(startItemId));

            ID<POType.ProcessItem> errorHandlerItemId = ExportImportUtil.getID(POType.ProcessItem, element, TAG_ERROR_HANDLER_ITEM_ID);
            // If the handler item is found and no global handler exists, the setter creates one,
            // which also turns the error-handler flag on; the handler and link read from the file
            // below then replace or clear those objects by direct field assignment.
            setErrorHandlerItem(importFileItemIdToProcessItem.get(errorHandlerItemId));

            // Per-item error handlers are resolved only now, since the handler can be any item
            // including one read later in the file; an unmapped id leaves the item with a null
            // handler.
            for (TWProcessItem current: itemsWithErrorHandlers) {
                TWProcessItem errorHandlerItem = importFileItemIdToProcessItem.get(current.getTempErrorHandlerItemId());
                current.setErrorHandlerItem(errorHandlerItem);
            }

            for (Iterator processLinksIterator  = element.getChildren("link").iterator();
                    processLinksIterator.hasNext();)
            {
                Element currentElement = (Element) processLinksIterator.next();
                ID<POType.ProcessItem> fromItemId = ExportImportUtil.getID(
                        POType.ProcessItem, currentElement,
                        "fromProcessItemId");
                // A link whose source or target id has no item stops the whole overlay with an
                // ExportImportException carrying that id and this process's name.
                TWProcessItem fromItem = importFileItemIdToProcessItem.get(fromItemId);
                if (fromItem == null)
                    throw new ExportImportException(MessageCache.getInstance().getMessage(
                            "client.persistence.TWProcessLink.no_such_item", new Object[] {fromItemId, getName()}));

                //remap the end state guid of links coming from a subprocess item
                String endStateName = ExportImportUtil.getChildElement(currentElement,"endStateId").getText();
                // For links leaving a subprocess item, the end state id is translated through the
                // context's GUID mapping; the cast requires a PSExportImportContext. The
                // translated id is written back into the element so the link's own overlay reads
                // the new value.
                if (fromItem.getTWComponentPO() instanceof SubProcess) {
                    endStateName = ((PSExportImportContext) exportImportContext).getNewGUIDFor(endStateName);
                }
                String newEndStateName = endStateName;
                ExportImportUtil.getChildElement(currentElement,"endStateId").setText(newEndStateName);

                ID<POType.ProcessItem> toItemId = ExportImportUtil.getID(
                        POType.ProcessItem, currentElement,
                        "toProcessItemId");
                TWProcessItem toItem = importFileItemIdToProcessItem.get(toItemId);
                if (toItem == null)
                    throw new ExportImportException(MessageCache.getInstance().getMessage(
                            "client.persistence.TWProcessLink.no_such_item", new Object[] {toItemId, getName()}));

                // createProcessLink already sets both ends, names the link and fires an added
                // event; the overlay then loads the rest of the link's properties from its
                // element.
                TWProcessLink current = createProcessLink(fromItem, toItem);
                current.overlay(currentElement, exportImportContext);
            }

            // The start point is replaced by a new object loaded from the file; unlike the start
            // link it is treated as always present.
            Element startPointElement = ExportImportUtil.getChildElement(element, "startPoint");
            startPoint = new TWProcessStartPoint(this);
            startPoint.loadFromXML(startPointElement);

            Element startLinkElement = element.getChild("startLink");
            if (startLinkElement != null) {
                startLink = new TWProcessStartLink(this);
                startLink.loadFromXML(startLinkElement);
            }
            else {
                startLink = null;
            }

            Element globalExceptionHandlerElement = element.getChild(TAG_GLOBAL_EXCEPTION_HANDLER);
            if (globalExceptionHandlerElement != null) {
                globalExceptionHandler = new TWProcessGlobalExceptionHandler(this);
                globalExceptionHandler.loadFromXML(globalExceptionHandlerElement);
            }
            else {
                globalExceptionHandler = null;
            }

            Element globalExceptionLinkElement = element.getChild(TAG_GLOBAL_EXCEPTION_LINK);
            if (globalExceptionLinkElement != null) {
                globalExceptionLink = new TWProcessGlobalExceptionLink(this);
                globalExceptionLink.loadFromXML(globalExceptionLinkElement);
            }
            else {
                globalExceptionLink = null;
            }
        }
        catch (ExportImportException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Reads the errorHandlerItemId child of an item element; only when it holds an id is that id
     * kept on the item temporarily and the item queued for the resolution loop in overlay.
     */
    private void setErrorHandlerItemId(Element itemElement, TWProcessItem current, Collection itemsWithErrorHandlers) throws ExportImportException {
        ID<POType.ProcessItem> errorHandlerItemId = ExportImportUtil.getID(
                POType.ProcessItem, ExportImportUtil.getChildElement(itemElement, TAG_ERROR_HANDLER_ITEM_ID));
        if (errorHandlerItemId != null) {
            current.setTempErrorHandlerItemId(errorHandlerItemId);
            itemsWithErrorHandlers.add(current);
        }
    }

    /**
     * Helper objects are cloned first; items are then cloned one by one, keyed by the original
     * item's id, so later steps can swap original references for copies. Error handler references
     * become temporary ids and are resolved once every copy exists, and link ends are re-pointed
     * the same way. A CloneNotSupportedException from a helper object becomes an AlraNoException.
     */
    public AbstractPO clonePO() throws AlraNoException {
        TWProcess cloning = (TWProcess) super.clonePO();

        try {
            if (startLink != null) {
                cloning.startLink = (TWProcessStartLink) startLink.clone();
            }
            if (startPoint != null) {
                cloning.startPoint = (TWProcessStartPoint) startPoint.clone();
            }
            if (globalExceptionHandler != null) {
                cloning.globalExceptionHandler = (TWProcessGlobalExceptionHandler) globalExceptionHandler.clone();
            }
            if (globalExceptionLink != null) {
                cloning.globalExceptionLink = (TWProcessGlobalExceptionLink) globalExceptionLink.clone();
            }
        } catch (CloneNotSupportedException e) {
            throw AlraNoException.asAlraNoException(e);
        }

        HashMap<ID<POType.ProcessItem>, TWProcessItem> clonedItems = new HashMap<ID<POType.ProcessItem>, TWProcessItem>();
        Collection<TWProcessItem> clonedItemsWithErrorHandlers = new ArrayList<TWProcessItem>();

        cloning.processItems = new ArrayList<TWProcessItem>();
        for (TWProcessItem current: getProcessItems()) {
            TWProcessItem currentCloning = (TWProcessItem) current.clonePO();
            // Each copy keeps a reference to the item it was copied from.
            currentCloning.setOriginalProcessItemDuringCloning(current);
            clonedItems.put(current.getId(), currentCloning);
            if (current.getErrorHandlerItem() != null) {
                ID<POType.ProcessItem> id = null;
                if (current.getErrorHandlerItem().getId() != null) {
                    id = current.getErrorHandlerItem().getId();
                }
                // The handler is cleared on the copy so it never points at an item of the source
                // process; the temporary id lets the loop below attach the matching copy.
                currentCloning.setTempErrorHandlerItemId(id);
                currentCloning.setErrorHandlerItem(null);
                clonedItemsWithErrorHandlers.add(currentCloning);
            }

            currentCloning.setParent(cloning);
            cloning.processItems.add(currentCloning);
        }
        // With a null context, items reporting isNew get fresh GUIDs without any GUID mapping
        // being registered and without the null-GUID check.
        cloning.generateNewGUIDsForNewProcessItems(null);

        if (this.startProcessItem != null) {
            // Assigned directly rather than through setStartProcessItem, so the start link cloned
            // above is kept instead of being replaced by a fresh one.
            cloning.startProcessItem = clonedItems.get(startProcessItem.getId());
        }

        if (this.errorHandlerItem != null) {
            cloning.errorHandlerItem = clonedItems.get(this.errorHandlerItem.getId());
        }

        if (log.isDebugEnabled()) {
            log.debug("clonedItems = "+clonedItems);
            log.debug("clonedItemsWithErrorHandlers = "+clonedItemsWithErrorHandlers);
        }
        
        // A handler id with no copy in the map gives the copy a null handler.
        for (TWProcessItem clonedProcessItem : clonedItemsWithErrorHandlers) {
            TWProcessItem errorHandlerItem = clonedItems.get(clonedProcessItem.getTempErrorHandlerItemId());
            clonedProcessItem.setErrorHandlerItem(errorHandlerItem);
        }

        cloning.processLinks = new ArrayList<TWProcessLink>();
        for (TWProcessLink current: getProcessLinks()) {
            TWProcessLink currentCloning = (TWProcessLink) current.clonePO();
            currentCloning.setParent(cloning);
            cloning.processLinks.add(currentCloning);

            // the item references are set after the link is added to the new list
            TWProcessItem fromItem = clonedItems.get(current.getFromItem().getId());
            // The end state id is copied explicitly from the original link onto the copy.
            currentCloning.setFromItem(fromItem, false);
            currentCloning.setEndStateId(current.getEndStateId());
            TWProcessItem toItem = clonedItems.get(current.getToItem().getId());
            currentCloning.setToItem(toItem, null, false);
        }
        return cloning;
	}

	/**
	 * Compares component names exactly and case-sensitively, unlike getItemByNameAndType; the
	 * result is a new list, so changing it does not affect the process.
	 */
	public List<TWProcessItem> getProcessItems(String twComponentName) {
        List<TWProcessItem> result = new ArrayList<TWProcessItem>();
        Iterator<TWProcessItem> it = getProcessItems().iterator();
        while (it.hasNext()) {
			TWProcessItem twProcessItem = it.next();
			if (twProcessItem.getTWComponentName().equals(twComponentName)) {
				result.add(twProcessItem);
			}
		}
		return result;
	}

    /**
     * Compares source items by identity, not equality, so only links attached to this very item
     * object are returned.
     */
    public List<TWProcessLink> getProcessLinksFrom(TWProcessItem fromItem) {
        List<TWProcessLink> result = new ArrayList<TWProcessLink>();
        Iterator<TWProcessLink> it = getProcessLinks().iterator();
        while (it.hasNext()) {
            TWProcessLink link = it.next();
            if (link.getFromItem() == fromItem) {
                result.add(link);
            }
        }
        return result;
    }

    /**
     * Syncs with the server while the process items, labels and links are
     * temporarily replaced by empty lists; the original lists are restored afterwards.
     */
    public void syncWithServerProcessDetailsOnly(Map updates) {
        List oldProcessItems = processItems;
        List oldProcessLabels = processLabels;
        List oldProcessLinks = processLinks;
        // Whatever syncWithServer does, the finally block puts the original lists back, even when
        // it throws.
        try {
            processItems = new ArrayList();
            processLabels = new ArrayList();
            processLinks = new ArrayList();
            syncWithServer(updates);
        } finally {
            processItems = oldProcessItems;
            processLabels = oldProcessLabels;
            processLinks = oldProcessLinks;
        }
    }

    /**
     * Only items reporting isNew get a fresh GUID. With a context, each such item must already
     * have a GUID, or a RuntimeException names the item, and the old-to-new pair is registered
     * before the GUID is replaced. Items are handled in list order, so an exception midway leaves
     * earlier items already changed.
     */
    public void generateNewGUIDsForNewProcessItems(PSExportImportContext exportImportContext) {
        for (Iterator iterator =  getProcessItems().iterator(); iterator.hasNext();) {
            TWProcessItem item = (TWProcessItem) iterator.next();
            if (item.isNew()) {
                String newGUID = GUID.generateGUID();
                if (exportImportContext != null) {
                    if (item.getGuid() == null) {
                        throw new RuntimeException("generateNewGUIDsForNewProcessItems() is invoked with item that doesn't have GUID, itemName = "+item.getName());
                    }
                    exportImportContext.registerGUIDMapping(item.getGuid(), newGUID);
                }
                item.setGuid(newGUID);
            }
        }
    }

    public TWProcessLayoutData getLayoutData() {
        return layoutData;
    }

    /**
     * Fires a property change carrying both the old and the new layout data.
     */
    public void setLayoutData(TWProcessLayoutData layoutData) {
        Object oldValue = this.layoutData;
        this.layoutData = layoutData;
        firePropertyChange(PROPERTY_LAYOUT_DATA, oldValue, layoutData);
    }

    /**
     * Unlike export, always writes an errorHandlerItemId element, left empty when there is no
     * handler item or it has no id, and writes no start item id and no end-state links. layoutData
     * and startPoint must be non-null.
     */
    public void toXML(Element root) {
        super.toXML(root);

        Element layoutDataElement = new Element(PROPERTY_LAYOUT_DATA);
        root.addContent(layoutDataElement);
        layoutData.toXML(layoutDataElement);
        Element startPointElement = new Element("startPoint");
        root.addContent(startPointElement);
        startPoint.toXML(startPointElement);
        if (startLink != null) {
            Element startLinkElement = new Element("startLink");
            root.addContent(startLinkElement);
            startLink.toXML(startLinkElement);
        }

        Element errorHandlerItemIdElement = new Element(TAG_ERROR_HANDLER_ITEM_ID);
        root.addContent(errorHandlerItemIdElement);
        if (errorHandlerItem != null && errorHandlerItem.getId() != null) {
            errorHandlerItemIdElement.setText(ID.toExternalString(errorHandlerItem.getId()));
        }
        if (globalExceptionHandler != null) {
            Element globalExceptionHandlerElement = new Element(TAG_GLOBAL_EXCEPTION_HANDLER);
            root.addContent(globalExceptionHandlerElement);
            globalExceptionHandler.toXML(globalExceptionHandlerElement);
        }
        if (globalExceptionLink != null) {
            Element globalExceptionLinkElement = new Element(TAG_GLOBAL_EXCEPTION_LINK);
            root.addContent(globalExceptionLinkElement);
            globalExceptionLink.toXML(globalExceptionLinkElement);
        }
    }

    /**
     * True as soon as the base object or any helper object reports a change; layoutData must be
     * non-null, while the other helpers are skipped when absent.
     */
    public boolean isLocallyModified() {
        if (super.isLocallyModified()) {
            return true;
        }

        if (layoutData.isLocallyModified()) {
            return true;
        }
        if (startLink != null && startLink.isLocallyModified()) {
            return true;
        }
        if (startPoint != null && startPoint.isLocallyModified()) {
            return true;
        }
        if (globalExceptionHandler != null && globalExceptionHandler.isLocallyModified()) {
            return true;
        }
        if (globalExceptionLink != null && globalExceptionLink.isLocallyModified()) {
            return true;
        }
        return false;
    }

    /**
     * Clears the same objects that isLocallyModified checks, so the two stay in step after a save.
     */
    public void clearLocalModificationState() {
        super.clearLocalModificationState();

        layoutData.clearLocalModificationState();
        if (startLink != null) {
            startLink.clearLocalModificationState();
        }
        if (startPoint != null) {
            startPoint.clearLocalModificationState();
        }
        if (globalExceptionHandler != null) {
            globalExceptionHandler.clearLocalModificationState();
        }
        if (globalExceptionLink != null) {
            globalExceptionLink.clearLocalModificationState();
        }
    }


    /**
     * Names are compared upper-cased, so "script" clashes with "Script". Example: requesting
     * "Script" with "script" and "Copy of Script" present tries "Copy of Script" (taken), then
     * "Copy (2) of Script", which is free and returned. Generated names over 64 characters are cut
     * to 64, ending in "..." when not a JS name; a requested name that is already unique is
     * returned unchanged whatever its length.
     */
    private String generateNewProcessItemName(String requestedName, boolean mustBeJSName) {
        Iterator iterator = getProcessItems().iterator();
        // Collect the existing item names, upper-cased for a case-insensitive comparison.
        HashSet existingNames = new HashSet();
        while (iterator.hasNext()) {
            TWProcessItem current = (TWProcessItem) iterator.next();
            existingNames.add(current.getName().toUpperCase());
        }

        int pos = 1;
        String temp = requestedName;
        while (existingNames.contains(temp.toUpperCase())) {
            temp = nextName(requestedName, pos, mustBeJSName);
            pos++;

            if (temp.length() > 64) {
                if( mustBeJSName ) {
                    temp = temp.substring(0,64);
                }
                else {
                    // 61 characters plus "..." keeps the result at exactly 64.
                    temp = temp.substring(0, 64-"...".length())+"...";
                }
            }
        }

        return temp;
    }

    /**
     * JS-safe names avoid spaces and brackets: for "Task", position 1 gives "CopyOfTask" and
     * position 3 gives "Copy_3_OfTask"; otherwise "Copy of Task" and "Copy (3) of Task".
     */
    private String nextName(String requestedName, int pos, boolean mustBeJSName) {
        if( mustBeJSName ) {
            if (pos == 1)
                return "CopyOf" + requestedName;
            return "Copy_" + pos + "_Of" + requestedName;
        }
        else {
            if (pos == 1)
                return "Copy of " + requestedName;
            return "Copy (" + pos + ") of " + requestedName;
        }
    }

    /**
     * After removal, clears the start item if it was this item; the setter then also drops the
     * start link.
     */
    public void unlistProcessItem(TWProcessItem obj) {
        super.unlistProcessItem(obj);
        unsetStartItemIfNecessary(obj);
    }

    public void removeProcessItem(TWProcessItem obj) {
        super.removeProcessItem(obj);
        unsetStartItemIfNecessary(obj);
    }

    /**
     * Compares by identity, and clearing goes through the setter, which sets the start link to
     * null and fires a property change.
     */
    private void unsetStartItemIfNecessary(TWProcessItem obj) {
        if (obj == getStartProcessItem()) {
            setStartProcessItem(null);
        }
    }

    public TWProcessItem getStartProcessItem() {
        return startProcessItem;
    }

    /**
     * A non-null item always gets a fresh start link owned by this process, discarding the current
     * one; null clears both.
     */
    public void setStartProcessItem(TWProcessItem startProcessItem) {
        setStartProcessItem(startProcessItem, startProcessItem==null?null:new TWProcessStartLink(this));
    }

    /**
     * Only the start item change fires an event; the start link is replaced without one.
     */
    public void setStartProcessItem(TWProcessItem startProcessItem, TWProcessStartLink startLink) {
        Object oldValue = this.startProcessItem;
        this.startProcessItem = startProcessItem;
        this.startLink = startLink;
        firePropertyChange(PROPERTY_START_PROCESS_ITEM, oldValue, this.startProcessItem);
    }

    public TWProcessItem getErrorHandlerItem() {
        return errorHandlerItem;
    }

    public void setErrorHandlerItem(TWProcessItem errorHandlerItem) {
        // A non-null item always gets a fresh global exception link, discarding the current one;
        // null clears the link.
        setErrorHandlerItem(errorHandlerItem, errorHandlerItem==null?null:new TWProcessGlobalExceptionLink(this));
    }

    /**
     * A non-null item with no global handler first creates one, which fires its own property
     * change and enables the error handler flag. Passing null clears the item and link but leaves
     * an existing handler in place.
     */
    public void setErrorHandlerItem(TWProcessItem errorHandlerItem, TWProcessGlobalExceptionLink globalExceptionLink) {
        Object oldValue = this.errorHandlerItem;
        this.errorHandlerItem = errorHandlerItem;

        if (this.errorHandlerItem != null && globalExceptionHandler == null) {
            createGlobalExceptionHandler();
        }

        this.globalExceptionLink = globalExceptionLink;
        firePropertyChange(PROPERTY_ERROR_HANDLER_ITEM, oldValue, this.errorHandlerItem);
    }

    protected String getServerSideValidatorClassName() {
        return "com.alvilin.server.core.validator.TWProcessServerSideValidator";
    }

    public TWProcessStartPoint getStartPoint() {
        return startPoint;
    }

    public TWProcessStartLink getStartLink() {
        return startLink;
    }

    public TWProcessGlobalExceptionLink getGlobalExceptionLink() {
        return globalExceptionLink;
    }

    /**
     * Adds the link to this process, adjusting the record state of a link that was
     * removed before, and fires an object added event.
     */
    public void addProcessLink( TWProcessLink result ) {
        // A link taken back out of removed_processLinks is given record state 3; the next check
        // then leaves it alone, since only state 2 is changed to 1.
        if (removed_processLinks != null && removed_processLinks.remove(result)) {
            result.setRecordState(3);
        }
        if (result.getRecordState() == 2) {
            result.setRecordState(1);
        }
        if (processLinks == null) {
            processLinks = CollectionsFactory.newArrayList();
        }
        processLinks.add(result);
        result.setParent(this);
        fireObjectAdded(result);
    }
    
    public TWProcessGlobalExceptionHandler getGlobalExceptionHandler() {
        return globalExceptionHandler;
    }

    /**
     * The error handler flag is kept in step with the handler: any handler sets it true, null sets
     * it false.
     */
    public void setGlobalExceptionHandler(TWProcessGlobalExceptionHandler globalExceptionHandler) {
        Object oldValue = this.globalExceptionHandler;
        this.globalExceptionHandler = globalExceptionHandler;
        if(globalExceptionHandler == null) {
        	setIsErrorHandlerEnabled(false);
        } else {
        	setIsErrorHandlerEnabled(true);
        }
        firePropertyChange(PROPERTY_GLOBAL_EXCEPTION_HANDLER, oldValue, this.globalExceptionHandler);
    }

    /**
     * Goes through the setter, so the enable flag and the property change apply to the new handler
     * as well.
     */
    public void createGlobalExceptionHandler() {
        setGlobalExceptionHandler(new TWProcessGlobalExceptionHandler(this));
    }

    /**
     * The source item is matched by identity and the end state id by equals; links without an end
     * state id and a null endStateId argument never match.
     */
    public TWProcessLink findProcessLink(TWProcessItem fromItem, String endStateId) {
        List processLinks = getProcessLinks();
        if (processLinks != null) {
            for (Iterator iterator = processLinks.iterator(); iterator.hasNext();) {
                TWProcessLink current = (TWProcessLink) iterator.next();
                if ((current.getFromItem() == fromItem) && current.getEndStateId() != null && current.getEndStateId().equals(endStateId)) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * After unlisting, the source item's component is told through linkRemoved; the link's source
     * item and its component must be non-null.
     */
    public void unlistProcessLink(TWProcessLink obj) {
        super.unlistProcessLink(obj);
        doNotifyFromItem(obj);
    }

    /**
     * Returns the first link in list order whose end state id equals the end state's id, whatever
     * item the link starts from.
     */
    public TWProcessLink findLinkFromEndState(EndState endState) {
        List links = getProcessLinks();
        for (int i = 0; i < links.size(); i++) {
            TWProcessLink link = (TWProcessLink) links.get(i);
            if (endState.getId().equals(link.getEndStateId())) {
                return link;
            }
        }
        return null;
    }

    /**
     * Only the first link with that end state is checked; it is removed only when its source
     * component has the same id as from, so a later link with the same end state id is never
     * considered.
     */
    public void removeProcessLink(EndState endState, TWComponentPO<?> from) {
    	TWProcessLink link = findLinkFromEndState(endState);
    	if (link != null && link.getFromItem().getTWComponentPO().getId().equals(from.getId())) {
    		link.remove();
    	}
    }

    /**
     * Like unlistProcessLink, notifies the source component after the base removal.
     */
    public void removeProcessLink(TWProcessLink obj) {
        super.removeProcessLink(obj);
        doNotifyFromItem(obj);
    }

    private void doNotifyFromItem(TWProcessLink link) {
        TWComponentPO<?> fromItem = link.getFromItem().getTWComponentPO();
        fromItem.linkRemoved(link);
    }

    /**
     * This is implementation of UniqueNameContext interface
     */
    public boolean isUnique(String name, Object source, String propertyName) {
        if (source instanceof TWProcessLocalVariable) {
            TWProcessLocalVariable localVariable = (TWProcessLocalVariable) source;
            ArrayList allVars = new ArrayList(getProcessVariables());
            allVars.addAll(getProcessParameters());
            for (Iterator iter = allVars.iterator(); iter.hasNext();) {
                TWProcessLocalVariable var = (TWProcessLocalVariable) iter.next();
                if (var == localVariable) {
                    continue;
                }
                if (var.getName() == null || name == null || !var.getName().equals(name))
                {
                    continue;
                }

                //they are the same, but is that OK?
                if (isInputParameter(localVariable) && isOutputParameter(var)) //if in the input and the out the other one, ok
                {
                    continue;
                }
                if (isOutputParameter(localVariable) && isInputParameter(var)) {
                    continue;
                }
                return false;  //if it is anything else not unique
            }
        }
        else if (source instanceof TWProcessItem || source == TWProcessItem.class) {
            for (Iterator iter = getProcessItems().iterator(); iter.hasNext();) {
                TWProcessItem item = (TWProcessItem) iter.next();
                if (item == source) {
                    continue;
                }
                // Item names are compared exactly and case-sensitively here, unlike the name
                // generator above.
                if (name.equals(item.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isProcessParameter(Object o) {
        return o instanceof TWProcessParameter;
    }

    /**
     * Anything that is not a process parameter, including a plain local variable, counts as
     * neither input nor output.
     */
    private boolean isInputParameter(Object o) {
        if (isProcessParameter(o)) {
            TWProcessParameter param = (TWProcessParameter) o;
            return param.isInputParameter();
        }
        return false;
    }

    private boolean isOutputParameter(Object o) {
        if (isProcessParameter(o)) {
            TWProcessParameter param = (TWProcessParameter) o;
            return param.isOutputParameter();
        }
        return false;
    }

    /**
     * Start and global exception links are not included here; they are returned as connections.
     */
    public List getAllDiagramElements() {
        List elements = new ArrayList();
        elements.addAll(getProcessItems());
        elements.addAll(getProcessLabels());
        if (getStartPoint() != null)
            elements.add(getStartPoint());
        if (getGlobalExceptionHandler() != null)
            elements.add(getGlobalExceptionHandler());
        return elements;
    }

    /**
     * Besides the process links, collects the global exception link, the start link and every
     * item's error handler link, skipping the ones that are absent.
     */
    public List getAllDiagramConnections() {
        List connections = new ArrayList();
        connections.addAll(getProcessLinks());
        if (getGlobalExceptionLink() != null)
            connections.add(getGlobalExceptionLink());
        if (getStartLink() != null)
            connections.add(getStartLink());

        // collect error handler item links
        for (Iterator it = getProcessItems().iterator(); it.hasNext();) {
            TWProcessItem item = (TWProcessItem) it.next();
            if (item.getErrorHandlerLink() != null)
                connections.add(item.getErrorHandlerLink());
        }

        return connections;
    }

    /**
     * After the dependencies were updated, resource links that no longer have a
     * resource bundle group are removed.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // Links are collected first and removed in a second loop so that the list is not changed
        // while it is being iterated. Each link is both detached from this process and removed
        // itself.
        boolean result = super.updateExternalDependencies(dependencyUpdates);
        if (result) {
            List processLinks = getResourceProcessLinks();
            if (processLinks != null) {
                List<ResourceProcessLink> linksToRemove = new ArrayList<ResourceProcessLink>();
                for (Iterator iter = processLinks.iterator(); iter.hasNext();) {
                    ResourceProcessLink child = (ResourceProcessLink) iter.next();
                    if (child.getResourceBundleGroupId() == null) {
                        linksToRemove.add(child);
                    }
                }
                for (Iterator iter = linksToRemove.iterator(); iter.hasNext();) {
                    ResourceProcessLink child = (ResourceProcessLink) iter.next();
                    removeResourceProcessLink(child);
                    child.remove();
                }
            }
        }
        return result;
    }

    /**
     * Each child element is optional. A global handler element always creates a fresh handler
     * before loading, replacing any existing one, while the global exception link and the start
     * link are loaded only into objects that already exist.
     */
    public void loadXML(Element dataElement) throws AlraNoException {
        Element layoutDataElement = dataElement.getChild(PROPERTY_LAYOUT_DATA);
        if (layoutDataElement != null) {
            getLayoutData().loadFromXML(layoutDataElement);
        }

        Element startPointElement = dataElement.getChild("startPoint");
        if (startPointElement != null) {
            getStartPoint().loadFromXML(startPointElement);
        }

        Element startLinkElement = dataElement.getChild("startLink");
        if (startLinkElement != null) {
            getStartLink().loadFromXML(startLinkElement);
        }

        Element globalExceptionHandlerElement = dataElement.getChild(TAG_GLOBAL_EXCEPTION_HANDLER);
        if (globalExceptionHandlerElement != null) {
            createGlobalExceptionHandler();
            getGlobalExceptionHandler().loadFromXML(globalExceptionHandlerElement);
        }

        Element globalExceptionLinkElement = dataElement.getChild(TAG_GLOBAL_EXCEPTION_LINK);
        if (globalExceptionLinkElement != null && getGlobalExceptionLink() != null) {
            getGlobalExceptionLink().loadFromXML(globalExceptionLinkElement);
        }
    }

    /**
     * Writes the same element names that loadXML reads; layout data and start point are always
     * written and must be non-null, the others only when present.
     */
    public void saveXML(Element dataElement) {
        Element layoutDataElement = new Element(PROPERTY_LAYOUT_DATA);
        dataElement.addContent(layoutDataElement);
        getLayoutData().toXML(layoutDataElement);

        Element startPointElement = new Element("startPoint");
        dataElement.addContent(startPointElement);
        getStartPoint().toXML(startPointElement);

        if (getStartLink() != null) {
            Element startLinkElement = new Element("startLink");
            dataElement.addContent(startLinkElement);
            getStartLink().toXML(startLinkElement);
        }

        if (getGlobalExceptionHandler() != null) {
            Element globalExceptionHandlerElement = new Element(TAG_GLOBAL_EXCEPTION_HANDLER);
            dataElement.addContent(globalExceptionHandlerElement);
            getGlobalExceptionHandler().toXML(globalExceptionHandlerElement);
        }

        if (getGlobalExceptionLink() != null) {
            Element globalExceptionLinkElement = new Element(TAG_GLOBAL_EXCEPTION_LINK);
            dataElement.addContent(globalExceptionLinkElement);
            getGlobalExceptionLink().toXML(globalExceptionLinkElement);
        }
    }

    /**
     * type must be non-null; its Integer code is what gets stored.
     */
    public void setExposedType(ExposedType type) {
        setExposedType(type.getDbValue());
    }

    /**
     * A null parentType falls into the first branch. Example: parent HUMAN (3) with nested REGULAR
     * (0) gives true, while parent RULE (1) with nested HUMAN (3) gives false; AJAX and
     * INSTALLATION never nest.
     */
    public static boolean isNestableType(BigDecimal nestedType, BigDecimal parentType) {
        // Rule, integration and general system services nest anywhere; regular and human
        // services nest only inside regular or human services.
	    if (!ServiceType.HUMAN.getType().equals(parentType) && !ServiceType.REGULAR.getType().equals(parentType)) {
            return ServiceType.RULE.getType().equals(nestedType) ||
                   ServiceType.INTEGRATION.getType().equals(nestedType) ||
                   ServiceType.BACKGROUND.getType().equals(nestedType);
        } else {
            return (ServiceType.RULE.getType().equals(nestedType) ||
                    ServiceType.INTEGRATION.getType().equals(nestedType) ||
                    ServiceType.BACKGROUND.getType().equals(nestedType) ||
                    ServiceType.REGULAR.getType().equals(nestedType) ||
                    ServiceType.HUMAN.getType().equals(nestedType));
        }
    }

    @Override
    public void validate(Collection<ValidationError> validationErrors) {
        // Items are visited only when a versioning context exists and there is at least one item;
        // one visitor obtained for this process visits each item in turn, adding to the same error
        // collection.
        super.validate(validationErrors);

        if (getVersioningContext()!=null) {
            List<TWProcessItem> processItemList = getProcessItems();
            if (processItemList != null && processItemList.size() > 0) {
                TWProcessValidationVisitor validator = TWProcessValidationVisitor.getValidationVisitor(this);
                for (TWProcessItem processItem : processItemList) {
                    validator.visit(validationErrors, processItem);
                }
            }
        }
    }

    /**
     * Only components that implement TWCallableMapping refresh their mappings; other items are
     * skipped, and a null or empty item list does nothing.
     */
    public void refreshComponentParameterMappings() {
        List<TWProcessItem> processItemList = getProcessItems();
        if (processItemList != null && processItemList.size() > 0) {
            for (TWProcessItem processItem : processItemList) {
                TWComponentPO component = processItem.getTWComponentPO();
                if (component instanceof TWCallableMapping) {
                    TWCallableMapping<?,?,?> callableMapping = (TWCallableMapping<?,?,?>) component;
                    callableMapping.refreshMappings();
                }
            }
        }
    }

    /**
     * Not serialized; getParameterAndVariableExpressionsCache recreates it on demand.
     */
    private transient ScriptCache parameterAndVariableExpressionsCache;

    /**
     * Built lazily by createItemMap and read by getItemById; nothing in this class resets it.
     */
    private Map<ID<POType.ProcessItem>, TWProcessItem> itemsMap;
    /**
     * Built lazily by createLinksMap, keyed by link id.
     */
    private Map linksMap;

    /**
     * False unless setGenerateNewGuids is called; only overlay reads it.
     */
    private boolean generateNewGuids;

    private TWProcessLayoutData layoutData = new TWProcessLayoutData(this);

    /**
     * Set together with startLink by setStartProcessItem, except in clonePO and overlay, where the
     * fields are assigned separately.
     */
    private TWProcessItem startProcessItem;
    private TWProcessStartLink startLink;

    /**
     * Set together with errorHandlerItem by setErrorHandlerItem, and replaced or cleared by
     * overlay from the import file.
     */
    private TWProcessGlobalExceptionLink globalExceptionLink;
    private TWProcessItem errorHandlerItem;

    /**
     * Created with the process and replaced, not updated, by overlay.
     */
    private TWProcessStartPoint startPoint = new TWProcessStartPoint(this);
    private TWProcessGlobalExceptionHandler globalExceptionHandler;

    private Set affectedProcessesDuringLastSave;
}
