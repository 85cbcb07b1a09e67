/*
 * Task send-to list record; behaviour comes entirely from its generated base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TaskSendToListAutoGen;

public class TaskSendToList extends TaskSendToListAutoGen
{

}
