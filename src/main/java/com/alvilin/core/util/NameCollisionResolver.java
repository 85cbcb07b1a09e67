/*
 * Builds display names that are unique across a list of library objects and returns them keyed by
 * each object's GUID. Entries sharing a name are split by project name, then within a project by
 * branch name, then within a branch by snapshot name. At each level, if a group spans more than
 * one value, every member is marked to carry that level's suffix, and subgroups still holding
 * several entries go down a level. Entries still tied after the snapshot level are marked for
 * their GUID. Names are built only after all marking, from the marks each NameEntry keeps.
 */
package com.alvilin.core.util;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameCollisionResolver<X extends AbstractLibraryPO> {
    /**
     * One entry per input object, in input order.
     */
    private List<NameEntry> entries;

    /**
     * NameEntry rejects a null object or one with a null POType, so a single bad element makes
     * this constructor throw IllegalArgumentException.
     */
    public NameCollisionResolver(List<X> pos) {
        entries = new ArrayList<NameEntry>(pos.size());
        for (X po : pos) {
            entries.add(new NameEntry(po));
        }
    }

    public Map<String, String> resolve() throws AlraNoException {
        Map<String, List<NameEntry>> byName = new HashMap<String, List<NameEntry>>();
        for (NameEntry entry : entries) {
            // Groups by the exact name string, and each bucket is sized to the full entry count as
            // an upper bound.
            if (byName.get(entry.getName()) == null) byName.put(entry.getName(), new ArrayList<NameEntry>(entries.size()));
            byName.get(entry.getName()).add(entry);
        }

        for (String name : byName.keySet()) {
            // A name used only once needs no suffix and keeps its plain form.
            if (byName.get(name).size() <= 1) continue;

            List<NameEntry> collisionGroup = byName.get(name);
            resolveProjectCollision(collisionGroup);
        }

        Map<String, String> result = new HashMap<String, String>();
        // Entries that share a GUID write the same key, so the later one wins.
        for (NameEntry entry : entries) {
            result.put(entry.getPo().getGuid(), entry.getUniqueName());
        }
        return result;
    }

    /**
     * Example: "Lib" in P1/main, P1/dev and P2. The projects differ, so all three get PROJECT; the
     * P1 pair then differ on branch and get BRANCH, giving "Lib (P1, main)", "Lib (P1, dev)" and
     * "Lib (P2)".
     */
    private void resolveProjectCollision(List<NameEntry> nameEntries) throws AlraNoException {
        Map<String, List<NameEntry>> projects = new HashMap<String, List<NameEntry>>();
        for (NameEntry entry : nameEntries) {
            if (projects.get(entry.getProjectName()) == null) projects.put(entry.getProjectName(), new ArrayList<NameEntry>(nameEntries.size()));
            projects.get(entry.getProjectName()).add(entry);
        }
        // The whole same-name group is marked, not just the entries that clash, so every one of
        // them shows its project.
        if (projects.keySet().size() > 1) {
            for (NameEntry entry : nameEntries) {
                entry.setProjectCollision();
            }
        }

        // Only entries sharing a project can still clash, so only those subgroups pass down to the
        // branch level.
        for (String name : projects.keySet()) {
            if (projects.get(name).size() <= 1) continue;

            List<NameEntry> collisionGroup = projects.get(name);
            resolveBranchCollision(collisionGroup);
        }
    }

    private void resolveBranchCollision(List<NameEntry> nameEntries) throws AlraNoException {
        Map<String, List<NameEntry>> branches = new HashMap<String, List<NameEntry>>();
        for (NameEntry entry : nameEntries) {
            if (branches.get(entry.getBranchName()) == null) branches.put(entry.getBranchName(), new ArrayList<NameEntry>(nameEntries.size()));
            branches.get(entry.getBranchName()).add(entry);
        }
        if (branches.keySet().size() > 1) {
            for (NameEntry entry : nameEntries) {
                entry.setBranchCollision();
            }
        }

        for (String id : branches.keySet()) {
            if (branches.get(id).size() <= 1) continue;

            List<NameEntry> collisionGroup = branches.get(id);
            resolveSnapshotCollision(collisionGroup);
        }
    }

    private void resolveSnapshotCollision(List<NameEntry> nameEntries) throws AlraNoException {
        Map<String, List<NameEntry>> snapshots = new HashMap<String, List<NameEntry>>();
        for (NameEntry entry : nameEntries) {
            if (snapshots.get(entry.getSnapshotName()) == null) snapshots.put(entry.getSnapshotName(), new ArrayList<NameEntry>(nameEntries.size()));
            snapshots.get(entry.getSnapshotName()).add(entry);
        }
        if (snapshots.keySet().size() > 1) {
            for (NameEntry entry : nameEntries) {
                entry.setSnapshotCollision();
            }
        }

        for (String id : snapshots.keySet()) {
            if (snapshots.get(id).size() <= 1) continue;

            List<NameEntry> collisionGroup = snapshots.get(id);
            // Name, project, branch and snapshot all match, so only the GUID is left to tell these
            // entries apart.
            for (NameEntry entry : collisionGroup) {
                entry.setIdCollision();
            }
        }
    }

}
