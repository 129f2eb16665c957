/*
 * Declares an empty final class with no fields or methods.
 */
package com.velnelio.expo2015;

public final class UnusedResourceTypes {
}
