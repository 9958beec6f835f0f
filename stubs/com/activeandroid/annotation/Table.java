/*
 * Stand-in for the ORM's table annotation (not served by Maven Central): it names the SQLite table
 * that a model's rows are kept in. OfferDbHelper keeps OfferModel's rows under that name.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
  String name();
}
