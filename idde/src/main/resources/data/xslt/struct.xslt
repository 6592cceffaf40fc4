<?xml version="1.0" encoding="UTF-8"?>
<!-- A VM structure of the blob list as text: its name, then its constants and its fields by offset. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:template match="/">
		<xsl:apply-templates select="//struct[1]"/>
	</xsl:template>
	<xsl:template match="struct">
		<xsl:value-of select="@name"/>
		<xsl:text>&#10;&#9;Constants&#10;</xsl:text>
		<xsl:for-each select="consts/const">
			<xsl:sort select="@name"/>
			<xsl:text>&#9;&#9;</xsl:text><xsl:value-of select="@name"/><xsl:text> </xsl:text><xsl:value-of select="@value"/><xsl:text>&#10;</xsl:text>
		</xsl:for-each>
		<xsl:text>&#9;Fields&#10;</xsl:text>
		<xsl:for-each select="fields/field">
			<xsl:sort select="@offset" data-type="number"/>
			<xsl:text>&#9;&#9;</xsl:text><xsl:value-of select="@offset"/><xsl:text> : </xsl:text><xsl:value-of select="@declaredType"/><xsl:text> </xsl:text><xsl:value-of select="@name"/><xsl:text>;&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
