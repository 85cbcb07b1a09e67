/*
 * Tests four export-file upgrader tools by writing small XML files into a fresh folder, running
 * each tool's static main on that folder, and parsing the files back with JDOM to check what
 * changed and what stayed. Each test uses write before the tool call and root after it. Two tools
 * read input from system properties, so those tests set them before main and clear them in a
 * finally block, which keeps them from reaching later tests in the same JVM.
 */
package com.alvilin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.common.ID;

/** The export-file upgraders of com.alvilin.tools, each run through its main on a folder of files. */
public class XmlUpgradersTest {

    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards, so no test sees
     * another's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 bytes, replacing any file of that name, and returns the file so it
     * can be read back after the tool runs.
     */
    private File write(File dir, String name, String xml) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Parses the file anew on each call, so it sees what the tool wrote to disk.
     */
    private static Element root(File f) throws Exception {
        Document d = new SAXBuilder().build(f);
        return d.getRootElement();
    }

    @Test
    public void priorityUpgraderRewritesOldPriorityIdsOfProcessAndReportFilesOnly() throws Exception {
        File dir = tmp.newFolder("priority");
        // Both files get the same text and differ only in name, so the test shows that the name
        // decides whether the tool rewrites a file.
        String old = "<alrano><task><priorityId>30.a0e74005-c093-451e-9c19-506d3119d3ff</priorityId>"
                + "<priority>30.unknown</priority></task></alrano>";
        File process = write(dir, "1.proc.xml", old);
        File other = write(dir, "2.other.xml", old);

        PriorityUpgrader.main(new String[] {dir.getPath()});

        Element task = root(process).getChild("task");
        // The priority id is expected to become the external form of PRIORITY_ID_HIGHEST, while
        // the separate priority element keeps its old text.
        assertEquals(ID.toExternalString(Priority.PRIORITY_ID_HIGHEST), task.getChildText("priorityId"));
        assertEquals("30.unknown", task.getChildText("priority"));
        // Compared byte for byte: the file without .proc in its name must be left exactly as
        // written, not even reformatted.
        assertEquals(old, new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void updateSystemToolkitDependencyRepointsOnlyTheSystemToolkitSnapshot() throws Exception {
        File dir = tmp.newFolder("pkg");
        File pkg = write(dir, "package.xml",
                "<p:package xmlns:p=\"http://alvilin.com/schema/alrano/7.0.0/package.xsd\"><dependencies>"
                + "<dependency><project shortName=\"TWSYS\"/><snapshot id=\"old\" name=\"Old\"/></dependency>"
                + "<dependency><project shortName=\"OTHER\"/><snapshot id=\"keep\" name=\"Keep\"/></dependency>"
                + "</dependencies></p:package>");
        // The tool takes the new snapshot id and name from these properties.
        System.setProperty("snapshotId", "2064.new");
        System.setProperty("snapshotName", "New");
        try {
            UpdateSystemToolkitDependency.main(new String[] {dir.getPath()});
        } finally {
            System.clearProperty("snapshotId");
            System.clearProperty("snapshotName");
        }
        // Dependencies are checked by position: the first, for TWSYS, must be repointed, and the
        // second must keep its id.
        java.util.List<?> deps = root(pkg).getChild("dependencies").getChildren("dependency");
        Element sys = ((Element) deps.get(0)).getChild("snapshot");
        Element other = ((Element) deps.get(1)).getChild("snapshot");
        assertEquals("2064.new", sys.getAttributeValue("id"));
        assertEquals("New", sys.getAttributeValue("name"));
        assertEquals("keep", other.getAttributeValue("id"));
    }

    @Test
    public void trackingPointUpgraderResolvesExternalIdsThroughTheTrackingGroupFile() throws Exception {
        File dir = tmp.newFolder("tracking");
        write(dir, "14.group.xml", "<alrano><trackingGroup><trackingGroupId>14.tg</trackingGroupId>"
                + "<externalUniqueId>EU-G</externalUniqueId>"
                + "<trackedVariable><trackedVariableId>tv1</trackedVariableId><externalUniqueId>EU-V</externalUniqueId></trackedVariable>"
                + "</trackingGroup></alrano>");
        // One tracked variable use names an external id that the group file defines and one names
        // an id it lacks, to cover both outcomes.
        File process = write(dir, "1.proc.xml", "<alrano><process><item><tWComponentName>TrackingPoint</tWComponentName>"
                + "<TWComponent><trackingGroupExternalId>EU-G</trackingGroupExternalId>"
                + "<trackedVariableUse><trackedVariableExternalId>EU-V</trackedVariableExternalId></trackedVariableUse>"
                + "<trackedVariableUse><trackedVariableExternalId>EU-missing</trackedVariableExternalId></trackedVariableUse>"
                + "</TWComponent></item></process></alrano>");

        TrackingPointUpgrader.main(new String[] {dir.getPath()});

        Element component = root(process).getChild("process").getChild("item").getChild("TWComponent");
        // EU-G resolves through 14.group.xml to the id 14.tg, written with a leading slash, and
        // the external-id element is removed.
        assertEquals("/14.tg", component.getChildText("trackingGroupId"));
        assertNull(component.getChild("trackingGroupExternalId"));
        java.util.List<?> uses = component.getChildren("trackedVariableUse");
        assertEquals("tv1", ((Element) uses.get(0)).getChildText("trackedVariableId"));
        // For the unmatched EU-missing the external id is removed and no id is written, so that
        // use is left with neither.
        assertNull(((Element) uses.get(1)).getChild("trackedVariableId"));
        assertNull(((Element) uses.get(1)).getChild("trackedVariableExternalId"));
    }

    @Test
    public void parameterMappingUpgraderCopiesParameterDetailsFromAnotherFile() throws Exception {
        File dir = tmp.newFolder("mapping");
        // The parameter's name is in its attribute while its name element is empty; the test
        // expects the attribute value amount to be copied.
        File params = write(dir, "a.xml", "<alrano><processParameter name=\"amount\"><processParameterId>pp-1</processParameterId>"
                + "<name></name><classId>/12.str</classId><isArrayOf>true</isArrayOf></processParameter></alrano>");
        String paramsBefore = new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8);
        File mappings = write(dir, "b.xml", "<alrano><parameterMapping><processParameterId>pp-1</processParameterId></parameterMapping></alrano>");

        // the tool reads its folder from the system property "dir" when the class is loaded
        System.setProperty("dir", dir.getPath());
        try {
            // No argument is passed because the folder comes from the dir property.
            ParameterMappingUpgrader.main(new String[0]);
        } finally {
            System.clearProperty("dir");
        }

        Element mapping = root(mappings).getChild("parameterMapping");
        assertEquals("amount", mapping.getChildText("name"));
        assertEquals("/12.str", mapping.getChildText("classRef"));
        assertEquals("true", mapping.getChildText("isList"));
        // The file the details come from must stay unchanged; only the mapping file is rewritten.
        assertEquals(paramsBefore, new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8));
    }
}
