/*
 * Supplies per-balise punch validity flags and punch times in milliseconds.
 */
package fr.ixvetec.result.data;

public interface IPunchValidatorStrategy {
  boolean[] getBalisePunchStates();
  long[]    getBalisePunchTimesInMs();
}
