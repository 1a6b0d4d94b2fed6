package com.telralix.insight;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.insight.lqa.LqaFormat;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Loads component details from HDS when the format is supported there, and falls back to LQA when the HDS result
 * matches the fallback condition and the format is an LQA format. Otherwise the HDS result, or the default result
 * when HDS was not queried, is returned.
 */
public final class FallbackToLqaComponentDetailsLoader {

  private FallbackToLqaComponentDetailsLoader() {
    // not used
  }

  /**
   * To be used in cases in which the result identified as insufficient to be used as fallback if LQA is queried is
   * {@code null}.
   */
  public static <T> T get(String format,
                          Supplier<T> datamartLoader,
                          Supplier<T> lqaLoader) {
    // Null doubles as default and insufficiency marker, so a format supported by neither source
    // yields null.
    return getWithPredicateFallbackOrDefault(format, datamartLoader, lqaLoader, Objects::isNull, null);
  }

  /**
   * To be used in cases in which the result identified as insufficient to be used as fallback if LQA is queried is
   * explicitly identified by {@code lqaFallbackCondition}.
   */
  public static <T> T getWithPredicateFallbackOrDefault(String format,
                                                        Supplier<T> datamartLoader,
                                                        Supplier<T> lqaLoader,
                                                        Predicate<T> lqaFallbackCondition,
                                                        T defaultResult) {
    T result = defaultResult;

    // HDS is queried only for supported formats; its result replaces the default even when
    // insufficient.
    if (ComponentIdentifier.getFormatsSupportedByHds().contains(format)) {
      result = datamartLoader.get();
      if (!lqaFallbackCondition.test(result)) {
        return result;
      }
    }

    // LQA is reached only after an insufficient or skipped HDS result, and its answer is returned
    // unchecked.
    if (LqaFormat.isLqaFormat(format)) {
      return lqaLoader.get();
    }
    // Non-LQA format: the insufficient HDS result, or the default if HDS was skipped.
    return result;
  }
}
