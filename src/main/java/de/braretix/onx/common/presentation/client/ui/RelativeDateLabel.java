package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ClientRelativeDateUtil;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Composite displaying the date in a human-readable form, if it is not too long ago. I.e. "1 week ago" or "5 months ago"
 */
public class RelativeDateLabel extends Composite {

    private final Label _label = new Label();

    public RelativeDateLabel() {
        initWidget(_label);
    }

    public RelativeDateLabel(@Nonnull final Date date) {
        this();
        setDate(date);
    }

    /**
     * The label shows relative time while the tooltip carries the full formatted date and time.
     */
    public void setDate(@Nonnull final Date date) {
        _label.setText(ClientRelativeDateUtil.INSTANCE.getRelativeTime(date));
        // No wrapping keeps short relative texts such as "5 months ago" on one line.
        _label.setWordWrap(false);
        _label.setTitle(ClientFactoryImpl.INSTANCE.dateFormatter().formatDateTime(date));
    }
}
