/*
 * Server-side implementation of the export/import delegate, exposed remotely through
 * ExportImportServiceBean. Most public methods obtain an ExportImportManager for the given
 * versioning context and client id and return its answer. import60Model turns a file into a
 * TWImportInfo, copying conflict instructions from a prepared TWImportModel, and then runs the
 * private branch-creating importModel. exportWithDependencies writes the root package and then one
 * toolkit section per descriptor into a temporary zip. sendStatusReport publishes status objects
 * to a JMS topic through sendJmsMessage.
 */
package com.alvilin.server.ejb.expimp;

import com.alvilin.client.delegate.ExportImportServiceDelegate;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.JmsAuthConfig;
import com.alvilin.expimp.ExportImportManager;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.expimp.ImportConflictInstruction;
import com.alvilin.expimp.ImportInstruction;
import com.alvilin.expimp.ImportModel;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.ItemNode;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.TWImportModel;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageWriter;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.server.CoreBean;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;
import com.alvilin.utility.CipherHelper;
import com.alvilin.utility.spring.TransactionType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Names the session-bean class that fronts this core, which is the class that resolves it through
 * the Registry.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.expimp.ExportImportServiceBean")
public class ExportImportServiceCore implements ExportImportServiceDelegate {

  public static final String fileVersion = "#%#Id#%#";

  private static final Logger logger = Logger.getLogger(ExportImportServiceCore.class);

  /**
   * One eagerly created instance; the class has only static fields, so every caller of getInstance
   * shares the same stateless object.
   */
  private static final ExportImportServiceCore instance = new ExportImportServiceCore();

  public static ExportImportServiceCore getInstance() {
    return instance;
  }

  
  
  
  /**
   * Imports are marked with propagation NEVER, while the read and export methods below use
   * SUPPORTS.
   */
  @TransactionType (propagation = Propagation.NEVER)
  public ImportResult importModel(VersioningContext context, TWImportInfo importInfo) throws AlraNoException {
    if (logger.isInfoEnabled())
      logger.info("BEGIN: importModel, importInfo = " + importInfo);
    try {
      // The manager is chosen by context and the client id carried in importInfo; any exception
      // from the lookup or the import is converted by asAlraNoException in the catch.
      ExportImportManager manager = ExportImportManager.getManagerForImport(context, importInfo.getClientId());
      ImportResult result = manager.importModel(context, importInfo);
      if (logger.isInfoEnabled())
        logger.info("END: importModel, result = " + result);
      return result;
    } catch (Exception e) {
      throw AlraNoException.asAlraNoException(e);
    }
  }
  
  @TransactionType (propagation = Propagation.NEVER)
  public VersioningContext import60Model(BranchCreationDetails branchDetails, String importFile) throws AlraNoException {
    ImportModel model = new TWImportModel();
    File file = new File(importFile);
    model.setImportFile(file);
    // A fresh GUID per call gives each file import its own client id, which getManagerForImport
    // later receives.
    String clientId = GUID.generateGUID();
    // Called after the file is set and before the item-node tree is iterated below, since that
    // tree is what supplies the conflict instructions.
    model.prepareForImport();
    TWImportInfo importInfo = new TWImportInfo(1, null);
    importInfo.setClientId(clientId);
    try {
      // XML export files are stored as a string; any other file is read as binary and stored as
      // zip bytes.
      if (ExportImportUtil.isExportXMLFile(file)) {
        String xmlString = TWImportInfo.readXMLFile(file);
        importInfo.setPreMaxwell_processDefinitionXML(xmlString);
      } else {
        byte[] importBytes = TWImportInfo.readBinaryFile(file).toByteArray();
        importInfo.setProcessDefinitionsZip(importBytes);
      }
    }
    catch (IOException e) {
      // Only read failures are wrapped with this message; the import itself reports errors through
      // the private importModel.
      throw new AlraNoException("Error reading import file", e);
    }
    // Each item node contributes its resolution method and rename value as a conflict instruction,
    // and its author folder path, both keyed by the node's xml id.
    for (Iterator iterator = model.getTreeModel().iterateItemNodes(); iterator.hasNext();) {
      ItemNode node = (ItemNode) iterator.next();
      String xmlId = node.getObject().getXmlId();
      ImportInstruction ii = node.getImportInstruction();
      ImportConflictInstruction ici = new ImportConflictInstruction(ii.getResolutionMethod(), ii.getRenameValue());
      importInfo.addConflictInstruction(xmlId, ici);
      importInfo.setAuthorFolderPath(xmlId, node.getAuthorFolderPath());
    }
    logger.info("Importing " + importFile + " : STARTING ...");
    try {
      // Calls the private branch-creating overload, not the public context-based importModel.
      VersioningContext context = importModel(branchDetails, importInfo,importFile);
      logger.info("Importing " + importFile + " : FINISHED SUCCESSFULLY");
      return context;
    }  catch (AlraNoException e) {
      logger.info("Importing " + importFile + " : FAILED");
      throw e;
    }
  }
  /**
   * Branch-creating variant of the import. It returns the versioning context produced for the
   * imported content, and any failure is wrapped as AlraNoException.
   */
  private VersioningContext importModel(BranchCreationDetails details,TWImportInfo importInfo,String importFile) throws AlraNoException {
    if (logger.isInfoEnabled())
      logger.info("BEGIN: importModel, importInfo = " + importInfo);
    try {
      // The manager is looked up by branch details instead of a versioning context, and the import
      // also receives the original file path.
      ExportImportManager manager = ExportImportManager.getManagerForImport(details, importInfo.getClientId());
      VersioningContext context = manager.importModel(details, importInfo,importFile);
      
      if (logger.isInfoEnabled())
        logger.info("END: importModel, context = " + context);
      return context;
    } catch (Exception e) {
      throw AlraNoException.asAlraNoException(e);
    }
  }
  
