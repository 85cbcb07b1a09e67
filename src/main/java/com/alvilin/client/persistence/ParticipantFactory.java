/*
 * Singleton factory for participants, reached through getInstance. createParticipant() goes
 * through create() to createParticipant(true), which assigns a freshly generated GUID; passing
 * false returns a participant with no GUID set. getPOType ties the factory to the participant
 * type.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

public class ParticipantFactory extends AbstractLibraryPOFactory<POType.Participant, Participant> {

  static ParticipantFactory factory = new ParticipantFactory();

  private ParticipantFactory() { }

  public static ParticipantFactory getInstance() {
    return factory;
  }
  @Override
  protected POType.Participant getPOType() { return POType.Participant; }

  public Participant createParticipant() { return create(); }

  @Override
  public Participant create() { return createParticipant(true); }

  public Participant createParticipant(boolean generateGuid) {
    Participant participant = new Participant();
    if (generateGuid) {
      participant.setGuid(GUID.generateGUID());
    }
    return participant;

  }

}
