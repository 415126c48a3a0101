/*
 * Declares DesUtil as an empty class with no fields or methods.
 */
package com.lorlenor.android.owner.http;

public class DesUtil {}