  private void export(PackageDescriptor descriptor,ExportImportPackageWriter writer, VersioningContext versioningContext) throws AlraNoException {
	  // Builds a manager directly with fixed literal arguments instead of using
	  // getManagerForExport; used for the root and for each toolkit in exportWithDependencies.
	  ExportImportManager exportImportManager = new ExportImportManager(versioningContext,"tw_admin","1","1");
	  exportImportManager.export(descriptor,writer,versioningContext);
  }
  
  @TransactionType (propagation = Propagation.SUPPORTS)
  public ExportResult export(VersioningContext context, ExportInfo exportInfo) throws AlraNoException {
    if (logger.isInfoEnabled())
      logger.info("BEGIN: export, exportInfo = " + exportInfo);
    // Unlike importModel there is no catch here, so manager exceptions reach the caller as thrown.
    ExportImportManager manager = ExportImportManager.getManagerForExport(context, exportInfo.getClientId());
    ExportResult result = manager.export(exportInfo);
    if (logger.isInfoEnabled())
      logger.info("END: export, result = " + result);
    return result;
  }

  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public ExportImportPackage exportWithDependencies(PackageDescriptor rootDescriptor, Collection<PackageDescriptor> toolkitDescriptors) throws AlraNoException {
    if (logger.isInfoEnabled())
      logger.info("BEGIN: export, rootDescriptor = " + rootDescriptor + ", toolkitDescriptors = " + toolkitDescriptors);
    File file;
    try {
      // The zip is created in the default temp directory and backs the returned package, so the
      // caller receives the written file.
      file = File.createTempFile("deployment", ".zip");
    } catch (IOException e) {
      throw new AlraNoException("Could not create export file", e);
    }
    ExportImportPackage archive = new ExportImportPackage(file);
    VersioningContext rootContext = getVersioningContext(rootDescriptor);
    ExportImportPackageWriter writer = archive.createWriter();
    try {
      // The root content is written before its descriptor is set; each toolkit then gets a
      // sub-writer obtained from the still-open root writer, keyed by the toolkit's context.
      export(rootDescriptor, writer, rootContext);
      writer.setDescriptor(rootDescriptor);
      for (PackageDescriptor toolkitDescriptor : toolkitDescriptors) {
        VersioningContext toolkitContext = getVersioningContext(toolkitDescriptor);
        ExportImportPackageWriter toolkitWriter = writer.getToolkitWriter(toolkitContext);
        try {
          export(toolkitDescriptor, toolkitWriter, toolkitContext);
          toolkitWriter.setDescriptor(toolkitDescriptor);
        } finally {
          // Each toolkit writer is closed before the next toolkit starts, and the root writer is
          // closed last in the outer finally, even if a toolkit export fails.
          toolkitWriter.close();
        }
      }
    } finally {
      writer.close();
    }
    return archive;
  }

  private VersioningContext getVersioningContext(PackageDescriptor descriptor) {
    // The target snapshot's external id string is parsed into an ID and cast to a snapshot-typed
    // ID before building a snapshot context.
    ID<POType.Snapshot> snapshotId = POType.Snapshot.cast(ID.fromExternalString(descriptor.getTarget().getSnapshot().getId()));
    return VersioningContext.forSnapshot(snapshotId);
  }

