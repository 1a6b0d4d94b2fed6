<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the pom and sets the project property named by $propertyKey to $newVersion.
     Elements are matched by local name, so poms with or without the POM namespace are handled. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:param name="newVersion"/>
  <xsl:param name="propertyKey"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="/*[local-name()='project']/*[local-name()='properties']/*">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:choose>
        <xsl:when test="local-name()=$propertyKey">
          <xsl:value-of select="$newVersion"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:apply-templates select="node()"/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
