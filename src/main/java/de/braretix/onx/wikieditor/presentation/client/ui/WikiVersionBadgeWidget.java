/*
 * Renders one wiki version as a row of the history table. The row holds two compare radio buttons,
 * a link to the version, a link to the version it was restored from if one is set, the creation
 * date and time, the author's profile link, and optional restore and delete icons. The radio
 * buttons pass this row's version to the parent widget, which holds the pair to compare. Restore
 * and delete both ask for confirmation, then call the wiki editor mediator, and on success ask the
 * parent to update the versions widget.
 */
package de.braretix.onx.wikieditor.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.Column;
import com.github.gwtbootstrap.client.ui.RadioButton;
import com.github.gwtbootstrap.client.ui.Row;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediator;
import de.braretix.onx.wikieditor.presentation.client.WikiVersionsHandler;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.wikieditor.shared.model.WikiVersionBadge;

import javax.annotation.Nonnull;

/**
 * Widget for displaying a version as a row in the history table. Also offers the possibility to restore this version or hand it over to be
 * compared with another version.
 *
 */
public class WikiVersionBadgeWidget extends Row {
    /**
     * Each button column uses one group name across all rows. So the first buttons of all rows
     * exclude each other, and so do the second buttons, while the two buttons of one row are
     * independent.
     */
    private static final String VERSION1_GROUP = "version1Group";
    private static final String VERSION2_GROUP = "version2Group";
    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;
    private static final WikiEditorConstants WIKI_EDITOR = I18nMediator.WIKI_EDITOR;
    private static final WikiEditorMessages WIKI_EDITOR_MSG = I18nMediator.WIKI_EDITOR_MSG;

    final WikiVersionsWidget _parent;
    final WikiVersionBadge _version;

    final RadioButton _versionSelect1 = new RadioButton(VERSION1_GROUP);
    final RadioButton _versionSelect2 = new RadioButton(VERSION2_GROUP);

    /**
     * Restore takes three steps: a confirm popup naming the version number, then the mediator's
     * checkLock with a handler that calls restore, and only then the restore request itself.
     */
    final ClickHandler _restoreClickHandler = new ClickHandler() {
        @Override
        public void onClick(final ClickEvent event) {
            // The empty-string concatenation turns the version number into the message argument,
            // so version 7 becomes "7".
            ConfirmPopup pop = ConfirmPopup.makeConfirmPopup(WIKI_EDITOR_MSG.reallyRestore("" + _version.getVersion()),
                    new ClickHandler() {
                        @Override
                        public void onClick(final ClickEvent clickEvent) {
                            WikiEditorMediator.getInstance().checkLock(_parent.getWikiEditorId(), new ClickHandler() {
                                @Override
                                public void onClick(final ClickEvent event) {
                                    restore();
                                }
                            });
                        }
                    });
            pop.show();
        }
    };

