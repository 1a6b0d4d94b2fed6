/*
 * JAX-RS name binding, kept at runtime, so that filters or interceptors carrying this annotation
 * run only for resource classes or methods also annotated with it.
 */
package com.telralix.insight.brain.admin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

@NameBinding
@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MtiqAdminEndpoint
{

}
