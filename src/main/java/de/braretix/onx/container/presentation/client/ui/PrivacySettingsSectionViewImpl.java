/*
 * Shows an entity's privacy rules as a list of rows, each a label and a value panel bound from a
 * UiBinder template. Each add call appends one row to the flow panel in call order, or nothing
 * when its role set is empty. Role keys are turned into display names and joined with ", " to form
 * the value text. Visibility rows can put an unlock or lock icon with a tooltip before that text,
 * chosen by the icon type.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PrivacySettingsSectionViewImpl extends Composite implements PrivacySettingsSectionView {

    @UiTemplate("templates/PrivacySettingsSectionRowData.ui.xml")
    interface PrivacySettingsSectionRowDataUIBinder
            extends UiBinder<Widget, PrivacySettingsSectionRowData> {
    }

    /**
     * Created once and shared by every row; each row binds the template to its own fields.
     */
    private static final PrivacySettingsSectionRowDataUIBinder UI_BINDER
            = GWT.create(PrivacySettingsSectionRowDataUIBinder.class);

    @ParametersAreNonnullByDefault
    static final class PrivacySettingsSectionRowData
            extends Composite {
        /**
         * Filled by the template binding and null until createAndBindUi runs, so initWidget must
         * come first in the constructor.
         */
        @UiField
        Label _label;
        @UiField
        FlowPanel _value;

        private PrivacySettingsSectionRowData(final String label,
                                              final Widget... values) {
            initWidget(UI_BINDER.createAndBindUi(this));
            // The label is also set as the title, so its full text shows as a tooltip.
            _label.setText(label);
            _label.setTitle(label);
            // Widgets are added in argument order, so an icon passed first appears before the
            // roles text.
            for (final Widget w : values) {
                _value.add(w);
            }
        }

        /**
         * Wraps plain text in an InlineLabel for rows without an icon.
         */
        private PrivacySettingsSectionRowData(final String label,
                                              final String value) {
            this(label, new InlineLabel(value));
        }
    }

    private final FlowPanel _privacySettingsSection;
    private final EntityConstants _entityConstants;
    private final PersonRolesClientTranslation _personRolesClientTranslation;

    PrivacySettingsSectionViewImpl(final EntityConstants entityConstants,
                                   final PersonRolesClientTranslation personRolesClientTranslation) {
        _entityConstants = entityConstants;
        _personRolesClientTranslation = personRolesClientTranslation;
        _privacySettingsSection = new FlowPanel();
        initWidget(_privacySettingsSection);
    }

    @Nonnull
    private String getTranslatedRoles(final ImmutableSet<String> roles) {
        // Each role goes through the translation, and display names that come back null are
        // dropped by the filter before joining. For roles {"a","b"} where only "a" has a display
        // name, the result is just that name. If none translate, the result is "", and the row
        // still appears with an empty value. Order follows the set's iteration order, which for
        // ImmutableSet is insertion order.
        return FluentIterable.from(roles).transform(
                new NullPermeableFunction<String, String>() {
                    @Override
                    protected String applySafe(final String role) {
                        return _personRolesClientTranslation.getDisplayName(role);
                    }
                })
                             .filter(Predicates.notNull())
                             .join(Joiner.on(", "));
    }


    private void addRowData(final String label,
                            final ImmutableSet<String> roles) {
        // An empty set adds no row, so a rule without roles is left out rather than shown empty.
        if (!roles.isEmpty()) {
            _privacySettingsSection.add(
                    new PrivacySettingsSectionRowData(label, getTranslatedRoles(roles)));
        }
    }

    private Icon createIcon(final IconType type, final String tooltip) {
        Icon icon = new Icon(type);
        icon.addStyleName("icon");
        icon.setTitle(tooltip);
        return icon;
    }

    @Override
    public void addVisibilityRowData(final ImmutableSet<String> roles,
                                     final PublicWorkstreamIconType publicWorkstreamIconType) {
        if (!roles.isEmpty()) {
            // PUBLIC prepends an unlock icon, CLOSED a lock icon, and NONE shows text only. A null
            // icon type throws NullPointerException here, but only when roles is non-empty.
            switch (publicWorkstreamIconType) {
                case PUBLIC:
                    _privacySettingsSection.add(new PrivacySettingsSectionRowData(
                            _entityConstants.visibilityRule(),
                            createIcon(IconType.UNLOCK, _entityConstants.infoTabPrivacyPublicIconTooltip()),
                            new InlineLabel(getTranslatedRoles(roles))));

                    break;
                case CLOSED:
                    _privacySettingsSection.add(new PrivacySettingsSectionRowData(
                            _entityConstants.visibilityRule(),
                            createIcon(IconType.LOCK, _entityConstants.infoTabPrivacyClosedIconTooltip()),
                            new InlineLabel(getTranslatedRoles(roles))));

                    break;
                case NONE:
                    _privacySettingsSection.add(
                            new PrivacySettingsSectionRowData(_entityConstants.visibilityRule(),
                                    getTranslatedRoles(roles)));
                    break;
            }
        }
    }


    @Override
    public void addJoiningRowData(final ImmutableSet<String> roles) {
        // Joining, inviting and join-request rows share addRowData and differ only in their label.
        addRowData(_entityConstants.joiningRule(), roles);
    }

    @Override
    public void addInvitingRowData(final ImmutableSet<String> roles) {
        addRowData(_entityConstants.invitingRule(), roles);
    }

    @Override
    public void addJoinRequestRowData(final ImmutableSet<String> roles) {
        addRowData(_entityConstants.sendJoinRequestRule(), roles);
    }
}
