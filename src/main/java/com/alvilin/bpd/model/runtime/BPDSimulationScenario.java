/*
 * Runtime simulation scenario holding the settings a run reads: the start event and start time,
 * the minutes between instances and their number, optional duration and maximum-instance limits,
 * extra diagrams, participant calendars and per-participant data.
 */
package com.alvilin.bpd.model.runtime;

import com.alvilin.analysis.BPDScenario;
import com.alvilin.bpd.model.impl.BPDSimulationParticipantImpl;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Date;
import java.util.List;

public interface BPDSimulationScenario extends BPDObject, BPDScenario {

    public BPDSimulationScenarioConfig getSimulationScenarioConfig(List someSimulationScenarioConfigId);

    public Integer getSimMinutesBetween();

    public Integer getSimNumInstances();

    public BPDFlowObject getStartEvent();

    public Date getStartTime();

    public Boolean getUseDuration();
    public Integer getDuration();

    /**
     * Each limit comes as a Boolean switch and an Integer value, and the two are read through
     * separate getters.
     */
    public Boolean getUseMaxInstances();
    public Integer getMaxInstances();

    public List getAdditionalBPDs();
    public Boolean getUseParticipantCalendars();

    /**
     * Looks up a participant's simulation settings by participant ID and returns the concrete
     * implementation type.
     */
    BPDSimulationParticipantImpl getParticipant(ID<POType.Participant> participantId);
}
