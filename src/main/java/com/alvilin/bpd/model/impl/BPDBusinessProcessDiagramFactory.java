package com.alvilin.bpd.model.impl;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.view.BPDViewBusinessProcessDiagram;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.BpdParameterPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.rmi.dgc.VMID;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * BPDBusinessProcessDiagramFactory is responsible for creating and/or obtaining access to BPDBusinessProcess objects.
 */
public class BPDBusinessProcessDiagramFactory
{
    private static final Logger logger = Logger.getLogger( BPDBusinessProcessDiagramFactory.class );

    /**
     * A lazily created singleton; getInstance is synchronized so only one instance is built.
     */
    private static BPDBusinessProcessDiagramFactory factory = null;

    /** Define a constructed instance of the BPDTransferDataHelperFactory */
    private final BPDTransferDataHelperFactory bpdTransferFactory;

    /**
     * Returns the shared factory instance, creating it on first use.
     */
    public synchronized static BPDBusinessProcessDiagramFactory getInstance()
    {
        if ( factory == null )
        {
            factory = new BPDBusinessProcessDiagramFactory();
        }
        return factory;
    }

    /**
     * Default Constructor for the factory object.
     */
    public BPDBusinessProcessDiagramFactory()
    {
        this( BPDTransferDataHelperFactory.getInstance() );
    }
    
    /**
     * Lets the caller supply the transfer factory used for all persistence calls.
     */
    public BPDBusinessProcessDiagramFactory(BPDTransferDataHelperFactory bpdTransferFactory)
    {
        this.bpdTransferFactory = bpdTransferFactory;
    }

    /**
     * Find and unmarshal all Business Process Diagrams.
     * 
     * @param context
     * @return A List of all the available Business Process Diagrams
     * @throws AlraNoException 
     * @throws BpmnException 
     */
    public List<BPDBusinessProcessDiagramImpl> findAll(VersioningContext context) throws BpmnException, AlraNoException
    {
        Collection<BPDTransferDataHelper> bpds = bpdTransferFactory.findAll(context);
        List<BPDBusinessProcessDiagramImpl> results = CollectionsFactory.newArrayList(bpds.size());
        
        for(BPDTransferDataHelper bpd : bpds)
        {
            results.add((BPDBusinessProcessDiagramImpl) bpd.getDiagram());
        }
        return results;
    }

    /**
     * Saves the diagram and updates its modification date.
     * 
     * @param context
     * @param diagram
     * @throws AlraNoException
     */
    public void save(VersioningContext context, BPDBusinessProcessDiagramImpl diagram) throws AlraNoException
    {
        BPDTransferDataHelper po = diagram.getBusinessProcessDiagramPo();
        // Saves first, then copies the persisted last-modified time back onto the diagram.
        bpdTransferFactory.save(context, po);
        diagram.setModificationDate(po.getLastModified());
    }

    /**
     * Finds a Business Process Diagram by its object identifier.
     * 
     * @param context
     * @param ref
     * @return The Business Process Diagram
     * @throws AlraNoException 
     */
    public BPDBusinessProcessDiagramImpl findByPrimaryKey(VersioningContext context, Reference<POType.BPD> ref) throws AlraNoException
    {
        // Resolves the reference into a concrete id and its own versioning context before the
        // lookup.
        ResolvedID<POType.BPD> rid = Reference.resolve(context, ref);
        return findByPrimaryKey(rid.getVersioningContext(), rid.getId(), true);
    }

    /**
     * Finds a Business Process Diagram by its object identifier.
     * 
     * @param context
     * @param id
     * @return The Business Process Diagram
     * @throws AlraNoException 
     */
    public BPDBusinessProcessDiagramImpl findByPrimaryKey(VersioningContext context, ID<POType.BPD> id) throws AlraNoException
    {
        return findByPrimaryKey(context, id, true);
    }
    
    /**
     * Finds a Business Process Diagram by its object identifier.
     * 
     * @param context
     * @param id
     * @return The Business Process Diagram
     * @throws AlraNoException 
     */
    public BPDBusinessProcessDiagramImpl findByPrimaryKey(VersioningContext context, ID<POType.BPD> id, boolean useCache) throws AlraNoException
    {
        // Throws NullPointerException on the next line if the lookup returns null.
        BPDTransferDataHelper restoredPo = bpdTransferFactory.findByPrimaryKey(context, id, useCache);

        BPDBusinessProcessDiagramImpl result = (BPDBusinessProcessDiagramImpl) restoredPo.getDiagram();
            
        if (logger.isDebugEnabled()) logger.debug("END: findByPrimaryKey(), result = " + result);
        return result;
    }

