/*
 * Text area that shows a placeholder while it is blank and grows to fit its content. _empty
 * records whether the real text is blank; while it is true the underlying text holds
 * _descriptionText and getText returns an empty string. Key, change and programmatic updates go
 * through onUpdate or setText, which refresh _empty, enforce _maxLength and recompute the height.
 * Focus and blur swap the placeholder in and out. The minimum height is taken from the offset
 * height when the widget is attached.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Strings;
import com.google.gwt.core.client.JavaScriptException;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.TextArea;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Controls:
 * 1) sets empty attribute to true -> description text is shown
 * 2) onFocus: if text is set to description Text, it is deleted
 * 3) onBlur: if text is empty, description text is set
 * 4) onUpdate / recalcHeight: offsetHeight is set to max(scrollHeight, initialHeight)
 */
@ParametersAreNonnullByDefault
public class GrowingTextArea extends TextArea implements TextAreaView {
	/**
	 * Baseline and minimum height in pixels; it stays 0 until onLoad measures the attached widget.
	 */
	protected int _initialHeight = 0;
	/**
	 * True while the content is blank; the displayed text is then the description, not user input.
	 */
	private boolean _empty = true;

	/**
	 * 0 or less means no length limit.
	 */
	private int _maxLength = 0;
	private String _descriptionText;

	private Presenter _presenter;

	public GrowingTextArea() {
		this(Presenter.NOP);
	}

	public GrowingTextArea(final Presenter presenter) {
		super();

		_presenter = presenter;

		// Hidden overflow avoids a scrollbar; the area grows by changing its height instead.
		getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);

		addStyleName("gwt-TextArea-DescriptionText");

		addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(final KeyDownEvent event) {
				onUpdate();
			}
		});

		addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(final KeyUpEvent event) {
				onUpdate();
			}
		});

		addFocusHandler(new FocusHandler() {
			@Override
			public void onFocus(final FocusEvent event) {
				if (_empty) {
					// Calls super.setText directly, because the overridden setText would put the
					// description back in for blank text.
					GrowingTextArea.super.setText("");
					removeStyleName("gwt-TextArea-DescriptionText");
				}

				_presenter.onFocus();
			}
		});

		addBlurHandler(new BlurHandler() {
			@Override
			public void onBlur(final BlurEvent event) {
				// Blank input, whitespace included, is replaced by the description again.
				if (_empty) {
					GrowingTextArea.super.setText(_descriptionText);
					addStyleName("gwt-TextArea-DescriptionText");
				}

				_presenter.onBlur();
			}
		});

		addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(final ChangeEvent event) {
				onUpdate();
			}
		});

		addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(final KeyPressEvent event) {
				onUpdate();
			}
		});
	}

	public void setPresenter(final Presenter presenter) {
		_presenter = presenter;
	}

	private void onUpdate() {
		String text = super.getText();
		// isBlank treats whitespace-only text as empty, so a later blur would replace it with the
		// description.
		_empty = StringUtil.isBlank(text);

		// Text longer than the limit is cut back; with a limit of 5, typing "abcdef" leaves
		// "abcde".
		if (!_empty && _maxLength > 0) {
			if (text.length() > _maxLength) {
				text = text.substring(0, _maxLength);
				super.setText(text);
			}
		}

		recalcHeight();
		_presenter.onUpdate();
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		if (visible) {
			recalcHeight();
		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		try {
			// The height at attach time becomes the minimum; a JavaScriptException is only logged,
			// leaving the previous baseline in place.
			_initialHeight = getOffsetHeight();
			recalcHeight();
		} catch (final JavaScriptException e) {
			LoggingUtil.log(this, "onLoad() error: " + e);
		}
	}

	public void recalcHeight() {
		// Resetting to the baseline first lets scrollHeight measure the content, so the area can
		// shrink as well as grow; with a baseline of 40 and content needing 90, the height becomes
		// 90px, then returns to 40 once the text is deleted.
		setHeight(_initialHeight + "px");
		setHeight(Math.max(_initialHeight, getElement().getScrollHeight()) + "px");
	}

	@Override
	public void setText(final String text) {
		_empty = StringUtil.isBlank(text);
		// Blank text shows the description instead and switches the description style on.
		super.setText(_empty ? _descriptionText : text);

		setStyleName("gwt-TextArea-DescriptionText", _empty);

		// Heights are measured only when attached; a detached widget is measured later in onLoad.
		if (isAttached()) {
			recalcHeight();
		}
	}

	@Override
	public void setVisibleLines(final int lines) {
		super.setVisibleLines(lines);
		recalcHeight();
	}

	@Nonnull
	@Override
	public String getText() {
		// Returns an empty string while the placeholder is showing.
		if (_empty) {
			return "";
		} else {
			return Strings.nullToEmpty(super.getText());
		}
	}

	public int getMaxLength() {
		return _maxLength;
	}

	/**
	 * Applies on the next onUpdate; text already present is not trimmed right away.
	 */
	public void setMaxLength(final int maxLength) {
		_maxLength = maxLength;
	}

	public String getDescriptionText() {
		return _descriptionText;
	}

	public void setDescriptionText(final String descriptionText) {
		_descriptionText = descriptionText;

		// Only replaces the visible text while empty; otherwise the description is stored for the
		// next blank setText or blur.
		if (_empty) {
			super.setText(_descriptionText);
		}
	}
}
