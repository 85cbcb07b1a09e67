<?xml version="1.0" encoding="UTF-8"?>
<!--
  A process diagram as SVG (com.alvilin.portal.utils.BPDToSVG): the BusinessProcessDiagram element of
  BPDBusinessProcessDiagramImpl.toXML with the annotations of its instances (halo elements naming the flow
  object each current token sits on). Lanes are bands of their height, one below the other; a flow object is
  drawn at its location in its lane (activity: box, event: circle, gateway: diamond), a sequence flow as a line
  from the object whose output port names it to the object whose input port names it; a flow object holding
  a token is drawn in red.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/2000/svg">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="yes"/>

  <xsl:variable name="bpd" select="//BusinessProcessDiagram"/>

  <xsl:template match="/">
    <svg width="{$bpd/dimension/size/@w}" height="{sum($bpd/pool/lane/height)}" class="bpd">
      <title><xsl:value-of select="$bpd/name"/></title>
      <xsl:apply-templates select="$bpd/pool/lane"/>
      <xsl:for-each select="$bpd/flow">
        <xsl:variable name="from" select="$bpd/pool/lane/flowObject[outputPort/flow/@ref = current()/@id]"/>
        <xsl:variable name="to" select="$bpd/pool/lane/flowObject[inputPort/flow/@ref = current()/@id]"/>
        <xsl:if test="$from and $to">
          <line x1="{$from/position/location/@x + 15}" y1="{$from/position/location/@y + sum($from/../preceding-sibling::lane/height) + 30}"
                x2="{$to/position/location/@x + 15}" y2="{$to/position/location/@y + sum($to/../preceding-sibling::lane/height) + 30}"
                stroke="black" class="flow"/>
        </xsl:if>
      </xsl:for-each>
    </svg>
  </xsl:template>

  <xsl:template match="lane">
    <xsl:variable name="top" select="sum(preceding-sibling::lane/height)"/>
    <g class="lane">
      <rect x="0" y="{$top}" width="{$bpd/dimension/size/@w}" height="{height}" fill="none" stroke="gray"/>
      <text x="4" y="{$top + 14}"><xsl:value-of select="name"/></text>
      <xsl:for-each select="flowObject">
        <xsl:variable name="x" select="position/location/@x"/>
        <xsl:variable name="y" select="position/location/@y + $top"/>
        <xsl:variable name="color">
          <xsl:choose>
            <xsl:when test="//halo[@flow-object-id = current()/@id]">red</xsl:when>
            <xsl:otherwise>black</xsl:otherwise>
          </xsl:choose>
        </xsl:variable>
        <g class="{@componentType}" id="{@id}" stroke="{$color}">
          <xsl:if test="$color = 'red'"><xsl:attribute name="class"><xsl:value-of select="concat(@componentType, ' token')"/></xsl:attribute></xsl:if>
          <xsl:choose>
            <xsl:when test="@componentType = 'Event'">
              <circle cx="{$x + 15}" cy="{$y + 30}" r="15" fill="white"/>
            </xsl:when>
            <xsl:when test="@componentType = 'Gateway'">
              <polygon points="{$x},{$y + 30} {$x + 20},{$y + 10} {$x + 40},{$y + 30} {$x + 20},{$y + 50}" fill="white"/>
            </xsl:when>
            <xsl:otherwise>
              <rect x="{$x}" y="{$y}" width="90" height="60" rx="8" fill="white"/>
            </xsl:otherwise>
          </xsl:choose>
          <text x="{$x}" y="{$y + 75}" stroke="none" fill="{$color}"><xsl:value-of select="name"/></text>
        </g>
      </xsl:for-each>
    </g>
  </xsl:template>
</xsl:stylesheet>
