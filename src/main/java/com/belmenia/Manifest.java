/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.belmenia;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.belmenia.permission.MAPS_RECEIVE";
  }
}
