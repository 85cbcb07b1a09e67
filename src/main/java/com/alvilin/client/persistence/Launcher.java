/*
 * Launcher record that implements Sequence and adds no members to its generated base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.LauncherAutoGen;

public class Launcher extends LauncherAutoGen implements Sequence
{

}
