<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/jsp/common.jspf" %>
<%-- The diagram ViewProcessInstanceDiagramAction sets (request attributes bpd and bpdInstanceIds), drawn as SVG
     by BPDToSVG with the current tokens of the instances marked. --%>
<%
    java.math.BigDecimal[] instanceIds = (java.math.BigDecimal[]) request.getAttribute("bpdInstanceIds");
    com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl bpd =
        (com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl) request.getAttribute("bpd");
    String svg = instanceIds.length == 1
        ? com.alvilin.portal.utils.BPDToSVG.bpdInstanceToSVG(instanceIds[0], bpd.getId())
        : com.alvilin.portal.utils.BPDToSVG.bpdXMLToSVG(com.alvilin.core.XMLUtilities.stringToElement(
              com.alvilin.portal.utils.BPDToSVG.getBpdXml(instanceIds, bpd.getId())));
%>
<html>
<head><title>Process diagram</title></head>
<body>
<h1><%= esc(bpd.getName()) %></h1>
<p>Instances <%= esc(java.util.Arrays.toString(instanceIds)) %></p>
<div><%= svg %></div>
<%= nav(request) %>
</body>
</html>
