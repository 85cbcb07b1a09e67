/*
 * Reads and writes export/import packages stored as jar archives. A package holds a descriptor, a
 * manifest, optional metadata, one XML entry per object, external files filed under an object ID,
 * and nested toolkit zips. Readers and writers are created from the outer instance. Readers
 * overlay caller-supplied replacements (descriptor, object XML, added tags), which are kept in the
 * outer instance's fields, so a replacement made through one reader is seen by every later reader
 * of the same instance. Toolkit readers extract a nested zip to a temporary file and key their
 * replacements by snapshot ID. Writers stream entries into a JarOutputStream, and a toolkit writer
 * writes a whole nested jar inside one entry of the root stream.
 */
package com.alvilin.expimp.pack;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.schema.alrano.x700.xpackage.ArrayOfPackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDependency;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.schema.alrano.x700.xpackage.PackageDocument;
import com.alvilin.server.ejb.persistence.MetadataUtils;
import com.alvilin.utility.io.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlOptions;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class represents the contents of an export/import "package" file, which is really just a jar file.
 * This class can be used both for reading and writing packages.
 * 
 * The layout for export/import packages is as follows:
 * 
 * /
 *   META-INF/
 *     MANIFEST.MF                     // Standard jar manifest file
 *     package.xml                     // Export/import package descriptor
 *     metadata.xml                    // Special metadata for some object types
 *   objects/
 *     <objectid>.xml                  // Serialized alrano object (one per alrano object)
 *   files/
 *     <objectId>/<relative-path>      // Serialized external file (one per serialized file)
 *   toolkits/
 *     <objectid>.zip                  // zipped tookit (one per toolkit, valid only within root-level export packages;
 *                                     //                no other toolkits should be unzipped into the toolkit dir
 */
public class ExportImportPackage implements Serializable
{
   private static final Logger logger = Logger.getLogger(ExportImportPackage.class);

   // Constants for entries in the jar file
   public static final String DESCRIPTOR_NAME = "META-INF/package.xml";
   /**
    * Prefix for object entries: an entry name is OBJECTS_DIR plus the object's external ID string
    * plus ".xml", built the same way by the reader and the writer.
    */
   public static final String OBJECTS_DIR = "objects/";
   /**
    * Prefix for external files: an entry name is FILES_DIR, the external object ID, "/", then the
    * caller's relative path.
    */
   public static final String FILES_DIR = "files/";
   /**
    * Prefix for nested toolkit jars, named by the toolkit snapshot's external ID plus ".zip".
    */
   public static final String TOOLKITS_DIR = "toolkits/";
   public static final String METADATA_NAME = "META-INF/metadata.xml";

   //Constants for metadata.xml
   public static final String OBJECT_ROOT_ELEMENT_NAME = "alrano";
   /**
    * Each metadata object element carries an "id" attribute holding the external ID string and may
    * hold a tags child and a pre70Name child.
    */
   public static final String METADATAOBJECT_ELEMENT_NAME = "object";
   public static final String METADATA_ELEMENT_NAME = "metadata";
   public static final String TAGS_ELEMENT_NAME = "tags";
   public static final String TAG_ELEMENT_NAME = "tag";
   public static final String PRE70NAME_ELEMENT_NAME = "pre70Name";

   // Cached info for package readers
   private Map<ID<?>, Element> transformedElements = CollectionsFactory.newHashMap();
   /**
    * Replacement object XML for toolkits, keyed first by toolkit snapshot ID, then by object ID.
    * It lives on the outer instance, so it survives closing and reopening of toolkit readers.
    */
   private Map<ID<POType.Snapshot>, Map<ID<?>, Element>> toolkitTransformedElements = CollectionsFactory.newHashMap();

   /**
    * Replacement for the root descriptor. Once set, getDescriptor on any root reader of this
    * package returns it instead of parsing the jar.
    */
   private PackageDescriptor transformedDescriptor;
   /**
    * Per-toolkit descriptor replacements keyed by toolkit snapshot ID, filled by
    * ToolkitReaderImpl.replaceDescriptor.
    */
   private Map<ID<POType.Snapshot>, PackageDescriptor> toolkitTransformedDescriptors = CollectionsFactory.newHashMap();

   //<Snapshot, <ID of modeled object, new tags>>
   private Map<String, Map<ID<?>, List<String>>> addedTags = CollectionsFactory.newHashMap();

