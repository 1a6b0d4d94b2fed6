/*
 * Tries each BranchNameFinder in the order given and returns the first non-empty branch name,
 * logging which strategy found it. When all of them are empty, it returns the fallback, and a null
 * fallback yields an empty Optional. The shorter constructors chain to the three-argument one,
 * which uses a class logger when none is passed.
 */
package com.telralix.nexus.git.utils.branch;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Leverages an array of {@link BranchNameFinder}s it will attempt to determine the branch via
 * each strategy until it finds one that is present
 */
public class AggregateBranchNameFinder implements BranchNameFinder {

  final BranchNameFinder[] strategies;
  final String fallback;
  final Logger log;

  AggregateBranchNameFinder(final BranchNameFinder... strategies) {
    this(null, null, strategies);
  }

  AggregateBranchNameFinder(final String fallback, final BranchNameFinder... strategies) {
    this(fallback, null, strategies);
  }

  AggregateBranchNameFinder(final String fallback, final Logger log, final BranchNameFinder... strategies) {
    this.strategies = strategies;
    this.fallback = fallback;
    if (log == null) {
      this.log = LoggerFactory.getLogger(AggregateBranchNameFinder.class);
    }
    else {
      this.log = log;
    }
  }

  @Override
  public Optional<String> getBranchName() {
    // Order decides priority. With an empty strategy array the loop is skipped and the fallback is
    // returned directly.
    for (BranchNameFinder strategy : strategies) {
      final Optional<String> branch = strategy.getBranchName();
      if (branch.isPresent()) {
        log.info("Discovered branch name '{}' via {}", branch.get(), strategy.getDescription());
        return branch;
      }
      log.debug("Unable to find branch name via {}", strategy.getDescription());
    }
    log.info("Could not discover git branch name via automation");
    return Optional.ofNullable(fallback);
  }

  @Override
  public String getDescription() {
    return "aggregate";
  }
}
