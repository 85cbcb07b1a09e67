<%@ page contentType="image/png" import="com.alvilin.client.delegate.ClientServicesDelegateFactory, com.alvilin.core.chart.ChartDisplayData" %><%--
  A rendered chart (TWChart.display puts an img of tm_chart.lsw?zChartKey=KEY in the page and keeps the image
  under KEY): the PNG image, or 404 when no chart is kept under the key.
--%><% ChartDisplayData chart = ClientServicesDelegateFactory.getInstance().newInstance().retrieveRenderedChartData(Long.parseLong(request.getParameter("zChartKey")));
   if (chart == null) {
       response.sendError(HttpServletResponse.SC_NOT_FOUND);
   } else {
       out.clear();
       response.getOutputStream().write(chart.getPngImageData());
   } %>