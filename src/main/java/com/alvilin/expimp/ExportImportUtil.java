package com.alvilin.expimp;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.utility.XMLBuilderFactory;
import com.alvilin.utility.functions.BinaryFunction;
import com.alvilin.utility.io.IoUtils;
import com.alvilin.utility.xml.JdomElementHandler;
import com.alvilin.utility.xml.SaxDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility functions for reading and writing export/import XML.
 */
public class ExportImportUtil {
  private static final Logger log = Logger.getLogger(ExportImportUtil.class);

  // don't like hard code types, but what can we do?
  private static Set<POType> externalUniqueIdTypes = CollectionsFactory.buildSmallSet(
      POType.TrackingGroup, POType.TimingInterval);
  
  public static boolean isExternalUniqueIdType(POType type) {
    return externalUniqueIdTypes.contains(type);
  }
  
  public static Element exportToElement(final String tag, final BigDecimal obj) {
    return toElement(tag, obj);
  }

  public static BigDecimal getBigDecimal(final Element element) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return null;
    // An empty or non-numeric body throws NumberFormatException. Surrounding whitespace is trimmed
    // first.
    return (new BigDecimal(element.getText().trim()));
  }

  public static BigDecimal getBigDecimal(final Element element, final String childName) {
    Element child = element.getChild(childName);
    if (child != null) return getBigDecimal(child);
    String attValue = element.getAttributeValue(childName);
    // Attribute values are not trimmed and cannot carry isNull. A child element takes precedence
    // over a same-named attribute.
    if (attValue != null) return (new BigDecimal(attValue));
    return null;
  }

  public static Element exportToElement(final String tag, final TWUUID obj) {
    return toElement(tag, obj == null ? null : obj.toString());
  }
  
  public static Element exportToElement(final String tag, final ID obj) {
    return toElement(tag, (obj == null) ? null : ID.toExternalString(obj));
  }
  
  public static Element exportToElement(final String tag, final Reference obj) {
    return toElement(tag, (obj == null) ? null : Reference.toExternalString(obj));
  }
  
  public static <T extends POType<T>> ID<T> getID(T type, final Element element) {
    return getID(type, element, true);
  }
  
  public static <T extends POType<T>> ID<T> getID(T type, final Element element, final String childName) {
    return getID(type, element, childName, true);
  }
  
  public static <T extends POType<T>> ID<T> getID(T type, final Element element, boolean createNewIfNeeded) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return null;
    String externalId = element.getText().trim();
    if (createNewIfNeeded) {
      // With createNewIfNeeded an unseen id is given a new mapping, otherwise an unmapped id
      // yields null during a translation.
      externalId = IDUpgradeHelper.translate(type, externalId);
    } else {
      externalId = IDUpgradeHelper.get(type, externalId);
      if (externalId == null) return null;
    }
    return type.cast(ID.fromExternalString(externalId));
  }
  
  public static <T extends POType<T>> ID<T> getID(T type, final Element element, final String childName,
                                                  boolean createNewIfNeeded) {
    Element child = element.getChild(childName);
    // The child form honours isNull. The attribute form below has no null marker.
    if (child != null) return getID(type, child, createNewIfNeeded);
    String externalId = element.getAttributeValue(childName);
    if (externalId != null) {
      if (createNewIfNeeded) {
        externalId = IDUpgradeHelper.translate(type, externalId);
      } else {
        externalId = IDUpgradeHelper.get(type, externalId);
        if (externalId == null) return null;
      }
      return type.cast(ID.fromExternalString(externalId));
    }
    return null;
  }

  public static <T extends POType<T>> Reference<T> getReference(T type, final Element element) {
    if (element == null || "true".equals(element.getAttributeValue("isNull")))
      return null;
    String externalId = element.getText().trim();
    return IDUpgradeHelper.getReference(type, externalId);
  }
  
  public static <T extends POType<T>> Reference<T> getReference(T type, final Element element, final String childName) {
    Element child = element.getChild(childName);
    if (child != null) return getReference(type, child);
    String externalId = element.getAttributeValue(childName);
    if (externalId != null)
      return IDUpgradeHelper.getReference(type, externalId);
    return null;
  }
  
  /**
   * Associates the external ID found in the given element with
   * a new internal ID.
   * @return true if the id is now associated with the new ID, false if
   * it was already associated with something else.
   */
  public static boolean setID(final Element element, final ID id) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return false;
    String externalId = element.getText().trim();
    // An isNull element is never mapped and reports false like an existing mapping.
    return IDUpgradeHelper.setID(externalId, id);
  }
  
  /**
   * Associates the external ID found in the given element with
   * a new internal ID.
   * @return true if the id is now associated with the new ID, false if
   * it was already associated with something else.
   */
  public static boolean setID(final Element element, final String childName, final ID id) {
    Element child = element.getChild(childName);
    if (child != null) return setID(child, id);
    String externalId = element.getAttributeValue(childName);
    if (externalId != null)
      return IDUpgradeHelper.setID(externalId, id);
    return false;
  }

  public static Element exportToElement(final String tag, final Long obj) {
    return toElement(tag, obj);
  }

  public static Long getLong(final Element element) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return null;
    return (new Long(element.getText().trim()));
  }

  public static Long getLong(final Element element, final String childName) {
    Element child = element.getChild(childName);
    if (child != null) return getLong(child);
    String attValue = element.getAttributeValue(childName);
    if (attValue != null) return (new Long(attValue));
    return null;
  }

  public static Element exportToElement(final String tag, final Integer obj) {
    return toElement(tag, obj);
  }

  public static Integer getInteger(final Element e) {
    if ("true".equals(e.getAttributeValue("isNull")))
      return null;
    return (new Integer(e.getText().trim()));
  }

  public static Integer getInteger(final Element element, final String childName) {
    Element child = element.getChild(childName);
    if (child != null) return getInteger(child);
    String attValue = element.getAttributeValue(childName);
    if (attValue != null) return (new Integer(attValue));
    return null;
  }

  public static Element exportToElement(final String tag, final String obj) {
    return toElement(tag, obj);
  }

  public static Element exportToCDATAElement(final String tag, final String text) {
    Element result = new Element(tag);

    if (text == null)
      result.setAttribute("isNull", "true");
    else
      result.addContent(new CDATA(text));

    return result;
  }

  public static Element exportToElement(final String tag, final Element content) {
    Element result = new Element(tag);

    if (content == null)
      result.setAttribute("isNull", "true");
    else {
      // JDOM allows only one parent, so content is moved out of its current tree, which loses it.
      content.detach();  // remove from its parent if any.
      result.addContent(content);
    }

    return result;
  }

  public static String getString(final Element element) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return null;
    // Not trimmed, unlike the numeric readers, so whitespace in the body is kept.
    return element.getText();
  }

  public static String getString(final Element element, final String childName) {
    if (element.getChild(childName) != null)
      return getString(element.getChild(childName));
    else {
      // Null for both a missing attribute and a missing child.
      return element.getAttributeValue(childName);
    }
  }

  private static boolean isElementRootObject(final Element element) {
    // True for direct children of the document's root element, the exported objects, which carry
    // an id used to anchor the path.
    return element.getParentElement() != null &&
        element.getParentElement().getParentElement() == null;
  }

  private static String getPathFromParent(final Element element) {
    Element parent = element.getParentElement();
    List children = parent.getChildren(element.getName());
    Iterator i = children.iterator();
    int pos = 0;
    while (i.hasNext()) {
      Element current = (Element) i.next();
      if (current == element)
        return element.getName()+"["+pos+"]";
      pos++;
    }
    return element.getName()+"[?]";
  }

  //iterative solution would be nice to avoid stack traces from the depth of the recursion
  private static String getPathToElement(final Element element) {
    if (isElementRootObject(element))
      return element.getName()+"[id="+element.getAttributeValue("id")+"]";

    // Recurses up to the root object. An element whose ancestor chain never hits that level, such
    // as the root element itself, starts the path at its topmost ancestor's name.
    if (element.getParentElement() == null)
      return element.getName();
    return getPathToElement(element.getParentElement()) + "/" +getPathFromParent(element);
  }

  public static Element getChildElement(final Element element, final String childTagName)
      throws ExportImportException {
    Element child = element.getChild(childTagName);
    if (child == null) {
      throw new ExportImportException(MessageCache.getInstance().getMessage(
      "expimp.ExportImportUtil.child_element_not_found", new Object[]{childTagName,
        getPathToElement(element)}));
    }
    return child;
  }

    /** Get the trimmed text of the child element. */
  public static String getTrimmedTextOfChildElement(final Element element, final String childTagName)
      throws ExportImportException {
    return getChildElement(element, childTagName).getText().trim();
  }

  public static Element exportToElement(final String tag, final Timestamp ts) {
    // A null timestamp is written with isNull="true". Otherwise the body is epoch milliseconds,
    // for example 0 for the epoch.
    String value = null;    // this will print as isNull="true"
    if (ts != null) {
      value = String.valueOf(ts.getTime());
    }
    return toElement(tag, value);   // really, this will just print the long
  }

  public static Timestamp getTimestamp(final Element element) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return null;
    // Expects the millisecond long written by exportToElement, not a date string.
    return new Timestamp(Long.parseLong(element.getText().trim()));
  }

  public static Timestamp getTimestamp(final Element element, final String childName) {
    Element child = element.getChild(childName);
    if (child != null) return getTimestamp(child);
    String attValue = element.getAttributeValue(childName);
    if (attValue != null) return new Timestamp(Long.parseLong(attValue));
    return null;
  }

  public static Element exportToElement(final String tag, final boolean bool) {
    Element result = new Element(tag);
    String s = bool ? "true" : "false";
    result.addContent(s);
    return result;
  }

  public static boolean getBoolean(final Element element) {
    // ignore isNull, so we don't error if someone sets one.
    return "true".equalsIgnoreCase(element.getText().trim());
  }

  public static boolean getBoolean(final Element element, final String childName) {
    Element child = element.getChild(childName);
    if (child != null) return getBoolean(child);
    // A missing attribute gives false.
    return "true".equalsIgnoreCase(element.getAttributeValue(childName));
  }

  public static Element exportToElement(final String tag, final Boolean bool) {
    return toElement(tag, bool);
  }

  /**
   * Reads a Boolean from the element, honouring isNull="true".
   *
   * @return null if the value is marked as null, the parsed value otherwise.
   */
  public static Boolean getBooleanObject(final Element element) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return null;
    // Boolean.valueOf is case-insensitive, and any other text gives FALSE rather than null.
    return Boolean.valueOf(element.getText().trim());
  }


  /**
   * Given the input byte[] array for a .zip file, read the export XML file out of
   * it and return its root objects.
   *
   * @return a collection of RootXMLObjects representing the root objects
   * @throws ExportImportException
   */
  public static Collection getRootXMLObjects(byte[] zipBytes)
      throws ExportImportException {
    try {
      // Both IO and AlraNo failures are wrapped the same way.
      ExportImportZipFile zipFile = new ExportImportZipFile(zipBytes);
      Reader xmlReader = zipFile.getProcessDefinitionsXmlReader();
      return getRootXMLObjectsFromReader(xmlReader);

    } catch (IOException e) {
      throw ExportImportException.asExportImportException(e);
    } catch (AlraNoException e) {
      throw ExportImportException.asExportImportException(e);
    }
  }

  /**
   * Same as above, but from a string containing just the contents of an .xml file
   */
  public static Collection getRootXMLObjects(String xml)
      throws ExportImportException {
    Reader xmlReader = new StringReader(xml);
    return getRootXMLObjectsFromReader(xmlReader);
  }

  public static Collection getRootXMLObjectsFromXml(
      File f) throws ExportImportException {
    return getRootXMLObjectsFromXml(f, null);
  }

  public static Collection getRootXMLObjectsFromXml(
      File f, BinaryFunction resultProcessor) throws ExportImportException {
    try {
      final BufferedReader in = new BufferedReader(new FileReader(f));
      try {
        return getRootXMLObjectsFromReader(in, resultProcessor);
      } finally {
        // The reader is closed even when parsing fails.
        in.close();
      }
    } catch (IOException ioe) {
      throw ExportImportException.asExportImportException(ioe);
    }
  }
  
  public static Collection getRootXMLObjectsFromZip(
      File f) throws ExportImportException {
    return getRootXMLObjectsFromZip(f, null);
  }

  public static Collection getRootXMLObjectsFromZip(
      File f, BinaryFunction resultProcessor) throws ExportImportException {
    try {
      final BufferedReader in = ExportImportZipFile.getProcessDefinitionsXmlReader(f);
      try {
        return getRootXMLObjectsFromReader(in, resultProcessor);
      } finally {
        in.close();
      }
    } catch (IOException ioe) {
      throw ExportImportException.asExportImportException(ioe);
    }
  }

  public static Collection getRootXMLObjectsFromZip(byte[] zipContents, BinaryFunction resultProcessor) throws ExportImportException {
    try {
      final BufferedReader in = ExportImportZipFile.getProcessDefinitionsXmlReader(zipContents);
      try {
        return getRootXMLObjectsFromReader(in, resultProcessor);
      } finally {
        in.close();
      }
    } catch (IOException ioe) {
      throw ExportImportException.asExportImportException(ioe);
    }
  }

  /**
   * Return the root objects in the XML file represented by the reader.
   * @throws ExportImportException
   */
  @SuppressWarnings("restriction")
  private static Collection getRootXMLObjectsFromReader(final Reader reader)
      throws ExportImportException {
    return getRootXMLObjectsFromReader(reader, null);
  }

  @SuppressWarnings("restriction")
  private static Collection getRootXMLObjectsFromReader(final Reader reader,
    final BinaryFunction resultProcessor) throws ExportImportException {
    final Collection result = new LinkedList();
    try {
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // do not resolve external entities from imported files
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = parserFactory.newSAXParser();
      parser.parse(new InputSource(reader), new DefaultHandler() {

        private int depth = 0;
        private POType type;
        private String xmlId, name, authorFolder, externalId;
        private Element element;
        private StringBuffer textAccumulator = new StringBuffer(128);
        private SaxDispatcher dispatcher = null;

        public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
          // Depth 1 is the document root, depth 2 each root object, depth 3 the object's direct
          // children. Only those three levels are inspected.
          depth++;
          if (depth == 2) {
            xmlId = atts.getValue("id");
            name = atts.getValue("name");
            // Reset for each root object so a missing authorFolder or externalUniqueId child gives
            // null, not the previous object's value.
            authorFolder = null;    // don't give bogus value.
            externalId = null;
            if ("variableType".equals(qName))
              type = POType.TWClass;
            else
              type = POType.fromExportName(qName);
            // A fresh dispatcher per root object builds a JDOM element for that object only. The
            // handler stores it in element, which is handed to resultProcessor.
            dispatcher = new SaxDispatcher();
            dispatcher.addDomHandler(qName, new JdomElementHandler() {
              @Override
              public void processElement(Element elt) {
                element = elt;
              }
            });
          }

          // Cleared at every start tag, so at a depth-3 end tag it holds only that element's own
          // text. Any text before a nested child is lost.
          textAccumulator.setLength(0);

          if (dispatcher != null)
            dispatcher.startElement(uri, localName, qName, atts);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
          // The dispatcher gets the end tag before the depth-2 branch below, so processElement has
          // set element before resultProcessor reads it.
          if (dispatcher != null)
            dispatcher.endElement(uri, localName, qName);
          if (depth == 3) {
            if ("authorFolder".equals(qName)) authorFolder = textAccumulator.toString();
            else if ("externalUniqueId".equals(qName)) externalId = textAccumulator.toString();
          } else if (depth == 2) {
            Object thisResult;
            // Only TrackingGroup and TimingInterval produce RootXMLExternalIdObject, carrying the
            // externalUniqueId read at depth 3.
            if (isExternalUniqueIdType(type)) {
              thisResult = new RootXMLExternalIdObject(xmlId, type, name, authorFolder, externalId);
            }
            else {
              thisResult = new RootXMLObject(xmlId, type, name, authorFolder);
            }

            if(resultProcessor == null) {
              result.add(thisResult);
            }
            else {
              // When a processor is given, the collection holds its results in document order
              // instead of the root-object records.
              result.add(resultProcessor.execute(thisResult, element));
            }
            dispatcher = null;
          }
          depth--;
        }

        public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
          if (dispatcher != null)
            dispatcher.characters(ch, start, length);
          if (this.depth == 3) {
            textAccumulator.append(ch, start, length);
          }

        }
      });

    } catch (Exception e) {
      // Any failure, parser or processor, comes out as an ExportImportException.
      throw ExportImportException.asExportImportException(e);
    }
    return result;
  }

  private static Element toElement(final String tag, final Object obj) {
    Element result = new Element(tag);

    if (obj == null) {
      result.setAttribute("isNull", "true");
    } else {
      result.addContent(obj.toString());
    }

    return result;
  }

  public static Element stringToJDomElement(final String xmlString) throws Exception {
    StringReader reader = new StringReader(xmlString);
    SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
    return builder.build(reader).getRootElement();
  }

  //convert a string to a XML Node
  public static org.w3c.dom.Node stringToNode(final String in) throws Exception {
    //use a cheap XML parser - we just want a well formed document from a string fragment
    if (log.isDebugEnabled()) log.debug("stringToNode(" + in + ")");
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    // do not resolve external entities
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document xmlDocument = docBuilder.parse(new InputSource(new StringReader(in)));
    return xmlDocument.getDocumentElement();

  }

  /**
   * This method will determine if a file is an export XML or .zip file
   * @param file file to determine
   * @return true if it is an export XML file
   */
  public static boolean isExportXMLFile(final File file) {
    // The name check decides first, so a ".xml" file is believed without reading it, and a ".zip"
    // file is always rejected.
    if (file.getName().endsWith(".xml")) return true;
    // fast check based on file name
    if (file.getName().endsWith(".zip")) return false;

    try {
      final FileReader fileReader = new FileReader(file);
      try {
        final char[] buf = new char["<?xml ".length()];
        // Only the first six characters are compared. A file without an XML declaration, or
        // starting with a byte-order mark, is not recognised. Read errors give false.
        IoUtils.readFully(fileReader, buf);
        final String s = new String(buf);
        return "<?xml ".equals(s);
      } finally {
        fileReader.close();
      }
    }
    catch (Exception e) {
      return false;
    }
  }

  /** useful if we are iterating over a list, but we might be adding elements to the list while the iterating */
  public static Iterator<Object> makeIteratorOverCopy(final List list) {
    // Changes to the list during iteration are not seen by the returned iterator.
    final List<Object> copyList = new ArrayList<Object>(list);
    return copyList.iterator();
  }

  public static boolean isNull(final Element element) {
    // A missing element counts as null, unlike the getters, which would throw on it.
    return element == null || "true".equals(element.getAttributeValue("isNull"));
  }
  
  /**
   * Per-thread translation of external IDs to internal IDs during an import,
   * together with references to translated legacy items.
   */  
  public static class IDUpgradeHelper {
    /**
     * Both maps are per thread. startTranslation and stopTranslation must run on the thread doing
     * the import, and every lookup from another thread sees no translation.
     */
    private static ThreadLocal<Map<String, String>> translationMap = new ThreadLocal<Map<String, String>>();
    private static ThreadLocal<Map<String, Reference>> legacyItemsMap = new ThreadLocal<Map<String, Reference>>();
    
    public static void startTranslation() {
      Map<String, String> map = new HashMap<String, String>();
      // Calling this again on the same thread throws away any earlier mappings rather than
      // nesting.
      translationMap.set(map);
      legacyItemsMap.set(new HashMap<String, Reference>());
    }
    
    public static void stopTranslation() {
      // Dumps the maps only when debug logging is on, and it must run before the maps are cleared
      // below.
      if (log.isDebugEnabled()) exportTranslations();
      legacyItemsMap.set(null);
      translationMap.set(null);
    }
    
    private static void exportTranslations() {
      Map<String, String> translations = translationMap.get();
      Map<String, Reference> legacyItems = legacyItemsMap.get();
      Element root = new Element("mappings");
      root.addContent("\n");
      for (String oldid:translations.keySet()) {
        Element mapping = new Element("mapping");
        mapping.addContent("\n");
        root.addContent(mapping);
        root.addContent("\n");
        
        Element oldidElement =  new Element("oldid");
          oldidElement.addContent(oldid);
        mapping.addContent(oldidElement);
        mapping.addContent("\n");
        String newid = translations.get(oldid);

        Element newidElement = new Element("newid");
        if (newid != null) newidElement.addContent(newid);
        mapping.addContent(newidElement);
        mapping.addContent("\n");

        Reference newRef = legacyItems.get(oldid);
        Element referenceElement = new Element("reference");
        if (newRef != null) referenceElement.addContent(Reference.toExternalString(newRef));
        mapping.addContent(referenceElement);
        mapping.addContent("\n");
      }
      XMLOutputter outputter = new XMLOutputter();
      log.debug("Legacy ID Translation Map:\n" + outputter.outputString(root));
    }
    
    public static <T extends POType<T>> Reference<T> getReference(T type, String externalId) {
      // Legacy items are tried before translation, and a hit skips translate, so no new mapping is
      // recorded for it.
      Reference<T> ref = getReferenceToLegacyItem(type, externalId);
      if(ref == null) {
        externalId = translate(type, externalId);
        ref = type.cast(Reference.fromExternalString(externalId));
      }
      return ref;      
    }

    public static void putLegacyItem(String oldId, Reference newObjRef) {      
      Map<String, Reference> map = legacyItemsMap.get();
      // Unlike the lookups, which return null with no map, storing outside a translation is an
      // error.
      if(map == null) throw new RuntimeException("translation has not started when you are trying to work with legacy items");
      map.put(oldId, newObjRef); 
    }
    
    /** 
     * Finds the externalId within the items of a given type
     * @return null if no item found
     */
    public static <T extends POType<T>> Reference<T> getReferenceToLegacyItem(T type, String id) {
      Map<String, Reference> map = legacyItemsMap.get();
      if(map == null) return null;      
      // The lookup key is the export name, a colon and the id exactly as given. It is not built
      // with makeKey, which uses type.name() and strips any prefix, so putLegacyItem callers must
      // use this export-name form.
      return map.get(type.getExportName() + ":" + id);
    }
    
    /** 
     * Returns null if there are no such items
     * @return null if no item found
     */
    public static <T extends POType<T>> Reference<T> getReferenceToLegacyItem(String id) {
      Map<String, Reference> map = legacyItemsMap.get();
      if(map == null) return null;      
      return map.get(id);
    }
    
    // drops any prefix up to the first colon and qualifies the rest with the type name
    private static String makeKey(POType type, String id) {
      // Only a colon after the first character counts. "x:42" becomes "Name:42", while ":42" keeps
      // its colon and becomes "Name::42". An id carrying a different type prefix collapses onto
      // the same key as the bare id.
      int colon = id.indexOf(':');
      if (colon > 0) id = id.substring(colon+1);
      return type.name() + ":" + id;
    }
    private static String makeValue(ID id) {
      POType type = id.getType(); // so we don't have to call getType twice
      return makeValue(type, type instanceof POType.WithUUID ? ID.getUUID(id) : ID.getBigDecimal(id).toString());
    }

    private static String makeValue(POType type, String id) {
      return type.getId() + "." + id;
    }
        
    /**
     * Return the internal ID mapped to the given type and external id,
     * generating and recording a new one if there is none yet.
     */
    public static String translate(POType type, String externalId) {
      // A dot after the first character marks an internal ID made by makeValue, which passes
      // through unchanged. A dot at position 0 does not count and goes on to be translated.
      if (externalId.indexOf('.') > 0)
        return externalId;
      
      // We may be running an import.  Maybe not.
      Map<String, String> map = translationMap.get();
      // Outside startTranslation/stopTranslation there is no map on this thread, so the external
      // id passes through untranslated.
      if (map == null) return externalId;
      
      String key = makeKey(type, externalId);
      String rc = map.get(key);
      // The first sight of a key fixes its value for the rest of the translation. WithUUID types
      // get a fresh UUID, other types keep the external id under a type prefix. Later calls for
      // the same key, including calls after setID, return the stored value.
      if (rc == null) {
        rc = makeValue(type, type instanceof POType.WithUUID ? TWUUID.newUUID().toString() : externalId);
        map.put(key, rc);
      }
      return rc;
    }
    
    /**
     * Return the internal ID mapped to the given type and external id,
     * otherwise null
     */
    public static String get(POType type, String externalId) {
      if (externalId.indexOf('.') > 0) // already an internal ID.
        return externalId;
      
      // We may be running an import.  Maybe not.
      Map<String, String> map = translationMap.get();
      // With no translation running this matches translate and returns the id as is. During a
      // translation it returns null for a key not yet seen and never adds one.
      if (map == null) return externalId;
      
      String key = makeKey(type, externalId);
      return map.get(key);
    }
    
    /**
     * Return true if the external ID had no mapping yet and has now been assigned the
     * given ID, otherwise return false.
     */
    public static boolean setID(String externalId, ID id) {
      Map<String, String> map = translationMap.get();
      // Returns false, not an exception, when no translation is running, so the caller cannot tell
      // "no import" from "already mapped".
      if (map == null) return false;

      // The key is built from the ID's own type, so it meets translate's key only when translate
      // was called with that same type.
      String key = makeKey(id.getType(), externalId);
      String rc = map.get(key);
      // The first mapping for a key wins. If translate or setID already filled it, the given ID is
      // ignored and false is returned.
      if (rc == null) {
        POType type = id.getType();
        String idstring = makeValue(id);
        map.put(key, idstring);
        return true;
      }
      return false;
    }
  }

  public static TWUUID getTWUUID(final Element element) {
    if ("true".equals(element.getAttributeValue("isNull")))
      return null;
    return TWUUID.fromString(element.getText().trim());
  }

  public static TWUUID getTWUUID(final Element element, final String childName) {
    Element child = element.getChild(childName);
    if (child != null) return getTWUUID(child);
    String attValue = element.getAttributeValue(childName);
    if (attValue != null) return TWUUID.fromString(attValue);
    return null;
  }
  
  /**
   * Collects the branch IDs of the package and of all its toolkits, either newly
   * generated or taken from the package descriptors. All readers are closed.
   * @param reader the reader where the zip xml/xml is read.
   * @param needNewId true to generate new branch IDs
   * @return the set of branch IDs
   */
  public static Set<ID<POType.Branch>> generateBranchId(ExportImportPackageReader reader, boolean needNewId) throws AlraNoException {
      try {
        Set<ID<POType.Branch>> branchIdList = CollectionsFactory.newHashSet();
        // Either a fresh branch ID or the one in the package descriptor's target. The descriptor
        // path must be complete or this throws.
        ID<POType.Branch> mainBranch =needNewId? TWUUID.newID(POType.Branch): POType.Branch.cast(ID.fromExternalString(reader.getDescriptor().getTarget().getBranch().getId()));
        branchIdList.add(mainBranch);
        List<ExportImportPackageReader> toolkitReaders = reader.getAllToolkitReaders();
        for(ExportImportPackageReader toolkitReader:toolkitReaders){
          try{
            // A duplicate branch ID collapses in the set, so the result may be smaller than the
            // number of packages.
            branchIdList.add(needNewId? TWUUID.newID(POType.Branch): POType.Branch.cast(ID.fromExternalString(toolkitReader.getDescriptor().getTarget().getBranch().getId())));
          }
          finally{
            // Each toolkit reader is closed even if its ID cannot be read. The outer reader is
            // closed last in all cases.
            toolkitReader.close();
          }
        }
        return branchIdList;
    }
    finally {
        reader.close();
    }

  }    
}
