/*
 * Handles the office side of the process server: InfoPath form data for starting processes and
 * completing tasks, schema import for form templates, rewriting custom XML metadata inside zipped
 * Office documents, and SharePoint site and discussion calls over an Axis SOAP client. The
 * InfoPath methods parse form XML into platform objects through an XMLSerializer set up from the
 * caller's ClientInfo time zone. They then pass the result to the BPD engine or the scheduler.
 * createProcessInstanceSharePointSite stores a site URL on the process instance, and both
 * discussion-thread methods read it back from there. Each SOAP call gets its endpoint from
 * getSharepointWebService and sends Axis faults through handleAxisFaultException.
 */
package com.alvilin.server.ejb.office;

import com.gartaro.office.sharepoint.collaborationservice.LombardiCollaborationServiceLocator;
import com.gartaro.office.sharepoint.collaborationservice.LombardiCollaborationServiceSoap;
import com.alvilin.bpd.component.flowcomponent.activity.worker.notification.TaskActivityCompletedNotification;
import com.alvilin.bpd.model.impl.BPDOfficeIntegrationImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.OfficeServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.InfoPathFormFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.SendExternalMail;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TWConstants;
import com.alvilin.core.TWObject;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.office.DiscussionInvitationEmailTemplateConfig;
import com.alvilin.core.xml.XMLSerializer;
import com.alvilin.core.xml.schema.imp.XSImportResult;
import com.alvilin.core.xml.schema.imp.XSImportSpec;
import com.alvilin.core.xml.schema.imp.XSImporter;
import com.alvilin.core.xml.schema.xs.XSLoader;
import com.alvilin.core.xml.util.XMLResourceResolver;
import com.alvilin.data.DocumentShell;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.CoreBean;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.ejb.bpd.BPDEngineServicesCore;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.io.IoUtils;
import com.alvilin.utility.spring.TransactionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedLong;
import org.apache.log4j.Logger;
import org.apache.xerces.util.DOMInputSource;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.XSModel;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.springframework.transaction.annotation.Propagation;
import org.w3c.dom.Document;

