/*
 * Decides what happens when a section is clicked, given all sections of the tab. It finds the
 * first expanded section. If that section has changes, it asks for confirmation first; otherwise
 * it resets the open section and expands the clicked one, unless the clicked one was the open one.
 */
package de.braretix.onx.person.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.person.presentation.client.ui.AccountSettingsSection;

import java.util.List;

public class SectionExpandClickHandler implements ClickHandler {
  private static final BasicConstants BASIC_CONSTANTS =
      I18nMediator.BASIC_CONSTANTS;
  private final AccountSettingsSection _section;
  private final List<AccountSettingsSection> _sections;

  public SectionExpandClickHandler(
      final AccountSettingsSection section,
      final List<AccountSettingsSection> sections) {
    this._section = section;
    this._sections = sections;
  }

  /**
   * Returns the first expanded section, or null when none is expanded or the list is empty.
   */
  private AccountSettingsSection getActiveSection() {
    for (final AccountSettingsSection s : _sections) {
      if (s.isExpanded()) {
        return s;
      }
    }

    return null;
  }

  @Override
  public void onClick(final ClickEvent event) {
    final AccountSettingsSection activeSection = getActiveSection();
    if (activeSection != null && activeSection.hasChanges()) {
      final ConfirmPopup pop = ConfirmPopup.makeConfirmPopup(
          BASIC_CONSTANTS.unsavedChanges(),
          new ClickHandler() {
            @Override
            public void onClick(final ClickEvent clickEvent) {
              // Confirming discards the changes; the clicked section gets expand(true) only if it
              // is not the section that was open.
              activeSection.expandAndReset(false);
              _section.expand(!activeSection.equals(_section));
            }
          },
          new ClickHandler() {
            @Override
            public void onClick(final ClickEvent clickEvent) {
              // Going back passes true only when the clicked section is the open one, and false
              // for any other clicked section.
              _section.expand(activeSection.equals(_section));
            }
          },
          ConfirmPopup.ButtonType.OK_CANCEL);
      pop.setButtonTexts(BASIC_CONSTANTS.looseChanges(), BASIC_CONSTANTS.back());
      pop.show();
    } else if (activeSection != null) {
      // Same outcome as confirming, but without a prompt, because there are no changes to lose.
      activeSection.expandAndReset(false);
      _section.expand(!activeSection.equals(_section));
    } else {
      // No section is open, so the clicked one is expanded directly.
      _section.expand(true);
    }
  }
}
