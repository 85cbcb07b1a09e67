package com.alvilin.portal.utils;

import com.ibm.xml.xapi.XFactory;
import com.ibm.xml.xapi.XSLTExecutable;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.psapi.data.BPD;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptor;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptorNode;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.xml.sax.InputSource;

/**
 * Builds BPD diagram XML annotated with halo elements for the current tokens of instances and
 * renders it to SVG through an XSLT stylesheet.
 */
public class BPDToSVG
{

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(BPDToSVG.class);

    private static final String ANNOTATION_ELEMENT = "annotations";

    private static final String HALO_ELEMENT = "halo";
    private static final String FLOW_OBJECT_ID_ATTRIBUTE = "flow-object-id";
    private static final String TOKEN_ID_ATTRIBUTE = "token-id";
    private static final String INSTANCE_ID_ATTRIBUTE = "instance-id";

    private static final String DATA_ELEMENT = "data";

    public static String bpdXMLToSVG(Element mainElement) throws Exception
    {
        URL xslUrl = Thread.currentThread().
                getContextClassLoader().
                getResource("script/bpd-svg.xsl");

        XFactory factory = XFactory.newInstance();
        // The stylesheet is loaded through its URL, so a resource inside a jar can be read as well.
        StreamSource source = new StreamSource(xslUrl.toString());

        // We set the system id so that the resolver can be used to load
        // imported stylesheets (i.e. imported stylesheets must have a
        // system id set)
        source.setSystemId(xslUrl.toString());

        XSLTExecutable xsltExecutable = factory.prepareXSLT(source);

        String bpdXML = XMLUtilities.getXMLAsString(mainElement);
        if (logger.isDebugEnabled())
        {
            logger.debug("bpdXML = " + bpdXML);
        }
        // The element is serialized and reparsed so the transform gets a plain SAX source.
        Source src = new SAXSource(new InputSource(new StringReader(bpdXML)));
        StringWriter out = new StringWriter();
        Result dst = new StreamResult(out);
        xsltExecutable.execute(src, dst);
        return out.toString();
    }

    /**
     * Depth-first collection of every node whose BPD id matches, including bpdNode itself; a BPD
     * reached more than once adds one node per occurrence.
     */
    private static void findBpdInstanceNodeByBpdId(BPDInstanceDescriptorNode bpdNode,
                                                   ID<POType.BPD> bpdIdToFind,
                                                   List<BPDInstanceDescriptorNode> resultNodes)
    {
        if (bpdNode.getBpdId().equals(bpdIdToFind))
        {
            resultNodes.add(bpdNode);
        }
        if (bpdNode.getChildren() != null)
        {
            Iterator<?> iterator = bpdNode.getChildren().iterator();
            while (iterator.hasNext())
            {
                BPDInstanceDescriptorNode current = (BPDInstanceDescriptorNode) iterator.next();
                // only nodes of type 3 are searched further
                if (current.getType() == 3)
                {
                    findBpdInstanceNodeByBpdId(current, bpdIdToFind, resultNodes);
                }
            }
        }
    }

    /**
     * Builds one BPD element with the halos of all given instances that run that BPD, for the root
     * and any nested occurrences.
     */
    public static String getBpdXml(BigDecimal[] instanceIds, ID<POType.BPD> bpdId) throws Exception
    {
        if (instanceIds == null)
        {
            throw new IllegalArgumentException("Parameter 'instanceIds' can't be null");
        }
        if (bpdId == null)
        {
            throw new IllegalArgumentException("Parameter 'bpdId' can't be null");
        }
        Element bpdElement;
        Element annotationsEelement = new Element(ANNOTATION_ELEMENT);
        // we just use the versioning context of the first instance
        VersioningContext context =
                getRootBPDNode(instanceIds[0]).getInstanceDescriptor().getRootVersioningContext();
        try
        {
            bpdElement = getBPDXmlElementById(context, bpdId);
        }
        catch (JDOMException e)
        {
            throw AlraNoException.asAlraNoException(e);
        }
        // Instances whose tree holds no node for bpdId contribute no halos and raise no error.
        for (BigDecimal instanceId : instanceIds)
        {
            List<BPDInstanceDescriptorNode> foundBpdNodes = new ArrayList<BPDInstanceDescriptorNode>(10);
            BPDInstanceDescriptorNode currentNode = BPDToSVG.getRootBPDNode(instanceId);
            BPDToSVG.findBpdInstanceNodeByBpdId(currentNode, bpdId, foundBpdNodes);
            // The size check only skips an empty loop; it changes nothing.
            if (foundBpdNodes.size() > 0)
            {
                for (BPDInstanceDescriptorNode foundBpdNode : foundBpdNodes)
                {
                    BPDToSVG.fillAnnotations(foundBpdNode, annotationsEelement);
                }
            }
        }
        // Here the annotations are appended inside the BPD element, whereas bpdInstanceToSVG
        // places them beside it under a data element.
        bpdElement.addContent(annotationsEelement);
        return XMLUtilities.getXMLAsString(bpdElement);
    }

