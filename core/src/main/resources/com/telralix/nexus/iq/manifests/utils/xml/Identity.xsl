<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the document unchanged. XmlWhiteSpaceRestorer diffs this copy against the original to
     find what the transform itself alters (declaration, attribute layout, empty elements). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

</xsl:stylesheet>
