<?xml version="1.0" encoding="UTF-8"?>
<!--
  The Java source of a process app's web service (WebServiceClassGenerator.createAxisClass): the class
  wsgen.NAME with one method per operation. A method runs the operation's service as the web services user
  (WebServiceHelper.runAsWebserviceUser, one anonymous class per operation, in their order), its inputs taken
  from the method's parameters and its outputs put into the holders. Complex types and the holders of complex
  and list outputs are nested classes named as WebServiceClassGenerator lists them.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:variable name="helper">com.alvilin.server.eai.soap.WebServiceHelper</xsl:variable>
  <xsl:variable name="reference">com.alvilin.client.persistence.common.Reference</xsl:variable>
  <xsl:variable name="lower">abcdefghijklmnopqrstuvwxyz</xsl:variable>
  <xsl:variable name="upper">ABCDEFGHIJKLMNOPQRSTUVWXYZ</xsl:variable>

  <xsl:template match="/webservice">
    <xsl:text>package wsgen;

public class </xsl:text><xsl:value-of select="name"/><xsl:text> {
</xsl:text>
    <xsl:apply-templates select="twClass"/>
    <xsl:apply-templates select="twClassHolder"/>
    <xsl:apply-templates select="operation"/>
    <xsl:text>}
</xsl:text>
  </xsl:template>

  <!-- a complex type: a bean of its properties that converts to and from its TWObject -->
  <xsl:template match="twClass">
    <xsl:text>
    public static class </xsl:text><xsl:value-of select="name"/><xsl:text> implements com.alvilin.server.eai.soap.WebServiceComplexType {
</xsl:text>
    <xsl:for-each select="property">
      <xsl:variable name="accessor" select="concat(translate(substring(name, 1, 1), $lower, $upper), substring(name, 2))"/>
      <xsl:text>        private </xsl:text><xsl:value-of select="javaClass"/><xsl:text> </xsl:text><xsl:value-of select="name"/><xsl:text>;
        public </xsl:text><xsl:value-of select="javaClass"/><xsl:text> get</xsl:text><xsl:value-of select="$accessor"/><xsl:text>() { return </xsl:text><xsl:value-of select="name"/><xsl:text>; }
        public void set</xsl:text><xsl:value-of select="$accessor"/><xsl:text>(</xsl:text><xsl:value-of select="javaClass"/><xsl:text> value) { </xsl:text><xsl:value-of select="name"/><xsl:text> = value; }
</xsl:text>
    </xsl:for-each>
    <xsl:text>        public com.alvilin.core.TWObject toSTObjectScriptable(com.alvilin.client.persistence.common.versioning.VersioningContext vContext, com.alvilin.server.eai.soap.WebServiceHelperContext helperContext) {
            com.alvilin.core.TWObject ws_object = </xsl:text><xsl:value-of select="$helper"/><xsl:text>.createComplexObject(vContext, </xsl:text><xsl:value-of select="$reference"/><xsl:text>.fromExternalString("</xsl:text><xsl:value-of select="classRef"/><xsl:text>"));
            helperContext.registerMapping(this, ws_object);
</xsl:text>
    <xsl:for-each select="property">
      <xsl:text>            ws_object.setPropertyValue("</xsl:text><xsl:value-of select="name"/><xsl:text>", </xsl:text><xsl:value-of select="$helper"/><xsl:text>.toScriptableObjectValue(vContext, </xsl:text><xsl:value-of select="name"/><xsl:text>, </xsl:text><xsl:value-of select="$reference"/><xsl:text>.fromExternalString("</xsl:text><xsl:value-of select="classRef"/><xsl:text>"), helperContext));
</xsl:text>
    </xsl:for-each>
    <xsl:text>            return ws_object;
        }
        public static </xsl:text><xsl:value-of select="name"/><xsl:text> valueOf(com.alvilin.core.TWObject ws_object, com.alvilin.server.eai.soap.WebServiceHelperContext helperContext) {
            </xsl:text><xsl:value-of select="name"/><xsl:text> ws_result = new </xsl:text><xsl:value-of select="name"/><xsl:text>();
            helperContext.registerMapping(ws_object, ws_result);
</xsl:text>
    <xsl:for-each select="property">
      <xsl:text>            ws_result.</xsl:text><xsl:value-of select="name"/><xsl:text> = (</xsl:text><xsl:value-of select="javaClass"/><xsl:text>) </xsl:text><xsl:value-of select="$helper"/><xsl:text>.scriptableValueToJava(ws_object.getPropertyValue("</xsl:text><xsl:value-of select="name"/><xsl:text>"), </xsl:text><xsl:value-of select="javaClass"/><xsl:text>.class, helperContext);
</xsl:text>
    </xsl:for-each>
    <xsl:text>            return ws_result;
        }
    }
</xsl:text>
  </xsl:template>

  <!-- the holder of a complex or list output -->
  <xsl:template match="twClassHolder">
    <xsl:text>
    public static class </xsl:text><xsl:value-of select="@name"/><xsl:text> implements javax.xml.rpc.holders.Holder {
        public </xsl:text><xsl:value-of select="@holderValueJavaClass"/><xsl:text> value;
        public </xsl:text><xsl:value-of select="@name"/><xsl:text>() { }
        public </xsl:text><xsl:value-of select="@name"/><xsl:text>(</xsl:text><xsl:value-of select="@holderValueJavaClass"/><xsl:text> value) { this.value = value; }
    }