    final ClickHandler _deleteClickHandler = new ClickHandler() {
        @Override
        public void onClick(final ClickEvent event) {
            ConfirmPopup pop = ConfirmPopup.makeConfirmPopup(WIKI_EDITOR_MSG.reallyDelete("" + _version.getVersion()),
                new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent event) {
                        // On success the parent updates the versions widget. Failures are left to
                        // the callback's default handling.
                        WikiEditorMediator.getInstance().deleteWikiVersion(_version.getId(), new ErrorHandlingAsyncCallback<Void>() {
                            @Override
                            public void handleSuccess(final Void result) {
                                _parent.updateWikiVersionsWidget();
                            }
                        });
                    }
                });
            pop.show();
        }
    };

    /**
     * Constructs a WikiVersionBadgeWidget.
     * @param parent provides information about which radio button is selected (to disable the other).
     * @param wikiPageVersion the version which is used to initialise the view.
     * @param clientFactory used for linking to user profiles when those are clicked.
     */
    public WikiVersionBadgeWidget(@Nonnull final WikiVersionsWidget parent, @Nonnull final WikiVersionBadge wikiPageVersion,
                                  @Nonnull final ClientFactory clientFactory) {
        _parent = parent;
        _version = wikiPageVersion;
        addStyleName("version-row");

        Column versionColumn = new Column(1);
        _versionSelect1.addStyleName("pull-left");
        _versionSelect2.addStyleName("pull-left");

        versionColumn.add(_versionSelect2);
        versionColumn.add(_versionSelect1);

        add(versionColumn);

        Column versionPanel = new Column(5);

        versionPanel.add(WikiVersionsHandler.linkToVersion(_parent, _version));
        Integer restoredVersion = _version.getRestoredVersion();
        // When a restored version number is set, the panel adds " (", the restoredFrom text, a
        // link built from that number and the restored version id, and ")". When it is null, the
        // panel holds only the version link.
        if (restoredVersion != null) {
            Label l1 = new Label(" (" + WIKI_EDITOR.restoredFrom() + " ");
            l1.addStyleName("inline");
            versionPanel.add(l1);
            versionPanel.add(WikiVersionsHandler.linkToVersion(_parent, restoredVersion.intValue(), _version.getRestoredVersionId()));
            Label l2 = new Label(")");
            l2.addStyleName("inline");
            versionPanel.add(l2);
        }
        add(versionPanel);
        DateTimeFormat dateFormat = DateTimeFormat.getFormat(BASIC.dateFormatFixedWidth());
        DateTimeFormat timeFormat = DateTimeFormat.getFormat(BASIC.timeFormatFixedWidth());

        // Date and time both come from the same creation date, formatted with fixed-width patterns
        // and joined by " | ". The false argument turns off word wrap, so the label stays on one
        // line.
        add(new Column(3, new Widget[]{new Label(dateFormat.format(_version.getCreateDate()) + " | "
                                                 + timeFormat.format(_version.getCreateDate()), false)}));
        add(new Column(4, new Widget[]{PersonUtil.profileLink(_version.getAuthor(), clientFactory, PersonUtil.PopupOption.WITH_POPUP)}));

        Column actionColumn = new Column(2);
        // If the parent has no wiki editor, the row counts as current, which hides both action
        // icons. Otherwise the row is current when its id equals the id of the editor's current
        // version.
        final boolean isCurrentVersion = _parent.getWikiEditor() == null
                || _parent.getWikiEditor().getCurrentVersion().getId().equals(_version.getId());
        // Restore needs WIKI_SAVE among the editor's allowed actions. Delete, below, instead
        // checks WIKI_DELETE among this version's own allowed actions.
        if (!isCurrentVersion && _parent.getWikiEditor() != null && _parent.getWikiEditor().getMay().contains(StaticAction.WIKI_SAVE)) {
            actionColumn.add(new JCIconOnlyAnchor(IconType.SHARE, _restoreClickHandler, WIKI_EDITOR.restoreVersion()));
        }
        if (!isCurrentVersion && _version.getMay().contains(StaticAction.WIKI_DELETE)) {
            actionColumn.add(new JCIconOnlyAnchor(JucoIconTypes.DELETE, _deleteClickHandler, WIKI_EDITOR.deleteVersion()));
        }
        add(actionColumn);

        // A click hands this row's version to the parent as the first or the second side of the
        // comparison.
        _versionSelect1.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _parent.setVersionCompare1(_version);
            }
        });
        _versionSelect2.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _parent.setVersionCompare2(_version);
            }
        });

        // Sets the starting enabled state from the current values of the two buttons.
        updateVersionRadioButtons();
    }

    /**
     * Restores the corresponding wiki version.
     */
    private void restore() {
        // On success the parent updates the versions widget, the same as after a delete.
        WikiEditorMediator.getInstance().restoreVersion(_version.getId(), new ErrorHandlingAsyncCallback<Void>() {
            @Override
            public void handleSuccess(final Void result) {
                _parent.updateWikiVersionsWidget();
            }
        });
    }

    /**
     * Update the Radio Buttons.
     */
    void updateVersionRadioButtons() {
        // Within this row, a checked button disables the other one, so one version cannot be both
        // sides of a comparison. For example, if the first button is checked, the second is
        // disabled; the first stays enabled because the second is unchecked.
        _versionSelect2.setEnabled(!_versionSelect1.getValue());
        _versionSelect1.setEnabled(!_versionSelect2.getValue());
    }
}
