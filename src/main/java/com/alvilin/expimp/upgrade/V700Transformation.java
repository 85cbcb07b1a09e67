/*
 * Rewrites a legacy export document, held as a JDOM element tree in the upgrade context, in place
 * into the form the current importer reads, by running a fixed sequence of steps from upgrade.
 * Early steps delete top-level element kinds that no longer exist and turn calendars into new
 * persistent objects. Later steps enrich, rename or replace elements, mostly by swapping an id
 * child for a ref child through replaceChildTag. Several steps depend on the ones before them, and
 * the final coach XML rewrite looks names up through maps that are built lazily and kept on the
 * instance. Content that is no longer supported is dropped or replaced with placeholder Script or
 * Coach steps, and most of these changes are reported as warnings on the context.
 */
package com.alvilin.expimp.upgrade;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.ParameterIface;
import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.routing.Address;
import com.alvilin.core.util.MessageCache;
import com.alvilin.expimp.ExportImportManager;
import com.alvilin.expimp.LegacyExportImportUpgradeContext;
import com.alvilin.expimp.LegacyExportImportUpgradeTransformation;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Upgrades legacy export XML to the current import format.
 */
public class V700Transformation extends LegacyExportImportUpgradeTransformation {

    public static String DEFAULT_PRIORITY_NAME = "Normal";

    /**
     * Maps each top-level process element's name attribute to its id attribute. It stays null
     * until the first service name lookup in upgradeCoaches, and every later lookup on this
     * instance reuses it, because upgrade never resets it.
     */
    private Map<String, String> processNameToIdMap = null;
    /**
     * Maps a report's name attribute to its id attribute. loadReportNameToIdMap fills it at the
     * same time as the page map below, on the first report or page lookup.
     */
    private Map<String, String> reportNameToIdMap = null;
    /**
     * Maps a report page's name child to its reportPageId child. Page names from all reports share
     * this one map.
     */
    private Map<String, String> reportPageNameToIdMap = null;
    private ExportImportManager manager = null;

    @Override
    public void upgrade(final LegacyExportImportUpgradeContext upgradeContext, final ExportImportManager manager)
            throws AlraNoException {
        this.manager = manager;
        // The obsolete top-level kinds are deleted first, so no later query can match alert
        // severities, alert types, custom statuses, browser scripts or global variables.
        removeAlertSeverities(upgradeContext);
        removeAlertTypes(upgradeContext);
        removeCustomStatuses(upgradeContext);
        removeBrowserScripts(upgradeContext);
        removeGlobalVariables(upgradeContext);
        // Calendars are converted and removed before any later step queries the tree, so no later
        // step sees a /alrano/calendar element.
        upgradeCalendar(upgradeContext);
        // This step runs while the bpdActivityRef elements are still attached. Their
        // parameterMapping children therefore also receive the added name, classRef, isList and
        // isInput children before upgradeActivityParameterMappings detaches those refs and builds
        // new mapping elements from them.
        upgradeParameterMappings(upgradeContext);
        upgradeActivityParameterMappings(upgradeContext);
        upgradeTWClassProperties(upgradeContext);
        // upgradePriority must find the top-level priority elements intact, because it reads their
        // old ids before removing them itself.
        upgradePriority(upgradeContext);
        upgradeAlertSteps(upgradeContext);
        upgradeCoachFormSteps(upgradeContext);
        // Coach V1 detection reads TWComponent/layoutId, so it must run before upgradeServices
        // renames layoutId to layoutRef on Coach steps. The null layoutId that
        // substituteEmptyCoachStep adds is renamed later in the same way.
        upgradeCoachV1Steps(upgradeContext);
        upgradeBrowserScriptSteps(upgradeContext);
        upgradeEpvs(upgradeContext);
        // Tracking point conversion adds a trackingGroupId child, which upgradeServices later
        // renames to trackingGroupRef, so these two steps must keep this order.
        upgradeTrackingPoints(upgradeContext);
        upgradeUnderCoverAgents(upgradeContext);
        upgradeSimulationScenarios(upgradeContext);
        upgradeParticipants(upgradeContext);
        upgradeTimingIntervalBounds(upgradeContext);
        upgradeExternalActivities(upgradeContext);
        upgradeICs(upgradeContext);
        upgradeInfoPathForms(upgradeContext);
        upgradeMetrics(upgradeContext);
        upgradeReports(upgradeContext);
        upgradeScoreboards(upgradeContext);
        upgradeServices(upgradeContext);
        upgradeUserAttributeDefinitions(upgradeContext);
        upgradeWebServices(upgradeContext);
        // This step runs last. The coach designer XML it rewrites therefore includes the resources
        // created for replaced CAP and Coach V1 steps, and the name maps it builds reflect the
        // tree after every other step.
        upgradeCoaches(upgradeContext);
    }

