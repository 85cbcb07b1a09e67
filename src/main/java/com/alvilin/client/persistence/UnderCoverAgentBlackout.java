/*
 * Declares no members of its own; all state and behavior come from the generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UnderCoverAgentBlackoutAutoGen;

public class UnderCoverAgentBlackout extends UnderCoverAgentBlackoutAutoGen
{
}
