/*
 * Defines the base for clients of a remote blueprint service: subclasses supply login, project and
 * process listing and the sending of processes, while this class turns the service's JSON replies
 * into Project and Process objects. readProjects gathers PROJECT, PROCESS and ACTIVITY items in
 * one pass and links them in a second pass. readProcesses first checks the reply's format version
 * against the one given at construction, then builds each process with its milestones, nodes,
 * edges and lanes, and finally runs verifyProcesses over the whole list. The session and format
 * version are fixed at construction and read back through getters.
 */
package com.alvilin.server.ejb.blueprint;

import com.gartaro.oss.json.JSONArray;
import com.gartaro.oss.json.JSONException;
import com.gartaro.oss.json.JSONObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.LoginResult;
import com.alvilin.data.blueprint.MajorStepType;
import com.alvilin.data.blueprint.Milestone;
import com.alvilin.data.blueprint.MinorStepType;
import com.alvilin.data.blueprint.Process;
import com.alvilin.data.blueprint.Project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Blueprint
{
    private final BlueprintSession blueprintSession;
    /**
     * Expected reply version; readProcesses rejects any reply whose formatVersion string differs
     * from this constant's toString.
     */
    private final FormatVersion formatVersion;
    
    /**
     * Each constant carries the exact string compared with a reply's formatVersion field, so v2_0
     * matches only "2.0".
     */
    public enum FormatVersion
    {
        v1_0("1.0"),
        
        v2_0("2.0");
        
        private String formatVersion;
        FormatVersion(String formatVersion)
        {
            this.formatVersion = formatVersion;
        }
        
        public String toString()
        {
            return formatVersion;
        }
    }

    public Blueprint(BlueprintSession blueprintSession, FormatVersion formatVersion)
    {
        this.blueprintSession = blueprintSession;
        this.formatVersion = formatVersion;
    }

    /**
     * Logs in without an account by passing null as blueprintAccount to the three-argument form
     * that subclasses implement.
     */
    public LoginResult login(String username, String password)
    {
        return login(username, password, null);
    }

    public abstract LoginResult login(String username, String password, String blueprintAccount);

    public abstract List<Project> getProjectList() throws AlraNoException;

    public abstract List<Process> getProcessList(String processId) throws AlraNoException;

    public abstract String sendProcessList(List<Process> processes, String revision, boolean apply)
        throws AlraNoException, IOException;

    /**
     * Deserializes the given JS object (json), returning the corresponding list of Projects.
     *
     * @param json
     * @return
     */
    protected List<Project> readProjects(JSONObject json)
    {
        // convert server response to Project/Process objects
        List<Project> projects = new ArrayList<Project>();
        // These two maps collect PROCESS and ACTIVITY items during the first pass, because a
        // project item can come before the items it refers to; they are read only in the second
        // pass below.
        Map<String, String> activityNames = new HashMap<String, String>();
        Map<String, Process> processes = new HashMap<String, Process>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject item = items.getJSONObject(i);
            // Each item's kind is the value of the first entry in its itemType array; items of any
            // other kind are skipped.
            String type = item.getJSONArray("itemType").getJSONObject(0).getString("value");
            if ("PROJECT".equals(type))
            {
                // The project id comes from that same itemType entry rather than from the item's
                // own id field, unlike PROCESS and ACTIVITY items.
                String projectId = item.getJSONArray("itemType").getJSONObject(0).getString("id");
                String projectName = item.getJSONArray("name").getJSONObject(0).getString("value");

                Project project = new Project(projectId, projectName);
                projects.add(project);
                JSONArray processesForProject = item.getJSONArray("processes");
                for (int j = 0; j < processesForProject.length(); j++)
                {
                    String processId = processesForProject.getJSONObject(j).getString("value");
                    // Processes added here hold only an id; their activity id and name are filled
                    // in after all items have been read.
                    project.getProcesses().add(new Process(processId));
                }
            }
            else if ("PROCESS".equals(type))
            {
                String processId = item.getString("id");
                // Only the first rootActivityID entry is used.
                String activityId = item.getJSONArray("rootActivityID").getJSONObject(0).getString("value");

                Process process = new Process(processId);
                process.setActivityId(activityId);
                // A repeated process id replaces the earlier entry.
                processes.put(processId, process);
            }
            else if ("ACTIVITY".equals(type))
            {
                String activityId = item.getString("id");
                String activityName = item.getJSONArray("name").getJSONObject(0).getString("value");
                activityNames.put(activityId, activityName);
            }
        }

        // fill in the info we were missing
        for (Project project : projects)
        {
            List<Process> processesForProject = project.getProcesses();
            // For example, a project listing process "A", a PROCESS item "A" with root activity
            // "act1", and an ACTIVITY item "act1" named "Approve" give process A activity id act1
            // and name Approve. Each listed process id needs a matching PROCESS item, since the
            // lookup result is dereferenced; a missing activity only leaves the name null.
            for (Process process : processesForProject)
            {
                // get the rootActivityId so we can find the name
                process.setActivityId(processes.get(process.getId()).getActivityId());
                process.setName(activityNames.get(process.getActivityId()));
            }
        }
        return projects;
    }

    /**
     * Deserializes the given JS object (json), returning the corresponding list of Processes.
     *
     * @param json
     * @return
     * @throws AlraNoException
     */
    protected List<Process> readProcesses(JSONObject json)
        throws AlraNoException
    {
        // Check the format version
        String formatVersion = json.getString("formatVersion");
        // With the factory's v2_0, a reply carrying "1.0" stops here with AlraNoException before
        // any process is read.
        if (!getFormatVersion().toString().equals(formatVersion))
        {
            throw new AlraNoException("Requested format version is " + getFormatVersion() + ", but " + formatVersion + " was received");
        }

        // convert server response to Project/Process objects
        List<Process> processes = new ArrayList<Process>();
        // Declared outside the process loop, so node ids from all processes in the reply share one
        // map: an edge or start event may resolve to a node of an earlier process, and a later
        // duplicate id replaces the earlier node.
        Map<String, Process.Node> nodeIdToNodeMap = new HashMap<String,Process.Node>();

        // Process each process item
        JSONArray items = json.getJSONArray("processes");
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject item = items.getJSONObject(i);
            Process process = new Process(item.getString("id"));
            process.setName(item.getString("name"));
            process.setRoot(item.getBoolean("isRoot"));
            process.setWidth(item.getInt("width"));
            process.setHeight(item.getInt("height"));
            process.setProcessId(item.getString("processId"));
            
            // Process each milestone item
            JSONArray milestoneItems = item.getJSONArray("milestones");
            for (int n = 0; n < milestoneItems.length(); n++)
            {
                JSONObject milestoneItem = milestoneItems.getJSONObject(n);
                Milestone milestone = new Milestone(milestoneItem.getString("id"));
                milestone.setName(milestoneItem.getString("name"));
                // Documentation is read with a null default; the other milestone fields use
                // getters without a default.
                milestone.setDocumentation(milestoneItem.getString("documentation", null));
                milestone.setFake(milestoneItem.getBoolean("isFake"));
                milestone.setMajorStepType(MajorStepType.fromString(milestoneItem.getString("majorType")));
                milestone.setMinorStepType(MinorStepType.fromString(milestoneItem.getString("minorType")));
                milestone.setX(milestoneItem.getInt("x"));
                milestone.setWidth(milestoneItem.getInt("width"));
                process.getMilestones().add(milestone);
            }
            
            // Process each node item
            JSONArray nodeItems = item.getJSONArray("nodes");
            for (int n = 0; n < nodeItems.length(); n++)
            {
                JSONObject nodeItem = nodeItems.getJSONObject(n);
                Process.Node node = new Process.Node(process, nodeItem.getString("id"));
                node.setName(nodeItem.getString("name"));
                node.setDocumentation(nodeItem.getString("documentation", null));
                node.setMajorStepType(MajorStepType.fromString(nodeItem.getString("majorType")));
                node.setMinorStepType(MinorStepType.fromString(nodeItem.getString("minorType")));
                node.setX(nodeItem.getInt("x"));
                node.setY(nodeItem.getInt("y"));
                node.setParticipantId(nodeItem.getString("participant"));
                node.setMilestoneId(nodeItem.getString("milestone"));
                // Only ACTIVITY nodes get a called id, for the subprocess and linked-process minor
                // types, and an optional color.
                if (node.getMajorStepType() == MajorStepType.ACTIVITY_TYPE_ACTIVITY)
                {
                    if (node.getMinorStepType() == MinorStepType.ACTIVITY_TYPE_SUBPROCESS ||
                        node.getMinorStepType() == MinorStepType.ACTIVITY_TYPE_LINKEDROCESS)
                    {
                        node.setCalledId(nodeItem.getString("calledId"));
                    }
                    // A JSONException while reading color is caught so the node is simply left
                    // without a color.
                    try
                    {
                        node.setColor(nodeItem.getString("color"));
                    }
                    catch (JSONException e)
                    {
                        // no color specified.
                    }
                }
                // Nodes must be registered in nodeIdToNodeMap before edges and the start event are
                // read, because both are resolved through that map.
                process.getNodes().add(node);

                // Map from node id to node object for the edges and start node below, so we don't
                // have to keep searching the process
                nodeIdToNodeMap.put(node.getId(), node);
            }

            // Process each edge item.
            JSONArray edgeItems = item.getJSONArray("edges");
            for (int e = 0; e < edgeItems.length(); e++)
            {
                JSONObject edgeItem = edgeItems.getJSONObject(e);
                // An id not in the map yields a null endpoint; the Edge is still built and
                // verifyProcesses later rejects it.
                Process.Node from = nodeIdToNodeMap.get(edgeItem.getString("from"));
                Process.Node to = nodeIdToNodeMap.get(edgeItem.getString("to"));

                Process.Edge edge = new Process.Edge(edgeItem.getString("id"), from, to);
                edge.setLabel(edgeItem.getString("label", null));

                // Process each point
                JSONArray pointItems = edgeItem.getJSONArray("points");
                // Points are kept in reply order; verifyProcesses requires at least two of them.
                for (int p = 0; p < pointItems.length(); p++)
                {
                    JSONObject pointItem = pointItems.getJSONObject(p);
                    int x = pointItem.getInt("x");
                    int y = pointItem.getInt("y");
                    Process.Edge.Point point = new Process.Edge.Point(x, y);
                    edge.getPoints().add(point);
                }

                process.getEdges().add(edge);
            }

            // Process each lane
            JSONArray laneItems = item.getJSONArray("lanes");
            for (int l = 0; l < laneItems.length(); l++)
            {
                JSONObject laneItem = laneItems.getJSONObject(l);
                Process.Lane lane = new Process.Lane(laneItem.getString("id"), laneItem.getString("name"));
                lane.setDocumentation(laneItem.getString("documentation", null));
                // A missing height or y becomes -1.
                lane.setHeight(laneItem.getInt("height", -1));
                lane.setY(laneItem.getInt("y", -1));
                // isDefault counts as true when absent; when it is false, setDefault is not called
                // and the lane keeps whatever the Lane constructor set.
                if (laneItem.getBoolean("isDefault", true))
                {
                    lane.setDefault(true);
                }
                process.getLanes().add(lane);
            }

            // Set the starting node
            String startEventId = item.getString("startEvent");
            // A start event id that is not in the map gives a null start node, which
            // verifyProcesses rejects.
            process.setStartNode(nodeIdToNodeMap.get(startEventId));
            processes.add(process);
        }
        // Verification runs once over the whole list, so it is the only place the one-root rule is
        // checked; its failures are AssertionErrors rather than AlraNoException.
        verifyProcesses(processes);
        return processes;
    }

    public BlueprintSession getBlueprintSession()
    {
        return blueprintSession;
    }
    
    /**
     * Checks structural rules the JSON parse cannot enforce and throws AssertionError, not
     * AlraNoException, on the first breach. Exactly one process must be root, so an empty list
     * fails with 0 roots.
     */
    protected static void verifyProcesses(List<Process> processes)
    {
        int rootProcessCount = 0;
        for (Process p : processes)
        {
            if (p.isRoot())
            {
                rootProcessCount++;
            }
            assertNotNull(p.getId());
            assertNotNull(p.getName());
            assertNonNegative(p.getWidth());
            assertNonNegative(p.getHeight());
            assertNotNull(p.getStartingNode());
            for (Milestone m : p.getMilestones())
            {
                assertNotNull(m.getId());
                assertNotNull(m.getName());
                assertNotNull(m.getMajorStepType());
                assertNotNull(m.getMinorStepType());
                assertNonNegative(m.getX());
                assertNonNegative(m.getWidth());
            }
            for (Process.Node n : p.getNodes())
            {
                assertNotNull(n.getId());
                // Start and end events may be unnamed; every other node, including one whose major
                // type is null, needs a name.
                if (n.getMajorStepType() != MajorStepType.ACTIVITY_TYPE_START_EVENT &&
                    n.getMajorStepType() != MajorStepType.ACTIVITY_TYPE_END_EVENT)
                {
                    assertNotNull(n.getName());
                }
                assertNotNull(n.getMajorStepType());
                assertNotNull(n.getMinorStepType());
                assertNonNegative(n.getX());
                assertNonNegative(n.getY());
            }
            for (Process.Edge e : p.getEdges())
            {
                assertNotNull(e.getFrom());
                assertNotNull(e.getTo());
                // An edge needs at least its start and end point: a straight edge with two points
                // passes, one with a single point fails.
                if (e.getPoints().size() < 2)
                {
                    throw new AssertionError("expected points list to contain at least 2 points (start and end)");
                }
            }
        }
        // Counted across all processes and checked only after every per-process check has passed,
        // so both two roots and no root fail here.
        if (rootProcessCount != 1)
        {
            throw new AssertionError("expected to find 1 root Process but found " + rootProcessCount + " roots");
        }
    }
    
    /**
     * Uses AssertionError so a breach is reported even when JVM assertions are disabled.
     */
    private static void assertNotNull(Object o)
    {
        if (o == null)
        {
            throw new AssertionError("object was null");
        }
    }
    
    /**
     * Zero is allowed; only values below 0 fail.
     */
    private static void assertNonNegative(int i)
    {
        if (i < 0)
        {
            throw new AssertionError(i + " is less than 0");
        }
    }

    public FormatVersion getFormatVersion()
    {
        return formatVersion;
    }
}
