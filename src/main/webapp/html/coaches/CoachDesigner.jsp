<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
  Page of the CoachDesigner layout (its url coaches/CoachDesigner.jsp; ControllerServlet shows it as /html/coaches/CoachDesigner.jsp):
  CoachWebUI.generateScreen puts the coach's CoachDesignerHTML resource, as the CoachWorker evaluated it, in the request.
--%><%= request.getAttribute("com.alvilin.CoachDesignerHTML") %>
