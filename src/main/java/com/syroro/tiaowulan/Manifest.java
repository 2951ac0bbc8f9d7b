/*
 * One custom permission name kept as a string constant.
 */
package com.syroro.tiaowulan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.syroro.tiaowulan.permission.JPUSH_MESSAGE";
  }
}
