package de.braretix.onx.mobile.model;

import de.braretix.onx.common.shared.model.Id;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A data holding class.
 */
@ParametersAreNonnullByDefault
public class ResolvedDesktopHistoryTokenWithAnchor extends ResolvedDesktopHistoryToken {
    /**
     * Unlike AnchorToken, this class accepts any type, and its anchor is a plain id string with no
     * component set.
     */
    private final String _anchorId;

    /**
     * @param type     the type
     * @param resId    the resource id
     * @param anchorId the anchor id
     */
    public ResolvedDesktopHistoryTokenWithAnchor(final ResolvedDesktopHistoryTokenType type, @Nullable final Id resId, @Nullable final String anchorId) {
        super(type, resId);
        this._anchorId = anchorId;
    }

    /**
     * Returns the anchor id.
     *
     * @return the anchor id
     */
    @CheckForNull
    public String getAnchorId() {
        return _anchorId;
    }

    @Override
    public String toString() {
        // Adds anchorId after the type and resourceId fields supplied by the base helper.
        return toStringHelper()
            .add("anchorId", getAnchorId())
            .toString();
    }

}
