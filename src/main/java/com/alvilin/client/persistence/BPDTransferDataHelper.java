package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDExportVisitor;
import com.alvilin.bpd.model.impl.BPDImportVisitor;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.persistence.autogen.BPDTransferDataHelperAutoGen;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Wraps a diagram and keeps name, tracking and SPC flags in step with it. Most methods other than
 * the setters and validate assume the diagram has been set.
 */
public class BPDTransferDataHelper extends BPDTransferDataHelperAutoGen implements Serializable
{
    private static final Logger log = Logger.getLogger(BPDTransferDataHelper.class);

    private BPDBusinessProcessDiagramImpl diagram;

    public BPDTransferDataHelper()
    {
        // Tracking defaults to on and SPC to off. The diagram is still null at this point, so only
        // the base fields are set.
        setIsTrackingEnabled(true);
        setIsSpcEnabled(false);
    }

    public BPDBusinessProcessDiagram getDiagram()
    {
        return diagram;
    }

    public void setDiagram(BPDBusinessProcessDiagramImpl diagram)
    {
        this.diagram = diagram;
    }

    /**
     * Writes the name only when it actually changes, then mirrors it onto the diagram if one is
     * attached.
     */
    public void setName(String newValue)
    {
        if (log.isDebugEnabled())
            log.debug("setName(" + newValue + ")");
        if (stringsDiffer(name, newValue))
        {
            super.setName(newValue);
            if (diagram != null)
            {
                diagram.setName(newValue);
            }
        }
    }

    public void setIsTrackingEnabled(boolean newValue)
    {
        if (isTrackingEnabled != newValue)
        {
            super.setIsTrackingEnabled(newValue);
            if (diagram != null)
            {
                diagram.setIsTrackingEnabled(newValue);
            }
        }
    }

    public void setIsSpcEnabled(boolean newValue)
    {
        if (isSpcEnabled != newValue)
        {
            super.setIsSpcEnabled(newValue);
            if (diagram != null)
            {
                diagram.setIsSpcEnabled(newValue);
            }
        }
    }

    /**
     * Null-safe inequality: two nulls are equal, and null is never equal to a string.
     */
    private boolean stringsDiffer(String s1, String s2)
    {
        if (s1 == null)
            return s2 != null;
        return s2 == null || !s1.equals(s2);
    }

    public void prepareSave()
    {
        if (log.isDebugEnabled())
            log.debug("prepareSave()");
        super.prepareSave();
        // Throws NullPointerException if no diagram is attached.
        diagram.prepareSave();
    }
    public void syncWithServer(Map updates)
    {
        if (log.isDebugEnabled())
            log.debug("syncWithServer(...)");
        super.syncWithServer(updates);
        diagram.syncWithServer(updates);
    }

    /**
     * The Overlay method first uses the super class implementation to overlay any "primitive" data members. The
     * remaining overlaying is handed off to a visitor that already know how to perform it.
     *
     * @param bpdElement          The XML element to use as input.
     * @param exportImportContext Stores current state of the export/import operation.
     * @throws ExportImportException Indicates that there was a problem overlaying this object.
     */
    public void overlay(Element bpdElement, ExportImportContext exportImportContext) throws ExportImportException
    {
        if (log.isDebugEnabled())
            log.debug("overlay(...) START");
        super.overlay(bpdElement, exportImportContext);

        // Uses the child element named after the diagram; if the XML has no such child, null is
        // passed to the visitor.
        BPDImportVisitor importVisitor = new BPDImportVisitor(bpdElement.getChild(diagram.getElementName()), exportImportContext);

        try
        {
            diagram.accept(bpdElement.getChild(diagram.getElementName()), importVisitor);
            setDiagram(diagram);
        }
        catch (BpmnException e)
        {
            throw ExportImportException.asExportImportException(e);
        }

        // The imported helper name wins over the diagram's name.
        if (stringsDiffer(getName(), diagram.getName()))
        {
            try
            {
                if (log.isDebugEnabled())
                    log.debug("overlay(...) diagram renamed");
                diagram.setName(getName());
                BPDPool defaultPool = diagram.getDefaultPool();
                // A renamed, auto-tracked default pool gets a time suffix so its restricted name
                // stays unique. For example, a 20-character name plus a 13-digit millisecond stamp
                // is 33 characters, so 3 characters are cut from the name before the stamp is
                // added.
                if (defaultPool != null && defaultPool.getAutoTrackingEnabled())
                {
                    String oldRestrictedName = defaultPool.getRestrictedName();
                    String now = Long.toString(System.currentTimeMillis());
                    int len = oldRestrictedName.length() + now.length();
                    // keep the restricted name within 30 characters
                    int chop = len - 30;
                    if (chop > 0)
                    {
                        oldRestrictedName = oldRestrictedName.substring(0, oldRestrictedName.length() - chop);
                    }
                    defaultPool.setRestrictedName(oldRestrictedName + now);
                }
            }
            catch (BpmnException e)
            {
                throw ExportImportException.asExportImportException(e);
            }
        }
        // Runs after the rename so cleanup sees the final state.
        diagram.cleanMovedObjectsAfterImport();
        if (log.isDebugEnabled())
            log.debug("overlay(...) END");
    }

    /**
     * Exports this object.
     *
     * @param bpdElement          Target element
     * @param exportImportContext is used to build the dependency tree.
     * @throws ExportImportException is thrown when the export fails due to a problem with the conversion.
     */
    public void export(Element bpdElement, ExportImportContext exportImportContext) throws ExportImportException
    {
        super.export(bpdElement, exportImportContext);
        BPDExportVisitor exportVisitor = new BPDExportVisitor(bpdElement, exportImportContext);
        // Shadows the field with the same diagram object, cast to the implementation type.
        BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl) getDiagram();
        try
        {
            diagram.accept(diagram.getElementName(), exportVisitor);
        }
        catch (BpmnException e)
        {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * This methods is used to obtain a list of objects which this object depends upon.
     * The format is a List where each object in the object is a instance of the PODependency class.
     * PODependency objects are then used to identify an object id and type.
     */
    public List<PODependency> getExternalDependencies()
    {
        // Combines the base dependencies with the diagram's; duplicates are not removed. Throws if
        // the diagram is null.
        List<PODependency> dependencies = CollectionsFactory.newArrayList();
        dependencies.addAll(super.getExternalDependencies());
        dependencies.addAll(diagram.getExternalDependencies());
        return dependencies;
    }

    public void validate(Collection<ValidationError> errors)
    {
        super.validate(errors);
        // Unlike the other methods, validate tolerates a missing diagram.
        if (diagram != null)
        {
            diagram.validate(errors);
        }
    }
}