  @TransactionType (propagation = Propagation.SUPPORTS)
  public ExportInfo findExportDependencies(VersioningContext context, ExportInfo exportInfo) throws AlraNoException {
    if (logger.isInfoEnabled())
      logger.info("BEGIN: findExportDependencies(" + exportInfo + ")");
    ExportImportManager manager = ExportImportManager.getManagerForExport(context, exportInfo.getClientId());
    return manager.findExportDependencies(exportInfo);
  }

  @TransactionType (propagation = Propagation.SUPPORTS)
  public Set getNamesForType(VersioningContext context, POType type) throws AlraNoException {
    // Deleted types and Priority return an empty set without creating a manager.
    if (type.isDeleted() || POType.Priority.equals(type))
      return Collections.EMPTY_SET;
    // A null client id is passed because this lookup only reads names and belongs to no import
    // session.
    ExportImportManager manager = ExportImportManager.getManagerForImport(context, null);
    return manager.getNamesForType(type);
  }

  @TransactionType (propagation = Propagation.SUPPORTS)
  public Set getExternalIdsForType(VersioningContext context, POType type) throws AlraNoException {
    if (type.isDeleted() || POType.Priority.equals(type))
      return Collections.EMPTY_SET;
    ExportImportManager manager = ExportImportManager.getManagerForImport(context, null);
    return manager.getExternalIdsForType(type);
  }

  @TransactionType (propagation = Propagation.SUPPORTS)
  public List basicReport(VersioningContext context, List processIds) throws AlraNoException {
    // Reports go through an export manager, again with a null client id.
    ExportImportManager manager = ExportImportManager.getManagerForExport(context, null);
    return manager.basicReport(processIds);
  }
  
  public void sendStatusReport(StatusObject obj) {
    // A null object or a null import/export id sends nothing and returns quietly.
    if (obj == null || obj.getImportExportId() == null)
      return;

    try {
      // Publishes to the client topic through the non-XA factory with a transacted session; any
      // failure is only logged as a warning, so callers never see a publish error.
      sendJmsMessage(obj, true, "jms/TWClientTopic", "jms/TWClientConnectionFactoryNoTX");
    } catch (Exception e) {
      logger.warn("Exception sending status report", e);
    }
  }

  /**
   * Opens factory, connection, session and publisher in that order, and the finally block closes
   * them in reverse order, each guarded by a null check for whatever was created.
   */
  private static void sendJmsMessage(Serializable messageObject, boolean transacted, String topicJndiName, String connectionFactoryJndiName) throws AlraNoException {
    TopicConnection connection = null;	
    TopicSession session = null;
    TopicPublisher publisher = null;
    try	{
      // create the Publisher
      TopicConnectionFactory topicConnectionFactory = ServiceLocator.getDefaultInstance().lookup(connectionFactoryJndiName, TopicConnectionFactory.class);

      JmsAuthConfig jmsAuth = TWConfiguration.getInstance().getCommon().getJmsAuth();
      // Without JMS auth configuration the connection is made with no credentials; otherwise the
      // stored password is decrypted before use.
      if (jmsAuth == null) {
          connection = topicConnectionFactory.createTopicConnection();
      } else {
          connection = topicConnectionFactory.createTopicConnection(jmsAuth.getUser(), CipherHelper.getAlranoInstance().decrypt(jmsAuth.getPassword()));
      }

      // The acknowledge mode only applies when the session is not transacted
      session = connection.createTopicSession(transacted, javax.jms.Session.AUTO_ACKNOWLEDGE);
      Topic topic = ServiceLocator.getDefaultInstance().lookup(topicJndiName, Topic.class);
      publisher = session.createPublisher(topic);

      // Create the message and send it
      ObjectMessage message = session.createObjectMessage(messageObject);
      // The connection is started before the message is published.
      connection.start();
      publisher.publish(message);
    } catch(Exception e) {
      // Setup and publish failures are wrapped here, and the finally block still releases every
      // resource that was opened.
      throw AlraNoException.asAlraNoException(e);
    } finally {
      if (publisher != null) {
        try {
          publisher.close();
        } catch (JMSException jmse) {
          logger.error("Exception closing publisher", jmse);
        }
      }
      if (session != null) {
        try {
          // For a transacted session the published message is delivered on this commit. The commit
          // runs even after an earlier failure, and its JMSException is dropped with no log, which
          // also covers a non-transacted session, where JMS rejects commit.
          session.commit();
        } catch (JMSException jmse) {
        }
        try {
          session.close();
        } catch (JMSException jmse) {
          logger.error("Exception closing topic session", jmse);
        }
      }
      if (connection != null) {
        try {
          connection.close();
        } catch (JMSException jmse) {
          logger.error("Exception closing topic connection", jmse);
        }
      }
    }
  }
}