    private void upgradeTimingIntervalBounds(final LegacyExportImportUpgradeContext upgradeContext) throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        List<Element> timingIntervals = getTimingIntervals(rootElement);
        for (Element timingInterval : timingIntervals) {
            // The path starts with ".//", so it is evaluated from this timingInterval rather than
            // from the document root.
            List<Element> timingIntervalBounds = TransformationUtils.selectNodes(timingInterval,
                    ".//timingIntervalBound");
            for (Element bound : timingIntervalBounds) {
                // The bound names its tracking point by external id. The code finds the matching
                // externalUniqueId anywhere in the document, climbs its ancestors to the nearest
                // bpd or process element, and appends that element's id to the bound as bpdRef or
                // processRef.
                String euid = bound.getChildText("trackingPointEuid");
                try {
                    // Only the first matching externalUniqueId in document order is used. If none
                    // matches, or the climb finds no bpd or process ancestor, the resulting null
                    // dereference is caught below.
                    JDOMXPath xpath = new JDOMXPath("//externalUniqueId[text()='" + euid + "']");
                    Element trackingPointId = (Element) xpath.selectSingleNode(rootElement);
                    Element parent = trackingPointId.getParentElement();
                    while (!"bpd".equals(parent.getName()) && !"process".equals(parent.getName())) {
                        parent = parent.getParentElement();
                    }
                    // The climb above stops only on one of these two names, so exactly one branch
                    // runs.
                    if ("bpd".equals(parent.getName())) {
                        String bpdId = parent.getChildText("bpdId");
                        Element bpdRef = new Element("bpdRef");
                        bpdRef.setText(bpdId);
                        bound.addContent(bpdRef);
                    } else if ("process".equals(parent.getName())) {
                        String processId = parent.getChildText("processId");
                        Element processRef = new Element("processRef");
                        processRef.setText(processId);
                        bound.addContent(processRef);
                    }
                } catch (Exception ex) {
                    // Any lookup or XPath failure aborts the whole upgrade as a
                    // AlraNoException.
                    throw AlraNoException.asAlraNoException(ex);
                }
            }
        }
    }

    private List<Element> getTimingIntervals(final Element rootElement) throws AlraNoException {
        return TransformationUtils.selectNodes(rootElement, "//timingInterval");
    }

    private void upgradeUnderCoverAgents(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        // Every undercover agent has processId renamed to processRef. Agents whose schedType is 3
        // are then removed from the tree and a warning is added.
        List<Element> undercoverAgents = TransformationUtils.selectNodes(rootElement, "//underCoverAgent");
        for (Element uca : undercoverAgents) {
            replaceChildTag(uca, "processId", "processRef");
            String scheduleType = uca.getChildText("schedType");
            // schedType must be numeric text. A missing or non-numeric value makes parseInt throw
            // NumberFormatException, which is not wrapped in AlraNoException here.
            if (Integer.parseInt(scheduleType) == 3) {
                String name = uca.getChildText("name");
                // The name comes from the name child, or from the name attribute when that child
                // is absent or empty. It is used only in the warning text.
                if (name == null || name.length() == 0) {
                    name = uca.getAttribute("name").getValue();
                }
                upgradeContext.addWarning("Undercover Agent with name: " + name + " was not imported because its " +
                        "schedule type (\"Specific Date and Time\") is no longer supported.");
                uca.getParent().removeContent(uca);
            }
        }
    }

    private void upgradeSimulationScenarios(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        // Only an xmlData element directly under a simulationScenario is affected. Its content is
        // left as is, and only a flag attribute set to true is added.
        List<Element> xmlDatas = TransformationUtils.selectNodes(rootElement, "//simulationScenario/xmlData");
        for (Element xmlData : xmlDatas) {
            xmlData.setAttribute("preThunderdome", "true");
        }
    }

    private void upgradeParameterMappings(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        List<Element> parameterMappings = getParameterMappings(rootElement);
        // Every parameterMapping in the document, at any depth, is enriched from the
        // processParameter it references through findProcessParameter. A reference with no
        // matching parameter makes that lookup throw AlraNoException.
        for (Element parameterMapping : parameterMappings) {
            String processParameterId = parameterMapping.getChildText("processParameterId");
            Element processParameter = findProcessParameter(rootElement, processParameterId);
            Element name = new Element("name");
            String s = processParameter.getChildText("name");
            // The name child of the parameter is preferred. Its name attribute is used when the
            // child is missing or empty.
            if (s == null || s.length() == 0) { // handles null or empty
                s = processParameter.getAttribute("name").getValue();
            }
            name.setText(s);
            parameterMapping.addContent(name);
            Element classRef = new Element("classRef");
            classRef.setText(processParameter.getChildText("classId"));
            parameterMapping.addContent(classRef);
            Element isList = new Element("isList");
            // isList copies the parameter's isArrayOf text as is, just as classRef above copies
            // classId.
            isList.setText(processParameter.getChildText("isArrayOf"));
            parameterMapping.addContent(isList);
            Element isInput = new Element("isInput");
            String type = processParameter.getChildText("parameterType");
            // isInput is true only when parameterType text equals the string form of
            // PARAMETER_TYPE_INPUT. A missing parameterType gives false.
            isInput.setText(Boolean.toString(ParameterIface.PARAMETER_TYPE_INPUT.toString().equals(type)));
            parameterMapping.addContent(isInput);
        }
    }


    private List<Element> getParameterMappings(final Element rootElement) throws AlraNoException {
        return TransformationUtils.selectNodes(rootElement, "//parameterMapping");
    }

    private void upgradeActivityParameterMappings(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        List<Element> bpdActivityRefs = getBpdActivityRefs(rootElement);
        for (Element bpdActivityRef : bpdActivityRefs) {
            // The implementation parent is captured before detach, because detach clears the
            // parent link. The ref and its old children then drop out of the tree, and only the
            // newly built mapping elements are attached to implementation.
            Element implementation = bpdActivityRef.getParentElement();
            bpdActivityRef.detach();
            List<Element> parameterMappings = bpdActivityRef.getChildren("parameterMapping");
            for (Element parameterMapping : parameterMappings) {
                String processParameterId = parameterMapping.getChildText("processParameterId");
                Element processParameter = findProcessParameter(rootElement, processParameterId);
                String paramName = processParameter.getChildText("name");
                if (paramName == null || paramName.length() == 0) {
                    paramName = processParameter.getAttribute("name").getValue();
                }
                // A parameterType text of exactly 1 gives an input mapping. Any other value,
                // including a missing one, gives an output mapping. Both branches build the same
                // children in the same order with a fresh id, and differ only in the element name
                // and the input flag.
                if ("1".equals(processParameter.getChildText("parameterType"))) {
                    Element inputActivityParameterMapping = new Element("inputActivityParameterMapping");
                    inputActivityParameterMapping.setAttribute("id", TransformationUtils.getNextId());
                    Element name = new Element("name");
                    name.setText(paramName);
                    inputActivityParameterMapping.addContent(name);
                    Element classId = new Element("classId");
                    classId.setText(processParameter.getChildText("classId"));
                    inputActivityParameterMapping.addContent(classId);
                    Element input = new Element("input");
                    input.setText("true");
                    inputActivityParameterMapping.addContent(input);
                    Element useDefault = new Element("useDefault");
                    useDefault.setText(parameterMapping.getChildText("useDefault"));
                    inputActivityParameterMapping.addContent(useDefault);
                    Element value = new Element("value");
                    value.setText(parameterMapping.getChildText("value"));
                    inputActivityParameterMapping.addContent(value);
                    Element processParameterIdEl = new Element("processParameterId");
                    processParameterIdEl.setText(processParameterId);
                    inputActivityParameterMapping.addContent(processParameterIdEl);
                    implementation.addContent(inputActivityParameterMapping);
                } else {
                    Element outputActivityParameterMapping = new Element("outputActivityParameterMapping");
                    outputActivityParameterMapping.setAttribute("id", TransformationUtils.getNextId());
                    Element name = new Element("name");
                    name.setText(paramName);
                    outputActivityParameterMapping.addContent(name);
                    Element classId = new Element("classId");
                    classId.setText(processParameter.getChildText("classId"));
                    outputActivityParameterMapping.addContent(classId);
                    Element input = new Element("input");
                    input.setText("false");
                    outputActivityParameterMapping.addContent(input);
                    Element useDefault = new Element("useDefault");
                    useDefault.setText(parameterMapping.getChildText("useDefault"));
                    outputActivityParameterMapping.addContent(useDefault);
                    Element value = new Element("value");
                    value.setText(parameterMapping.getChildText("value"));
                    outputActivityParameterMapping.addContent(value);
                    Element processParameterIdEl = new Element("processParameterId");
                    processParameterIdEl.setText(processParameterId);
                    outputActivityParameterMapping.addContent(processParameterIdEl);
                    implementation.addContent(outputActivityParameterMapping);
                }
            }
        }
    }


    private void upgradeTWClassProperties(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // setName renames in place, so position, text and attributes are kept. Only a classId
        // under property under definition of a top-level twClass is affected.
        for (Element classId : TransformationUtils.selectNodes(upgradeContext.getRootElement(),
                "/alrano/twClass/definition/property/classId")) {
            classId.setName("classRef");
        }
    }

    /**
     * Swaps the first child named oldName for a new child named newName that holds the same text
     * and attributes. Nested elements of the old child are not carried over, and the new child
     * goes after the existing children instead of at the old position. Nothing happens when no
     * such child exists, so callers can apply it to elements that may lack the field.
     */
    private void replaceChildTag(final Element element, final String oldName, final String newName) {
        Element oldChild = element.getChild(oldName);
        if (oldChild == null) {
            return;
        }
        String text = oldChild.getText();
        List attributes = oldChild.getAttributes();
        Element newChild = new Element(newName);
        newChild.setText(text);
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            newChild.setAttribute(attribute.getName(), attribute.getValue());
        }
        // The new child is added before the old one is removed. removeChild takes only the first
        // child with that name, so a second child named oldName would stay.
        element.addContent(newChild);
        element.removeChild(oldName);
    }

    private void upgradeEpvs(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        List<Element> epvs = getEpvs(rootElement);
        for (Element epv : epvs) {
            Element participantRef = epv.getChild("participantRef");
            // An epv without participantRef gets an empty one marked isNull true, so afterwards
            // every epv has this element.
            if (participantRef == null) {
                participantRef = new Element("participantRef");
                participantRef.setAttribute("isNull", "true");
                epv.addContent(participantRef);
            }

            // Only direct EPV_VAR children of the epv are visited.
            List<Element> epvVarList = TransformationUtils.selectNodes(epv, "EPV_VAR");
            for (Element epvVar : epvVarList) {
                replaceChildTag(epvVar, "variableTypeId", "variableTypeRef");
            }
        }
    }

    private List<Element> getEpvs(final Element rootElement) throws AlraNoException {
        return TransformationUtils.selectNodes(rootElement, "//epv");
    }

    private void upgradePriority(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // These are the well-known guids of the five legacy built-in priorities. They are local
        // and serve only to seed idByGuid.
        String PRIORITY_GUID_VERY_URGENT = "guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7fff";
        String PRIORITY_GUID_URGENT = "guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ffe";
        String PRIORITY_GUID_NORMAL = "guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ff7";
        String PRIORITY_GUID_LOW = "guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ffd";
        String PRIORITY_GUID_VERY_LOW = "guid:0dfd96132cfb3049:57f3e3:f914ea0b73:-7ffc";

        //prepare list of old priority guids
        Map<String, String> idByGuid = new HashMap<String, String>();
        // Maps each legacy built-in priority guid to the external string of the matching current
        // priority id.
        idByGuid.put(PRIORITY_GUID_VERY_URGENT, ID.toExternalString(Priority.PRIORITY_ID_HIGHEST));
        idByGuid.put(PRIORITY_GUID_URGENT, ID.toExternalString(Priority.PRIORITY_ID_HIGH));
        idByGuid.put(PRIORITY_GUID_NORMAL, ID.toExternalString(Priority.PRIORITY_ID_NORMAL));
        idByGuid.put(PRIORITY_GUID_LOW, ID.toExternalString(Priority.PRIORITY_ID_LOW));
        idByGuid.put(PRIORITY_GUID_VERY_LOW, ID.toExternalString(Priority.PRIORITY_ID_LOWEST));

        // Pairs each current priority's numeric value, read from its id, with the id itself. The
        // list goes from highest to lowest priority, and roundPriority walks it in that order.
        List<Pair<Integer, ID<POType.Priority>>> rankings = new ArrayList<Pair<Integer, ID<POType.Priority>>>();
        rankings.add(Pair.create(ID.getBigDecimal(Priority.PRIORITY_ID_HIGHEST).intValue(),
                Priority.PRIORITY_ID_HIGHEST));
        rankings.add(Pair.create(ID.getBigDecimal(Priority.PRIORITY_ID_HIGH).intValue(),
                Priority.PRIORITY_ID_HIGH));
        rankings.add(Pair.create(ID.getBigDecimal(Priority.PRIORITY_ID_NORMAL).intValue(),
                Priority.PRIORITY_ID_NORMAL));
        rankings.add(Pair.create(ID.getBigDecimal(Priority.PRIORITY_ID_LOW).intValue(),
                Priority.PRIORITY_ID_LOW));
        rankings.add(Pair.create(ID.getBigDecimal(Priority.PRIORITY_ID_LOWEST).intValue(),
                Priority.PRIORITY_ID_LOWEST));


        String prioritySelector = "/alrano/priority";
        // Every element named priorityId, priority, newPriority or newPriorityId at any depth
        // holds a priority reference, and the last pass rewrites its text.
        String priorityIdSelector = "/alrano//priorityId | /alrano//priority | /alrano//newPriority " +
                "| /alrano//newPriorityId";

        // Maps a legacy priorityId text to the external id string that replaces it.
        Map<String, String> decimalToId = new HashMap<String, String>();

        List<Element> priorities = TransformationUtils.selectNodes(
                upgradeContext.getRootElement(), prioritySelector);

        //match old default priorities with new
        for (Element p : priorities) {
            // An element with no children, or with an empty guid, ranking or priorityId, is
            // skipped and stays in the tree.
            if (p.getChildren().isEmpty()) continue;

            Element guidElement = p.getChild("guid");
            Element priorityIdElement = p.getChild("priorityId");
            Element rankElement = p.getChild("ranking");

            if (TransformationUtils.isNullOrEmpty(guidElement.getText())
                    || TransformationUtils.isNullOrEmpty(rankElement.getText())
                    || TransformationUtils.isNullOrEmpty(priorityIdElement.getText())) continue;

            // A built-in priority maps its old id to the new built-in id and is removed. An
            // unknown guid leaves the element for the custom pass.
            if (idByGuid.containsKey(guidElement.getText())) {
                decimalToId.put(priorityIdElement.getText(), idByGuid.get(guidElement.getText()));
                p.getParent().removeContent(p);
            }
        }

        // This second query sees only what the first pass left: custom priorities plus any skipped
        // elements. All of them count toward the warning.
        List<Element> customPriorities = TransformationUtils.selectNodes(
                upgradeContext.getRootElement(), prioritySelector);

        //add a warning about custom priorities
        if (customPriorities.size() > 0) {
            upgradeContext.addWarning(MessageCache.getInstance().getMessage("import.warning.v700.customPriority",
                    new Object[]{Integer.valueOf(customPriorities.size())}));
        }

        //custom priorities should be closest existing priority
        for (Element p : customPriorities) {
            if (p.getChildren().isEmpty()) continue;

            Element guidElement = p.getChild("guid");
            Element priorityIdElement = p.getChild("priorityId");
            Element rankElement = p.getChild("ranking");

            if (TransformationUtils.isNullOrEmpty(guidElement.getText())
                    || TransformationUtils.isNullOrEmpty(rankElement.getText())
                    || TransformationUtils.isNullOrEmpty(priorityIdElement.getText())) continue;

            // A ranking that is not an integer makes Integer.valueOf throw NumberFormatException.
            ID<POType.Priority> roundedPriority = roundPriority(rankings, Integer.valueOf(rankElement.getText()));

            // Each custom priority is folded into the nearest built-in one and removed. After this
            // pass, no top-level priority with a complete guid, ranking and priorityId remains.
            decimalToId.put(priorityIdElement.getText(), ID.toExternalString(roundedPriority));
            p.getParent().removeContent(p);
        }

        //change old values to non-decimal values
        List<Element> priorityIdList = TransformationUtils.selectNodes(upgradeContext.getRootElement(),
                priorityIdSelector);
        // Empty references are left alone. A known old id becomes its mapped id. Any other
        // non-empty value, including one already in the new form, is set to the normal priority's
        // id. For example, an old id of 7 recorded for the URGENT guid becomes the external string
        // of PRIORITY_ID_HIGH.
        for (Element p : priorityIdList) {
            if (TransformationUtils.isNullOrEmpty(p.getText())) continue;

            boolean containsKey = decimalToId.containsKey(p.getText());
            if (containsKey) {
                p.setText(decimalToId.get(p.getText()));
            } else {
                p.setText(ID.toExternalString(Priority.PRIORITY_ID_NORMAL));
            }
        }
    }

    /**
     * Returns the id whose ranking is nearest to currentElementRanking, reading the list as sorted
     * by ascending ranking. It stops at the first entry ranked above the value and compares that
     * entry with the one before it; a tie goes to the higher entry. With rankings 10, 20, 30: 14
     * stops at 20 and, being 4 from 10 but 6 from 20, returns 10's id. 15 is a tie and returns
     * 20's id. 35 passes every entry and returns 30's id. 5 stops at 10, which has no predecessor,
     * and returns 10's id.
     */
    private ID<POType.Priority> roundPriority(List<Pair<Integer, ID<POType.Priority>>> rankings,
                                              int currentElementRanking) {
        Pair<Integer, ID<POType.Priority>> lastRanking = null;
        for (Pair<Integer, ID<POType.Priority>> ranking : rankings) {
            if (currentElementRanking < ranking.getFirst()) {
                if (lastRanking != null) {
                    if (Math.abs(currentElementRanking - lastRanking.getFirst())
                            < Math.abs(currentElementRanking - ranking.getFirst())) {
                        return lastRanking.getSecond();
                    }
                }
                return ranking.getSecond();
            }
            lastRanking = ranking;
        }
        return lastRanking.getSecond();
    }

    private List<Element> getBpdActivityRefs(final Element rootElement) throws AlraNoException {

        // Only bpdActivityRef elements at exactly this nesting under a top-level bpd are returned.
        String query = "/alrano/bpd/BusinessProcessDiagram/pool/lane/flowObject/component/implementation/bpdActivityRef";
        return TransformationUtils.selectNodes(
                rootElement, query);
    }

    /**
     * Returns the processParameter element that owns the given processParameterId. If none
     * matches, the call on a null result throws, and that is reported as a AlraNoException.
     */
    private Element findProcessParameter(final Element rootElement,
                                         final String processParameterId) throws AlraNoException {
        try {
            // Only processParameter elements directly under a top-level process are searched, and
            // the first match in document order wins.
            JDOMXPath xpath = new JDOMXPath("/alrano/process/processParameter/processParameterId[text()='" +
                    processParameterId + "']");
            Element processParameterIdEl = (Element) xpath.selectSingleNode(rootElement);
            return processParameterIdEl.getParentElement();
        } catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
    }

    /**
     * Replaces service names, report names and report page names in old coach designer XML with their ids,
     * which are looked up in the element tree.
     */
    private void upgradeCoaches(final LegacyExportImportUpgradeContext upgradeContext) throws AlraNoException {
        try {
            // The pattern has four alternatives, each with one capturing group: a srcServiceId
            // attribute value, an autoCompleteService attribute value, the name on a Report tag,
            // and the text of a DisplayPage element. Only the group of the alternative that
            // matched is non-null.
            Pattern p = Pattern.compile("(?:tw:srcServiceId=\"([^\"]+)\")" +
                    "|(?:tw:autoCompleteService=\"([^\"]+)\")" +
                    "|(?:<tw:Report\\s+tw:name=\"([^\"]+)\")" +
                    "|(?:<tw:DisplayPage>(.+)</tw:DisplayPage>)");

            List<Element> coachDesignerXMLs = getCoachDesignerXMLs(upgradeContext.getRootElement());
            for (Element coachDesignerXML : coachDesignerXMLs) {
                String xmlText = coachDesignerXML.getText();
                // All matches are collected first. The replacements are then applied to this copy,
                // using offsets taken from the unchanged text.
                StringBuffer xmlBuff = new StringBuffer(xmlText);
                Matcher m = p.matcher(xmlText);
                List<Integer> starts = new ArrayList<Integer>();
                List<Integer> ends = new ArrayList<Integer>();
                List<String> replacements = new ArrayList<String>();
                while (m.find()) {
                    String expression = m.group();
                    String serviceName = null;
                    boolean autoComplete = expression.startsWith("tw:autoCompleteService=");
                    boolean ajaxService = false;
                    // Here the service name is cut from the matched text instead of read from a
                    // group. 24 is the length of tw:autoCompleteService= plus its opening quote,
                    // 17 is the same for tw:srcServiceId=, and the last character dropped is the
                    // closing quote. Example: tw:srcServiceId="Save" yields Save.
                    if (autoComplete) {
                        serviceName = expression.substring(24, expression.length() - 1);
                    } else if (expression.startsWith("tw:srcServiceId=")) {
                        ajaxService = true;
                        serviceName = expression.substring(17, expression.length() - 1);
                    }
                    String serviceId = null;
                    if (autoComplete || ajaxService) {
                        serviceId = findProcessIdFromProcessName(upgradeContext.getRootElement(), serviceName);
                    }

                    // save data for replacement
                    starts.add(new Integer(m.start()));
                    ends.add(new Integer(m.end()));
                    String replacement = "";
                    if (autoComplete) {
                        replacement = "tw:autoCompleteService=\"" + serviceId + "\"";
                    } else if (ajaxService) {
                        replacement = "tw:srcServiceId=\"" + serviceId + "\"";
                    } else if (expression.startsWith("<tw:Report")) {
                        // The Report tag keeps its name and gains a reference attribute holding
                        // the report id. The match ends at the name's closing quote, so the rest
                        // of the tag is untouched.
                        String reportName = m.group(3);
                        String reportId = findReportIdFromName(upgradeContext.getRootElement(), reportName);
                        replacement = "<tw:Report tw:name=\"" + reportName + "\" tw:reference=\"" + reportId + "\"";
                    } else if (expression.startsWith("<tw:DisplayPage>")) {
                        // The DisplayPage's page name is replaced outright by that page's
                        // reportPageId.
                        String pageName = m.group(4);
                        String pageId = findReportPageIdFromName(upgradeContext.getRootElement(), pageName);
                        replacement = "<tw:DisplayPage>" + pageId + "</tw:DisplayPage>";
                    }
                    replacements.add(replacement);
                }

                // perform replacement
                int originalLength = xmlText.length();
                int delta = 0;
                // delta is the net change in length so far, and each original offset is shifted by
                // it. Example: a match at 10 to 30 replaced by 25 characters grows the buffer by
                // 5, so a next match at 50 to 70 is replaced at 55 to 75. This works because find
                // reports matches in increasing, non-overlapping order.
                for (int i = 0; i < replacements.size(); i++) {
                    int start = starts.get(i).intValue();
                    int end = ends.get(i).intValue();
                    xmlBuff.replace(start + delta, end + delta, replacements.get(i));
                    delta = xmlBuff.length() - originalLength;
                }

                String xml = xmlBuff.toString();
                coachDesignerXML.setText(xml);
            }
        } catch (Exception ex) {
            // Any failure, including one from the name lookups, aborts the whole upgrade as an
            // AlraNoException.
            throw AlraNoException.asAlraNoException(ex);
        }
    }


    /**
     * Builds the process name cache on first use, then answers from it. A name that is not in the
     * map gives null.
     */
    private String findProcessIdFromProcessName(final Element rootElement, final String serviceName)
            throws AlraNoException {
        if (processNameToIdMap == null) {
            loadProcessNameToIdMap(rootElement);
        }
        if (processNameToIdMap.containsKey(serviceName)) {
            return processNameToIdMap.get(serviceName);
        }
        return null;
    }


    /**
     * The map is assigned before the query runs, so if the query fails the field still holds an
     * empty map and is not rebuilt on later lookups. With duplicate process names, the last
     * process in document order wins.
     */
    private void loadProcessNameToIdMap(final Element rootElement) throws AlraNoException {
        processNameToIdMap = new HashMap<String, String>();
        try {
            JDOMXPath xpath = new JDOMXPath("/alrano/process");
            List services = xpath.selectNodes(rootElement);
            for (Iterator i = services.iterator(); i.hasNext();) {
                Element service = (Element) i.next();
                String id = service.getAttributeValue("id");
                String name = service.getAttributeValue("name");
                processNameToIdMap.put(name, id);
            }
        } catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
    }


    private String findReportIdFromName(final Element rootElement, final String reportName)
            throws AlraNoException {
        if (reportNameToIdMap == null) {
            loadReportNameToIdMap(rootElement);
        }
        if (reportNameToIdMap.containsKey(reportName)) {
            return reportNameToIdMap.get(reportName);
        }
        return null;
    }


    private String findReportPageIdFromName(final Element rootElement, final String reportPageName)
            throws AlraNoException {
        // Page names are loaded by the same method as report names, and it fills both maps, so
        // whichever lookup runs first builds both.
        if (reportPageNameToIdMap == null) {
            loadReportNameToIdMap(rootElement);
        }
        if (reportPageNameToIdMap.containsKey(reportPageName)) {
            return reportPageNameToIdMap.get(reportPageName);
        }
        return null;
    }


    /**
     * Reports are keyed by their name and id attributes. Pages under a report are keyed by their
     * name and reportPageId child elements instead, and a page name repeated across reports
     * resolves to the last one in document order.
     */
    private void loadReportNameToIdMap(final Element rootElement) throws AlraNoException {
        reportNameToIdMap = new HashMap<String, String>();
        try {
            JDOMXPath xpath = new JDOMXPath("/alrano/report");
            List reports = xpath.selectNodes(rootElement);
            for (Iterator i = reports.iterator(); i.hasNext();) {
                Element report = (Element) i.next();
                String id = report.getAttributeValue("id");
                String name = report.getAttributeValue("name");
                reportNameToIdMap.put(name, id);
            }
        } catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
        }

        reportPageNameToIdMap = new HashMap<String, String>();
        try {
            JDOMXPath xpath = new JDOMXPath("/alrano/report/ReportPage");
            List pages = xpath.selectNodes(rootElement);
            for (Iterator i = pages.iterator(); i.hasNext();) {
                Element page = (Element) i.next();
                String id = page.getChildText("reportPageId");
                String name = page.getChildText("name");
                reportPageNameToIdMap.put(name, id);
            }
        } catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
    }


    private List<Element> getCoachDesignerXMLs(final Element rootElement) throws AlraNoException {
        try {
            // Selects the resourceData of each CoachResources entry whose virtualName is
            // CoachDesignerXML, in items of top-level processes.
            JDOMXPath xpath = new JDOMXPath("/alrano/process/item/TWComponent/CoachResources/" +
                    "virtualName[text()='CoachDesignerXML']/../resourceData");
            return xpath.selectNodes(rootElement);
        } catch (Exception ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
    }


    private void removeAlertSeverities(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // removeNodes returns the removed nodes. Their count fills the message for the warning
        // key, and nothing is reported when none were found.
        Collection c = TransformationUtils.removeNodes(upgradeContext.getRootElement(),
                "/alrano/alertSeverity");
        if (c.size() > 0) {
            upgradeContext.addWarning(
                    MessageCache.getInstance().getMessage("import.warning.v700.alertSeverity",
                            new Object[]{Integer.valueOf(c.size())}));
        }
    }


    private void removeAlertTypes(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // Alert types are dropped with no warning, as are custom statuses and global variables
        // below.
        TransformationUtils.removeNodes(upgradeContext.getRootElement(), "/alrano/alertType");
    }


    private void removeCustomStatuses(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        TransformationUtils.removeNodes(upgradeContext.getRootElement(), "/alrano/customStatus");
    }


    private void removeBrowserScripts(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Collection c = TransformationUtils.removeNodes(upgradeContext.getRootElement(), "/alrano/webScript");
        if (c.size() > 0) {
            upgradeContext.addWarning(
                    MessageCache.getInstance().getMessage("import.warning.v700.browserScript",
                            new Object[]{Integer.valueOf(c.size())}));
        }
    }

    private void removePriorities(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        TransformationUtils.removeNodes(upgradeContext.getRootElement(), "/alrano/priority");
    }

    private void removeGlobalVariables(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        TransformationUtils.removeNodes(upgradeContext.getRootElement(), "/alrano/globalVariable");
    }

    private void upgradeAlertSteps(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // Selects process items whose tWComponentName text is Alert, stepping from that child back
        // up to its item. Each becomes a placeholder Script step, and no warning is added.
        List<Element> nodes = TransformationUtils.selectNodes(upgradeContext.getRootElement(),
                "/alrano/process/item/tWComponentName[text()='Alert']/..");
        for (Element element : nodes) {
            substituteNoopServiceStep(element);
        }
    }

    private void upgradeCoachFormSteps(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // All CAP items are counted into one warning before any of them is rewritten. Each then
        // becomes a placeholder Coach step.
        List<Element> nodes = TransformationUtils.selectNodes(upgradeContext.getRootElement(),
                "/alrano/process/item/tWComponentName[text()='CAP']/..");
        if (nodes.size() > 0) {
            upgradeContext.addWarning(
                    MessageCache.getInstance().getMessage("import.warning.v700.coachForm",
                            new Object[]{Integer.valueOf(nodes.size())}));
        }
        for (Element element : nodes) {
            substituteEmptyCoachStep(element);
        }
    }

    private void upgradeCoachV1Steps(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // Old-style coaches are recognised by their layout: the layoutId of each top-level layout
        // named Standard whose url is coaches/Standard.jsp. With no such layout there is nothing
        // to match, and returning here also avoids building an XPath with an empty predicate.
        List<Element> coachV1LayoutIds = TransformationUtils.selectNodes(upgradeContext.getRootElement(),
                "/alrano/layout[@name='Standard']/url[text()='coaches/Standard.jsp']/../layoutId");
        if (coachV1LayoutIds.size() == 0) {
            return;
        }
        StringBuffer xpathQuery = new StringBuffer("/alrano/process/item/tWComponentName[text()='Coach']/..");
        xpathQuery.append("/TWComponent/layoutId[");
        // Builds one predicate that ORs the layout ids together. For ids 11 and 12 it gives
        // layoutId[text()='11' or text()='12']/../.., where the two parent steps climb from
        // layoutId back to the item.
        boolean first = true;
        for (Element layoutId : coachV1LayoutIds) {
            if (!first) {
                xpathQuery.append(" or ");
            }
            xpathQuery.append("text()='");
            xpathQuery.append(layoutId.getTextTrim());
            xpathQuery.append("'");
            first = false;
        }
        xpathQuery.append("]/../..");
        List<Element> nodes = TransformationUtils.selectNodes(upgradeContext.getRootElement(), xpathQuery.toString());
        if (nodes.size() > 0) {
            upgradeContext.addWarning(
                    MessageCache.getInstance().getMessage("import.warning.v700.coachV1",
                            new Object[]{Integer.valueOf(nodes.size())}));
        }
        for (Element element : nodes) {
            Element compName = element.getChild("tWComponentName");
            // Setting the name to CoachV1 first makes substituteEmptyCoachStep record CoachV1 as
            // the old type before it renames the step to Coach. That old type appears in the
            // warning text and selects the non-CAP link handling.
            compName.setText("CoachV1");
            substituteEmptyCoachStep(element);
        }
    }

    private void upgradeBrowserScriptSteps(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // WebComponent items become placeholder Script steps in the same way as Alert items, also
        // with no warning.
        List<Element> nodes = TransformationUtils.selectNodes(upgradeContext.getRootElement(),
                "/alrano/process/item/tWComponentName[text()='WebComponent']/..");
        for (Element element : nodes) {
            substituteNoopServiceStep(element);
        }
    }

    /**
     * For Alert and WebComponent steps, replace with a Script step that does nothing.
     */
    private void substituteNoopServiceStep(final Element processItem) throws AlraNoException {
        // change the step type
        Element componentNameElement = processItem.getChild("tWComponentName");
        // The old name is read before it is overwritten, so it can go into the placeholder
        // script's text.
        String oldComponentName = componentNameElement.getText();
        componentNameElement.setText("Script");
        // set the component id to null since it is no longer accurate
        Element componentIdElement = processItem.getChild("tWComponentId");
        componentIdElement.removeContent();
        componentIdElement.setAttribute("isNull", "true");
        // replace the TWComponent element
        Element componentElement = processItem.getChild("TWComponent");
        // The guid is saved before removeContent clears every child of TWComponent, and is added
        // back last. The replaced component therefore keeps its guid when it had one.
        Element guidElement = componentElement.getChild("guid");
        componentElement.removeContent();
        TransformationUtils.addElement(componentElement, "scriptTypeId", "2");
        TransformationUtils.addElement(componentElement, "isActive", "true");
        TransformationUtils.addElement(componentElement, "script",
                "// WARNING: Deprecated implementation of type " + oldComponentName +
                        " was replaced during import since this component type is no longer supported");
        TransformationUtils.addElement(componentElement, "isRule", "false");
        if (guidElement != null) {
            TransformationUtils.addElement(componentElement, "guid", guidElement.getText());
        }
    }


    /**
     * For CAP and V1 Coach steps, replace with Coach step with the same title and OK/Cancel buttons, with a
     * warning that indicates the component type was not supported.
     */
    private void substituteEmptyCoachStep(final Element processItem) throws AlraNoException {
        // change the step type
        Element componentNameElement = processItem.getChild("tWComponentName");
        String oldComponentName = componentNameElement.getText();
        componentNameElement.setText("Coach");
        // set the component id to null since it is no longer accurate
        Element componentIdElement = processItem.getChild("tWComponentId");
        componentIdElement.removeContent();
        componentIdElement.setAttribute("isNull", "true");
        // replace the TWComponent element
        Element componentElement = processItem.getChild("TWComponent");
        Element guidElement = componentElement.getChild("guid");
        // The title is read before removeContent clears the component, and it becomes the first
        // new child.
        Element titleElement = componentElement.getChild("title");
        componentElement.removeContent();
        TransformationUtils.addElement(componentElement, "title", titleElement.getText());
        ThunderdomeMarker.todo("THU-1896");
        // layoutId and layoutData are added as null elements. upgradeServices later renames this
        // layoutId to layoutRef together with its null marker, because replaceChildTag copies
        // attributes.
        TransformationUtils.addNullElement(componentElement, "layoutId");
        TransformationUtils.addNullElement(componentElement, "layoutData");
        if (guidElement != null) {
            TransformationUtils.addElement(componentElement, "guid", guidElement.getText());
        }
        // Two resources are added: an empty HTML one, and a designer XML one holding a one-section
        // form with a warning block and an OK/Cancel button group. The warning markup is escaped
        // with &lt; and &gt; because it sits inside the form's Content text.
        Element coachResourcesElement = TransformationUtils.addElement(componentElement, "CoachResources");
        TransformationUtils.addElement(coachResourcesElement, "virtualName", "CoachDesignerHTML");
        TransformationUtils.addElement(coachResourcesElement, "type", "text/HTML");
        TransformationUtils.addElement(coachResourcesElement, "resourceData", "");
        coachResourcesElement = TransformationUtils.addElement(componentElement, "CoachResources");
        TransformationUtils.addElement(coachResourcesElement, "virtualName", "CoachDesignerXML");
        TransformationUtils.addElement(coachResourcesElement, "type", "text/HTML");
        TransformationUtils.addElement(coachResourcesElement, "resourceData", "<tw:Form " +
                "xmlns:tw=\"http://alvilin.com/schema/coachdesigner\" " +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "xsi:schemaLocation=\"http://alvilin.com/schema/forms Form.xsd\">\n" +
                "<tw:FormTitle>Alrano Coach</tw:FormTitle>\n" +
                "<tw:Layout tw:id=\"section\" tw:styleClass=\"\">\n" +
                "  <tw:Section tw:columns=\"1\">\n" +
                "    <tw:SectionTitle tw:id=\"sectionTitle\" tw:visible=\"true\">Section Title</tw:SectionTitle>\n" +
                "    <tw:SectionHeading tw:id=\"sectionHeading\" tw:visible=\"false\">Section Heading</tw:SectionHeading>\n" +
                "    <tw:Row tw:rows=\"2\">\n" +
                "      <tw:Column>\n" +
                "        <tw:Control tw:id=\"CustomHTML0\" tw:colspan=\"1\" tw:rowspan=\"1\" tw:row=\"1\" tw:col=\"1\">\n" +
                "          <tw:Documentation>A block of HTML, possibly with embedded server side JavaScript surrounded by &lt;#= and &gt;, " +
                "that is placed in the generated form.</tw:Documentation>\n" +
                "          <tw:PaletteIcon>coachdesigner16/customhtml.gif</tw:PaletteIcon>\n" +
                "          <tw:LabeledCustomHTML>\n" +
                "            <tw:Content>&lt;p&gt;WARNING: Deprecated implementation of type " + oldComponentName +
                " was replaced during import since this component type is no longer supported&lt;/p&gt;</tw:Content>\n" +
                "          </tw:LabeledCustomHTML>\n" +
                "        </tw:Control>\n" +
                "        <tw:Control tw:col=\"1\" tw:colspan=\"1\" tw:id=\"ButtonGroup0\" tw:row=\"2\" tw:rowspan=\"1\">\n" +
                "          <tw:Documentation>A ButtonGroup containing one Button.</tw:Documentation>\n" +
                "          <tw:PaletteIcon>coachdesigner16/button_obj.gif</tw:PaletteIcon>\n" +
                "          <tw:ButtonGroup>\n" +
                "            <tw:Label tw:visible=\"false\">A Button:</tw:Label>\n" +
                "            <tw:Button tw:decisionPoint=\"true\" tw:id=\"Button0\">\n" +
                "              <tw:Label>OK</tw:Label>\n" +
                "            </tw:Button>\n" +
                "            <tw:Button tw:decisionPoint=\"true\" tw:id=\"Button1\" tw:isCancel=\"true\">\n" +
                "              <tw:Label>Cancel</tw:Label>\n" +
                "            </tw:Button>\n" +
                "          </tw:ButtonGroup>\n" +
                "        </tw:Control>\n" +
                "      </tw:Column>\n" +
                "    </tw:Row>\n" +
                "  </tw:Section>\n" +
                "</tw:Layout>\n" +
                "</tw:Form>\n");
        // The ids ButtonGroup0_Button0 and ButtonGroup0_Button1 used in buttonHint, metaData and
        // buttonExpression must match the button ids in the form above. seq 1 and 2 put OK before
        // Cancel, and each button gets a freshly generated end state id, which the link rewrite
        // below points at.
        Element okElement = TransformationUtils.addElement(componentElement, "CoachButtons");
        TransformationUtils.addElement(okElement, "seq", "1");
        String okEndStateId = GUID.generateGUID();
        TransformationUtils.addElement(okElement, "endStateId", okEndStateId);
        TransformationUtils.addElement(okElement, "isSpecial", "false");
        TransformationUtils.addElement(okElement, "isDisplayed", "true");
        TransformationUtils.addElement(okElement, "buttonLabel", "OK");
        TransformationUtils.addElement(okElement, "buttonHint", "ButtonGroup0_Button0");
        TransformationUtils.addNullElement(okElement, "buttonText");
        TransformationUtils.addElement(okElement, "isCheckBoxVisible", "false");
        TransformationUtils.addElement(okElement, "isUncheckAllowed", "false");
        TransformationUtils.addElement(okElement, "metaData",
                "CoachDesignerButtonId:ButtonGroup0_Button0;CoachDesignerIsCancel:false");
        TransformationUtils.addElement(okElement, "buttonExpression", "ButtonGroup0_Button0");
        Element cancelElement = TransformationUtils.addElement(componentElement, "CoachButtons");
        TransformationUtils.addElement(cancelElement, "seq", "2");
        String cancelEndStateId = GUID.generateGUID();
        TransformationUtils.addElement(cancelElement, "endStateId", cancelEndStateId);
        TransformationUtils.addElement(cancelElement, "isSpecial", "false");
        TransformationUtils.addElement(cancelElement, "isDisplayed", "true");
        TransformationUtils.addElement(cancelElement, "buttonLabel", "Cancel");
        TransformationUtils.addElement(cancelElement, "buttonHint", "ButtonGroup0_Button1");
        TransformationUtils.addNullElement(cancelElement, "buttonText");
        TransformationUtils.addElement(cancelElement, "isCheckBoxVisible", "false");
        TransformationUtils.addElement(cancelElement, "isUncheckAllowed", "false");
        TransformationUtils.addElement(cancelElement, "metaData",
                "CoachDesignerButtonId:ButtonGroup0_Button1;CoachDesignerIsCancel:true");
        TransformationUtils.addElement(cancelElement, "buttonExpression", "ButtonGroup0_Button1");
        // replace the endStateId for links from this element
        String okQuery = null;
        // Links are found among the item's siblings by fromProcessItemId. For a former CAP step,
        // only a link whose endStateId is OK moves to the new OK end state. For any other former
        // type, every link leaving the step is set to the OK end state before the Cancel lookup
        // runs.
        if ("CAP".equals(oldComponentName)) {
            okQuery = "link/fromProcessItemId[text()='" + processItem.getChildText("processItemId") +
                    "']/../endStateId[text()='OK']";
        } else {
            okQuery = "link/fromProcessItemId[text()='" + processItem.getChildText("processItemId") +
                    "']/../endStateId";
        }
        List<Element> okLinkElements = TransformationUtils.selectNodes(processItem.getParent(), okQuery);
        for (Element okLinkElement : okLinkElements) {
            if (okLinkElement != null) {
                okLinkElement.setText(okEndStateId);
            }
        }
        // Only the first matching link is moved to the Cancel end state, and a null result leaves
        // the links unchanged.
        Element cancelLinkElement = TransformationUtils.selectNode(processItem.getParent(),
                "link/fromProcessItemId[text()='" +
                        processItem.getChildText("processItemId") + "']/../endStateId[text()='Cancel']");
        if (cancelLinkElement != null) {
            cancelLinkElement.setText(cancelEndStateId);
        }
    }

    /**
     * Upgrade the calendar Element into a new calendarPO bean.
     */
    private void upgradeCalendar(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // New calendar objects built from the tree are queued on the context's uncommitted list
        // instead of being written into the XML.
        List<AbstractRootPO> uncommittedList =
                CalendarUpgradeUtil.createNewCalendarPO(upgradeContext.getRootElement());
        upgradeContext.getUncommittedPOList().addAll(uncommittedList);
        List<String> warningList = new ArrayList<String>();
        // Warnings from updating BPD task activities and task actions are gathered and appended
        // straight to the context's warning list.
        warningList.addAll(CalendarUpgradeUtil.updateBPDTaskActivty(upgradeContext.getRootElement()));
        warningList.addAll(CalendarUpgradeUtil.updateTaskAction(upgradeContext.getRootElement()));
        upgradeContext.getWarningList().addAll(warningList);
        // The calendar elements are removed only after all three CalendarUpgradeUtil calls have
        // worked on the tree.
        TransformationUtils.removeNodes(upgradeContext.getRootElement(), "/alrano/calendar");
    }


    private void upgradeTrackingPoints(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        // TG
        List<Element> twComponentElements = TransformationUtils.selectNodes(
                upgradeContext.getRootElement(), "/alrano/process/item/tWComponentName[text()='TrackingPoint']/../TWComponent");
        for (Element twComponentElement : twComponentElements) {
            // Each tracking point step names its tracking group by external id. The top-level
            // trackingGroup whose externalUniqueId matches supplies the trackingGroupId that is
            // added to the step.
            Element trackingGroupExternalIdElement = twComponentElement.getChild("trackingGroupExternalId");
            String trackingGroupExternalId = trackingGroupExternalIdElement.getText();
            Element trackingGroupElement = TransformationUtils.selectNode(
                    upgradeContext.getRootElement(), "/alrano/trackingGroup/externalUniqueId[text()='" +
                    trackingGroupExternalId + "']/..");
            if (trackingGroupElement != null) {
                TransformationUtils.addElement(twComponentElement, "trackingGroupId",
                        trackingGroupElement.getChild("trackingGroupId").getText());
                // Tracked variables are looked up only inside the matched group, by
                // externalUniqueId, and get a trackedVariableId child when found. Their external
                // id child is removed either way.
                List<Element> trackedVariableUseElements = twComponentElement.getChildren("trackedVariableUse");
                for (Element trackedVariableUseElement : trackedVariableUseElements) {
                    Element trackedVariableExternalIdElement = trackedVariableUseElement.getChild("trackedVariableExternalId");
                    String trackedVariableExternalId = trackedVariableExternalIdElement.getText();
                    Element trackedVariableElement = TransformationUtils.selectNode(
                            trackingGroupElement, "trackedVariable/externalUniqueId[text()='" +
                            trackedVariableExternalId + "']/..");
                    if (trackedVariableElement != null) {
                        TransformationUtils.addElement(trackedVariableUseElement, "trackedVariableId",
                                trackedVariableElement.getChild("trackedVariableId").getText());
                    }
                    TransformationUtils.removeElement(trackedVariableExternalIdElement);
                }
            }
            // The group external id is removed even when no group matched. In that case the step
            // gets no trackingGroupId, and its trackedVariableUse children keep their external
            // ids.
            TransformationUtils.removeElement(trackingGroupExternalIdElement);
        }
    }


    private void upgradeParticipants(final LegacyExportImportUpgradeContext upgradeContext) throws AlraNoException {
        List<Element> participants = TransformationUtils.selectNodes(upgradeContext.getRootElement(),
                "/alrano/participant");
        for (Element participant : participants) {
            Element definitionTypeElement = participant.getChild("definitionType");
            Element participantDefinitionElement = participant.getChild("participantDefinition");
            // definitionType decides the conversion: blank, 0 or 1 become type 3 with a
            // standardMembers element; 2 loses its definition and a warning is added; any other
            // number is left as is. A non-numeric value makes parseInt throw
            // NumberFormatException.
            String text = definitionTypeElement.getText();
            boolean upgradeToStandard = false;
            int definitionType = 0;
            if (text == null || text.trim().length() == 0) {
                upgradeToStandard = true;
            } else {
                definitionType = Integer.parseInt(text);
                switch (definitionType) {
                    case 0: // fall through
                    case 1:
                        upgradeToStandard = true;
                }
            }
            if (upgradeToStandard) {
                // isNull is removed because the element now carries the text 3.
                definitionTypeElement.removeAttribute("isNull");
                definitionTypeElement.setText(String.valueOf(3));
                // The old definition text is read before it is cleared, and only type 1 uses it. A
                // blank type keeps definitionType at 0, so blank and 0 both end with an empty
                // standardMembers.
                String memberName = participantDefinitionElement.getText();
                // remove the old participantDefinition node
                participantDefinitionElement.removeContent();
                participantDefinitionElement.setAttribute("isNull", "true");
                Element standardMembers = TransformationUtils.addElement(participant, "standardMembers");
                if (definitionType == 1) {  // explicit user/group membership
                    Element standardMember = TransformationUtils.addElement(standardMembers, "standardMember");
                    // Address parses the stored member text. isToGroup decides whether the member
                    // is written as Group or User, and getName supplies its name.
                    Address address = new Address(memberName);
                    TransformationUtils.addElement(standardMember, "type", address.isToGroup() ? "Group" : "User");
                    TransformationUtils.addElement(standardMember, "name", address.getName());
                }
            }
            // Type 2 is handled outside the standard branch: its definition is cleared and marked
            // null, but its definitionType text stays 2.
            if (definitionType == 2) {  // OM participant
                participantDefinitionElement.removeContent();
                participantDefinitionElement.setAttribute("isNull", "true");
                upgradeContext.addWarning("Org management is not longer supported for Participant Group membership, " +
                        "element with name '' was affected");
            }
        }
    }


    private void upgradeExternalActivities(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        // Direct inputParameter and outputParameter children of every externalActivity have
        // classId renamed to classRef.
        List<Element> externalActivities = TransformationUtils.selectNodes(rootElement, "//externalActivity");
        for (Element ea : externalActivities) {
            List<Element> inputParameters = TransformationUtils.selectNodes(ea, "inputParameter");
            for (Element parameter : inputParameters) {
                replaceChildTag(parameter, "classId", "classRef");
            }
            List<Element> outputParameters = TransformationUtils.selectNodes(ea, "outputParameter");
            for (Element parameter : outputParameters) {
                replaceChildTag(parameter, "classId", "classRef");
            }
        }
    }


    private void upgradeICs(final LegacyExportImportUpgradeContext upgradeContext) throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        // All integration components at any depth are counted into one warning, and each then has
        // connectorId renamed to connectorRef.
        List<Element> nodes = TransformationUtils.selectNodes(rootElement, "//integrationComponent");
        // Add a warning about integration components.
        if (nodes.size() > 0) {
            upgradeContext.addWarning(MessageCache.getInstance().getMessage(
                    "import.warning.v700.integrationDef", new Object[]{Integer.valueOf(nodes.size())}));
        }
        for (Element ic : nodes) {
            replaceChildTag(ic, "connectorId", "connectorRef");
        }
    }

    private void upgradeInfoPathForms(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {

        Element rootElement = upgradeContext.getRootElement();
        List<Element> infoPathForms = TransformationUtils.selectNodes(rootElement, "//infoPathForm");
        for (Element infoPath : infoPathForms) {
            replaceChildTag(infoPath, "dataSourceClassId", "dataSourceClassRef");
        }
    }

    private void upgradeMetrics(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        // Each metric at any depth has rollupMetricId renamed to rollupMetricRef. infoPathForm and
        // userAttributeDefinition elements get the same single rename for their own fields.
        List<Element> metrics = TransformationUtils.selectNodes(rootElement, "//metric");
        for (Element metric : metrics) {
            replaceChildTag(metric, "rollupMetricId", "rollupMetricRef");
        }
    }

    private void upgradeReports(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {
        Element rootElement = upgradeContext.getRootElement();
        List<Element> reports = TransformationUtils.selectNodes(rootElement, "//report");
        for (Element report : reports) {
            // Within each report, direct ReportChart and ReportDatasource children have layoutId
            // renamed to layoutRef. Each datasource's IC, layout and service links, and the
            // report's epv and tracking group links, also have their id child renamed to a ref
            // child.
            List<Element> charts = TransformationUtils.selectNodes(report, "ReportChart");
            for (Element chart : charts) {
                replaceChildTag(chart, "layoutId", "layoutRef");
            }
            List<Element> datasources = TransformationUtils.selectNodes(report, "ReportDatasource");
            for (Element datasource : datasources) {
                replaceChildTag(datasource, "layoutId", "layoutRef");
                List<Element> reportDatasourceIClinks = TransformationUtils.selectNodes(datasource, "ReportDatasourceICLink");
                for (Element icLink : reportDatasourceIClinks) {
                    replaceChildTag(icLink, "icId", "icRef");
                }
                List<Element> reportDatasourceLayoutLinks = TransformationUtils.selectNodes(datasource, "ReportDatasourceLayoutLink");
                for (Element icLink : reportDatasourceLayoutLinks) {
                    replaceChildTag(icLink, "layoutId", "layoutRef");
                }
                List<Element> reportDatasourceServiceLinks = TransformationUtils.selectNodes(datasource, "ReportDatasourceServiceLink");
                for (Element icLink : reportDatasourceServiceLinks) {
                    replaceChildTag(icLink, "serviceId", "serviceRef");
                }
            }
            List<Element> epvs = TransformationUtils.selectNodes(report, "ReportEpvLink");
            for (Element epvLink : epvs) {
                replaceChildTag(epvLink, "epvId", "epvRef");
            }
            List<Element> trackingGroups = TransformationUtils.selectNodes(report, "ReportTGLink");
            for (Element tgLink : trackingGroups) {
                replaceChildTag(tgLink, "trackingGroupId", "trackingGroupRef");
            }
        }
    }

    private void upgradeScoreboards(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {

        Element rootElement = upgradeContext.getRootElement();
        List<Element> scoreboards = TransformationUtils.selectNodes(rootElement, "//scoreboard");
        for (Element scoreboard : scoreboards) {
            // The scoreboard's own layoutId is renamed first, then reportId in each direct
            // scoreBoardReportLink.
            replaceChildTag(scoreboard, "layoutId", "layoutRef");
            List<Element> reportLinks = TransformationUtils.selectNodes(scoreboard, "scoreBoardReportLink");
            for (Element reportLink : reportLinks) {
                replaceChildTag(reportLink, "reportId", "reportRef");
            }
        }
    }

    private void upgradeUserAttributeDefinitions(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {

        Element rootElement = upgradeContext.getRootElement();
        List<Element> userAttributeDefinitions = TransformationUtils.selectNodes(rootElement, "//userAttributeDefinition");
        for (Element uad : userAttributeDefinitions) {
            replaceChildTag(uad, "classId", "classRef");
        }
    }

    private void upgradeWebServices(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {

        Element rootElement = upgradeContext.getRootElement();
        List<Element> webServices = TransformationUtils.selectNodes(rootElement, "//webService");
        for (Element webService : webServices) {

            // This rename only lowers the case of the first letter, and replaceChildTag moves the
            // element to the end of the web service's children.
            replaceChildTag(webService, "WebServiceId", "webServiceId");

            List<Element> webServiceOperations = TransformationUtils.selectNodes(webService, "webServiceOperation");
            for (Element wsOperation : webServiceOperations) {
                replaceChildTag(wsOperation, "processId", "processRef");
            }
        }
    }

    private void upgradeServices(final LegacyExportImportUpgradeContext upgradeContext)
            throws AlraNoException {

        Element rootElement = upgradeContext.getRootElement();
        // //process matches process elements at any depth. Each query picks items by their
        // tWComponentName text and renames a reference child of their TWComponent. Steps renamed
        // to Script or Coach earlier are matched under their new name.
        List<Element> services = TransformationUtils.selectNodes(rootElement, "//process");
        for (Element service : services) {
            List<Element> coachSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"Coach\"]/TWComponent");
            for (Element coach : coachSteps) {
                replaceChildTag(coach, "layoutId", "layoutRef");
            }
            List<Element> invokeUcaSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"InvokeUca\"]/TWComponent");
            for (Element invokeUCA : invokeUcaSteps) {
                replaceChildTag(invokeUCA, "ucaId", "ucaRef");
            }
            List<Element> javaConnectorSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"JavaConnector\"]/TWComponent");
            for (Element javaConnector : javaConnectorSteps) {
                replaceChildTag(javaConnector, "attachedProcessId", "attachedProcessRef");
            }
            List<Element> integrationComponentSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"Step\"]/TWComponent");
            for (Element step : integrationComponentSteps) {
                replaceChildTag(step, "iCId", "icRef");
            }
            List<Element> subProcessSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"SubProcess\"]/TWComponent");
            for (Element subProcess : subProcessSteps) {
                replaceChildTag(subProcess, "attachedProcessId", "attachedProcessRef");
            }
            List<Element> taskSenderSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"TaskSender\"]/TWComponent");
            for (Element taskSender : taskSenderSteps) {
                replaceChildTag(taskSender, "attachedProcessId", "attachedProcessRef");
            }
            List<Element> trackingPointSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"TrackingPoint\"]/TWComponent");
            for (Element trackingPoint : trackingPointSteps) {
                replaceChildTag(trackingPoint, "trackingGroupId", "trackingGroupRef");
            }
            List<Element> wsConnectorSteps = TransformationUtils.selectNodes(service, "item[tWComponentName=\"WSConnector\"]/TWComponent");
            for (Element wsConnector : wsConnectorSteps) {
                replaceChildTag(wsConnector, "attachedProcessId", "attachedProcessRef");
            }
        }
    }

    @Override
    public String toString() {
        return "V700Transformation";
    }
}