</xsl:text>
  </xsl:template>

  <!-- an operation: the inputs in the service's order (an input that is also an output comes as its holder), then the
       other outputs, as TWURLMapper orders the parameters -->
  <xsl:template match="operation">
    <xsl:variable name="operation" select="."/>
    <xsl:variable name="protected" select="/webservice/isProtected = 'true'"/>
    <xsl:text>
    public void </xsl:text><xsl:value-of select="name"/><xsl:text>(</xsl:text>
    <xsl:for-each select="inputParameter | inOutParam">
      <xsl:if test="position() &gt; 1">, </xsl:if>
      <xsl:choose>
        <xsl:when test="self::inOutParam"><xsl:value-of select="$operation/outputParameter[name = current()/name]/className"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="className"/></xsl:otherwise>
      </xsl:choose>
      <xsl:text> </xsl:text><xsl:value-of select="name"/>
    </xsl:for-each>
    <xsl:for-each select="outputParameter[not(name = $operation/inOutParam/name)]">
      <xsl:if test="position() &gt; 1 or $operation/inputParameter or $operation/inOutParam">, </xsl:if>
      <xsl:value-of select="className"/><xsl:text> </xsl:text><xsl:value-of select="name"/>
    </xsl:for-each>
    <xsl:if test="$protected">
      <xsl:if test="inputParameter | outputParameter">, </xsl:if>
      <xsl:text>java.lang.String username, java.lang.String password</xsl:text>
    </xsl:if>
    <xsl:text>) throws java.lang.Exception {
        </xsl:text><xsl:value-of select="$helper"/><xsl:text>.WebServiceExecutor ws_executor = new </xsl:text><xsl:value-of select="$helper"/><xsl:text>.WebServiceExecutor() {
            public void run(com.alvilin.core.UserInfo ws_userInfo) throws java.lang.Exception {
                com.alvilin.client.persistence.common.versioning.VersioningContext ws_vContext = com.alvilin.client.persistence.common.versioning.VersioningContext.fromExternalString("</xsl:text><xsl:value-of select="/webservice/versioningContext"/><xsl:text>");
                com.alvilin.server.eai.soap.WebServiceHelperContext ws_helperContext = </xsl:text><xsl:value-of select="$helper"/><xsl:text>.createContext();
                java.util.HashMap ws_inputs = new java.util.HashMap();
                java.lang.Object ws_value;
</xsl:text>
    <xsl:for-each select="inputParameter | inOutParam">
      <xsl:text>                ws_value = </xsl:text><xsl:value-of select="$helper"/><xsl:text>.toScriptableObjectValue(ws_vContext, </xsl:text><xsl:value-of select="name"/><xsl:if test="self::inOutParam">.value</xsl:if><xsl:text>, </xsl:text><xsl:value-of select="$reference"/><xsl:text>.fromExternalString("</xsl:text><xsl:value-of select="classRef"/><xsl:text>"), ws_helperContext);
                </xsl:text><xsl:value-of select="$helper"/><xsl:text>.validate(ws_vContext, ws_value, </xsl:text><xsl:value-of select="$reference"/><xsl:text>.fromExternalString("</xsl:text><xsl:value-of select="classRef"/><xsl:text>"), </xsl:text><xsl:value-of select="isArrayOf"/><xsl:text>);
                ws_inputs.put("local.</xsl:text><xsl:value-of select="name"/><xsl:text>", ws_value);
</xsl:text>
    </xsl:for-each>
    <xsl:text>                com.alvilin.core.UserPreference ws_preference = new com.alvilin.core.UserPreference();
                ws_preference.setAssumeName(ws_userInfo.getUsername());
                com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate ws_workflowManager = com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
                java.util.Map ws_outputs;
                try {
                    ws_outputs = (java.util.Map) ws_workflowManager.runProcess(ws_vContext, com.alvilin.client.persistence.common.BasedReference.get(ws_vContext, </xsl:text><xsl:value-of select="$reference"/><xsl:text>.fromExternalString("</xsl:text><xsl:value-of select="processRef"/><xsl:text>")), ws_inputs, ws_preference, false).getData();
                } finally {
                    ws_workflowManager.cleanup();
                }
                ws_helperContext = </xsl:text><xsl:value-of select="$helper"/><xsl:text>.createContext();
</xsl:text>
    <xsl:for-each select="outputParameter">
      <xsl:text>                </xsl:text><xsl:value-of select="name"/><xsl:text>.value = (</xsl:text><xsl:value-of select="holderValueJavaClass"/><xsl:text>) </xsl:text><xsl:value-of select="$helper"/><xsl:text>.scriptableValueToJava(ws_outputs.get("</xsl:text><xsl:value-of select="name"/><xsl:text>"), </xsl:text><xsl:value-of select="holderValueJavaClass"/><xsl:text>.class, ws_helperContext);
</xsl:text>
    </xsl:for-each>
    <xsl:text>            }
        };
</xsl:text>
    <xsl:choose>
      <xsl:when test="$protected">
        <xsl:text>        </xsl:text><xsl:value-of select="$helper"/><xsl:text>.runAsWebserviceUser(username, password, ws_executor);
</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text>        </xsl:text><xsl:value-of select="$helper"/><xsl:text>.runAsWebserviceUser(ws_executor);
</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:text>    }
</xsl:text>
  </xsl:template>
</xsl:stylesheet>
