/*
 * Bootstrap button with app colour styling, an optional icon and click handler, and a loading
 * state. Setting loading disables the button at once but adds the spinning icon and the loading
 * class only after a timer fires, so short operations never flash the spinner; clearing loading
 * cancels that timer and removes both again. setAlignment keeps just one left or right alignment
 * style.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Button;
import com.github.gwtbootstrap.client.ui.base.HasAlignment;
import com.github.gwtbootstrap.client.ui.constants.Alignment;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SpinningIconAnchor;

import de.braretix.onx.common.presentation.client.HasLoadingStateWidget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCButton extends Button implements HasAlignment, HasLoadingStateWidget {

    /**
     * Created once per button; its run shows the spinner, so it must be cancelled when loading
     * ends before the delay is over.
     */
    private final Timer _loadingTimer;
    private final SpinningIconAnchor _loadingIcon;

    public JCButton() {
        addStyleName("app-bg-color");

        _loadingIcon = new SpinningIconAnchor();
        _loadingIcon.setIcon(IconType.REFRESH);
        _loadingIcon.setSpin(true);
        _loadingIcon.addStyleName("btn-loading-icon");

        _loadingTimer = new Timer() {
            @Override public void run() {
                showLoading(true);
            }
        };
    }

    public JCButton(@Nullable final String text) {
        this();
        setText(text);
    }

    public JCButton(@Nullable final String text, final ClickHandler clickHandler) {
        this(text);
        addClickHandler(clickHandler);
    }

    public JCButton(@Nullable final String text, @Nullable final IconType iconType) {
        this(text);
        if (iconType != null) {
            // A null icon type leaves the button without an icon instead of passing null on.
            setIconType(iconType);
        }
    }

    public JCButton(@Nullable final String text, @Nullable final IconType iconType, final ClickHandler clickHandler) {
        this(text, iconType);
        addClickHandler(clickHandler);
    }

    @Nonnull public JCButton setIconType(final IconType type) {
        setIcon(type);
        return this;
    }

    @Nonnull public JCButton setTextAndTitle(@Nullable final String text) {
        setTitle(text);
        setText(text);
        return this;
    }

    @Override public void setAlignment(final Alignment alignment) {
        // Clearing both sides first keeps at most one alignment style; for example, LEFT after
        // RIGHT leaves only the left one.
        removeStyle(Alignment.RIGHT);
        removeStyle(Alignment.LEFT);
        addStyle(alignment);
    }

    @Override
    public void setLoading(final boolean loading, final int delayInMs) {
        // The button is disabled right away, even though the spinner only appears after delayInMs.
        setEnabled(!loading);
        if (loading) {
            _loadingTimer.schedule(delayInMs);
        } else {
            // Cancelling stops a still-pending timer from showing the spinner after loading has
            // already ended.
            _loadingTimer.cancel();
            showLoading(false);
        }
    }

    @Override
    public void setLoading(final boolean loading) {
        setLoading(loading, 0);
    }

    private void showLoading(final boolean loading) {
        // The two-argument setStyleName adds or removes only the loading class and leaves the
        // button's other classes in place.
        setStyleName("loading", loading);
        if (loading) {
            add(_loadingIcon);
        } else {
            remove(_loadingIcon);
        }
    }
}
