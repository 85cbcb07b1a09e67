/*
 * Collects source and target pairs for three kinds of settings (environment variables, EPVs and
 * participant groups), each kind in its own map keyed by the target's name. The getters hand out
 * the live maps, so callers see later additions and can change the maps themselves.
 */
package com.alvilin.data;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.AdminEPV;
import com.alvilin.client.persistence.AdminEnvironmentVariable;

import java.io.Serializable;
import java.util.Map;

public class SyncSnapshotPreview implements Serializable {

    Map<String,Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>> environmentVariables =
            CollectionsFactory.<String,Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>>newLinkedHashMap();
    /**
     * Filled in the constructor rather than at declaration, unlike the other two maps; all three
     * fields are package-private.
     */
    Map<String,Pair<AdminEPV, AdminEPV>> epvs;
    Map<String, Pair<ParticipantGroup, ParticipantGroup>> participantGroups =
            CollectionsFactory.<String,Pair<ParticipantGroup,ParticipantGroup>>newLinkedHashMap();

    public SyncSnapshotPreview()
    {
        epvs = CollectionsFactory.<String,Pair<AdminEPV, AdminEPV>>newLinkedHashMap();
    }

    /**
     * The target must be non-null because its participant name is the key. Adding a second pair
     * with the same target name replaces the first.
     */
    public void addParticipantGroup(ParticipantGroup src, ParticipantGroup target) {
        this.participantGroups.put(target.getParticipantName(), new Pair<ParticipantGroup, ParticipantGroup>(src, target));
    }

    public void addEnvironmentVariable(AdminEnvironmentVariable src, AdminEnvironmentVariable target) {
        this.environmentVariables.put(target.getName(), Pair.create(src, target));
    }

    public void addEPV(AdminEPV src, AdminEPV target) {
        this.epvs.put(target.getEPVName(), Pair.create(src, target));
    }

    public Map<String,Pair<AdminEnvironmentVariable, AdminEnvironmentVariable>> getEnvironmentVariables() {
        return environmentVariables;
    }

    public Map<String,Pair<ParticipantGroup, ParticipantGroup>> getParticipantGroups() {
        return participantGroups;
    }

    public Map<String,Pair<AdminEPV,AdminEPV>> getEPVValues(){
        return epvs;
    }

}
