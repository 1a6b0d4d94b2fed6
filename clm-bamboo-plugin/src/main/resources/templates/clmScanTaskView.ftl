<#-- The saved settings of the policy-evaluation task. -->
<#if configError??><div class="error">${configError}</div></#if>
${i18n.getText('clm.task.app')}: <#if clmApp??>${clmApp.name} (${clmApp.publicId})<#else>${clmAppId!i18n.getText('clm.task.none')}</#if>
${i18n.getText('clm.task.org')}: <#if clmOrg??>${clmOrg.name} (${clmOrg.id})<#else>${(clmOrgId?has_content)?then(clmOrgId, i18n.getText('clm.task.none'))}</#if>
${i18n.getText('clm.task.stage')}: ${clmStage!'build'}
${i18n.getText('clm.task.scan.targets')}: ${clmScanTargets!''}
${i18n.getText('clm.task.java.analysis.enable')}: ${javaAnalysisEnable!'false'}
