package com.alvilin.simulation.impl;

// this is thrown by the SimulationImpl to abort the simulation
// (see SimulationImpl.run)
public class StopSimulationException extends RuntimeException
{
}
