/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarafen.library.sdk;

public class Config {

}
