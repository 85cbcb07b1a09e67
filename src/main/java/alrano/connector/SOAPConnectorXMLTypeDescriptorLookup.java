/*
 * Caches an XMLTypeDescriptorContext for each pair of versioning context and WSDL operation, built
 * from the classes that the operation's parameter types name plus every class they depend on,
 * transitively. One shared instance with a maximum size of 100 is used. serverLookup records each
 * operation under its context in keyMap before it builds the descriptor. Both change hooks route
 * to handleItemChange. When a TWClass is added, changed or deleted in a context, handleItemChange
 * uses that record to remove every cached entry of the context.
 */
package alrano.connector;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.xml.XMLTypeDescriptorContext;
import com.alvilin.data.wsdl.TWOperationData;
import com.alvilin.data.wsdl.TWOperationParameterData;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SOAPConnectorXMLTypeDescriptorLookup extends SnapshotContextFIFOCachedServerResultWithLookaside<Pair<VersioningContext, TWOperationData>, XMLTypeDescriptorContext> {

    /**
     * Created eagerly with a maximum size of 100, which is passed on to the superclass together
     * with the cache name.
     */
    private static SOAPConnectorXMLTypeDescriptorLookup instance = new SOAPConnectorXMLTypeDescriptorLookup(100);

    public static SOAPConnectorXMLTypeDescriptorLookup getInstance() {
        return instance;
    }

    /**
     * Maps each context to the operations looked up in it, so invalidation can find the composite
     * keys it must remove; wrapped as a synchronized map and locked explicitly in serverLookup.
     */
    private final Map<VersioningContext, List<TWOperationData>> keyMap = Collections.synchronizedMap(new HashMap<VersioningContext, List<TWOperationData>>(100));

    protected SOAPConnectorXMLTypeDescriptorLookup(int maxSize) {
        super("SOAPConnector.XMLTypeDescriptors", maxSize);
    }

    @Override
    protected VersioningContext getContext(Pair<VersioningContext, TWOperationData> key) {
        return key.getFirst();
    }

    protected void handleItemAddedOrModified(VersioningContext context, ID id) {
        handleItemChange(context, id);
    }

    protected void handleItemDeleted(VersioningContext context, ID id) {
        handleItemChange(context, id);
    }

    private void handleItemChange(VersioningContext context, ID id) {
        // Any class change drops every cached operation of the context, not only those using that
        // class. For example, with operations A and B cached for one context, editing any TWClass
        // there removes both, and later lookups rebuild them. Changes to items of other types are
        // ignored.
        if (POType.TWClass.equals(id.getType())) {
            List<TWOperationData> operationDataList = keyMap.remove(context);
            if (operationDataList != null) {
                for (TWOperationData data : operationDataList) {
                    remove(Pair.create(context,data));    
                }
            }
        } 
    }

    @Override
    public XMLTypeDescriptorContext serverLookup(Pair<VersioningContext, TWOperationData> key) {
        // The get, the put and the add are done while holding the map's lock, so concurrent
        // lookups for one context share one list. The same operation may be added more than
        // once, which only repeats the removals later.
        synchronized (keyMap) {
            List<TWOperationData> operationDataList = keyMap.get(key.getFirst());
            if (operationDataList == null) {
                operationDataList = CollectionsFactory.newArrayList();
                keyMap.put(key.getFirst(), operationDataList);
            }
            operationDataList.add(key.getSecond());
        }
        
        XMLTypeDescriptorContext typeDescriptorContext = null;
         
        try {
            typeDescriptorContext = new XMLTypeDescriptorContext(key.getFirst(),getNeededClasses(key.getSecond(),key.getFirst())); 
        } catch (AlraNoException e) {
            // The checked failure from class loading is rethrown unchecked, so no descriptor is
            // built for this key.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        
        return typeDescriptorContext;        
    }

    private List<TWClass> getNeededClasses(TWOperationData operationData, VersioningContext context) throws AlraNoException {
        // Input parameters are gathered first, then output parameters; each parameter's class is
        // found by the local part of its XML type name.
        List<TWOperationParameterData> parameters = CollectionsFactory.newArrayList();
        parameters.addAll(operationData.getInputParameters());
        parameters.addAll(operationData.getOutputParameters());
        LinkedList<TWClass> classes = CollectionsFactory.newLinkedList();

        LinkedList<TWClass> result = CollectionsFactory.newLinkedList();
        List<String> processed = CollectionsFactory.newLinkedList();


        for (TWOperationParameterData data : parameters) {
            String className = data.getType().getLocalPart();

            Reference<POType.TWClass> ref = ReferenceHelper.findByName(context, POType.TWClass, className);
            // A type name with no class in this context, or a reference that does not load, is
            // skipped, so it adds nothing to the descriptor.
            if (ref == null) {
                continue;
            } 

            TWClass twClass = TWClassFactory.getInstance().findQuietlyByPrimaryKey(context, ref);
            if (twClass == null) {
                continue;
            }

            classes.add(twClass);
        }

        // walk the dependent classes breadth-first, visiting each class version once
        while (classes.size() > 0) {
            TWClass twClass = classes.removeFirst();
            // A class can be queued twice before it is processed, so it is checked again here. For
            // example, suppose parameter types X and Y, where X depends on Y. The queue starts as
            // [X, Y]. X is added and Y is queued again because it has not been processed yet,
            // leaving [Y, Y]. The first Y is added and the second is skipped, giving [X, Y].
            if (twClass == null || processed.contains(twClass.getVersionId().toString())) {
                continue;
            }

            result.add(twClass);
            // Visits are keyed by the version id's string form, so two versions of the same class
            // count as different classes.
            processed.add(twClass.getVersionId().toString());
    
            List<Reference<POType.TWClass>> dependentClasses = twClass.getRefsOfDependentClasses();
            if (dependentClasses != null) {
                for (Reference<POType.TWClass> ref : dependentClasses) {
                    TWClass tmpCls = TWClassFactory.getInstance().findQuietlyByPrimaryKey(context, ref);
                    if (tmpCls != null && !processed.contains(tmpCls.getVersionId().toString())) {
                        classes.add(tmpCls);
                    }
                }
            }
        }

        // Classes appear in breadth-first discovery order, starting with the parameter classes.
        return result;

    }    
}
