/*
 * Declares an empty public class with no fields or methods.
 */
package kd.taxc.tctb.business;

public class demo {
}
