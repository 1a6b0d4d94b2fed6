<#-- The settings form of the policy-evaluation task (create and edit). Each id can be selected from the server's list or specified as text. -->
<#macro idField name typeName label options>
<fieldset>
  <legend>${i18n.getText(label)}</legend>
  <#list clmFieldTypes as type>
  <label><input type="radio" name="${typeName}" value="${type.value}"<#if (.vars[typeName]!'') == type.value> checked</#if>> ${i18n.getText('clm.task.field.type.' + type.value)}</label>
  </#list>
  <select name="${name}">
    <#list options as key, text><option value="${key}"<#if (.vars[name]!'') == key> selected</#if>>${text}</option></#list>
  </select>
  <input type="text" name="${name}" value="${.vars[name]!''}">
</fieldset>
</#macro>
<#if configError??><div class="error">${configError}</div></#if>
<@idField name="clmAppId" typeName="clmAppIdType" label="clm.task.app" options=clmApps!{}/>
<@idField name="clmOrgId" typeName="clmOrgIdType" label="clm.task.org" options=clmOrgs!{}/>
<@idField name="clmStageTypeId" typeName="clmStageType" label="clm.task.stage" options=clmStages!{}/>
<label>${i18n.getText('clm.task.scan.targets')} <input type="text" name="clmScanTargets" value="${clmScanTargets!''}"></label>
<div class="description">${i18n.getText('clm.task.scan.targets.description')}</div>
<label>${i18n.getText('clm.task.module.excludes')} <input type="text" name="clmModuleExcludes" value="${clmModuleExcludes!''}"></label>
<label>${i18n.getText('clm.task.scan.properties')} <textarea name="clmScanProperties">${clmScanProperties!''}</textarea></label>
<label><input type="checkbox" name="failOnClmFailures" value="true"<#if (failOnClmFailures!'') == 'true'> checked</#if>> ${i18n.getText('clm.task.fail.on.clm.failures')}</label>
<label><input type="checkbox" name="failOnScanningErrors" value="true"<#if (failOnScanningErrors!'') == 'true'> checked</#if>> ${i18n.getText('clm.task.fail.on.scanning.errors')}</label>
<fieldset>
  <legend><label><input type="checkbox" name="javaAnalysisEnable" value="true"<#if (javaAnalysisEnable!'') == 'true'> checked</#if>> ${i18n.getText('clm.task.java.analysis.enable')}</label></legend>
  <label>${i18n.getText('clm.task.java.analysis.algorithm')} <select name="javaAnalysisAlgorithm">
    <#list javaAnalysisAlgorithms as key, text><option value="${key}"<#if (javaAnalysisAlgorithm!'') == key> selected</#if>>${text}</option></#list>
  </select></label>
  <label>${i18n.getText('clm.task.java.analysis.includes')} <input type="text" name="javaAnalysisIncludes" value="${javaAnalysisIncludes!''}"></label>
  <label>${i18n.getText('clm.task.java.analysis.entrypoint.strategy')} <select name="javaAnalysisEntrypointStrategy">
    <#list javaAnalysisEntrypointStrategies as key, text><option value="${key}"<#if (javaAnalysisEntrypointStrategy!'') == key> selected</#if>>${text}</option></#list>
  </select></label>
  <label>${i18n.getText('clm.task.java.analysis.namespaces')} <input type="text" name="javaAnalysisNamespaces" value="${javaAnalysisNamespaces!''}"></label>
</fieldset>
