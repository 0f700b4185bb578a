/*
 * Empty class with no members and no cache behaviour.
 */
package com.galnotra.sdk.base.cache;

public class ParkDBCache {
}
