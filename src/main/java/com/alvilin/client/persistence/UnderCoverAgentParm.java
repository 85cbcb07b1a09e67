/*
 * Parameter entry of an under-cover agent definition, built either detached or bound to its parent
 * UnderCoverAgentDef, and implementing Sequence.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.UnderCoverAgentParmAutoGen;

public class UnderCoverAgentParm extends UnderCoverAgentParmAutoGen implements Sequence
{

  public UnderCoverAgentParm()
  {
    super();
  }

  public UnderCoverAgentParm(UnderCoverAgentDef parent)
  {
    super(parent);
  }
}
