/*
 * Base for evaluation events that carry a timestamp and also apply themselves to accumulated
 * results for a given month.
 */
package com.telralix.insight.brain.successmetrics;

import com.telralix.insight.brain.model.successmetrics.TimePeriod;

import java.util.Date;

abstract class ProcessableEvaluationEvent
    extends EvaluationEvent
{
  ProcessableEvaluationEvent(final Date timestamp) {
    super(timestamp);
  }

  /**
   * Subclasses update the shared results for the month they are handed.
   */
  abstract void process(ResultsWrapper results, TimePeriod month);
}
