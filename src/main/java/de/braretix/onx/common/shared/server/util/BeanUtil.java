/*
 * Builds a new subclass instance whose fields are shallow copies of an existing object of the
 * parent type.
 */
package de.braretix.onx.common.shared.server.util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.springframework.util.ReflectionUtils;

public final class BeanUtil {

  private BeanUtil() {
    // util class
  }

  @SuppressFBWarnings(value = "REFLC_REFLECTION_MAY_INCREASE_ACCESSIBILITY_OF_CLASS", justification = "Should really not be used but suppress for now")
  public static <T, U extends T> U createBeanFromChildBean(final Class<U> targetClass, final T childBean) {
    try {
      final U result = targetClass.newInstance();
      // Spring copies every field declared up the source's class hierarchy, and throws
      // IllegalArgumentException unless result is an instance of that runtime class.
      ReflectionUtils.shallowCopyFieldState(childBean, result);
      return result;
    } catch (InstantiationException | IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }

}