   // The file that contains the package
   private File file;
   /**
    * Only stored here and passed through ReaderImpl.isCoachTransformRequired; the reader itself
    * never changes it.
    */
   private boolean coachTranformRequired;

   /**
    * Only records the file; no I/O happens until a reader or writer is created.
    */
   public ExportImportPackage(File file)
   {
      this.file = file;
   }

   public File getFile()
   {
      return file;
   }

   /**
    * Creates a new package reader.  It is the responsibility of the caller to call ExportImportPackageReader.close().
    */
   public ExportImportPackageReader createReader() throws AlraNoException
   {
      // Each call opens its own JarFile, so readers do not share open handles or cached toolkit
      // readers, only the replacement maps of this instance.
      return new ReaderImpl(getFile());
   }

   /**
    * Creates a new package writer.  It is the responsibility of the caller to call ExportImportPackageWriter.close().
    */
   public ExportImportPackageWriter createWriter() throws AlraNoException
   {
      // Opening a FileOutputStream on the package file truncates any existing content, so a writer
      // must not be created while the same file is still needed for reading.
      return new WriterImpl(getFile());
   }

   /**
    * Indicates whether a coach transform is required.
    */
   public boolean isCoachTranformRequired()
   {
      return coachTranformRequired;
   }
   
   /**
    * Sets whether a coach transform is required.
    */
   public void setCoachTranformRequired(boolean coachTranformRequired)
   {
      this.coachTranformRequired = coachTranformRequired;
   }

   /**
    * Simple wrapper for reading an export/import package that takes into account any transformations
    * that were applied to the package. If the caller called replace XXX() one one of the replace
    * methods, the this reader will inject the replacement values in all methods where the equivalent
    * get() would usually be called. Otherwise the original package contents are used.
    */
   class ReaderImpl implements ExportImportPackageReader
   {
      /**
       * Open from construction until close; every entry and toolkit zip is read through it.
       */
      private JarFile jarFile;
      private SAXBuilder documentBuilder;
      /**
       * Toolkit readers cached per snapshot so each nested zip is extracted at most once per root
       * reader; all of them are closed by close.
       */
      private Map<ID<POType.Snapshot>, ExportImportPackageReader> toolkitReaders = CollectionsFactory.newHashMap();

