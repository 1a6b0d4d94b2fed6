/*
 * Parses the arguments against the full option set and prints help when there are no options or -h
 * is given. Otherwise the presence of -r selects the mode. In reference-policy mode it builds a
 * Guice injector from ReferencePolicyUpdaterModule and updates a policy file. In the other mode it
 * builds one from LicenseThreatGroupUpdaterModule and runs the license threat group updater on the
 * input CSV. Both modules receive the parsed CommandLine.
 */
package com.telralix.insight.brain.ltg.updater;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.telralix.insight.brain.ltg.updater.configurations.LicenseThreatGroupUpdaterConfiguration;
import com.telralix.insight.brain.ltg.updater.configurations.ReferencePolicyUpdaterConfiguration;
import com.telralix.insight.brain.ltg.updater.guice.modules.LicenseThreatGroupUpdaterModule;
import com.telralix.insight.brain.ltg.updater.guice.modules.ReferencePolicyUpdaterModule;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * This provides a CLI for updating the LicenseThreatGroups in a Nexus IQ instance.
 */
public class Main
{
  public static void main(String[] args) throws Exception {

    Options cliOptions = CliOptionsFactory.buildDefaultOptions();
    CommandLineParser cliParser = new DefaultParser();
    // An unrecognized option makes parse throw ParseException, which propagates out of main.
    CommandLine commandLine = cliParser.parse(cliOptions, args);

    if(printHelp(commandLine, cliOptions)) return;

    if (isReferencePolicyPathSet(commandLine)) {
      Injector injector = Guice.createInjector(new ReferencePolicyUpdaterModule(commandLine));

      ReferencePolicyUpdaterConfiguration configuration = injector.getInstance(ReferencePolicyUpdaterConfiguration.class);

      ReferencePolicyUpdater referencePolicyUpdater = injector.getInstance(ReferencePolicyUpdater.class);

      referencePolicyUpdater.update(
          configuration.getReferencePolicyPath(),
          configuration.getInputCsvPath(),
          configuration.getOutputPolicyPath());

    } else {
      Injector injector = Guice.createInjector(new LicenseThreatGroupUpdaterModule(commandLine));

      LicenseThreatGroupUpdaterConfiguration licenseThreatGroupUpdaterConfiguration =
          injector.getInstance(LicenseThreatGroupUpdaterConfiguration.class);

      // getInstance runs the updater's constructor, which loads all server state before update is
      // called.
      LicenseThreatGroupUpdater licenseThreatGroupUpdater = injector.getInstance(LicenseThreatGroupUpdater.class);
      licenseThreatGroupUpdater.update(licenseThreatGroupUpdaterConfiguration.getInputCsvPath());
    }
  }

  private static boolean isReferencePolicyPathSet(CommandLine line) {
    return line.hasOption(CliOptionsFactory.REFERENCE_POLICY_PATH_OPTION);
  }

  private static boolean printHelp(CommandLine commandLine, Options options) {
    // Help is shown when no options were given at all, or when -h appears, even alongside other
    // options.
    if(commandLine.getOptions().length != 0 && !commandLine.hasOption(CliOptionsFactory.SHORT_HELP_OPTION)) {
      return false;
    } else {
      HelpFormatter formatter = new HelpFormatter();
      // The usage text is built from the public option set, so -r and -o are not listed. The true
      // argument makes HelpFormatter generate the option summary in the usage line.
      formatter.printHelp("java -jar ltg-updater-1.0.1.jar -s http://localhost:8070 -u adminUser -p adminPassword -i path/to/update.csv -d -f",
          CliOptionsFactory.buildPublicOptions(), true);

      return true;
    }
  }
}
