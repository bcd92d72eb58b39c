/*
 * Renders the iCal feed tab from a UiBinder template. It holds a sync on/off switch, a
 * read-only-style text area with the feed URL, a copy label and a reset anchor. Changes to the
 * switch and clicks on reset go to the presenter, which later calls setSyncStatus and
 * setCalendarFeedUrl. Copying uses the browser's 'copy' command through a temporary text area. If
 * the browser does not support that command, the copy label is hidden and the user copies by hand.
 */
package de.braretix.onx.calendar.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.OnOffSwitch;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CalendarFeedTabViewImpl extends Composite implements CalendarFeedTabView {

  //
  // Inner Classes
  //

  @UiTemplate("templates/CalendarFeedTabViewImpl.ui.xml")
  interface ICalendarTabViewImplUIBinder extends UiBinder<Widget, CalendarFeedTabViewImpl> {

  }

  //
  // Fields
  //

  private static final ICalendarTabViewImplUIBinder BINDER = GWT.create(ICalendarTabViewImplUIBinder.class);

  @UiField
  OnOffSwitch _syncSwitch;

  @UiField
  TextArea _feedLink;

  @UiField
  Label _copyToClipboard;

  @UiField
  FlowPanel _feedLinkContainer;

  @UiField
  Anchor _resetLink;

  private final EntityConstants _entityConstants;
  private final CalendarFeedTabView.Presenter _presenter;


  //
  // Constructors
  //

  public CalendarFeedTabViewImpl(final ClientFactory clientFactory, final EntityType type, final CalendarFeedTabView.Presenter presenter) {
    super();
    // Set before createAndBindUi, because the template gets these constants through the @UiFactory
    // method getEntityConstants.
    _entityConstants = clientFactory.localizedMessages().entityConstants(type);
    _presenter = presenter;
    initWidget(BINDER.createAndBindUi(this));

    // The switch only reports the change to the presenter; the view's disabled state changes
    // later, when the presenter calls setSyncStatus.
    _syncSwitch.setValueChangedCallback(new OnOffSwitch.ValueChangedCallback() {
      @Override
      public void onValueChanged(final boolean isOn) {
        _presenter.updateSyncStatus(isOn);
      }
    });

    // Focusing the field selects its whole URL, ready for a manual copy.
    _feedLink.addFocusHandler(new FocusHandler() {
      @Override
      public void onFocus(final FocusEvent event) {
        _feedLink.selectAll();
      }
    });

    _copyToClipboard.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        // While sync is off, clicks on the copy label do nothing.
        if (!_syncSwitch.isOn()) {
          return;
        }
        if (canCopyToClipboard()) {
          copyToClipboard(_feedLink.getText());
        }
        else {
          // Without copy support, focusing the field runs the focus handler above and selects the
          // URL for the user to copy.
          _feedLink.setFocus(true);
        }
      }
    });

    _resetLink.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        _presenter.resetLink();
      }
    });

    // The label is shown only when the browser supports the 'copy' command.
    _copyToClipboard.setVisible(canCopyToClipboard());
  }

  //
  // Ui Factories
  //
  @UiFactory
  EntityConstants getEntityConstants() {
    return this._entityConstants;
  }

  //
  // Public Methods
  //

  @Override
  public void setSyncStatus(final boolean active) {
    // Sets the switch without the user, adds or removes the "inactive" style on the link
    // container, and disables the text area while sync is off.
    _syncSwitch.set(active);
    if (active) {
      _feedLinkContainer.removeStyleName("inactive");
    }
    else {
      _feedLinkContainer.addStyleName("inactive");
    }
    _feedLink.setEnabled(active);
  }

  @Override
  public void setCalendarFeedUrl(final String iCalUrl) {
    _feedLink.setText(iCalUrl);
  }

  //
  // Private Methods
  //

  private native boolean canCopyToClipboard() /*-{
        return $doc.queryCommandSupported && $doc.queryCommandSupported('copy');
  }-*/;

  /**
   * Copies through a temporary text area, because execCommand('copy') acts on the current
   * selection. The element is added, selected, copied and removed again. A failed copy is only
   * logged to the console.
   */
  private native void copyToClipboard(String text) /*-{
        var htmlInput = $wnd.document.createElement("textarea");
        htmlInput.textContent = text;
        $wnd.document.body.appendChild(htmlInput);
        htmlInput.select();
        if(!$doc.execCommand('copy')) { console.log('Copy to clipboard error'); }
        $wnd.document.body.removeChild(htmlInput);
  }-*/;

}
