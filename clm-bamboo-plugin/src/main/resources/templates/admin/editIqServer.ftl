<#-- The policy-server settings form. -->
<h2>${i18n.getText('config.clm.server.title')}</h2>
<#list action.actionErrors as error><div class="error">${error}</div></#list>
<form method="post" action="saveIqServer.action">
  <label>${i18n.getText('config.clm.server.url')} <input type="text" name="serverUrl" value="${action.serverUrl!''}"></label>
  <#if action.fieldErrors['serverUrl']??><div class="error">${action.fieldErrors['serverUrl']?join(' ')}</div></#if>
  ${i18n.getText('config.clm.server.authentication')}:
  <#list action.authenticationList as value, kind>
  <label><input type="radio" name="pkiAuthentication" value="${value}"<#if action.pkiAuthentication?c == value> checked</#if>> ${i18n.getText('config.clm.server.authentication.' + kind)}</label>
  </#list>
  <label>${i18n.getText('config.clm.username')} <input type="text" name="username" value="${action.username!''}"></label>
  <#if action.fieldErrors['username']??><div class="error">${action.fieldErrors['username']?join(' ')}</div></#if>
  <label>${i18n.getText('config.clm.password')} <input type="password" name="password"></label>
  <label><input type="checkbox" name="passwordChange" value="true"> ${i18n.getText('config.clm.password.change')}</label>
  <#if action.fieldErrors['password']??><div class="error">${action.fieldErrors['password']?join(' ')}</div></#if>
  <input type="submit" value="${i18n.getText('config.clm.server.save')}">
</form>