    /**
     * Looks for a common root BPD by comparing BPD objects, model BPD comparison( not version comparison )is correct
     * in this case since this structure has to produce a correct SVG which is model specific
     * @param instanceIds an array of BPD (root) instance IDs
     * @return the id of the common BPD or null if there is no common BPD among the given instances
     * @throws AlraNoException whenever something goes wrong
     */
    public static ID<POType.BPD> getCommonBpdID(BigDecimal[] instanceIds) throws AlraNoException
    {
        SearchAPIFacadeDelegate searchAPI = SearchAPIFacadeDelegateFactory.getInstance().newInstance();
        BPD commonBPD = null;
        // Comparison is by BPD model equality, so instances of different snapshots of the same BPD
        // still count as common.
        for (BigDecimal instanceId : instanceIds)
        {
            BPD bpd = searchAPI.findBPDByBPDInstanceId(instanceId);
            if (commonBPD == null)
            {
                commonBPD = bpd;
            }
            if (!bpd.equals(commonBPD))
            {
                return null;
            }
        }
        // Fails with a NullPointerException on an empty array because commonBPD is never set.
        return Reference.getTargetId(commonBPD.getBpdReference());
    }


    /**
     * Finds the root BPD instance node for the given instanceId
     *
     * @param instanceId the <code>BigDecimal</code> representing the id of the BPD instance
     * @return the root BPD instance node
     * @throws AlraNoException whenever something goes wrong
     */
    private static BPDInstanceDescriptorNode getRootBPDNode(BigDecimal instanceId) throws AlraNoException
    {
        BPDInstanceDescriptor instanceDescriptor = BPDEngineServicesDelegateFactory.getInstance().newInstance()
                .describeBPDExecutionContext(new BPDInstanceId(instanceId));
        BPDInstanceDescriptorNode traceRoot = instanceDescriptor.getRoot();
        // For the root the first child contain the main execution tree
        BPDInstanceDescriptorNode execTreeNode = (BPDInstanceDescriptorNode)
                traceRoot.getChildren().get(0);
        return (BPDInstanceDescriptorNode)
                execTreeNode.getChildren().get(0);
    }

