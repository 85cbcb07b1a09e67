/*
 * Task form data record; all behaviour comes from its generated base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TaskInfopathFormDataAutoGen;

public class TaskInfopathFormData extends TaskInfopathFormDataAutoGen {
}
