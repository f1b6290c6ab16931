/*
 * Declares a public class with no fields, methods or state of its own.
 */
package com.obtemex.safechest;

public class SafeChestConfig {

}
