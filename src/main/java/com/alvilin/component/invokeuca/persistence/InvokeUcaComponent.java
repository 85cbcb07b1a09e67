/*
 * Implements a process component that invokes a UCA: it stores a reference to the UCA, resolves
 * that UCA to the service process it points at, and keeps parameter mappings between that
 * process's parameters and this component. Mapping work goes to a lazily built inner adapter.
 * After every refresh, the per-parameter lookup map is rebuilt so
 * getParameterMappingByProcessParameterId sees the new mappings. Resolution always goes the same
 * way through the registry's tree element lookup: UCA reference, then UCA element, then its
 * process reference, then process element. Import, dependency updates and user selection of a new
 * UCA all refresh the mappings before or while the new UCA reference is stored.
 */
package com.alvilin.component.invokeuca.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.ParameterMappingParent;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.invokeuca.persistence.autogen.InvokeUcaComponentAutoGen;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableMapping;
import com.alvilin.core.callable.TWCallableOutputParameter;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.core.callable.TWProcessCallableMappingAdapter;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Serves both as the parent of its ParameterMapping objects and as a TWCallableMapping whose
 * callable is the UCA's process. The TWCallableMapping calls are forwarded to the inner adapter,
 * except that the process cannot be set directly: setCallableRef and setCallableRefByUser throw.
 */
