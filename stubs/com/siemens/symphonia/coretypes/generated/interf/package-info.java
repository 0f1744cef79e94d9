// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
@javax.xml.bind.annotation.XmlSchema(namespace = "http://uc.stub/coretypes", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package com.siemens.symphonia.coretypes.generated.interf;