    /**
     * Finds a Business Process Diagram by its object identifier for modification.
     * @param context
     * @param id
     * @return The Business Process Diagram
     * @throws AlraNoException
     */
    public BPDBusinessProcessDiagramImpl findByPrimaryKeyToModify(VersioningContext context, ID<POType.BPD> id) throws AlraNoException
    {
        BPDTransferDataHelper restoredPo = bpdTransferFactory.findByPrimaryKeyToModify(context, id);

        BPDBusinessProcessDiagramImpl result = (BPDBusinessProcessDiagramImpl) restoredPo.getDiagram();
            
        if (logger.isDebugEnabled()) logger.debug("END: findByPrimaryKeyToModify(), result = " + result);
        return result;
    }

    /**
     * Find a Business Process Diagram with a given name If no such diagram, return null
     * 
     * @param context
     * @param processName
     * @return the diagram, or null if none was found
     * @throws AlraNoException 
     */
    public BPDBusinessProcessDiagramImpl findByName(VersioningContext context, String processName) throws AlraNoException
    {
        
        BPDTransferDataHelper restoredPo = bpdTransferFactory.findByName(context, processName);

        // findByName is the only lookup here that returns null instead of failing when nothing is
        // found.
        if (restoredPo != null)
        {
            BPDBusinessProcessDiagramImpl result = (BPDBusinessProcessDiagramImpl) restoredPo.getDiagram();
            
            if (logger.isDebugEnabled()) logger.debug("END: findByPrimaryKey(), result = " + result);
            return result;
        }
            
        return null;
    }

    /**
     * Finds the Business Process Diagrams with the given guid.
     * 
     * @param context 
     * @param processGuid
     * @throws AlraNoException 
     */
    public List<BPDBusinessProcessDiagramImpl> findByGuid(VersioningContext context, String processGuid) throws AlraNoException
    {
        BPDTransferDataHelper po = bpdTransferFactory.findByGuid(context, processGuid);
        // Always a one-element list; if no diagram exists for the guid, that single entry is null
        // and the conversion fails.
        List<BPDTransferDataHelper> pos = Collections.singletonList(po);

        return CollectionsFactory.transformCollection(pos, new UnaryFunction<BPDTransferDataHelper, BPDBusinessProcessDiagramImpl, RuntimeException>()
        {
        
            public BPDBusinessProcessDiagramImpl execute( BPDTransferDataHelper o )
            {
                return (BPDBusinessProcessDiagramImpl)(o.getDiagram());
            }
        });
    }

    /**
     * Removes the given diagram.
     * 
     * @param context
     * @param diagram
     * @throws AlraNoException
     */
    public void remove(VersioningContext context, BPDBusinessProcessDiagramImpl diagram) throws AlraNoException
    {
        remove(context, diagram.getId());
    }

    /**
     * Removes the diagram with the given id.
     * @param context
     * @param pk
     * @throws AlraNoException
     */
    public void remove(VersioningContext context, ID<POType.BPD> pk) throws AlraNoException
    {
        bpdTransferFactory.remove(context, pk);
    }

    /**
     * Gets the parameters for this BPD.
     * 
     * @param context the versioning context to use
     * @param ref the model ref (diagram or revision) for which to get the parameters
     * @return a list of {@link BpdParameterPO} objects under the diagram according to the given context
     * @throws AlraNoException
     */
    public List<BpdParameterPO> getParameters(VersioningContext context, Reference<POType.BPD> ref) throws AlraNoException
    {
        ResolvedID<POType.BPD> resolved = Reference.resolve(context, ref);
        return BpdParameterPOFactory.getInstance().findByBpdId(resolved.getVersioningContext(), resolved.getId());
    }
    
    /**
     * Create a BPDBusinessProcessDiagram from scratch
     */
    public synchronized BpmnBusinessProcessDiagram createDiagram()
    {
        // Binds the diagram to a new transfer-data record so later changes can mark it dirty.
        BPDBusinessProcessDiagramImpl diagram = new BPDBusinessProcessDiagramImpl(getNextId());
        diagram.setBusinessProcessDiagramPo( bpdTransferFactory.createBusinessProcessDiagram());
        return diagram;
    }

    /**
     * Create a new BPDBusinessProcessDiagram with the specified diagram name and dimension
     * 
     * @param diagramName
     *            the diagram name
     * @param width
     *            the width of the diagram
     * @param height
     *            the height of the diagram
     * @return the new BPDBusinessProcessDiagram.
     */
    public synchronized BPDViewBusinessProcessDiagram createDiagram( String diagramName, int width, int height )
            throws BpmnException
    {
        // Width and height are set on the dimension object, which the diagram must already hold.
        BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl) createDiagram();

        diagram.setName( diagramName );
        diagram.getDimension().setWidth( width );
        diagram.getDimension().setHeight( height );
        return diagram;
    }

    /**
     * @return A new unique ID
     */
    public synchronized BPDObjectIdImpl getNextId()
    {
        // VMID yields ids unique across virtual machines, so ids from separate clients do not
        // clash.
        return new BPDObjectIdImpl( "bpdid:" + new VMID().toString() );
    }

}
