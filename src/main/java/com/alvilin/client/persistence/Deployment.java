/*
 * Persistent deployment record whose fields and behaviour all come from DeploymentAutoGen.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.DeploymentAutoGen;

public class Deployment extends DeploymentAutoGen {}
