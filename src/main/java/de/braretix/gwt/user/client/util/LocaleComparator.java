/*
 * Compares strings by the collation rules of a locale, either given or the current one. It uses
 * the browser's Intl.Collator when one exists and plain JavaScript string order otherwise, and
 * treats null strings as empty.
 */
package de.braretix.gwt.user.client.util;

import com.google.common.base.Strings;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;

import java.io.Serializable;
import java.util.Comparator;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LocaleComparator implements Comparator<String>, Serializable
{

  private static final long serialVersionUID = 1L;

  private String _locale = null;

  public LocaleComparator(final String locale){
    _locale = locale;
  }

  public LocaleComparator(){
    this(LocaleInfo.getCurrentLocaleName());
  }

  @Override
  public int compare(final String o1, final String o2){
    return compareJsni(_locale, Strings.nullToEmpty(o1),
        Strings.nullToEmpty(o2));
  }

  /**
   * The fallback returns -1, 0 or +1 by JavaScript string order; with Intl, a new Collator for the
   * locale is built on every comparison.
   */
  private static native int compareJsni(String locale, String o1, String o2)
  /*-{
    var l = $wnd.Intl ? new $wnd.Intl.Collator(locale).compare : function(a, b) { return a < b ? -1 : a === b ? 0 : +1;  };
    return l(o1, o2);
  }-*/;
}
