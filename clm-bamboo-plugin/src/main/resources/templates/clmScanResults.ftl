<#-- The result panel: one block per policy-evaluation task of the result. -->
<h2>${i18n.getText('clm.results.title')}</h2>
<#list scanResults![] as scan>
<div class="clm-result clm-${scan.result}">
  <h3>${scan.userDescription!''}: ${i18n.getText('clm.results.result.' + scan.result)}</h3>
  ${i18n.getText('clm.results.affected')}: ${scan.affectedComponentCount} / ${i18n.getText('clm.results.total')}: ${scan.totalComponentCount}
  ${i18n.getText('clm.results.critical')}: ${scan.criticalComponentCount}, ${i18n.getText('clm.results.severe')}: ${scan.severeComponentCount}, ${i18n.getText('clm.results.moderate')}: ${scan.moderateComponentCount}, ${i18n.getText('clm.results.legacy')}: ${scan.legacyViolationCount}
  <a href="${scan.reportUrl}">${i18n.getText('clm.results.report')}</a>
  <#if scan.prioritiesUrl??><a href="${scan.prioritiesUrl}">${i18n.getText('clm.results.priorities')}</a></#if>
</div>
<#else>
${i18n.getText('clm.results.none')}
</#list>
