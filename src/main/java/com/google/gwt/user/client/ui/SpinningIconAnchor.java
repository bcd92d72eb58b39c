/*
 * Bootstrap icon anchor whose icon's spinning state can be switched on or off.
 */
package com.google.gwt.user.client.ui;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;

public class SpinningIconAnchor extends IconAnchor {

  public void setSpin(final boolean spin) {
    icon.setSpin(spin);
  }

}
