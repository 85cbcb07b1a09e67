package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.BreakpointAutoGen;

/**
 * A user's debugging breakpoint on a process item, with an optional condition.
 */
public class Breakpoint extends BreakpointAutoGen
{

}
