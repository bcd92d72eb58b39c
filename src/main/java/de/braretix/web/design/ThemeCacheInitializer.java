/*
 * Contract with a single method that sets up the theme cache.
 */
package de.braretix.web.design;

public interface ThemeCacheInitializer {
  void initThemeCache();
}
