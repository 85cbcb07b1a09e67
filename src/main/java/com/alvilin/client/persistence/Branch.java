package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.BranchAutoGen;

/**
 * A branch (workspace) of a project: the line of snapshots changes are made on.
 */
public class Branch extends BranchAutoGen
{

}
