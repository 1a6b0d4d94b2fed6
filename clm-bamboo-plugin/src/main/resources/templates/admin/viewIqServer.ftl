<#-- The stored policy-server settings and the result of testing the connection. -->
<h2>${i18n.getText('config.clm.server.title')}</h2>
${i18n.getText('config.clm.server.url')}: ${action.clmConfiguration.serverUrl}
<#if action.pkiAuthentication>${i18n.getText('config.clm.server.authentication')}: ${i18n.getText('config.clm.server.authentication.pki')}<#else>${i18n.getText('config.clm.username')}: ${action.username!''}</#if>
<#if action.actionErrors?has_content>
<#list action.actionErrors as error><div class="error">${error}</div></#list>
<#else>
${i18n.getText('config.clm.server.verified')}
${i18n.getText('config.clm.server.applications')}: <#list action.applications as application>${application.name} (${application.publicId})<#sep>, </#list>
</#if>
<a href="editIqServer.action">${i18n.getText('config.clm.server.edit')}</a> <a href="deleteIqServer.action">${i18n.getText('config.clm.server.delete')}</a>