      public ReaderImpl(File file) throws AlraNoException
      {
         try {
            jarFile = new JarFile(file);
            documentBuilder = new SAXBuilder();
            documentBuilder.setValidation(false);
            // Every external entity or DTD referenced by an entry resolves to empty input, so
            // parsing never fetches anything outside the jar.
            documentBuilder.setEntityResolver(new EntityResolver()
            {
               public InputSource resolveEntity(String publicId, String systemId)
               {
                  return new InputSource(new StringReader(""));
               }
            });
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public void close()
      {
         // Toolkit readers are closed first, which also deletes their extracted temporary files.
         for (ExportImportPackageReader toolkitReader : toolkitReaders.values()) {
            toolkitReader.close();
         }
         // Cleared so that getToolkitReader after close would extract again rather than return a
         // closed reader.
         toolkitReaders.clear();
         try {
            if (jarFile != null) {
               jarFile.close();
            }
         }
         catch (IOException ex) {
            // Close failures are only logged, so close never throws.
            logger.warn("Unexpected IOException while trying to close jar file", ex);
         }
      }

      public PackageDescriptor getDescriptor() throws AlraNoException
      {
         // A replacement set through replaceDescriptor always wins over the jar's own descriptor.
         if (transformedDescriptor != null) {
            return transformedDescriptor;
         }
         else {
            return getDescriptorFromFile();
         }
      }

      protected PackageDescriptor getDescriptorFromFile() throws AlraNoException
      {
         try {
            // getJarEntry returns null for a missing entry; getInputStream then throws, and the
            // catch turns that into an AlraNoException.
            JarEntry entry = jarFile.getJarEntry(DESCRIPTOR_NAME);
            InputStream inputStream = jarFile.getInputStream(entry);
            try {
               PackageDocument packageDoc = PackageDocument.Factory.parse(inputStream);
               return packageDoc.getPackage();
            }
            finally {
               // The stream is closed whether parsing succeeds or fails.
               IoUtils.safeClose(inputStream);
            }
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public void replaceDescriptor(PackageDescriptor transformedDescriptor)
      {
         // Written to the outer instance, so every root reader of this package returns the new
         // descriptor from then on.
         ExportImportPackage.this.transformedDescriptor = transformedDescriptor;
      }

      public boolean isCoachTransformRequired()
      {
         return ExportImportPackage.this.isCoachTranformRequired();
      }

      public Manifest getManifest() throws AlraNoException
      {
         try {
            return jarFile.getManifest();
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      /**
       * Builds a map from object ID to named metadata strings ("tags", "pre70Name"). It first
       * reads metadata.xml, then merges tags recorded through generateNewTag for this package's
       * snapshot.
       */
      public Map<ID, Map<String, String>> getMetadata() throws AlraNoException
      {
         Map<ID, Map<String, String>> metadataMap = CollectionsFactory.newHashMap();
         try
         {
            JarEntry entry = jarFile.getJarEntry(METADATA_NAME);
            // metadata.xml is optional; without it the result holds only the added tags.
            if (null != entry)
            {
               Element metadata = getRootElement(entry);
               for (Element metadataObject : getChildren(metadata,METADATAOBJECT_ELEMENT_NAME))
               {
                  ID objectId = ID.fromExternalString(metadataObject.getAttributeValue("id"));
                  Map<String, String> metadatas = CollectionsFactory.newHashMap();

                  Element tags = metadataObject.getChild("tags");
                  // Tags are kept only when at least one tag child exists, and are stored as the
                  // string form produced by MetadataUtils.encodeTags.
                  if (tags != null && tags.getChildren(TAG_ELEMENT_NAME).size()> 0)
                  {
                     metadatas.put("tags", MetadataUtils.encodeTags(tags));
                  }

                  Element pre70Element = metadataObject.getChild(PRE70NAME_ELEMENT_NAME);
                  if (pre70Element !=null)
                  {
                     String pre70Name = pre70Element.getText();
                     metadatas.put("pre70Name", pre70Name);
                  }
                  // Every object element gets an entry, even an empty map when it has neither tags
                  // nor a pre-7.0 name.
                  metadataMap.put(objectId, metadatas);
               }
            }

            //Retrieve the package's snapshot ID so we can look to see if we are adding any new tags to
            //existing model objects.
            String snapshotID = getDescriptor().getTarget().getSnapshot().getId();
            // Added tags are looked up by the descriptor's snapshot ID string, so generateNewTag
            // must be called with the same string form.
            Map<ID<?>, List<String>> contextTagData = addedTags.get(snapshotID);
            if (contextTagData != null && !contextTagData.keySet().isEmpty())
            {
               Set<ID<?>> ids = contextTagData.keySet();
               for (ID<?> objectId : ids)
               {
                  // An object known only from added tags gets a fresh map in the result.
                  Map<String, String> metadatas = metadataMap.get(objectId);

                  if (metadatas == null)
                  {
                     metadatas = CollectionsFactory.newHashMap();
                     metadataMap.put(objectId, metadatas);
                  }

                  String encodedTags = metadatas.get("tags");
                  // With no tags from the file, the added list is encoded on its own.
                  if (encodedTags == null)
                  {
                     Element tags = new Element(TAGS_ELEMENT_NAME);
                     metadatas.put("tags", MetadataUtils.encodeTags(getNewTags(objectId, contextTagData)));
                  }
                  else
                  {
                     // Otherwise the existing tags are decoded, the added ones are appended and
                     // the result is re-encoded; duplicates are kept, so existing [a] plus added
                     // [a, b] gives [a, a, b].
                     List<String> decodeTags = MetadataUtils.decodeTags(encodedTags);
                     decodeTags.addAll(getNewTags(objectId, contextTagData));
                     metadatas.put("tags", MetadataUtils.encodeTags(decodeTags));
                  }
               }
            }

            return metadataMap;
         }
         catch (Exception ex)
         {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      private List<String> getNewTags(ID<?> id, Map<ID<?>, List<String>> contextTagData)
      {
         List<String> extraTags = contextTagData.get(id);
         // An object with no added tags yields an empty list, so the merge appends nothing.
         return extraTags != null ? extraTags : Collections.EMPTY_LIST;
      }

      /**
       * Only records the tag in the outer instance's addedTags; the jar is unchanged, and the tag
       * appears only in later getMetadata results. Repeated calls append the same tag again.
       */
      public void generateNewTag(ID<?> objectId, String tagName, String snapshotId)
      {
         Map<ID<?> , List<String>> tagMap = addedTags.get(snapshotId);
         if (tagMap == null)
         {
            tagMap = CollectionsFactory.newHashMap();
            addedTags.put(snapshotId, tagMap);
         }

         List<String> tags = tagMap.get(objectId);
         if (tags == null)
         {
            tags = CollectionsFactory.newArrayList();
            tagMap.put(objectId, tags);
         }
         tags.add(tagName);
      }

      @SuppressWarnings("unchecked")
      private List<Element> getChildren(Element element, String name)
      {
         // The cast is needed because JDOM's getChildren returns a raw List.
         return (List<Element>)element.getChildren(name);
      }

      public InputStream getObjectFileInputStream(ID<?> objectId, String path) throws AlraNoException
      {
         // NOTE: caching of this data is the responsibility of the caller.
         try {
            // The entry name is files/<external id>/<path>. A missing entry ends in a wrapped
            // exception from getInputStream, and the caller owns and must close the returned
            // stream.
            JarEntry entry = jarFile.getJarEntry(FILES_DIR + ID.toExternalString(objectId) + "/" + path);
            return jarFile.getInputStream(entry);
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public long getObjectFileSize(ID<?> objectId, String path) throws AlraNoException
      {
         // NOTE: caching of this data is the responsibility of the caller.
         try {
            JarEntry entry = jarFile.getJarEntry(FILES_DIR + ID.toExternalString(objectId) + "/" + path);
            // ZipEntry.getSize returns -1 when the size is not recorded in the jar.
            return entry.getSize();
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public Element getObjectXml(ID<?> objectId) throws AlraNoException
      {
         // A replacement set through replaceObjectXml wins over the jar content.
         Element replaced = transformedElements.get(objectId);
         if (replaced != null) {
            return replaced;
         }
         return getObjectXmlFromFile(objectId);
      }

      protected Element getObjectXmlFromFile(ID<?> objectId) throws AlraNoException
      {
         try {
            String objectLocation = OBJECTS_DIR + ID.toExternalString(objectId) + ".xml";
            JarEntry entry = jarFile.getJarEntry(objectLocation);
            // The explicit null check gives an error that names the missing entry instead of a
            // bare failure from getInputStream.
            if (null == entry) {
               throw new AlraNoException("Missing object: " + objectLocation);
            }
            // getElement unwraps the root element added by the writer and returns its first child.
            return getElement(entry);
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public void replaceObjectXml(ID<?> objectId, Element transformed)
      {
         // Stored on the outer instance, so every root reader of this package returns the
         // replacement; toolkit readers use their own per-snapshot map.
         transformedElements.put(objectId, transformed);
      }

      public ExportImportPackageReader getToolkitReader(ID<POType.Snapshot> snapshotId) throws AlraNoException
      {
         // A cached reader is returned, so repeated calls for one snapshot extract its zip only
         // once.
         if (toolkitReaders.get(snapshotId) != null) {
            return toolkitReaders.get(snapshotId);
         }
         try {
            String toolkitZipName = TOOLKITS_DIR + ID.toExternalString(snapshotId) + ".zip";
            // The nested zip is copied in 8 KB chunks to a temporary file, because JarFile can
            // only open a file on disk.
            byte[] buffer = new byte[8192];
            ZipEntry entry = jarFile.getEntry(toolkitZipName);
            if (null == entry) {
               throw new AlraNoException("No entry for " + toolkitZipName);
            }
            InputStream is = jarFile.getInputStream(entry);
            try {
               // The temporary file is named after the snapshot ID and is deleted by
               // ToolkitReaderImpl.close.
               File toolkitFile = File.createTempFile(ID.toExternalString(snapshotId), ".zip");
               BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(toolkitFile));
               try {
                  int n;
                  while ((n = is.read(buffer)) != -1) {
                     os.write(buffer, 0, n);
                  }
               }
               finally {
                  // The output is closed before the file is opened as a jar, so every byte has
                  // been written.
                  os.close();
               }
               ToolkitReaderImpl reader = new ToolkitReaderImpl(snapshotId, toolkitFile);
               toolkitReaders.put(snapshotId, reader);
               return reader;
            }
            finally {
               is.close();
            }
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      /**
       * Collects the toolkits that are needed but absent from the repository, then returns their
       * readers ordered so that each comes after the toolkits it depends on. The root package
       * itself is never in the list.
       */
      public List<ExportImportPackageReader> getAllToolkitReaders() throws AlraNoException
      {
         // First, retrieve a complete list of all toolkits that need to be imported.
         Map<ID<POType.Snapshot>, PackageDescriptor> unimportedSnapshots = CollectionsFactory.newHashMap();

         // Add all of our dependencies to the list of unimported toolkits
         String idString = getDescriptor().getTarget().getSnapshot().getId();
         // The root snapshot is excluded from the result and from the dependency queue.
         ID<POType.Snapshot> rootSnapshotId = POType.Snapshot.cast(ID.fromExternalString(idString));
         LinkedList<ExportImportPackageReader> zips = CollectionsFactory.newLinkedList();
         zips.add(this);
         // Breadth-first walk starting at this reader. A dependency is queued only if no snapshot
         // with its ID is found, it is not the root, and it has not yet been dequeued. The same
         // toolkit can therefore be queued twice, but getToolkitReader returns the cached reader
         // and the map put simply overwrites.
         while (zips.size() != 0) {
            ExportImportPackageReader currentZip = zips.remove(0);
            PackageDescriptor currentDescriptor = currentZip.getDescriptor();
            ID<POType.Snapshot> currentSnapshot = POType.Snapshot.cast(ID.fromExternalString(currentDescriptor.getTarget().getSnapshot().getId()));
            if (!currentSnapshot.equals(rootSnapshotId)) {
               unimportedSnapshots.put(currentSnapshot, currentDescriptor);
            }

            ArrayOfPackageDependency dependencies = currentDescriptor.getDependencies();
            if (dependencies != null && dependencies.sizeOfDependencyArray() > 0) {
               for (PackageDependency dependency : dependencies.getDependencyList()) {
                  ID<POType.Snapshot> toolkitSnapshotId = POType.Snapshot.cast(ID.fromExternalString(dependency.getSnapshot().getId()));
                  // A non-null result means the toolkit already exists in the repository, so it is
                  // neither queued nor imported.
                  Snapshot foundSnapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(toolkitSnapshotId);

                  // Look to see if the toolkit has already been imported.
                  if (foundSnapshot == null && !toolkitSnapshotId.equals(rootSnapshotId) && !unimportedSnapshots.containsKey(toolkitSnapshotId)) {
                     // Not processed yet, so queue its toolkit reader.
                     zips.add(getToolkitReader(toolkitSnapshotId));
                  }
               }
            }
         }

         // Next, sort these snapshots into an order that will preserve import dependency order
         LinkedHashSet<ID<POType.Snapshot>> sortedSnaps = new LinkedHashSet<ID<POType.Snapshot>>();

         // The algorithm for doing this is as follows: look through the list of snapshots and find one that either
         // has no toolkit dependencies, or has toolkit dependencies that are already in the sorted list of snapshots.
         // Put any such snapshots into the sorted list and remove them from this list and repeat until we no longer
         // have any snapshots in this list.
         while (unimportedSnapshots.size() > 0) {
            // Each pass takes the first remaining snapshot whose dependencies are met, moves it to
            // the sorted set and breaks so the scan restarts with the larger sorted set. Example:
            // if A depends on B and B has none, the first pass adds B, whether or not A is tried
            // first, and the second pass adds A, giving B, A.
            Iterator<ID<POType.Snapshot>> it = unimportedSnapshots.keySet().iterator();
            while (it.hasNext()) {
               ID<POType.Snapshot> snapshotID = it.next();
               PackageDescriptor descriptor = unimportedSnapshots.get(snapshotID);

               ArrayOfPackageDependency dependencies = descriptor.getDependencies();
               if (dependencies == null || dependencies.sizeOfDependencyArray() == 0) {
                  // Snapshot has no toolkit dependencies
                  sortedSnaps.add(snapshotID);
                  // Removal goes through the iterator so the key set can change during the
                  // iteration without a ConcurrentModificationException.
                  it.remove();
                  break;
               }
               // If we have a dependent snapshot who has not been imported yet, then we should not assume
               // dependencies have been met yet.
               boolean hasDependency = false;
               for (PackageDependency dependency : dependencies.getDependencyList()) {
                  ID<POType.Snapshot> toolkitSnapshotId = POType.Snapshot.cast(ID.fromExternalString(dependency.getSnapshot().getId()));
                  Snapshot foundSnapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(toolkitSnapshotId);
                  // A dependency counts as met if a snapshot with that ID already exists in the
                  // repository or the dependency is already sorted.
                  if (foundSnapshot == null && !sortedSnaps.contains(toolkitSnapshotId)) {
                     hasDependency = true;
                     break;
                  }
               }
               if (!hasDependency) {
                  sortedSnaps.add(snapshotID);
                  it.remove();
                  break;
               }
            }
         }

         // Lastly, build a list of ExportImportPackageReaders based on the sorted snapshot IDs
         LinkedList<ExportImportPackageReader> dependencyIdList = CollectionsFactory.newLinkedList();
         // LinkedHashSet keeps insertion order, which is the dependency order; the readers come
         // from the toolkitReaders cache.
         for (ID<POType.Snapshot> snapshotID : sortedSnaps) {
            dependencyIdList.add(getToolkitReader(snapshotID));
         }
         return dependencyIdList;
      }

      private Element getElement(JarEntry entry) throws IOException, JDOMException
      {
         // Object entries hold one root element wrapping the object, so the first child is the
         // object. An empty root throws, and getObjectXmlFromFile wraps that failure.
         return (Element) getRootElement(entry).getChildren().get(0);
      }

      private Element getRootElement(JarEntry entry) throws IOException, JDOMException
      {
         InputStream inputStream = jarFile.getInputStream(entry);
         try {
            // Parsed with the builder whose entity resolver returns empty input.
            Document document = documentBuilder.build(inputStream);
            return document.getRootElement();
         }
         finally {
            IoUtils.safeClose(inputStream);
         }
      }
   }

   /**
    * Subclass of ReaderImpl that is used to access data from a ZIP file in a import/export package
    * (toolkits, which are stored as zip files in import/export packages).
    */
   class ToolkitReaderImpl extends ReaderImpl
   {
      private ID<POType.Snapshot> snapshotId;
      /**
       * The same temporary file that the superclass opened as its jar; close removes it.
       */
      private File toolkitFile;

      public ToolkitReaderImpl(ID<POType.Snapshot> snapshotId, File file) throws AlraNoException
      {
         super(file);
         this.snapshotId = snapshotId;
         this.toolkitFile = file;
      }

      public void close()
      {
         // The jar is closed before the delete is attempted, so the file is no longer held open.
         super.close();
         // The caller and the outer reader may both close it; only a copy still there is deleted.
         if (toolkitFile.exists() && !toolkitFile.delete()) {
            logger.warn("Unable to delete temporary toolkit file " + toolkitFile);
         }
      }

      public Element getObjectXml(ID<?> objectId) throws AlraNoException
      {
         // The per-snapshot map is used here instead of the root transformedElements, so
         // replacements in one toolkit never affect another toolkit or the root.
         Map<ID<?>, Element> myElements = toolkitTransformedElements.get(snapshotId);
         if (myElements != null) {
            Element replaced = myElements.get(objectId);
            if (replaced != null) {
               return replaced;
            }
         }
         return getObjectXmlFromFile(objectId);
      }

      public void replaceObjectXml(ID<?> objectId, Element transformed)
      {
         Map<ID<?>, Element> myElements = toolkitTransformedElements.get(snapshotId);
         if (myElements == null) {
            myElements = CollectionsFactory.newHashMap();
            toolkitTransformedElements.put(snapshotId, myElements);
         }
         myElements.put(objectId, transformed);
      }

      public List<ExportImportPackageReader> getAllToolkitReaders() throws AlraNoException
      {
         // Only the root reader walks dependencies; toolkit readers refuse.
         throw new IllegalStateException("Cannot get toolkit ExportImportPackageReaders from a ToolkitReaderImpl");
      }

      public PackageDescriptor getDescriptor() throws AlraNoException
      {
         // A replacement for this toolkit's snapshot wins over the descriptor inside the nested
         // jar.
         PackageDescriptor packageDescriptor = toolkitTransformedDescriptors.get(snapshotId);
         if (packageDescriptor != null) {
            return packageDescriptor;
         }
         return getDescriptorFromFile();
      }

      public void replaceDescriptor(PackageDescriptor transformedDescriptor)
      {
         // Keyed by this toolkit's snapshot so that getDescriptor on this snapshot's reader
         // returns it.
         toolkitTransformedDescriptors.put(snapshotId, transformedDescriptor);
      }
   }

   class WriterImpl implements ExportImportPackageWriter
   {
      /**
       * For a root writer this writes the package file. For a toolkit writer it writes a nested
       * jar into the root stream's current entry.
       */
      private JarOutputStream jarOutputStream;
      private XMLOutputter xmlOutputter;
      /**
       * Non-null only for toolkit writers, and this is what close and getToolkitWriter use to tell
       * the two kinds apart.
       */
      private JarOutputStream rootOutputStream;
      /**
       * Nested writers are kept so that closing the root writer also closes their streams.
       */
      private List<WriterImpl> toolkitWriters = CollectionsFactory.newArrayList();

      private WriterImpl()
      {
         // Shared serializer for every XML document entry: UTF-8, four-space indent and "\n" line
         // endings.
         xmlOutputter = new XMLOutputter(org.jdom.output.Format.getRawFormat().setEncoding("UTF-8").setIndent("    ").setLineSeparator("\n"));
      }

      /**
       * Root writer: JarOutputStream writes the given minimal manifest, carrying only the manifest
       * version, as the first entry.
       */
      public WriterImpl(File file) throws AlraNoException
      {
         this();
         try {
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            jarOutputStream = new JarOutputStream(new FileOutputStream(file), manifest);
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      /**
       * Toolkit writer: the nested jar is written into the root stream, whose current entry must
       * be the toolkit's zip entry opened by getToolkitWriter.
       */
      public WriterImpl(JarOutputStream rootOutputStream) throws AlraNoException
      {
         this();
         try {
            this.rootOutputStream = rootOutputStream;
            jarOutputStream = new JarOutputStream(rootOutputStream);
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public void close()
      {
         try {
            // Closes whatever entry is still open in this writer's own stream.
            jarOutputStream.closeEntry();
            jarOutputStream.flush();
         }
         catch (IOException e) {
            logger.warn("Unexpected IOException while attempting to close output stream", e);
         }
         // A toolkit writer finishes its nested jar (writing its zip directory) without closing
         // the root stream, then ends the toolkit entry in the root. A toolkit must therefore be
         // closed before the root writes its next entry.
         if (rootOutputStream != null) {
            try {
               //This ends a toolkit.  When this occurs, we do not close the containing
               //package's outputstream, we only finish this stream and close its entry.
               jarOutputStream.finish();
               rootOutputStream.closeEntry();
            }
            catch (IOException e) {
               logger.warn("Unexpected IOException while attempting to close output stream", e);
            }
         }
         else {
            //We are at the root level.  We must close all of our nested package streams.
            for (WriterImpl toolkitWriter : toolkitWriters) {
               // Closing a nested stream also closes the stream beneath it, which is the root
               // stream; the root jar is finished and closed either this way or by the next call.
               IoUtils.safeClose(toolkitWriter.getOutputStream());
            }
            IoUtils.safeClose(jarOutputStream);
         }
      }

      private JarOutputStream getOutputStream()
      {
         return jarOutputStream;
      }

      /**
       * Copies the whole file into a new entry under files/<external id>/<relativePath>; readers
       * fetch it back with getObjectFileInputStream using the same ID and path.
       */
      public void addExternalFile(File file, ID<?> objectId, String relativePath) throws AlraNoException
      {
         try {
            JarEntry entry = new JarEntry(FILES_DIR + ID.toExternalString(objectId) + "/" + relativePath);
            jarOutputStream.putNextEntry(entry);
            FileInputStream fis = new FileInputStream(file);
            try {
               UtilityAllCore.copyStream(fis, jarOutputStream);
            }
            finally {
               fis.close();
            }
            jarOutputStream.closeEntry();
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public ExportImportPackageWriter getToolkitWriter(VersioningContext toolkitContext) throws AlraNoException
      {
         // Only a context for one specific snapshot is accepted, since the entry name is built
         // from its snapshot ID.
         if (!toolkitContext.getType().equals(VersioningContext.Type.Snapshot)) {
            throw new IllegalArgumentException("Only a specific snapshot can be added as a tookit: " + toolkitContext);
         }
         // Nesting is one level deep: a toolkit writer cannot create further toolkit writers.
         if (rootOutputStream != null) {
            throw new IllegalStateException("Attempting to add a toolkit to a toolkit package.  Toolkits can only be added to root-level export packages.");
         }
         try {
            JarEntry entry = new JarEntry(TOOLKITS_DIR + ID.toExternalString(toolkitContext.getSnapshotId()) + ".zip");
            // The entry stays open until the toolkit writer is closed. putNextEntry on the root
            // stream in the meantime would close this entry early and cut the toolkit short.
            jarOutputStream.putNextEntry(entry);
            WriterImpl toolkitWriter = new WriterImpl(jarOutputStream);
            toolkitWriters.add(toolkitWriter);
            return toolkitWriter;
         }
         catch (IOException e) {
            throw AlraNoException.asAlraNoException(e);
         }
      }

      public void setDescriptor(PackageDescriptor deploymentDescriptor) throws AlraNoException
      {
         try {
            // Written to the same entry name that getDescriptorFromFile reads.
            JarEntry entry = new JarEntry(DESCRIPTOR_NAME);
            PackageDocument packageDoc = PackageDocument.Factory.newInstance();
            packageDoc.setPackage(deploymentDescriptor);
            jarOutputStream.putNextEntry(entry);
            //Setting the suggested namespaces here so that we get the proper namespaces written out in the package.xmls.
            Map<String, String> suggestedPrefixesMap = CollectionsFactory.buildMap((java.util.Collection) Arrays.asList(new Pair[]{Pair.create("http://schema.example/alrano/7.0.0/package.xsd", "p")}));
            // Saved pretty-printed with a four-space indent straight into the open entry.
            packageDoc.save(jarOutputStream, new XmlOptions().setSavePrettyPrint().setSavePrettyPrintIndent(4).setSaveSuggestedPrefixes(suggestedPrefixesMap));
            jarOutputStream.closeEntry();
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public void setManifest(Manifest manifest) throws AlraNoException
      {
         try {
            // Written as an ordinary entry under the standard manifest name.
            JarEntry entry = new JarEntry("META-INF/MANIFEST.MF");
            jarOutputStream.putNextEntry(entry);
            manifest.write(jarOutputStream);
            jarOutputStream.closeEntry();
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      public void setMetadata(Map<ID, Map<String, String>> metadataMap) throws AlraNoException
      {
         try {
            // The metadata document goes to the entry that ReaderImpl.getMetadata reads.
            setDocument(METADATA_NAME, createMetadataDocument(metadataMap));
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }
      
      /**
       * Reverses ReaderImpl.getMetadata: the encoded "tags" string is turned back into XML by
       * MetadataUtils.tagsToXML, and "pre70Name" becomes a text element.
       */
      private Document createMetadataDocument(Map<ID, Map<String, String>> metadataMap) throws AlraNoException
      {
         Element metadata = new Element(METADATA_ELEMENT_NAME);

         for (Map.Entry<ID, Map<String, String>> entry : metadataMap.entrySet())
         {
            Element metadataObject = new Element(METADATAOBJECT_ELEMENT_NAME);
            metadataObject.setAttribute("id", ID.toExternalString(entry.getKey()));

            // Keyed by the same "tags" name the reader uses when it fills the map.
            if (entry.getValue().containsKey(TAGS_ELEMENT_NAME))
            {
               Element tags = MetadataUtils.tagsToXML(entry.getValue().get("tags"));
               metadataObject.addContent(tags);
            }

            String pre70Name = entry.getValue().get(PRE70NAME_ELEMENT_NAME);
            if (pre70Name != null)
            {
               Element pre70Element = new Element(PRE70NAME_ELEMENT_NAME);
               pre70Element.addContent(pre70Name);
               metadataObject.addContent(pre70Element);
            }

            // Only write objects that carry tags or a pre-7.0 name
            if (!metadataObject.getChildren().isEmpty())
            {
               // Empty maps, which the reader creates for objects with no metadata, are therefore
               // not written back.
               metadata.addContent(metadataObject);
            }
         }
         // The document's root element is the metadata element, which the reader iterates for
         // object children.
         return new Document(metadata);
      }

      public void setObjectXml(ID<?> objectId, Element objectXml) throws AlraNoException
      {
         try {
            // The entry name objects/<external id>.xml matches what getObjectXmlFromFile looks up.
            setDocument(OBJECTS_DIR + ID.toExternalString(objectId) + ".xml", createDocument(objectXml));
         }
         catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
         }
      }

      private Document createDocument(Element objectXml)
      {
         // The object is wrapped in a root element named alrano, which the reader's getElement
         // unwraps.
         Document document = new Document(new Element("alrano"));
         // JDOM rejects adding an element that already has a parent, so objectXml must be
         // detached, for example from the document it was parsed in, before it is passed to
         // setObjectXml.
         document.getRootElement().addContent(objectXml);
         return document;
      }

      private void setDocument(String entryName, Document document) throws IOException, TransformerException
      {
         // Each document gets its own entry, which is closed right after serialization so the next
         // entry starts cleanly.
         jarOutputStream.putNextEntry(new JarEntry(entryName));
         xmlOutputter.output(document, jarOutputStream);
         jarOutputStream.closeEntry();
      }
   }
}
