<%@ page trimDirectiveWhitespaces="true" %>
<%-- The image of a chart a report's page drew (TWChartScriptable.display links it as tm_chart.lsw?zChartKey=KEY),
     kept by the client services under its key. --%>
<%
    com.alvilin.core.chart.ChartDisplayData chart = com.alvilin.client.delegate.ClientServicesDelegateFactory.getInstance()
            .newInstance().retrieveRenderedChartData(Long.parseLong(request.getParameter("zChartKey")));
    if (chart == null) {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
    }
    response.setContentType("image/png");
    response.getOutputStream().write(chart.getPngImageData());
%>
