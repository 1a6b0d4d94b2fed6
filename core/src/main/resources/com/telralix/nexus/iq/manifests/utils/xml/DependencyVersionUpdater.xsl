<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the pom and sets the version of the dependency given by $groupId, $artifactId,
     $classifier, $type and $version to $newVersion, in the project's dependencies and in its
     dependencyManagement, as PomMatcherFactory matches them: a missing type is "jar", a missing
     classifier is empty, and test or provided scopes are left alone. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:param name="newVersion"/>
  <xsl:param name="groupId"/>
  <xsl:param name="artifactId"/>
  <xsl:param name="version"/>
  <xsl:param name="classifier"/>
  <xsl:param name="type"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="/*[local-name()='project']/*[local-name()='dependencies']/*[local-name()='dependency']/*[local-name()='version']
      | /*[local-name()='project']/*[local-name()='dependencyManagement']/*[local-name()='dependencies']/*[local-name()='dependency']/*[local-name()='version']">
    <xsl:variable name="dependency" select=".."/>
    <xsl:variable name="dependencyType">
      <xsl:choose>
        <xsl:when test="$dependency/*[local-name()='type']">
          <xsl:value-of select="normalize-space($dependency/*[local-name()='type'])"/>
        </xsl:when>
        <xsl:otherwise>jar</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="scope" select="normalize-space($dependency/*[local-name()='scope'])"/>
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:choose>
        <xsl:when test="normalize-space(.)=$version
            and normalize-space($dependency/*[local-name()='groupId'])=$groupId
            and normalize-space($dependency/*[local-name()='artifactId'])=$artifactId
            and normalize-space($dependency/*[local-name()='classifier'])=$classifier
            and $dependencyType=$type
            and $scope!='test' and $scope!='provided'">
          <xsl:value-of select="$newVersion"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:apply-templates select="node()"/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
