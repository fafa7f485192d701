/*
 * Holds a single constant, _all, equal to 0.
 */
package com.garmevex.roby;

public class BR {
  public static final int _all = 0;
}
