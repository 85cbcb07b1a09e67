/*
 * Holds the diagram of one Blueprint process as mutable objects. The Process owns live lists of
 * milestones, nodes, edges and lanes that callers fill through the getters, while Node, Edge and
 * Lane carry ids and layout values. Nodes keep a reference back to their Process, and each Edge
 * holds its two end Node objects, so the graph is linked by reference. toJSON works top-down, with
 * each nested object writing itself into the same JSONBuilder. Process, Node, Edge and Lane
 * compare and hash by id alone, Point by its coordinates, and every layout int starts at -1.
 */
package com.alvilin.data.blueprint;

import com.gartaro.oss.json.util.JSONBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Models a process of a Blueprint: its milestones, lanes (participants), nodes and the edges
 * between them, and the node the process starts at. Identity is the id alone, as for Milestone.
 * toJSON writes the same fields, under the same keys, that Blueprint.readProcesses reads.
 */
public final class Process implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The only identity field: equals and hashCode both dereference it, so it must not be null.
     */
    private final String id;
    private String name;
    private String processId;
    private String activityId;
    /**
     * Written to JSON under the key "isRoot".
     */
    private boolean root;
    /**
     * width and height start at -1 until they are set.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Kept as a Node reference but written to JSON only as its id, under the key "startEvent".
     */
    private Node startNode;

    /**
     * Final and handed out live by the getters, so callers add to these lists directly; toJSON
     * writes them in list order.
     */
    private final List<Milestone> milestones = new ArrayList<Milestone>();
    private final List<Node> nodes = new ArrayList<Node>();
    private final List<Edge> edges = new ArrayList<Edge>();
    private final List<Lane> lanes = new ArrayList<Lane>();

    /**
     * Everything except id starts unset: null strings and start node, root false, width and height
     * -1, and empty lists.
     */
    public Process(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the id of the Blueprint process (the published process the diagrams belong to)
     */
    public String getProcessId()
    {
        return processId;
    }

    public void setProcessId(String processId)
    {
        this.processId = processId;
    }

    /**
     * @return the id of the process's root activity, as listed in a project
     */
    public String getActivityId()
    {
        return activityId;
    }

    public void setActivityId(String activityId)
    {
        this.activityId = activityId;
    }

    public boolean isRoot()
    {
        return root;
    }

    public void setRoot(boolean root)
    {
        this.root = root;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public Node getStartingNode()
    {
        return startNode;
    }

    public void setStartNode(Node startNode)
    {
        this.startNode = startNode;
    }

    /** @return the live list of milestones, in diagram order */
    public List<Milestone> getMilestones()
    {
        return milestones;
    }

    /** @return the live list of nodes */
    public List<Node> getNodes()
    {
        return nodes;
    }

    /** @return the live list of edges */
    public List<Edge> getEdges()
    {
        return edges;
    }

    /** @return the live list of lanes */
    public List<Lane> getLanes()
    {
        return lanes;
    }

    /**
     * Two processes with the same id are equal whatever their lists hold, so a rebuilt process
     * matches the old one in sets and maps; because the class is final, the getClass test behaves
     * like instanceof.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id.equals(((Process) o).id);
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    /**
     * Writes one JSON object. The start node must be set.
     */
    public void toJSON(JSONBuilder jb)
    {
        // Writes the scalar fields first, then four arrays in a fixed order: milestones, nodes,
        // edges and lanes. Each element writes its own object into the same builder, between
        // array() and endArray().
        jb.object();
        jb.key("id"); jb.value(id);
        jb.key("name"); jb.value(name);
        jb.key("isRoot"); jb.value(root);
        // Width and height go out as -1 when they were never set.
        jb.key("width"); jb.value(width);
        jb.key("height"); jb.value(height);
        jb.key("processId"); jb.value(processId);
        // Calls getId on startNode, so toJSON throws NullPointerException if setStartNode was
        // never called or was given null.
        jb.key("startEvent"); jb.value(startNode.getId());

        jb.key("milestones");
        jb.array();
        for (Milestone m : milestones)
        {
            m.toJSON(jb);
        }
        jb.endArray();

        jb.key("nodes");
        jb.array();
        for (Node n : nodes)
        {
            n.toJSON(jb);
        }
        jb.endArray();

        jb.key("edges");
        jb.array();
        for (Edge e : edges)
        {
            e.toJSON(jb);
        }
        jb.endArray();

        jb.key("lanes");
        jb.array();
        for (Lane l : lanes)
        {
            l.toJSON(jb);
        }
        jb.endArray();

        jb.endObject();
    }

    public String toString()
    {
        return "Process(id=" + id + ", name=" + name + ", root=" + root + ")";
    }

    /**
     * A flow object of a process: an event, activity or gateway, placed in a lane (participant)
     * and a milestone.
     */
    public static final class Node implements Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Set once at construction and ignored by equals, so nodes with the same id in different
         * processes compare equal.
         */
        private final Process process;
        private final String id;
        private String name;
        private String documentation;
        private MajorStepType majorStepType;
        private MinorStepType minorStepType;
        /**
         * Coordinates start at -1 until set, and toJSON writes them as they are.
         */
        private int x = -1;
        private int y = -1;
        private String participantId;
        private String milestoneId;
        private String calledId;
        private String color;

        /**
         * Does not add the node to process.getNodes(); the caller must add it, or Process.toJSON
         * will not write it.
         */
        public Node(Process process, String id)
        {
            this.process = process;
            this.id = id;
        }

        /** @return the process this node belongs to */
        public Process getProcess()
        {
            return process;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getDocumentation()
        {
            return documentation;
        }

        public void setDocumentation(String documentation)
        {
            this.documentation = documentation;
        }

        public MajorStepType getMajorStepType()
        {
            return majorStepType;
        }

        public void setMajorStepType(MajorStepType majorStepType)
        {
            this.majorStepType = majorStepType;
        }

        public MinorStepType getMinorStepType()
        {
            return minorStepType;
        }

        public void setMinorStepType(MinorStepType minorStepType)
        {
            this.minorStepType = minorStepType;
        }

        public int getX()
        {
            return x;
        }

        public void setX(int x)
        {
            this.x = x;
        }

        public int getY()
        {
            return y;
        }

        public void setY(int y)
        {
            this.y = y;
        }

        /** @return the id of the lane the node is in */
        public String getParticipantId()
        {
            return participantId;
        }

        public void setParticipantId(String participantId)
        {
            this.participantId = participantId;
        }

        public String getMilestoneId()
        {
            return milestoneId;
        }

        public void setMilestoneId(String milestoneId)
        {
            this.milestoneId = milestoneId;
        }

        /** @return for a subprocess or linked process activity, the id of the called process */
        public String getCalledId()
        {
            return calledId;
        }

        public void setCalledId(String calledId)
        {
            this.calledId = calledId;
        }

        public String getColor()
        {
            return color;
        }

        public void setColor(String color)
        {
            this.color = color;
        }

        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return id.equals(((Node) o).id);
        }

        public int hashCode()
        {
            return id.hashCode();
        }

        /**
         * Writes one JSON object; calledId only for subprocess and linked process activities and
         * color only for activities, as readProcesses reads them.
         */
        public void toJSON(JSONBuilder jb)
        {
            jb.object();
            jb.key("id"); jb.value(id);
            jb.key("name"); jb.value(name);
            jb.key("documentation"); jb.value(documentation);
            // Calls toString on both step types, so both must be set before toJSON, or it throws
            // NullPointerException.
            jb.key("majorType"); jb.value(majorStepType.toString());
            jb.key("minorType"); jb.value(minorStepType.toString());
            jb.key("x"); jb.value(x);
            jb.key("y"); jb.value(y);
            jb.key("participant"); jb.value(participantId);
            jb.key("milestone"); jb.value(milestoneId);
            // Example: an ACTIVITY_TYPE_ACTIVITY node with minor type ACTIVITY_TYPE_SUBPROCESS and
            // a null color writes "calledId", even when it is null, but no "color" key. A node of
            // any other major type writes neither key.
            if (majorStepType == MajorStepType.ACTIVITY_TYPE_ACTIVITY)
            {
                if (minorStepType == MinorStepType.ACTIVITY_TYPE_SUBPROCESS ||
                    minorStepType == MinorStepType.ACTIVITY_TYPE_LINKEDROCESS)
                {
                    jb.key("calledId"); jb.value(calledId);
                }
                if (color != null)
                {
                    jb.key("color"); jb.value(color);
                }
            }
            jb.endObject();
        }

        public String toString()
        {
            return "Node(id=" + id + ", name=" + name + ", x=" + x + ", y=" + y + ")";
        }
    }

    /**
     * A sequence flow between two nodes, drawn through its points (at least start and end).
     */
    public static final class Edge implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String id;
        /**
         * Held as Node objects but written to JSON only as their ids, under "from" and "to".
         */
        private final Node from;
        private final Node to;
        private String label;
        /**
         * toJSON does not write this flag.
         */
        private boolean userLine;
        private final List<Point> points = new ArrayList<Point>();

        /**
         * from and to must be non-null before toJSON, which calls getId on both; the points list
         * starts empty and is filled through getPoints.
         */
        public Edge(String id, Node from, Node to)
        {
            this.id = id;
            this.from = from;
            this.to = to;
        }

        public String getId()
        {
            return id;
        }

        public Node getFrom()
        {
            return from;
        }

        public Node getTo()
        {
            return to;
        }

        public String getLabel()
        {
            return label;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        /** @return whether the line was drawn by the user rather than laid out */
        public boolean isUserLine()
        {
            return userLine;
        }

        public void setUserLine(boolean userLine)
        {
            this.userLine = userLine;
        }

        /** @return the live list of points */
        public List<Point> getPoints()
        {
            return points;
        }

        /**
         * Compares ids only, so two edges with the same id but different ends or points are equal.
         */
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return id.equals(((Edge) o).id);
        }

        public int hashCode()
        {
            return id.hashCode();
        }

        public void toJSON(JSONBuilder jb)
        {
            jb.object();
            jb.key("id"); jb.value(id);
            jb.key("from"); jb.value(from.getId());
            jb.key("to"); jb.value(to.getId());
            jb.key("label"); jb.value(label);
            jb.key("points");
            jb.array();
            // Each point becomes an object with "x" and "y", in list order; an edge with no points
            // writes an empty array.
            for (Point p : points)
            {
                jb.object();
                jb.key("x"); jb.value(p.getX());
                jb.key("y"); jb.value(p.getY());
                jb.endObject();
            }
            jb.endArray();
            jb.endObject();
        }

        public String toString()
        {
            // Embeds the toString of both end nodes, so the text includes their ids, names and
            // coordinates.
            return "Edge(id=" + id + ", from=" + from + ", to=" + to + ")";
        }

        /**
         * An immutable point of an edge.
         */
        public static final class Point implements Serializable
        {
            private static final long serialVersionUID = 1L;

            private final int x;
            private int y;

            public Point(int x, int y)
            {
                this.x = x;
                this.y = y;
            }

            public int getX()
            {
                return x;
            }

            public int getY()
            {
                return y;
            }

            public void setY(int y)
            {
                this.y = y;
            }

            public boolean equals(Object o)
            {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Point p = (Point) o;
                return x == p.x && y == p.y;
            }

            public int hashCode()
            {
                // Example: point (2, 3) hashes to 31 * 2 + 3 = 65; equal points always hash alike,
                // since both methods use only x and y.
                return 31 * x + y;
            }

            public String toString()
            {
                return "(" + x + ", " + y + ")";
            }
        }
    }

    /**
     * A lane of the process, standing for a participant. The default lane is the one of the
     * system participant.
     */
    public static final class Lane implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String id;
        private final String name;
        private String documentation;
        /**
         * Written to JSON under the key "isDefault".
         */
        private boolean defaultLane;
        /**
         * Height and y start at -1 until set.
         */
        private int height = -1;
        private int y = -1;

        public Lane(String id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String getDocumentation()
        {
            return documentation;
        }

        public void setDocumentation(String documentation)
        {
            this.documentation = documentation;
        }

        public boolean isDefault()
        {
            return defaultLane;
        }

        public void setDefault(boolean defaultLane)
        {
            this.defaultLane = defaultLane;
        }

        public int getHeight()
        {
            return height;
        }

        public void setHeight(int height)
        {
            this.height = height;
        }

        public int getY()
        {
            return y;
        }

        public void setY(int y)
        {
            this.y = y;
        }

        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            return id.equals(((Lane) o).id);
        }

        public int hashCode()
        {
            return id.hashCode();
        }

        /**
         * Writes every field without conditions, documentation possibly null, and height and y as
         * -1 when unset.
         */
        public void toJSON(JSONBuilder jb)
        {
            jb.object();
            jb.key("id"); jb.value(id);
            jb.key("name"); jb.value(name);
            jb.key("documentation"); jb.value(documentation);
            jb.key("height"); jb.value(height);
            jb.key("y"); jb.value(y);
            jb.key("isDefault"); jb.value(defaultLane);
            jb.endObject();
        }

        public String toString()
        {
            return "Lane(id=" + id + ", name=" + name + ")";
        }
    }
}
