/*
 * Key-value cache contract implemented by the file cache and the shared-preferences cache.
 */
package com.galnotra.sdk.base.cache;

public interface ParkICache {
  boolean contains(String key);

  void clear();

  boolean removeObjectForKey(String key);

  <T> boolean saveObjectForKey(String key, T obj);

  <T> T getObjectForKey(String key, T defaultValue);
}
