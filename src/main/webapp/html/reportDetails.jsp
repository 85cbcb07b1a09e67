<%-- The page links of a report (TWReport's base URL reportDetails.lsw): the report's page, as report_detail. --%><%@ include file="report_detail.jsp" %>