public class InvokeUcaComponent extends InvokeUcaComponentAutoGen implements ParameterMappingParent,
        TWCallableMapping<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> {

    private static final long serialVersionUID = 6810671712398108393L;
    public static final String END_STATE_ID = "Out";
    /**
     * Read from configuration under the component name "InvokeUca" when the class is initialized,
     * so that configuration must already be loaded before this class is first used.
     */
    public static final String END_STATE_LABEL =
            TWConfiguration.getInstance().getCommon().getProcessItemComponents().getComponentByName("InvokeUca").getParameterValue("EndStateName");

    /**
     * Index of getParameterMappings() keyed by process parameter ID; null until first built. When
     * two mappings share an ID, the later one in the list wins because each put overwrites.
     */
    private Map<ID<POType.ProcessParameter>, ParameterMapping> parameterMappingByProcessParameterId;
    /**
     * Transient, so it is null after deserialization and is recreated on demand by
     * getParameterMappingExpressionCache.
     */
    private transient ScriptCache parameterMappingExpressionCache;
    /**
     * Created on first use by getCallableMapping; never read directly elsewhere.
     */
    private InvokeUcaMappingAdapter callableMapping;

    /**
     * Adapter bound to this component through the super constructor; it takes its versioning
     * context from the outer component and forwards setCallableRef to the outer setCallableRef,
     * which throws UnsupportedOperationException.
     */
    private class InvokeUcaMappingAdapter extends TWProcessCallableMappingAdapter {

        private InvokeUcaMappingAdapter() {
            super(InvokeUcaComponent.this);
        }

        public VersioningContext getVersioningContext() {
            return InvokeUcaComponent.this.getVersioningContext();
        }

        public void setCallableRef(Reference<POType.TWProcess> callableRef) {
            InvokeUcaComponent.this.setCallableRef(callableRef);
        }

        /**
         * Each step resolves quietly, so a missing context, unresolvable UCA or process reference,
         * or absent tree element ends the refresh silently and leaves the mappings as they were.
         * It does not rebuild the outer parameter map; the outer refreshMappings() does that after
         * calling this.
         */
        public void refreshMappings() {
            if (getVersioningContext() != null) {
                ResolvedID<POType.UCA> rid = Reference.resolveQuietly(getVersioningContext(), getUcaRef());
                if (rid != null) {
                    UCATreeElement ucaElement = (UCATreeElement) getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
                    if (ucaElement != null) {
                        //look up the service
                        ResolvedID<POType.TWProcess> processRid =
                                Reference.resolveQuietly(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                        if (processRid != null) {
                            TWTreeProcessElement processElement =
                                    (TWTreeProcessElement) getTreeElementLookup().lookup(processRid.getVersioningContext(), processRid.getId());
                            if (processElement != null) {
                                refreshMappings(processElement);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * A new single-entry list is built on each call, so callers may change it without affecting
     * the component.
     */
    public List<EndState> getEndStates() throws AlraNoException {
        List<EndState> result = CollectionsFactory.newArrayList();
        result.add(new EndState(END_STATE_ID, END_STATE_LABEL));
        return result;
    }

    @Override
    public TWComponentPO cloneTWComponentPO() throws AlraNoException {
        return (TWComponentPO) clonePO();
    }

    /**
     * Prepends the UCA reference's dependency path to the process reference stored on the UCA
     * element, so the returned reference is expressed from this component's side of the
     * dependency. Returns null when no UCA is attached.
     */
    public Reference<POType.TWProcess> getProcessRef() {
        if (getUcaRef() != null) {
            return Reference.prepend(getUcaRef().getDependencyPath(), getUcaTreeElement().getProcessRef());
        }
        return null;
    }

    /**
     * Always replaces the map with a fresh one rather than clearing it, so the old instance held
     * by another caller is not modified.
     */
    private synchronized void populateParameterMappingsMap() {
        parameterMappingByProcessParameterId = CollectionsFactory.newHashMap();
        for (ParameterMapping parameterMapping : getParameterMappings()) {
            parameterMappingByProcessParameterId.put(parameterMapping.getParameterId(), parameterMapping);
        }
    }

    /**
     * Builds the index on first use. Returns null when no mapping exists for the given ID.
     */
    public synchronized ParameterMapping getParameterMappingByProcessParameterId(ID<POType.ProcessParameter> processParameterId) {
        if (parameterMappingByProcessParameterId == null) {
            populateParameterMappingsMap();
        }
        return parameterMappingByProcessParameterId.get(processParameterId);
    }

    public ScriptCache getParameterMappingExpressionCache() {
        if (parameterMappingExpressionCache == null) {
            parameterMappingExpressionCache = new ScriptCache();
        }
        return parameterMappingExpressionCache;
    }

    /**
     * Only the UCA reference is required; parameter mappings may be empty.
     */
    public boolean requiredFieldsFilled() {
        return getUcaRef() != null;
    }

    public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
        // clear the collection
        parameterMappings = null;
        super.overlay(element, exportImportContext);
        // Applies each parameterMapping child element of the imported XML onto the current mapping
        // collection.
        ParameterMapping.overlayParameterMappings(element.getChildren("parameterMapping"), getParameterMappings(),
                exportImportContext);
        if (getUcaRef() != null) {
            // The import context's versioning context, not the component's own, is used both to
            // resolve the references and as the context passed to the mapping refresh.
            VersioningContext exportImportVC = exportImportContext.getVersioningContext();
            ResolvedID<POType.UCA> rid = Reference.resolveQuietly(exportImportVC, getUcaRef());
            if (rid != null) {
                UCATreeElement ucaElement = (UCATreeElement) getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
                if (ucaElement != null) {
                    ResolvedID<POType.TWProcess> processRid =
                            Reference.resolveQuietly(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                    if (processRid != null) {
                        TWTreeProcessElement processElement =
                                (TWTreeProcessElement) getTreeElementLookup().lookup(processRid.getVersioningContext(), processRid.getId());
                        if (processElement != null) {
                            // Same dependency-path prefixing as getProcessRef, built from the
                            // already found UCA element.
                            Reference<POType.TWProcess> processRef = Reference.prepend(getUcaRef().getDependencyPath(), ucaElement.getProcessRef());
                            getCallableMapping().refreshMappings(processElement, exportImportVC, processRef);
                            // Rebuilt after the refresh so the index matches the refreshed
                            // mappings.
                            populateParameterMappingsMap();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean updateDependencyUcaRef(Map<Reference, Reference> dependencyUpdates, Reference ref) {
        // An unchanged reference returns false to report that no update was made. A null ref is
        // not treated as unchanged: it falls through, clears the UCA reference and returns true.
        if (ref != null && ref.equals(getUcaRef())) {
            // nothing to do
            return false;
        }

        @SuppressWarnings("unchecked")
        Reference<POType.UCA> updatedUcaRef = POType.UCA.cast(ref);
        // Mappings are refreshed only when there is a new reference and this component has a
        // versioning context; otherwise only the stored reference is swapped.
        if (ref != null && getVersioningContext() != null) {
            TWTreeProcessElement processElement = null;
            Reference<POType.TWProcess> processRef = null;
            // Resolution here uses the component's own versioning context, unlike overlay, which
            // uses the import context's.
            ResolvedID<POType.UCA> rid = Reference.resolveQuietly(getVersioningContext(), updatedUcaRef);
            if (rid != null) {
                UCATreeElement ucaElement = (UCATreeElement) getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
                if (ucaElement != null) {
                    processRef = ucaElement.getProcessRef();
                    ResolvedID<POType.TWProcess> processRid =
                            Reference.resolveQuietly(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                    if (processRid != null) {
                        processElement =
                                (TWTreeProcessElement) getTreeElementLookup().lookup(processRid.getVersioningContext(), processRid.getId());
                    }
                }
            }
            // If any lookup step failed, processElement is still null, so the mappings keep their
            // old state. The new UCA reference is still stored below and true is returned.
            if (processElement != null) {
                getCallableMapping().refreshMappings(processElement, getVersioningContext(),
                        Reference.prepend(updatedUcaRef.getDependencyPath(), processRef));
                populateParameterMappingsMap();
            }
        }
        setUcaRef(updatedUcaRef);
        return true;
    }

    public BigDecimal getParentType() {
        // Type tag telling ParameterMapping which kind of parent owns it.
        return ParameterMapping.TYPE_INVOKE_UCA;
    }

    public TWCallableInputParameterMapping<POType.ProcessParameter> addInputParameterMapping() {
        ParameterMapping parameterMapping = addParameterMapping();
        // Only input mappings are flagged; addOutputParameterMapping returns the mapping exactly
        // as addParameterMapping created it.
        parameterMapping.setIsInput(true);
        return parameterMapping;
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> addOutputParameterMapping() {
        return addParameterMapping();
    }

    /**
     * Lazy creation is not synchronized, so concurrent first calls could each build an adapter.
     */
    private InvokeUcaMappingAdapter getCallableMapping() {
        if (callableMapping == null) {
            callableMapping = new InvokeUcaMappingAdapter();
        }
        return callableMapping;
    }

    public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
        return getCallableMapping().createInputParameterMapping(parameter, classRef);
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
        return getCallableMapping().createOutputParameterMapping(parameter, classRef);
    }

    public TWCallableInputParameterMapping<POType.ProcessParameter> findInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter) {
        return getCallableMapping().findInputParameterMapping(parameter);
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> findOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter) {
        return getCallableMapping().findOutputParameterMapping(parameter);
    }

    public Reference<POType.TWProcess> getCallableRef() {
        // The callable is never stored; it is derived from the UCA reference each time.
        return getProcessRef();
    }

    public List<TWCallableInputParameterMapping<POType.ProcessParameter>> getInputParameterMappings() {
        return getCallableMapping().getInputParameterMappings();
    }

    public List<TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputParameterMappings() {
        return getCallableMapping().getOutputParameterMappings();
    }

    public void reflectCurrentState(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement) {
        getCallableMapping().reflectCurrentState(callableElement);
    }

    public void setInputParameterMappings(List<TWCallableInputParameterMapping<POType.ProcessParameter>> inputParameterMappings) {
        getCallableMapping().setInputParameterMappings(inputParameterMappings);
    }

    public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<POType.ProcessParameter>> outputParameterMappings) {
        getCallableMapping().setOutputParameterMappings(outputParameterMappings);
    }

    public void setCallableRef(Reference<POType.TWProcess> callableRef) {
        // The process is fixed by the attached UCA, so it is changed through the UCA reference
        // (setUcaRefByUser) instead.
        throw new UnsupportedOperationException();
    }

    public void refreshMappings(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement) {
        // Mapping refresh first, then the index rebuild, so lookups by parameter ID see the new
        // mappings.
        getCallableMapping().refreshMappings(callableElement);
        populateParameterMappingsMap();
    }

    public void setCallableRefByUser(Reference<POType.TWProcess> callableRef,
            TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> newElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * The caller passes an already resolved process element and process reference; no lookup
     * happens here. Mappings are refreshed against the component's own versioning context, and the
     * UCA reference is stored last.
     */
    public void setUcaRefByUser(Reference<POType.UCA> ucaRef, TWTreeProcessElement newElement, Reference<POType.TWProcess> processRef) throws AlraNoException {
        getCallableMapping().refreshMappings(newElement, getVersioningContext(), processRef);
        populateParameterMappingsMap();
        setUcaRef(ucaRef);
    }

    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
        // Mapping validation runs only when a UCA is attached and its process could be resolved,
        // since otherwise there is no current state to compare against.
        if (getUcaRef() != null && reflectCurrentState(validationErrors)) {
            getCallableMapping().validate(validationErrors);
        }
    }

    /**
     * Returns true only when the UCA and its process both resolve and the process element is
     * found, after the adapter has taken the process's current state. A broken UCA reference, a
     * UCA missing from the lookup, a broken process reference or a missing process element each
     * adds one standard error and returns false. With no versioning context it returns false
     * without adding an error, and a resolve that returns null without throwing also adds none.
     */
    private boolean reflectCurrentState(Collection<ValidationError> validationErrors) {
        if (getVersioningContext() != null) {
            //look up the UCA
            ResolvedID<POType.UCA> rid = null;
            try {
                // Strict resolve is used here, unlike the quiet resolves elsewhere, so a broken
                // reference becomes a validation error instead of being skipped.
                rid = Reference.resolve(getVersioningContext(), getUcaRef());
            }
            catch (BrokenReferenceException e) {
                ValidationError.addStandardError(validationErrors, this, "",
                        "Attached UCA is unreachable",
                        "Attached UCA is unreachable");
            }
            if (rid != null) {
                // Fetches every tree element of UCA type in the resolved context as a map by ID,
                // then picks this UCA's entry.
                Map<ID, TWTreeElement> ucaElements = getTreeElementLookup().lookup(new Pair(
                        rid.getVersioningContext(), POType.UCA));
                UCATreeElement ucaElement = (UCATreeElement) ucaElements.get(rid.getId());
                if (ucaElement != null) {
                    //look up the service
                    ResolvedID<POType.TWProcess> processRid = null;
                    try {
                        processRid = Reference.resolve(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                    }
                    catch (BrokenReferenceException e) {
                        ValidationError.addStandardError(validationErrors, this, "",
                                "Attached Service of attached UCA is unreachable",
                                "Attached Service of attached UCA is unreachable");
                    }
                    if (processRid != null) {
                        Map<ID, TWTreeElement> processElements = getTreeElementLookup().lookup(new Pair(
                                processRid.getVersioningContext(), POType.TWProcess));
                        TWTreeProcessElement processElement = (TWTreeProcessElement) processElements.get(processRid.getId());
                        if (processElement != null) {
                            getCallableMapping().reflectCurrentState(processElement);
                            return true;
                        }
                        else {
                            ValidationError.addStandardError(validationErrors, this, "",
                                    "Attached Service of attached UCA is unreachable",
                                    "Attached Service of attached UCA is unreachable");
                        }
                    }
                }
                else {
                    ValidationError.addStandardError(validationErrors, this, "",
                            "Attached UCA is unreachable",
                            "Attached UCA is unreachable");
                }
            }
        }
        return false;
    }

    private UCATreeElement getUcaTreeElement() {
        // Uses the strict resolve without catching, so a broken UCA reference propagates as
        // BrokenReferenceException to getProcessRef's caller. Returns null when the UCA element is
        // not in the lookup.
        ResolvedID<POType.UCA> rid = Reference.resolve(getVersioningContext(), getUcaRef());
        if (rid != null) {
            Map<ID, TWTreeElement> ucaElements = getTreeElementLookup().lookup(new Pair(
                    rid.getVersioningContext(), POType.UCA));
            return (UCATreeElement) ucaElements.get(rid.getId());
        }
        return null;
    }

    private ContextAndTypeTreeElementsLookup getTreeElementLookup() {
        // Fetched from the registry on every call; nothing is cached on the component.
        return Registry.getInstance().getObject(
                PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
    }

    @Override
    public void refreshMappings() {
        // Same order as the other refresh paths: adapter refresh, then index rebuild.
        getCallableMapping().refreshMappings();
        populateParameterMappingsMap();
    }

}
