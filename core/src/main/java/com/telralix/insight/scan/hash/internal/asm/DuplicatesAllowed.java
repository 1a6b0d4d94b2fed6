package com.telralix.insight.scan.hash.internal.asm;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a comparator that may order equal elements as 0: the sorted data keeps duplicates, and
 * each is digested.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@interface DuplicatesAllowed
{
}