/**
 * The only field is the static logger. Each method builds its own delegates, serializers and SOAP
 * stubs, so an instance keeps no data between calls.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.office.OfficeServicesBean")
public class OfficeServicesCore implements OfficeServicesDelegate
{
    private final static Logger logger = Logger.getLogger(OfficeServicesCore.class);

    /**
     * Starts a process from a submitted InfoPath form. The stored form gives the data-source
     * class, the XML is deserialized into that class, and the engine starts the BPD with the
     * result. The new instance id is returned as its BigDecimal value.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public BigDecimal startProcessWithInfoPathForm(VersioningContext context, Reference<POType.BPD> bpdReference,
                                                   Reference formRef, String formData, ClientInfo clientInfo)
            throws AlraNoException
    {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: startProcessWithInfoPathForm(), processRef = " + bpdReference + ", formId = " + formRef + ", formData = " + formData);
        InfoPathForm infoPathForm = InfoPathFormFactory.getInstance().findByPrimaryKey(context, POType.InfoPathForm.cast(formRef));
        Reference<POType.TWClass> outputClassRef = infoPathForm.getDataSourceClassRef();
        // The form is found in the caller's context, but its data-source class is looked up in the
        // versioning context the form itself reports.
        TWClass outputClass = TWClassFactory.getInstance().findByPrimaryKey(infoPathForm.getVersioningContext(), outputClassRef);
        XMLSerializer xmlSerializer = new XMLSerializer(context);
        // The client's time zone is used both for zoned values and as the default for values
        // without a zone; whether zones are written depends on whether the client accepts them.
        xmlSerializer.setClientTimeZone(clientInfo.getTimeZone());
        xmlSerializer.setDefaultTimeZone(clientInfo.getTimeZone());
        xmlSerializer.setIncludeTimeZone(clientInfo.isAcceptsTimeZone());
        Object outputObject = null;
        try {
            outputObject = xmlSerializer.deserialize(XMLUtilities.stringToElement(formData), outputClass, false);
        } catch (JDOMException e) {
            // Unlike submitInfoPathForm, a parse failure here is only logged. outputObject stays
            // null and is passed to startBPDWithInfoPathForm as is.
            logger.error("Exception reading XML string to Element", e);
        }

        BPDInstanceId instanceId = BPDEngineServicesCore.getInstance().startBPDWithInfoPathForm(context, bpdReference, formRef, outputObject);
        return instanceId.getData();
    }

    /**
     * Completes a task from an InfoPath submission. It rejects closed or deleted tasks and users
     * who do not own the task, deserializes the XML against the class of the form stored for the
     * task, and closes the task under the submitting user. It then schedules a completion
     * notification on the task's BPD token. The status check runs first, so a closed task reports
     * that error even for a user who is not the owner.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void submitInfoPathForm(BigDecimal taskId, BigDecimal userId, String formData, ClientInfo clientInfo)
            throws AlraNoException
    {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: infoPathFormSubmitted(), taskId = " + taskId + ", userId = " + userId + ", formData = " + formData);
        Task task = TaskUtil.getTask(ID.get(POType.Task, taskId));

        String status = task.getStatus();
        if (TWConstants.STATUS_CLOSED.equals(status) || TWConstants.STATUS_DELETED.equals(status) || TWConstants.STATUS_DELETED1.equals(status)) {
            throw new AlraNoException("Task has been closed or deleted");
        }

        if (!TaskCore.isOwner(ID.getBigDecimal(task.getUserId()), ID.getBigDecimal(task.getGroupId()), userId)) {
            throw new AlraNoException("User is not the owner of this task");
        }

        // The task's snapshot and tip give the runtime context for every lookup below, so the form
        // and class are read at the task's own version.
        VersioningContext rootContext = VersioningContext.forRuntime(task.getSnapshotId(), task.getTip());

        // The per-task record supplies the token to resume and the form id. Both are dereferenced
        // directly, so a task without this record fails here.
        TaskInfoPathFormData formContext = TaskInfoPathFormDataDAO.load(taskId);
        BPDToken token = formContext.getBpdToken();
        ID<POType.InfoPathForm> infoPathFormId = formContext.getInfoPathFormId();

        PersistenceServicesDelegate persistenceDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();

        InfoPathForm infoPathForm = (InfoPathForm) persistenceDelegate.findByPrimaryKey(rootContext, infoPathFormId);
        Reference<POType.TWClass> outputClassRef = infoPathForm.getDataSourceClassRef();
        TWClass outputClass = TWClassFactory.getInstance().findByPrimaryKey(infoPathForm.getVersioningContext(), outputClassRef);
        XMLSerializer xmlSerializer = new XMLSerializer(rootContext);
        xmlSerializer.setClientTimeZone(clientInfo.getTimeZone());
        xmlSerializer.setDefaultTimeZone(clientInfo.getTimeZone());
        xmlSerializer.setIncludeTimeZone(clientInfo.isAcceptsTimeZone());
        Object outputObject = null;
        try {
            outputObject = xmlSerializer.deserialize(XMLUtilities.stringToElement(formData), outputClass, false);
        } catch (JDOMException e) {
            logger.error("Exception reading XML string to Element", e);
            // Here a parse failure aborts the submission before the task is changed, so the task
            // stays open.
            throw AlraNoException.asAlraNoException(e);
        }


        // Output map with fixed keys: a TRUE infoPathForm flag, and the deserialized object under
        // output.
        Map<String, Object> outputParameters = new HashMap<String, Object>();
        outputParameters.put("infoPathForm", Boolean.TRUE);
        outputParameters.put("output", outputObject);

        // Reassigns the task to the submitter and stores the negation of its current group id with
        // the no-role group type. It then closes and saves the task. The notification below reads
        // the read and close datetimes only after these steps.
        task.setUserId(ID.get(POType.User, userId));
        task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate()));
        task.setGroupIdType(TaskCore.TASK_NO_ROLE_TYPE_ID);
        TaskCore.changeTaskStatus(TWConstants.STATUS_CLOSED, task, userId);
        TaskUtil.saveTask(task);

        TaskActivityCompletedNotification activityNotification = new TaskActivityCompletedNotification(
                token,
                userId,
                null, // userIdToClaim
                outputParameters,
                taskId,
                task.getReadDatetime(),
                task.getCloseDatetime()
        );
        // The notification goes to the scheduler, keyed by the token's instance id, and is not run
        // within this call.
        BPDInstanceId bpdInstanceId = token.getBpdInstanceId();
        BPDSchedulerHelper.scheduleNotification(bpdInstanceId, activityNotification);
    }

    /**
     * Imports the template's XML schemas as platform types and points the form's data source at
     * the type for the template's root element. It then saves the form and returns the same
     * object. Any failure during import, including a bad base URI or a failure resolving the root
     * type, is rethrown as AlraNoException, and the save does not run.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public InfoPathForm importInfoPathForm(InfoPathForm infoPathForm, InfoPathFormData infoPathData)
            throws AlraNoException
    {
        ThunderdomeMarker.todoNeedsIssue(
                "This is a bad client API, since it calls save internally - the AE " +
                "should use the new save API always");

        // The current user's name is looked up only to be passed to the schema importer.
        UserPreference userPref = new UserPreference();
        SecurityDelegate delegate = SecurityDelegateFactory.getInstance().newInstance();
        ID<POType.User> userId = delegate.getCurrentUserId(userPref);
        UserInfo userInfo = delegate.getUserInformation(userId, userPref);

        try {
            infoPathForm.setTemplateVersion(infoPathData.getTemplateVersion());

            // Import the schemas into Lombardi.
            Document[] schemaXmls = infoPathData.getSchemas();
            // getRootSchemaDocumentIndex must fall inside the schemas array. That document's URI
            // becomes the base for resolving references.
            Document rootSchema = schemaXmls[infoPathData.getRootSchemaDocumentIndex()];
            List<XMLInputSource> schemaSources = new ArrayList<XMLInputSource>(schemaXmls.length);
            for (int i = 0; i < schemaXmls.length; i++) {
                Document schemaXml = schemaXmls[i];
                XMLInputSource source = new DOMInputSource(schemaXml);
                // Each schema keeps its own document URI as its system id, so references between
                // the schemas resolve relative to that location.
                source.setSystemId(schemaXml.getDocumentURI());
                schemaSources.add(source);
            }
            String baseURI = rootSchema.getDocumentURI();
            // If the root schema has no document URI, the resolver is built with a null base.
            XMLResourceResolver resolver = new XMLResourceResolver(baseURI != null ? new URI(baseURI) : null, null, null);
            XSLoader xsLoader = new XSLoader();
            xsLoader.setEntityResolver(resolver);
            XSModel xsModel = xsLoader.load(schemaSources);
            XSImportSpec importSpec = new XSImportSpec();
            importSpec.setImportContext(VersioningContext.invalid); // the classes are saved there
            XSImporter importer = new XSImporter(xsModel, importSpec, userInfo.getUsername());
            // Both the import context and the import target are VersioningContext.invalid, the
            // same context the form is saved into below.
            XSImportResult result = importer.importSchema(VersioningContext.invalid);

            // And find the right root-type for the InfoPath template.
            String rootElement = infoPathData.getRootSchemaElement();
            // The template's root element name picks which imported type becomes the data source.
            // Only that type is linked, although the whole schema set was imported.
            TWClass rootType = result.findTWTypeByElement(rootElement);
            infoPathForm.setDataSourceClassRef(Reference.fromID(rootType.getClassId()));
        }
        catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
        }

        // Reached only if the import succeeded. The save is outside the try, so its own exceptions
        // propagate unwrapped.
        InfoPathFormFactory.getInstance().save(VersioningContext.invalid, infoPathForm);
        return infoPathForm;
    }

    /**
     * Builds what a client needs to open a form on a task: the form template, plus the task's
     * current data as an XML string, or null when the task has no data source. With SUPPORTS
     * propagation it joins a caller's transaction but does not start one.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public InfoPathLaunchData getInfoPathLaunchData(BigDecimal taskId, ID formId, ClientInfo clientInfo)
            throws AlraNoException
    {
        InfoPathLaunchData data = new InfoPathLaunchData();

        PersistenceServicesDelegate persistenceDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();

        // The template is read from VersioningContext.invalid, while the data is serialized in the
        // instance's runtime context below.
        InfoPathForm infoPathForm = (InfoPathForm) persistenceDelegate.findByPrimaryKey(VersioningContext.invalid, formId);
        data.setFormTemplate(infoPathForm);

        TaskInfoPathFormData formContext = TaskInfoPathFormDataDAO.load(taskId);

        // The form's data belongs to the task's process instance: its types are read where the instance runs.
        BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(
            ID.get(POType.BPDInstance, formContext.getBpdToken().getBpdInstanceId().getData()));
        VersioningContext instanceContext = VersioningContext.forRuntime(instance.getSnapshotId(), instance.getTip());
        // A TWObject data source is bound to the instance context, as both contexts, before it is
        // serialized.
        if (formContext.getDataSource() instanceof TWObject) {
            ((TWObject) formContext.getDataSource()).setActivationVersioningContext(instanceContext, instanceContext, false);
        }
        XMLSerializer xmlSerializer = new XMLSerializer(instanceContext);
        xmlSerializer.setClientTimeZone(clientInfo.getTimeZone());
        xmlSerializer.setDefaultTimeZone(clientInfo.getTimeZone());
        xmlSerializer.setIncludeTimeZone(clientInfo.isAcceptsTimeZone());

        String formData = null;
        if (formContext.getDataSource() != null) {
            // Data already held as a JDOM Element or Document is written out directly; anything
            // else goes through the serializer first.
            if (!(formContext.getDataSource() instanceof Element) && !(formContext.getDataSource() instanceof org.jdom.Document)) {
                formData = XMLUtilities.getXMLAsString(xmlSerializer.serialize(formContext.getDataSource(), null,
                                                                               false, null));
            } else {
                formData = XMLUtilities.getXMLAsString(formContext.getDataSource());
            }
        }
        data.setXmlData(formData);

        return data;
    }

    /**
     * Get document from alrano and update lombardi metadata.
     */
    @Override
    @TransactionType(propagation = Propagation.SUPPORTS)
    public byte[] prepareDocumentData(BigDecimal instanceId, BigDecimal taskId,
                                      String documentName, String customTaskPaneTitle,
                                      String customTaskPaneUserControlTypeName,
                                      String additionalData)
        throws AlraNoException
    {
        // Finds the named document on the instance and rewrites its metadata part. IO and XML
        // parsing errors are both rethrown as AlraNoException.
        BPDInstanceDocumentAPIDelegate delegate =
            BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();

        // Find the document
        com.alvilin.data.Document document = findDocumentByName(delegate, instanceId, documentName);

        // Bad documentName?
        if (document == null) {
            throw new AlraNoException("Document not found");
        }

        // Update the metadata
        try {
            return updateLombardiMetadata(document.getDocumentData(), instanceId, taskId,
                                       documentName, customTaskPaneTitle,
                                       customTaskPaneUserControlTypeName, additionalData);
        } catch (IOException ioe) {
            throw AlraNoException.asAlraNoException(ioe);
        } catch (JDOMException je) {
            throw AlraNoException.asAlraNoException(je);
        }
    }

    /**
     * Using the instanceId, find all the documents in AlraNo and return the
     * one with a document name matching {@code documentName}.
     */
    private com.alvilin.data.Document findDocumentByName(BPDInstanceDocumentAPIDelegate delegate,
                                        BigDecimal instanceId, String documentName)
            throws AlraNoException
    {
        // Linear scan of the instance's documents; the first name match wins, so with duplicate
        // names the earliest in list order is returned. The instance id is narrowed with
        // longValue.
        List<DocumentShell> documents =
                delegate.getDocumentsByInstance(instanceId.longValue());
        for (DocumentShell doc : documents) {
            if (documentName.equals(doc.getDocName())) {
                // Only the matching document is fetched in full; the shells supply just the name
                // and id used for the match.
                return delegate.getDocumentById(doc.getDocID());
            }
        }
        return null;
    }

    /**
     * Given the data for an office document, find and update the lombardi
     * custom XML metadata.
     */
    private byte[] updateLombardiMetadata(byte[] documentData, BigDecimal instanceId,
                                          BigDecimal taskId, String documentName,
                                          String customTaskPaneTitle,
                                          String customTaskPaneUserControlTypeName,
                                          String additionalData)
        throws IOException, JDOMException
    {
        // Copies the document's zip into a new zip, one entry at a time. Entries under customXml/
        // ending in .xml are read whole and decoded as UTF-16. If such an entry contains the
        // metadata namespace, its root attributes are replaced; every other entry is copied byte
        // for byte. Entry names and order are kept.
        ZipInputStream zis = null;
        ZipOutputStream zos = null;

        ByteArrayInputStream bis = new ByteArrayInputStream(documentData);
        // All work is in memory. bos is read only after the streams are closed, so the zip's
        // closing records are in the returned bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            zis = new ZipInputStream(bis);
            zos = new ZipOutputStream(bos);
            boolean updated = false;
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Input zipEntry name=" + entry.getName() +
                                 " size=" + entry.getSize() +
                                 " compressedSize=" + entry.getCompressedSize());
                }
                // A fresh entry carrying only the name, so ZipOutputStream recomputes compression,
                // sizes and CRC. Sizes logged for the output can therefore differ from the input.
                ZipEntry outputEntry = new ZipEntry(entry.getName());
                zos.putNextEntry(outputEntry);
                // Example: customXml/item1.xml and customXml/itemProps1.xml both match and are
                // checked for the namespace, while word/document.xml is copied untouched.
                if (entry.getName().startsWith("customXml/") &&
                    entry.getName().endsWith(".xml"))
                {
                    // Read the data into a byte array
                    ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
                    int read;
                    // Reads one byte at a time; read returns -1 at the end of the current entry,
                    // not the end of the archive.
                    while ((read = zis.read()) != -1) {
                        entryBytes.write(read);
                    }
                    byte[] data = entryBytes.toByteArray();
                    // Decode it and check for our namespace to see if this is our xml.
                    String xml = new String(data, "UTF-16");
                    // A plain text search. Every part whose text contains the namespace is
                    // rewritten, so several matching parts are each updated, and parts that do not
                    // match are copied as read.
                    if (xml.indexOf("http://www.alvilin.com/schemas/office2007/LombardiMetadata") != -1) {
                        // This is our metadata, replace the attributes.
                        Element root = XMLUtilities.stringToElement(xml);
                        // Example: instanceId 1024 and taskId 55 become ProcessInstanceId="1024"
                        // and TaskId="55"; longValue drops any fractional part.
                        root.setAttribute("ProcessInstanceId",
                                          String.valueOf(instanceId.longValue()));
                        root.setAttribute("TaskId",
                                          String.valueOf(taskId.longValue()));
                        root.setAttribute("ProcessInstanceDocumentName",
                                          documentName);
                        root.setAttribute("CustomTaskPaneTitle",
                                          customTaskPaneTitle);
                        root.setAttribute("CustomTaskPaneUserControlTypeName",
                                          customTaskPaneUserControlTypeName);
                        // Null or blank additionalData leaves the root's children as they are.
                        // Otherwise all existing children are replaced by one AdditionalData
                        // element wrapping the text, which must parse as XML content; for example,
                        // a<b/> becomes <AdditionalData>a<b/></AdditionalData>.
                        if (additionalData != null && !additionalData.trim().equals("")) {
                            String additionalDataXml = "<AdditionalData>" + additionalData +
                                "</AdditionalData>";
                            Element additionalDataElement =
                                XMLUtilities.stringToElement(additionalDataXml);
                            root.setContent(Collections.singletonList(additionalDataElement));
                        }
                        // And put the updated xml into the zip stream
                        String metadataXml = XMLUtilities.getXMLAsString(root);
                        if (logger.isDebugEnabled()) {
                            logger.debug("Updating metadata in office document: " +
                                         metadataXml);
                        }
                        // Re-encoded as UTF-16; Java's UTF-16 encoder writes a big-endian
                        // byte-order mark before the text.
                        zos.write(metadataXml.getBytes("UTF-16"));
                        // Set only on a namespace match. It controls the warning after the loop
                        // and does not change the output.
                        updated = true;
                    } else {
                        // This is not our metadata, just copy it.
                        zos.write(data);
                    }
                } else {
                    // This is not a customXml/*.xml entry, just copy it.
                    int b;
                    while ((b = zis.read()) != -1) {
                        zos.write(b);
                    }
                }
                // The output entry is closed before the next one is started; closing it also fills
                // in the sizes read by the log line below.
                zos.closeEntry();
                zis.closeEntry();
                if (logger.isDebugEnabled()) {
                    logger.debug("Output zipEntry written: name=" + outputEntry.getName() +
                                 " size=" + outputEntry.getSize() +
                                 " compressedSize=" + outputEntry.getCompressedSize());
                }
            }
            // Were we able to find possible metadata to update?
            if (!updated) {
                // Without a match the document is still returned, rebuilt entry by entry with no
                // metadata changes.
                logger.warn("No LombardiMetadata found to update in document " +
                            documentName + " instanceId=" + instanceId +
                            " taskId=" + taskId);
            }
        }
        finally {
            // Ignore if you cannot close the streams.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ex) { }
            }
            // Closing zos finishes the archive into bos, which must happen before toByteArray
            // below.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException ex) { }
            }
        }
        // Return the byte array of office document data
        return bos.toByteArray();
    }

    /**
     * Saves the site URL on the process instance, then asks the collaboration web service to
     * create the parent and workspace sites. The URL is saved before the remote call, and both run
     * inside the same REQUIRED transaction.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public void createProcessInstanceSharePointSite(
            String userName, String password, BigDecimal instanceId, String sharepointURL, boolean parentSiteDisabled, 
            String parentSiteName, String parentSiteTemplate, String workspaceSiteTemplate, String workspaceSiteName, 
            String workspaceSiteDescription, int lcid)
    throws AlraNoException
	{
		if (logger.isDebugEnabled()) 
		{
			logger.debug("createProcessInstanceSharePointSite(instanceId="+instanceId+", sharepointSiteURL="+sharepointURL+", parentSiteDisabled="+parentSiteDisabled+", "+
					"parentSiteName="+parentSiteName+", parentSiteTemplate="+parentSiteTemplate+", workspaceSiteTemplate="+workspaceSiteTemplate+", workspaceSiteName="+workspaceSiteName+", "+
					"workspaceSiteDescription="+workspaceSiteDescription+", lcid="+lcid+")");
		}
		StringBuffer siteURLBuffer = new StringBuffer();
		siteURLBuffer.append(sharepointURL);
		if (!parentSiteDisabled && parentSiteName!=null && parentSiteName.length()>0)
		{
			siteURLBuffer.append("/");
			siteURLBuffer.append(parentSiteName);
		}
		siteURLBuffer.append("/");
		siteURLBuffer.append(workspaceSiteName);
		String sharepointSiteURL = siteURLBuffer.toString();
		// First, save the URL of the site in the TW database
		try 
		{
			BPDInstanceDAO.updateSharepointSiteURL(new BPDInstanceId(instanceId), sharepointSiteURL);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
		LombardiCollaborationServiceLocator locator = new LombardiCollaborationServiceLocator();
		// The endpoint is derived from the base URL, not the built site URL; only its scheme and
		// authority are kept.
		String sharepointWebService = getSharepointWebService(sharepointURL);
		locator.setLombardiCollaborationServiceSoapEndpointAddress(sharepointWebService);
        
		try
		{
			// The stored password is decrypted here and used only as the JAX-RPC password property
			// on this stub.
			String plaintextPassword = BPDOfficeIntegrationImpl.decryptSharePointPassword(password);
			LombardiCollaborationServiceSoap collaborationServiceAPI = locator.getLombardiCollaborationServiceSoap();
			Stub stub = (Stub)collaborationServiceAPI;
			stub._setProperty ("javax.xml.rpc.security.auth.username", userName);
			stub._setProperty ("javax.xml.rpc.security.auth.password", plaintextPassword);
			// lcid and the instance id are wrapped in unsigned Axis types, so both must be
			// non-negative or construction fails before any call is made.
			int res = collaborationServiceAPI.createDiscussionForum(sharepointURL, parentSiteName, parentSiteTemplate, 
					workspaceSiteName, workspaceSiteTemplate, workspaceSiteDescription, new UnsignedInt(lcid), 
					new UnsignedLong(instanceId.toBigInteger()));
			// Zero means success. The codes -1, -4 and -5 map to message keys with the method name
			// as argument, and any other code gives a plain AlraNoException.
			if (0!=res)
			{
				String method = "createProcessInstanceSharePointSite";
				switch(res)
				{
				case -1:
					throw new AlraNoException("com.alvilin.server.ejb.office.invalidSharepointUrl", new Object[] { method });
				case -4:
					throw new AlraNoException("com.alvilin.server.ejb.office.invalidParentSiteTemplate", new Object[] { method });
				case -5:
					throw new AlraNoException("com.alvilin.server.ejb.office.invalidWorkspaceSiteTemplate", new Object[] { method });
				default:
					throw new AlraNoException();					
				}
			}
		} catch (AxisFault axisFaultException) {
			// handleAxisFaultException always throws. This catch must stay ahead of
			// RemoteException because AxisFault extends RemoteException.
			handleAxisFaultException(sharepointWebService, axisFaultException);
		} catch (RemoteException ex) {
			throw AlraNoException.asAlraNoException(ex);
		} catch (ServiceException ex) {
			throw AlraNoException.asAlraNoException(ex);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
		
	}
	
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void startSharePointDiscussionThread(String userName, String password, BigDecimal instanceId,
			BigDecimal taskId, String inviteeList, String forumName, String threadTitle, String threadDescription) 
	throws AlraNoException
	{
		if (logger.isDebugEnabled()) 
			logger.debug("startSharePointDiscussionThread(instanceId="+instanceId+", taskId="+taskId+", inviteeList="+inviteeList+", forumName="+forumName+", threadTitle="+threadTitle+", threadDescription="+threadDescription+")");
		try 
        {
            String plaintextPassword = BPDOfficeIntegrationImpl.decryptSharePointPassword(password);

			// Find the Sharepoint site URL; we've stored this in the call to createProcessInstanceSharePointSite
    		BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
    		String siteURL = instance.getSharepointSiteUrl();
    		String threadURL = siteURL+"/"+forumName+"/"+threadTitle;
    		
    		// First, notify everybody in the invitee list
			notifyInvitees(inviteeList, threadTitle, threadDescription, threadURL);
            
			// Save the discussion thread URL in the Task object
			recordDiscussionUrl(taskId, threadURL);
			
			// Final, create the forum thread using the SharePoint web service
			createDiscussionThread(userName, forumName, threadTitle, threadDescription, plaintextPassword, siteURL);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}

	/**
	 * Calls addDiscussionThread on the endpoint derived from the site URL. Zero is success; -1 and
	 * -2 map to message keys reported under the name startSharePointDiscussionThread, and other
	 * codes give a plain AlraNoException.
	 */
	private void createDiscussionThread(String userName, String forumName, String threadTitle, String threadDescription, 
			String plaintextPassword, String siteURL) throws AlraNoException {
		LombardiCollaborationServiceLocator locator = new LombardiCollaborationServiceLocator();
		String sharepointWebService = getSharepointWebService(siteURL);
		locator.setLombardiCollaborationServiceSoapEndpointAddress(sharepointWebService);
		try
		{
			LombardiCollaborationServiceSoap collaborationServiceAPI = locator.getLombardiCollaborationServiceSoap();
			Stub stub = (Stub)collaborationServiceAPI;
			stub._setProperty ("javax.xml.rpc.security.auth.username", userName);
			stub._setProperty ("javax.xml.rpc.security.auth.password", plaintextPassword);
			int res = collaborationServiceAPI.addDiscussionThread(siteURL, forumName, threadTitle, threadDescription);
			if (0!=res)
			{
				String method = "startSharePointDiscussionThread";
				switch(res)
				{
				case -1:
					throw new AlraNoException("com.alvilin.server.ejb.office.invalidSharepointUrl", new Object[] { method });
				case -2:
					throw new AlraNoException("com.alvilin.server.ejb.office.invalidDiscussionForum", new Object[] { method });
				default:
					throw new AlraNoException();					
				}
			}
		} catch (AxisFault axisFaultException) {
			handleAxisFaultException(sharepointWebService, axisFaultException);
		} catch (RemoteException ex) {
			throw AlraNoException.asAlraNoException(ex);
		} catch (ServiceException ex) {
			throw AlraNoException.asAlraNoException(ex);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}

	/**
	 * Overwrites any earlier discussion URL on the task and saves it. It is package-private, so
	 * other code in this package can call it.
	 */
	void recordDiscussionUrl(BigDecimal taskId, String threadURL) throws AlraNoException 
	{
		Task task = TaskFactory.getInstance().findByPrimaryKey(ID.get(POType.Task, taskId));
        task.setSharepointDiscussionUrl(threadURL);
        TaskFactory.getInstance().save(task);
	}

	/**
	 * Mail goes out only when an SMTP server is configured. With none, the method returns before
	 * checking the invitee list, so an empty list is accepted without error.
	 */
	private void notifyInvitees(String inviteeList, String threadTitle, String threadDescription, String threadURL) throws AlraNoException, Exception 
	{
		// Find the SMTP server; this may be null
		String smtpServer = TWConfiguration.getInstance().getServer().getEmail().getSmtpServer();
		if (smtpServer!=null)
		{
			// The user must have specified an invitee list
			if (inviteeList==null || inviteeList.trim().length()==0)
				throw new AlraNoException("com.alvilin.server.ejb.office.mail.inviteeListNotSpecified", new Object[0]);
			SendExternalMail mail = new SendExternalMail(smtpServer);
			// The invitee string is passed to the mailer unchanged as the recipient field, with no
			// splitting here.
			String to = inviteeList;
			String fromName = "AlraNo";
			String fromEmail = TWConfiguration.getInstance().getServer().getEmail().getDefaultFromAddress();
			String cc = null;
			String bcc = null;
			DiscussionInvitationEmailTemplateConfig template = 
				TWConfiguration.getInstance().getCommon().getOffice().getSharepoint().getDiscussionInvitationEmailTemplate();
			// Template placeholders: in the subject, {0} is the thread title; in the body, {0} is
			// the thread URL, {1} the title and {2} the description. MessageFormat treats single
			// quotes in a template as escape characters.
			String subject = MessageFormat.format(template.getSubject(), threadTitle);
			String body = MessageFormat.format(template.getBody(), threadURL, threadTitle, threadDescription);
			mail.execute(to, fromName, fromEmail, cc, bcc, subject, body, null);
		}
	}

	/**
	 * Posts a reply through replyToDiscussionThread at the site URL stored on the instance. Zero
	 * is success; -1, -2 and -3 map to message keys, and other codes give a plain AlraNoException.
	 * The inner handlers convert each failure, and the outer catch passes those results through
	 * asAlraNoException again.
	 */
	@Override
	@TransactionType(propagation = Propagation.REQUIRED)
	public void replyToSharePointDiscussionThread(String userName, String password, BigDecimal instanceId, 
			String forumName, String threadTitle, String threadDescription) throws AlraNoException 
	{
		if (logger.isDebugEnabled()) 
			logger.debug("replyToSharePointDiscussionThread(instanceId="+instanceId+", forumName="+forumName+", threadTitle="+threadTitle+", threadDescription="+threadDescription+")");
		try 
        {
            String plaintextPassword = BPDOfficeIntegrationImpl.decryptSharePointPassword(password);

			// Find the Sharepoint site URL; we've stored this in the call to createProcessInstanceSharePointSite
    		BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
    		String siteURL = instance.getSharepointSiteUrl();
    		String threadURL = siteURL+"/"+forumName+"/"+threadTitle;
    		
			// Reply to the forum thread using the SharePoint web service
			LombardiCollaborationServiceLocator locator = new LombardiCollaborationServiceLocator();
			String sharepointWebService = getSharepointWebService(siteURL);
			locator.setLombardiCollaborationServiceSoapEndpointAddress(sharepointWebService);
			try
			{
				LombardiCollaborationServiceSoap collaborationServiceAPI = locator.getLombardiCollaborationServiceSoap();
				Stub stub = (Stub)collaborationServiceAPI;
				stub._setProperty ("javax.xml.rpc.security.auth.username", userName);
				stub._setProperty ("javax.xml.rpc.security.auth.password", plaintextPassword);
				int res = collaborationServiceAPI.replyToDiscussionThread(siteURL, forumName, threadTitle, threadDescription);
				if (0!=res)
				{
					String method = "replyToDiscussionThread";
					switch(res)
					{
					case -1:
						throw new AlraNoException("com.alvilin.server.ejb.office.invalidSharepointUrl", new Object[] { method });
					case -2:
						throw new AlraNoException("com.alvilin.server.ejb.office.invalidDiscussionForum", new Object[] { method });
					case -3:
						throw new AlraNoException("com.alvilin.server.ejb.office.invalidThreadTitle", new Object[] { method });
					default:
						throw new AlraNoException();					
					}
				}
			} catch (AxisFault axisFaultException) {
				handleAxisFaultException(sharepointWebService, axisFaultException);
			} catch (RemoteException ex) {
				throw AlraNoException.asAlraNoException(ex);
			} catch (ServiceException ex) {
				throw AlraNoException.asAlraNoException(ex);
			} catch (Exception ex) {
				throw AlraNoException.asAlraNoException(ex);
			}
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}

    /**
     * Translates an Axis fault into a AlraNoException, based on the cause
     * of the fault.
     */
    private void handleAxisFaultException(String endpointAddress, AxisFault exception) throws AlraNoException  {
		// Looks at the fault's detail throwable. Connection-level causes give the
		// invalidRemoteService key, other IO causes give communicationFailure, and anything else,
		// including no detail, falls through to invalidRemoteService. Each key gets the fault
		// string and endpoint, and the method never returns normally.
		Throwable cause = exception.detail;
		if (cause!=null) 
		{
			// These three are IOException subclasses, so they must be tested before the general
			// IOException branch.
			if (cause instanceof SocketException || cause instanceof UnknownHostException || cause instanceof UnknownServiceException ) 
			{
				throw new AlraNoException("com.alvilin.server.ejb.office.io.invalidRemoteService", new Object[] { exception.getFaultString(), endpointAddress} );
			} else if (cause instanceof IOException) {
				throw new AlraNoException("com.alvilin.server.ejb.office.io.communicationFailure", new Object[] { exception.getFaultString(), endpointAddress} );
			}
		}
		// To shield the user from axis specific information, we throw a 
		// AlraNoException if we were unable to decipher the cause of the error
		throw new AlraNoException("com.alvilin.server.ejb.office.io.invalidRemoteService", new Object[] { exception.getFaultString(), endpointAddress} );
	}
    
    /**
     * Return the URL to be used by Axis to communicate with Sharepoint. If 
     * <code>siteURL</code> is of the form "http://server:port/.../site_name" we will return
     * "http://server:port/LombardiCollaborationService.asmx".
     */
    private String getSharepointWebService(String siteURL) {
    	int prefixLength = 7; // 7 is the length of the prefix "http://"
    	// Skip the actual scheme prefix, e.g. "https://"
    	if (null!=siteURL && siteURL.indexOf("://")>=0)
    		prefixLength = siteURL.indexOf("://") + 3;
    	int firstDirectoryMarker = 0;
    	if (null!=siteURL && siteURL.length()>prefixLength)
    		firstDirectoryMarker = siteURL.indexOf('/', prefixLength); 
        String sharepointWebService = siteURL;
        if (firstDirectoryMarker>0) sharepointWebService = siteURL.substring(0, firstDirectoryMarker);
    	return sharepointWebService + "/LombardiCollaborationService.asmx";
    }

}
