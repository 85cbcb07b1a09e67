/**
 * Correlation data of the case manager, carried in the callback of the BPM web service API.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://www.ibm.com/xmlns/prod/icm/ws/types/5.0")
package com.ibm.xmlns.prod.icm.ws.types._5;
