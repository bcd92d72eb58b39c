/*
 * Builds the shared controls row for a single value input: the concrete input widget, a delete and
 * an add icon anchor, and a hidden help message for errors. Subclasses supply the input widget and
 * implement getValue and setValue. This base wires the icons to the presenter's delete and add
 * requests. It also keeps exactly one width class on the input, matching how many icons are
 * visible. The owner places getAsControls in its layout and takes the row out again through
 * removeFromParent.
 */
package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.github.gwtbootstrap.client.ui.HelpInline;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.design.client.util.CssClassUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractInputView<T extends Widget, R> implements DynamicAttributeInputView<R> {

    /**
     * Indexed by the number of visible icons, 0 to 2, so the order of these entries matters.
     */
    private static final ImmutableList<String> WIDTH_CLASSES = ImmutableList.of(
        CssClassUtil.asWellFormedAndNamespaced("full-width"), //
        CssClassUtil.asWellFormedAndNamespaced("full-width-one-icon"), //
        CssClassUtil.asWellFormedAndNamespaced("full-width-two-icon") //
        );

    protected final T _inputWidget;

    private final FlowPanel _controls;
    private final HelpInline _helpMessage;
    private final JCIconOnlyAnchor _add;
    private final JCIconOnlyAnchor _delete;
    private Presenter<R> _presenter;

    /**
     * A null presenter is accepted; no click handlers are attached to the icons until setPresenter
     * is called.
     */
    public AbstractInputView(@Nullable final Presenter<R> presenter, @Nonnull final T inputWidget) {
        _inputWidget = inputWidget;

        _controls = new FlowPanel();
        _controls.addStyleName("input-append");
        _presenter = presenter;

        _inputWidget.getElement().setId(HTMLPanel.createUniqueId());
        _controls.add(_inputWidget);

        _helpMessage = new HelpInline();
        _helpMessage.addStyleName("help-message");
        _helpMessage.setVisible(false);

        _delete = new JCIconOnlyAnchor();
        _delete.setIcon(IconType.TRASH);
        _delete.setIconSize(IconSize.LARGE);
        _delete.addStyleName("add-on");

        _add = new JCIconOnlyAnchor();
        _add.setIcon(IconType.PLUS);
        _add.setIconSize(IconSize.LARGE);
        _add.addStyleName("add-on");

        _controls.add(_delete);
        _controls.add(_add);

        // Runs only after both anchors exist because it reads their visibility; the help message
        // is appended afterwards so it follows the icons in the row.
        updateWidthClassOfInput();

        _controls.add(_helpMessage);

        if (null != presenter) {
            setPresenter(presenter);
        }
    }

    /**
     * The click handlers read _presenter when clicked, so they reach the presenter most recently
     * set, and they pass this view so the presenter knows which row was acted on.
     */
    @Override
    public void setPresenter(final Presenter<R> presenter) {
        _presenter = presenter;
        _delete.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                _presenter.deleteRequest(AbstractInputView.this);
            }
        });
        _add.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                _presenter.addRequest(AbstractInputView.this);
            }

        });
    }

    @Override
    public void setErrorMessage(final String errorMessage) {
        _helpMessage.setText(errorMessage);
        // The text is always replaced, but the message is only shown for a non-empty string; null
        // or empty text leaves the visibility as it was.
        if (!Strings.isNullOrEmpty(errorMessage)) {
            _helpMessage.setVisible(true);
        }
    }

    @Override
    public void clearErrorMessage() {
        _helpMessage.setText(null);
        _helpMessage.setVisible(false);
    }

    @Override
    public void setAddSignVisible(final boolean visible) {
        _add.setVisible(visible);
        updateWidthClassOfInput();
    }

    protected void setDeleteSignVisible(final boolean visible) {
        _delete.setVisible(visible);
        updateWidthClassOfInput();
    }

    protected void addToControls(@Nonnull final IsWidget childControl) {
        _controls.add(childControl);
    }

    @Override
    public void removeFromParent() {
        _controls.removeFromParent();
    }

    @Override
    public Widget getAsControls() {
        return _controls;
    }

    /**
     * Counts the visible icons and picks the width class at that index, clearing all three first
     * so the input carries only one; for example, add shown and delete hidden gives 1 and the
     * full-width-one-icon class.
     */
    private void updateWidthClassOfInput() {
        int icons = 0;
        if (_add.isVisible()) {
            icons++;
        }
        if (_delete.isVisible()) {
            icons++;
        }

        for (final String style : WIDTH_CLASSES) {
            setInputStyleName(style, false);
        }
        setInputStyleName(WIDTH_CLASSES.get(icons), true);
    }

    /**
     * Every width class change passes through this protected hook, so a subclass can override how
     * style names reach the input.
     */
    protected void setInputStyleName(@Nonnull final String styleName, final boolean add) {
        _inputWidget.setStyleName(styleName, add);
    }
}
