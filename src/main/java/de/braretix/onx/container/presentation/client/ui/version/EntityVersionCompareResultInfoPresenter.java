/*
 * Fills a two-column comparison panel from a required first version and an optional second
 * version. setVersions writes the version string and creation date for each side. It then decides
 * separately for the change message, release date and expiration date whether that row is shown. A
 * row appears when either version has the value, and both sides then get text. A missing value
 * shows as the dash placeholder, so the columns stay aligned. The view is taken from the factory
 * once in the constructor, and every later call writes into it.
 */
package de.braretix.onx.container.presentation.client.ui.version;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.user.client.ui.HasOneWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityVersionCompareResultInfoPresenter
        implements EntityVersionCompareResultInfoView.Presenter {

    /**
     * Shown in a cell whose value is null or has no text, so a version lacking a value still gets
     * a visible cell beside one that has it.
     */
    private static final String EMPTY_COMPARE_LABEL = "---";

    private final EntityVersionCompareResultInfoView _view;
    private final EntityVersionClientFactory _entityVersionFactory;
    private final DateFormatter _dateFormatter;

    public EntityVersionCompareResultInfoPresenter(@Nonnull final ClientFactory clientFactory) {
        _entityVersionFactory = clientFactory.entityVersionFactory();
        _dateFormatter = clientFactory.dateFormatter();
        _view = _entityVersionFactory.entityVersionCompareInfoView();
    }

    @Override
    public void show(final HasOneWidget parent) {
        _view.show(parent);
    }

    @Override
    public void setVersions(final EntityVersionClientModel firstVersion, final EntityVersionClientModel secondVersion) {
        _view.getFirstVersionLabel().setText(firstVersion.getVersionString());
        final String v1CreationDate = formatVersionDate(firstVersion.getCreationDate());
        _view.getFirstVersionCreationDateLabel().setText(getNonEmptyLabel(v1CreationDate));

        // Each row flag is computed once from both versions and reused in the second-version
        // branch below, so both columns agree on which rows are filled.
        final boolean needRowForChangeMessages = isNeedRowForChangeMessages(firstVersion, secondVersion);
        if (needRowForChangeMessages) {
            _view.getChangeMessageRow().setVisible(true);
            _view.getFirstVersionChangeMessageLabel().setText(getNonEmptyLabel(firstVersion.getChangeMessage()));
        } else {
            _view.getChangeMessageRow().setVisible(false);
        }

        final boolean needRowForReleaseDate = isNeedRowForReleaseDate(firstVersion, secondVersion);
        if (needRowForReleaseDate) {
            _view.getReleaseDateRow().setVisible(true);
            final String v1ReleaseDate = formatReleaseDate(firstVersion);
            _view.getFirstVersionReleaseDateLabel().setText(v1ReleaseDate);
        } else {
            _view.getReleaseDateRow().setVisible(false);
        }

        final boolean needRowForExpirationDate = isNeedRowForExpirationDate(firstVersion, secondVersion);
        if (needRowForExpirationDate) {
            _view.getExpirationDateRow().setVisible(true);
            final String formatExpDate = formatVersionDate(firstVersion.getExpirationDate());
            _view.getFirstVersionExpirationDateLabel().setText(getNonEmptyLabel(formatExpDate));
        } else {
            _view.getExpirationDateRow().setVisible(false);
        }

        // With no second version, the view clears the second column. Second-version labels in
        // hidden rows are not rewritten; their row simply stays hidden.
        if (secondVersion != null) {
            _view.getSecondVersionLabel().setText(secondVersion.getVersionString());
            _view.getSecondVersionCreationDateLabel().setText(getNonEmptyLabel(formatVersionDate(secondVersion.getCreationDate())));

            if (needRowForChangeMessages) {
                _view.getSecondVersionChangeMessageLabel().setText(getNonEmptyLabel(secondVersion.getChangeMessage()));
            }

            if (needRowForReleaseDate) {
                _view.getSecondVersionReleaseDateLabel().setText(formatReleaseDate(secondVersion));
            }

            if (needRowForExpirationDate) {
                _view.getSecondVersionExpirationDateLabel().setText(getNonEmptyLabel(formatVersionDate(secondVersion.getExpirationDate())));
            }
        } else {
            _view.clearSecondVersionLabels();
        }
    }

    @SuppressWarnings("null")
    @Nonnull
    private String formatVersionDate(@Nullable final DateWithoutTimezone date) {
        return date != null ? _dateFormatter.formatDateTime(date) : "";
    }

    @Nonnull
    private String getNonEmptyLabel(@Nullable final String label) {
        return ClientStringUtil.hasText(label) ? label : EMPTY_COMPARE_LABEL;
    }

    /**
     * True when the first version's message is non-null and non-empty. Otherwise the second
     * version's message decides, and the result is false when there is no second version. Example:
     * a first message of null and a second of "fix typo" gives true. Both columns then get a
     * change-message cell, and the first shows the placeholder.
     */
    private boolean isNeedRowForChangeMessages(@Nonnull final EntityVersionClientModel firstVersion,
                                               @Nullable final EntityVersionClientModel secondVersion) {
        final String v1ChangeMessage = firstVersion.getChangeMessage();
        final boolean result = v1ChangeMessage != null && !v1ChangeMessage.isEmpty();
        if (result) {
            return true;
        }

        if (secondVersion != null) {
            final String v2ChangeMessage = secondVersion.getChangeMessage();
            return v2ChangeMessage != null && !v2ChangeMessage.isEmpty();
        }

        return false;
    }

    private boolean isNeedRowForExpirationDate(@Nonnull final EntityVersionClientModel firstVersion,
                                               @Nullable final EntityVersionClientModel secondVersion) {
        // A null second version counts as having no expiration date, so only the first version
        // decides in that case.
        return firstVersion.getExpirationDate() != null || (secondVersion != null && secondVersion.getExpirationDate() != null);
    }
    private boolean isNeedRowForReleaseDate(@Nonnull final EntityVersionClientModel firstVersion,
                                               @Nullable final EntityVersionClientModel secondVersion) {
        return firstVersion.getReleaseDate() != null || (secondVersion != null && secondVersion.getReleaseDate() != null);
    }

    @Nonnull
    private String formatReleaseDate(@Nonnull final EntityVersionClientModel version) {
        final DateWithoutTimezone releaseDate = version.getReleaseDate();
        return releaseDate != null ? formatVersionDate(releaseDate) : EMPTY_COMPARE_LABEL;
    }

}