    /**
     * Adds a halo annotation to the given annotationsElement for each current token
     * of the given BPD Node
     */
    private static void fillAnnotations(final BPDInstanceDescriptorNode rootBPD, final Element annotationsElement)
    {
        if (rootBPD == null || annotationsElement == null)
        {
            throw new IllegalArgumentException("Arguments 'rootBPD' and 'annotationsElement' can't be null");
        }
        if (rootBPD.getChildren() != null)
        {
            Iterator iterator = rootBPD.getChildren().iterator();
            while (iterator.hasNext())
            {
                BPDInstanceDescriptorNode current = (BPDInstanceDescriptorNode) iterator.next();
                if (current.getType() == 4)
                {
                    // These are the current tokens
                    if (current.getChildren() != null)
                    {
                        Iterator tokensIter = current.getChildren().iterator();
                        while (tokensIter.hasNext())
                        {
                            BPDInstanceDescriptorNode tokenDescriptor = (BPDInstanceDescriptorNode) tokensIter.next();
                            BPDTokenSnapshot token = (BPDTokenSnapshot) tokenDescriptor.getData();
                            Element halo = new Element(HALO_ELEMENT);
                            // Each halo records the flow object the token sits on, the token id
                            // and the owning instance, giving the stylesheet where to draw it.
                            halo.setAttribute(FLOW_OBJECT_ID_ATTRIBUTE, token.getLocationId().getObjectId());
                            halo.setAttribute(TOKEN_ID_ATTRIBUTE, token.getTokenId());
                            halo.setAttribute(INSTANCE_ID_ATTRIBUTE, token.getBpdInstanceId().getData().toString());
                            annotationsElement.addContent(halo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a string representing the SVG XML transformation for the given BPD instance
     *
     * @param instanceId a <code>BigDecimal</code> representing the id of the BPD instance
     * @param requestedBpdId if not-null it specifies which BPD should be turned into SVG and annotated using the given instance. If it is null the root BPD of the instance
     * is used
     * @return a <code>String</code> representing the SVG XML transformation
     * @throws Exception whenever something goes wrong. For example when the BPD instance id is
     * invalid
     */
    public static String bpdInstanceToSVG(BigDecimal instanceId, ID<POType.BPD> requestedBpdId) throws Exception
    {
        if (instanceId == null)
        {
            throw new IllegalArgumentException("Parameter 'instanceId' can't be null");
        }

        BPDInstanceDescriptorNode rootBpdInstanceNode = getRootBPDNode(instanceId);
        ID<POType.BPD> rootBPDId = rootBpdInstanceNode.getBpdId();

        Element bpdElement;

        Element annotationsEelement = new Element(ANNOTATION_ELEMENT);
        
        // With no requested BPD only the root BPD's own tokens are annotated; nested occurrences
        // of it are not searched.
        if (requestedBpdId == null)
        {
            bpdElement = getBPDXmlElementById(rootBpdInstanceNode.getInstanceDescriptor().getRootVersioningContext(),
                    rootBPDId);
            fillAnnotations(rootBpdInstanceNode, annotationsEelement);
        }
        else
        {
            List<BPDInstanceDescriptorNode> foundBpdNodes = new ArrayList<BPDInstanceDescriptorNode>();
            // The requested BPD is loaded in the root's versioning context even if the instance
            // never reaches it; it is then rendered with no halos.
            bpdElement = getBPDXmlElementById(rootBpdInstanceNode.getInstanceDescriptor().getRootVersioningContext(),
                    requestedBpdId);
            BPDToSVG.findBpdInstanceNodeByBpdId(rootBpdInstanceNode, requestedBpdId, foundBpdNodes);
            if (foundBpdNodes.size() > 0)
            {
                for (BPDInstanceDescriptorNode foundBpdNode : foundBpdNodes)
                {
                    BPDToSVG.fillAnnotations(foundBpdNode, annotationsEelement);
                }
            }
        }
        // Annotations are added before the BPD element so the stylesheet receives both under one
        // data root.
        Element mainElement = new Element(DATA_ELEMENT);
        mainElement.addContent(annotationsEelement);
        mainElement.addContent(bpdElement);
        return bpdXMLToSVG(mainElement);
    }

    public static BPDBusinessProcessDiagramImpl getRootBPD(VersioningContext context,
                                                           BigDecimal instanceId) throws Exception
    {
        BPDInstanceDescriptorNode rootBPD = getRootBPDNode(instanceId);
        ID<POType.BPD> rootBPDId = rootBPD.getBpdId();
        BPDBusinessProcessDiagramFactory factoryInstance = BPDBusinessProcessDiagramFactory.getInstance();
        return factoryInstance.findByPrimaryKey(context, rootBPDId);
    }


    /**
     * Creates a JDom element representation of the given bpd
     *
     * @param id a <code>ID</code> of the BPD
     * @return an Element representing the given bpd
     * @exception com.alvilin.core.AlraNoException if something goes wrong
     */
    private static Element getBPDXmlElementById(VersioningContext versioningContext, ID<POType.BPD> id)
            throws AlraNoException, JDOMException, BpmnException
    {
        return XMLUtilities
                .stringToElement(ClientServicesDelegateFactory.getInstance().newInstance().getBPDXML(versioningContext, id));
    }
}
