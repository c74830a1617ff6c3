/*
 * Declares an empty class with no fields or methods.
 */
package com.dradavex.helper;

public class Helper {
}
