/*
 * Declares an empty final class with no fields or methods.
 */
package com.cynonex.utils.log;

public final class NativeLogFeature$$ExternalSyntheticBackport0 {}
