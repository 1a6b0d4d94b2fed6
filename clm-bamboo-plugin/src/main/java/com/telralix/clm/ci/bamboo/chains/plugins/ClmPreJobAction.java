/*
 * Before a job runs, gathers the instance id, user agent and server configuration from
 * ConfigurationManager into one map of "com.telralix.clm."-prefixed keys. It copies that map into
 * the runtime context of each runtime task whose plugin key ends with "clm-scan-task".
 */
package com.telralix.clm.ci.bamboo.chains.plugins;

import com.atlassian.bamboo.chains.StageExecution;
import com.atlassian.bamboo.chains.plugins.PreJobAction;
import com.atlassian.bamboo.v2.build.BuildContext;
import com.telralix.clm.ci.bamboo.configuration.ConfigurationManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ClmPreJobAction implements PreJobAction {

    private final ConfigurationManager configurationManager;

    @Inject
    public ClmPreJobAction(final ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    public void execute(final StageExecution stageExecution, final BuildContext buildContext) {
        final Map<String, String> clmContext = new HashMap<>();
        clmContext.put("com.telralix.clm.clm_instance_id", configurationManager.getInstanceId());
        clmContext.put("com.telralix.clm.user_agent", configurationManager.getUserAgent());

        final Map<String, String> serverConfiguration = configurationManager.getClmServerConfigurationMap();
        // A null configuration map is skipped. Each entry's key is prefixed, so a key "url"
        // becomes "com.telralix.clm.server_config:url".
        if (serverConfiguration != null) {
            serverConfiguration.forEach((key, value) -> clmContext.put("com.telralix.clm.server_config:" + key, value));
        }

        // putAll overwrites any existing context entries with the same keys; tasks from other
        // plugins are left untouched.
        buildContext.getRuntimeTaskDefinitions().stream()
                .filter(task -> task.getPluginKey().endsWith("clm-scan-task"))
                .forEach(task -> task.getRuntimeContext().putAll(clmContext));
    }
}
