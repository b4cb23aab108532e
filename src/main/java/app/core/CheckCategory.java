/*
 * Declares the four check categories CPU, TEMP, BATTERY and SCREEN as enum constants.
 */
package app.core;

public enum CheckCategory {
   CPU,
   TEMP,
   BATTERY,
   SCREEN;
}
