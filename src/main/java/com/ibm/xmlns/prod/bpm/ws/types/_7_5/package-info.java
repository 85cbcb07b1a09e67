/**
 * Message types of the BPM web service API and its callback. Types live in the types namespace;
 * their child elements are unqualified, matching the empty targetNamespace of the port types'
 * parameters.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.ibm.com/xmlns/prod/bpm/ws/types/7.5.1")
package com.ibm.xmlns.prod.bpm.ws.types._7_5;
