/*
 * Stores a coach designer resource, which keeps its markup as text in resourceData, and keeps the
 * links inside that text current. On a legacy import of the XML resource, overlay rewrites old
 * service, report and page IDs and old role names in the incoming resourceData element before the
 * inherited overlay reads it. Dependency discovery scans the same XML with regular expressions and
 * an XPath query and turns each reference into a PODependency under its own location prefix.
 * Renaming a report rewrites the matching tw:Report name attributes and serializes the document
 * back into resourceData.
 */
package com.alvilin.component.coach.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.coach.persistence.autogen.CoachResourceAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.XMLUtilities;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CoachResource extends CoachResourceAutoGen implements UniqueNameContext
{
   private final static Logger logger = Logger.getLogger(CoachResource.class);
   /**
    * Import-time warnings go to this named logger rather than the class logger.
    */
   private final static Logger exportImportLog = Logger.getLogger("twexpimp");
   public static final String HTMLRES_RESOURCE_NAME = "CoachDesignerHTML";
   /**
    * Virtual name of the XML resource: only a resource with this name gets legacy rewriting on
    * import and dependency scanning.
    */
   public static final String XMLRES_RESOURCE_NAME = "CoachDesignerXML";

   public CoachResource()
   {
      super();
   }

   public CoachResource(Coach parent)
   {
      super(parent);
   }

   @Override
   public boolean isUnique(String name, Object source,  String propertyName)
   {
      // Uniqueness is decided by the parent coach, so names are checked in the coach's scope and
      // not just within this resource.
      return getParent().isUnique(name, source, propertyName);
   }

   @Override
   public void overlay(Element element, ExportImportContext exportImportContext)
           throws ExportImportException
   {
      try
      {
         // The ID rewrite runs before the role rewrite, and both write back into the resourceData
         // child, so the inherited overlay receives the upgraded text.
         if(exportImportContext.isImportLegacy() && XMLRES_RESOURCE_NAME.equals(ExportImportUtil.getString(element, "virtualName")))
         {
            replaceLegacyIds(element);
            replaceLegacyRoleNames(element, exportImportContext.getVersioningContext());
         }
         super.overlay(element, exportImportContext);
      }
      catch(Exception e)
      {
         // Any failure, including the exception from creating a visibility participant, is
         // rethrown as an ExportImportException.
         throw ExportImportException.asExportImportException(e);
      }
   }

   /**
    * Each tw:role="ROLE:x" attribute becomes tw:role="x visibility", a newline, and a
    * tw:participantReference attribute pointing at a participant created for x; the rest of the
    * text is copied unchanged.
    */
   private void replaceLegacyRoleNames(Element element, VersioningContext importContext) throws AlraNoException {
      StringBuffer newResource = new StringBuffer(ExportImportUtil.getString(element, "resourceData"));
      StringBuffer processedResource = new StringBuffer();
      String prefix = "tw:role=\"ROLE:";
      Pattern p = Pattern.compile("tw:role=\"ROLE:[^\"]+\"");

      Matcher m = p.matcher(newResource);

      Map<String, Reference<POType.Participant>> participantMap = CollectionsFactory.newHashMap();

      while (m.find())
      {
         String prefixRemoved;
         String expression;
         Reference<POType.Participant> participantRef;
         expression = m.group();
         // Strips the 14-character prefix and the closing quote, so tw:role="ROLE:Managers" yields
         // Managers.
         prefixRemoved = expression.substring(prefix.length(),expression.length()-1);

         // Caching by role name means a role used several times creates one participant, and every
         // occurrence points at the same reference.
         participantRef = participantMap.get(prefixRemoved);
         if(participantRef==null) {
            participantRef = ClientServicesDelegateFactory.getInstance().newInstance()
                  .createCoachVisibilityParticipant(prefixRemoved,importContext);
            participantMap.put(prefixRemoved,participantRef);
         }

         String replacement = "tw:role=\""+prefixRemoved+" "+
                 "visibility"+"\"\n";
         replacement += "tw:participantReference=\""+
                 Reference.toExternalString(participantRef)+"\"";

         // quoteReplacement keeps any $ or backslash in the external reference from being read as
         // a group reference.
         m.appendReplacement(processedResource, Matcher.quoteReplacement(replacement));
      }

      // Without appendTail, everything after the last match would be dropped from the result.
      m.appendTail(processedResource);

      Element resourceDataElement = element.getChild("resourceData");
      resourceDataElement.setText(processedResource.toString());
   }

   /**
    * Each of the four alternatives captures the old ID in its own group (1 to 4). Replacements are
    * collected first and applied afterwards, so match positions stay those of the unmodified text.
    */
   private void replaceLegacyIds(Element element)
   {
      StringBuffer newResource = new StringBuffer(ExportImportUtil.getString(element, "resourceData"));
      Pattern p = Pattern.compile(
              "(?:tw:srcServiceId=\"([^\"]+)\")|" +
              "(?:tw:autoCompleteService=\"([^\"]+)\")|" +
              "(?:<tw:Report\\s+tw:name=\"(?:[^\"]+)\"\\s+tw:reference=\"([^\"]+)\")|" +
              "(?:<tw:DisplayPage>(.+)</tw:DisplayPage>)");
      Matcher m = p.matcher(newResource);
      List<Integer> starts = new ArrayList<Integer>();
      List<Integer> ends = new ArrayList<Integer>();
      List<String> replacements = new ArrayList<String>();
      while (m.find())
      {
         String expression = m.group();
         boolean autoComplete = expression.startsWith("tw:autoCompleteService=");
         boolean ajaxService = false, displayPage = false, report = false;
         String oldId = null;
         POType<?> poType = null;
         if (autoComplete)
         {
            // The offset 24 is the length of tw:autoCompleteService=" and the closing quote is
            // dropped too, leaving just the ID.
            oldId = expression.substring(24, expression.length() - 1);
            poType = POType.TWProcess;
         }
         else if (expression.startsWith("tw:srcServiceId="))
         {
            ajaxService = true;
            poType = POType.TWProcess;
            // The offset 17 is the length of tw:srcServiceId=" including the opening quote.
            oldId = expression.substring(17, expression.length() - 1);
         }
         else if (expression.startsWith("<tw:Report"))
         {
            report = true;
            poType = POType.Report;
            // A report's prefix varies with its name and spacing, so the ID is taken from the
            // capture group instead of a fixed offset.
            oldId = m.group(3);
         }
         else if (expression.startsWith("<tw:DisplayPage>"))
         {
            displayPage = true;
            poType = POType.ReportPage;
            oldId = m.group(4);
         }
         String newExternalId = ExportImportUtil.IDUpgradeHelper.get(poType, oldId);
         ID<?> newId = ID.fromExternalString(newExternalId);
         if (newId != null)
         {
            Reference<?> newRef = Reference.getLocalReference(newId);
            // starts, ends and replacements are only appended together, so entry i in each list
            // describes the same match.
            starts.add(new Integer(m.start()));
            ends.add(new Integer(m.end()));
            String replacement = "";
            if (autoComplete)
               replacement = "tw:autoCompleteServiceRef=\"" + Reference.toExternalString(newRef) + "\"";
            else if (ajaxService)
               replacement = "tw:srcServiceRef=\"" + Reference.toExternalString(newRef) + "\"";
            else if (displayPage)
               replacement = "<tw:DisplayPage>" + newExternalId + "</tw:DisplayPage>";
            else if (report)
            {
                // The expression ends with the old ID and a quote, so cutting oldId.length()+1
                // characters keeps everything up to tw:reference=" and the name untouched.
                replacement = expression.substring(0, expression.length() - oldId.length() - 1);
                replacement += Reference.toExternalString(newRef) + "\"";
            }
            replacements.add(replacement);
         }
         else
         {
             // no upgraded ID: warn and leave the original text in place
            exportImportLog.warn("Null ID found in coach resource: " + expression);
         }
      }

      // delta is the total length change so far. For example, if a match at 10..20 is replaced by
      // 15 characters, delta becomes 5 and a later match at 30..40 is replaced at 35..45.
      int originalLength = newResource.length();
      int delta = 0;
      for (int i = 0; i < replacements.size(); i++)
      {
         int start = starts.get(i);
         int end = ends.get(i);
         newResource.replace(start + delta, end + delta, replacements.get(i));
         delta = newResource.length() - originalLength;
      }
      Element resourceDataElement = element.getChild("resourceData");
      resourceDataElement.setText(newResource.toString());
   }

   @Override
   public void internalFindDependencies(ID sourceId, String location,
           List<PODependency> dependencies)
   {
      super.internalFindDependencies(sourceId, location, dependencies);
      // Only the XML resource is scanned. Each kind of reference gets its own location suffix so
      // dependencies of different kinds stay distinct.
      if (getVirtualName().equals(XMLRES_RESOURCE_NAME))
      {
         String coachXML = getResourceData();
         findReportDependencies(sourceId, location + "reports/", dependencies, coachXML);
         findDependencies(sourceId, location + "contextDependency/", dependencies, coachXML, "<tw:ContentDependency\\s+(tw:controlId=\"[^\"]+\"\\s+)?tw:srcServiceRef=\"([^\"]+)\"\\s*/>", 2);
         findDependencies(sourceId, location + "autoCompletion/", dependencies, coachXML, "<tw:InputText\\s+[^>/]*tw:autoCompleteServiceRef=\"([^\"]+)\"\\s*[^>/]*>", 1);
         findDependencies(sourceId, location + "ajax/", dependencies, coachXML, "<tw:Ajax\\s+(tw:controlId=\"[^\"]+\\\"\\s+)?(tw:enabled=\"[^\"]+\\\"\\s+)tw:srcServiceRef=\"([^\"]+)\"\\s*/>", 3);
         findDependencies(sourceId, location + "fileAttachment/", dependencies, coachXML, "<tw:FileAttachment[^>]*tw:reference=\"([^\"]+)\"[^>]*/?>", 1);
         findDependencies(sourceId, location + "image/", dependencies, coachXML, "<tw:Image[^>]*tw:reference=\"([^\"]+)\"[^>]*/?>", 1);
      }
   }

   /**
    * Counts each distinct (reference, name, page) combination of tw:Report elements and emits one
    * dependency per combination. A parse or XPath failure is logged, and no report dependencies
    * are added.
    */
   private void findReportDependencies(ID sourceId, String location, List<PODependency> dependencyList, String coachXML)
   {
      Document coachXMLDocument = null;
      List<Element> reportElements = null;
      try
      {
         coachXMLDocument = XMLUtilities.stringToDocument(coachXML);
         Map<String, String> namespaces = new HashMap<String, String>();
         namespaces.put("tw", "http://alvilin.com/schema/coachdesigner");
         JDOMXPath xpath = new JDOMXPath("//tw:Report");
         xpath.setNamespaceContext(new SimpleNamespaceContext(namespaces));
         @SuppressWarnings({"unchecked"})
         List<Element> temp = (List<Element>)xpath.selectNodes(coachXMLDocument);
         reportElements = temp;
      }
      catch (JDOMException e)
      {
         logger.error("Caught exception trying to parse coachXML", e);
         return;
      }
      catch (JaxenException e)
      {
         logger.error("Caught exception trying to build XPath search on CoachXML", e);
         return;
      }
      // The prefix-less namespace is enough here because attribute and child lookups match by URI.
      Namespace twNamespace = Namespace.getNamespace(("http://alvilin.com/schema/coachdesigner"));

      Map<Pair<String,Pair<String,String>>,Integer> usageCounts = CollectionsFactory.newHashMap();

      for (Element reportElement : reportElements)
      {
         String reportName = reportElement.getAttributeValue("name", twNamespace);
         String reportRef = reportElement.getAttributeValue("reference", twNamespace);
         // Reports without a reference are ignored entirely.
         if(reportRef==null || "".equals(reportRef)) continue;
         Element display = reportElement.getChild("DisplayPage", twNamespace);
         String pageName = null;
         if(display!=null)
         {
            String displayText = display.getTextTrim();
            // A missing or blank DisplayPage leaves pageName null, which shows up as page:null in
            // the location.
            if(displayText!=null && !"".equals(displayText))
            {
                pageName = displayText;
            }
         }

         Pair<String,Pair<String,String>> key = new Pair<String,Pair<String,String>>(reportRef,new Pair<String,String>(reportName,pageName));
         Integer count = usageCounts.get(key);
         if(count==null)
         {
             // The first occurrence counts as 0, so three identical reports give a suffix of :2.
             count = 0;
         }
         else
         {
             count = count + 1;
         }
         usageCounts.put(key,count);
      }

      for(Pair<String,Pair<String,String>> key : usageCounts.keySet())
      {
         String reportRef = key.getFirst();
         String reportName = key.getSecond().getFirst();
         String pageName = key.getSecond().getSecond();
         // A reference stored as the literal text null produces no dependency.
         if(reportRef==null || reportRef.equals("null")) continue;

         int count = usageCounts.get(key);

         // For example, location reports/, name Sales and page Summary seen once give
         // reports/report:Sales/page:Summary:0.
         PODependency dep = new PODependency(sourceId, location + "report:" + reportName + "/" + "page:" + pageName + ":" + count, Reference.fromExternalString(reportRef));
         dependencyList.add(dep);
      }
   }

   private void findDependencies(ID sourceId, String location, List<PODependency> depdendencyList, String coachXML, String pattern, int serviceNameGroupIndex)
   {
       Pattern p = Pattern.compile(pattern);
       Matcher m = p.matcher(coachXML);

       Set<Reference> seenRefs = CollectionsFactory.newHashSet();

       while (m.find())
       {
           // Uses the given group when it is at least groupCount(), otherwise the second-to-last
           // group. All five callers pass the pattern's last group, so the given index is used;
           // passing 1 for a three-group pattern would read group 2.
           int index = ( serviceNameGroupIndex >= m.groupCount() ? serviceNameGroupIndex : m.groupCount()-1 );
           String refString = m.group(index);
           Reference ref = Reference.fromExternalString(refString);
           // Each distinct reference yields one dependency per call, however many times it appears
           // in the XML.
           if(seenRefs.add(ref))
           {
               if(ref != null)
               {
                   // For example, a reference whose type's external name is T gives location +
                   // T:<external reference>.
                   String path = location + ref.getType().getExternalTypeName() + ":" + Reference.toExternalString(ref);

                   PODependency dep = new PODependency(sourceId, path, ref);
                   depdendencyList.add(dep);
               }
               else
               {
                   logger.error("could not locate po for reference: " + refString);
               }   
           }
       }
   }

    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName)
    {
        // resourceData is checked only with EMPTY_VALIDATOR; every other property uses the
        // inherited validator.
        if(propertyName.equals("resourceData")) {
            return EMPTY_VALIDATOR;
        }
        return super.getPropertyValidator(propertyName);
    }

    /**
     * Finds tw:Report elements whose tw:reference equals the local reference of reportId and sets
     * their name to newName. Returns true only when at least one matched and resourceData was
     * rewritten; parse or XPath failures return false.
     */
    public boolean updateLocalDependenciesReportName(ID<POType.Report> reportId, String oldName, String newName)
   {
      Document coachXMLDocument = null;
      List<Element> reportElements = null;
      String externalizedReportRef = Reference.toExternalString(Reference.getLocalReference(reportId));
      try
      {
         coachXMLDocument = XMLUtilities.stringToDocument(getResourceData());
         Map<String, String> namespaces = new HashMap<String, String>();
         namespaces.put("tw", "http://alvilin.com/schema/coachdesigner");
         JDOMXPath xpath = new JDOMXPath("//tw:Report[@tw:reference='"+externalizedReportRef+"']");
         xpath.setNamespaceContext(new SimpleNamespaceContext(namespaces));
         @SuppressWarnings({"unchecked"})
         List<Element> temp = (List<Element>)xpath.selectNodes(coachXMLDocument);
         reportElements = temp;
      }
      catch (JDOMException e)
      {
         logger.error("Caught exception trying to parse coachXML", e);
         return false;
      }
      catch (JaxenException e)
      {
         logger.error("Caught exception trying to build XPath search on CoachXML", e);
         return false;
      }
      // Setting a namespaced attribute needs the tw prefix, unlike the URI-only lookup in
      // findReportDependencies.
      Namespace twNamespace = Namespace.getNamespace("tw","http://alvilin.com/schema/coachdesigner");
      for(Element report : reportElements)
      {
         report.setAttribute("name",newName,twNamespace);
      }

      boolean result = false;
      // resourceData is re-serialized only when something matched, so an unrelated rename leaves
      // its text and formatting untouched.
      if(reportElements.size()>0) {
         result = true;

         XMLOutputter outputter = new XMLOutputter();
         // Output uses two-space indentation, no XML declaration and normalized text whitespace.
         outputter.setFormat(Format.getRawFormat().setIndent("  ").setOmitDeclaration(true).setTextMode(Format.TextMode.NORMALIZE));

         setResourceData(outputter.outputString(coachXMLDocument));
      }

      return result;
   }
}
