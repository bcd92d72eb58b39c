/*
 * Stacks account settings sections vertically in a FlowPanel and keeps them in a parallel list
 * that the presenter reads back. Only the first section added since construction or since the last
 * removeAllSections gets the "first" style.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.person.presentation.client.AccountSettingsPresenter;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsTabViewImpl extends Composite implements AccountSettingsPresenter.AccountSettingsTabView {

    protected final FlowPanel _content = new FlowPanel();
    /**
     * Holds the same sections in the same order as the panel's children, and both are cleared
     * together.
     */
    private final List<AccountSettingsSection> _sections = new ArrayList<>();

    public AccountSettingsTabViewImpl() {
        initWidget(_content);
    }

    @Override
    public AccountSettingsSection addSection(final String headline,
                                             final AccountSettingsSection.FillSectionHandler fillSectionHandler) {
        final AccountSettingsSection section =
                new AccountSettingsSection(headline, _sections.isEmpty(), fillSectionHandler);
        _content.add(section);
        _sections.add(section);

        return section;
    }

    @Override
    public AccountSettingsSection addSection(final String headline, final String tooltipText,
                                             final AccountSettingsSection.FillSectionHandler fillSectionHandler) {
        final AccountSettingsSection section = addSection(headline, fillSectionHandler);
        // The tooltip is attached after the heading that the plain overload already set.
        section.addCaptionTooltip(tooltipText);
        return section;
    }

    @Override
    public void removeAllSections() {
        _content.clear();
        _sections.clear();
    }

    @Override
    public List<AccountSettingsSection> getSections() {
        // Returns the internal list itself, so changes made by a caller alter this list without
        // touching the panel.
        return _sections;
    }
}
