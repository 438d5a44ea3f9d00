/*
 * Declares an empty public class with no fields or methods.
 */
package com.pridelor.tool;

public class FinalUtils {
}
