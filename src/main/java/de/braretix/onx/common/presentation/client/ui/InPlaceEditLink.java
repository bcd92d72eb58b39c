/*
 * In-place editor for Link values on top of AbstractInPlaceEdit. Editing uses a panel with a title
 * text area and an href box. The display widget is rebuilt on every setShowValue, as an Anchor
 * when there is an href or a plain Label otherwise. getEditValue passes the href through
 * ClientStringUtil.toURL. Validation accepts every value.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.util.StringUtil;

public class InPlaceEditLink
extends AbstractInPlaceEdit<Link> {

	private static final BasicConstants BASIC= I18nMediator.BASIC_CONSTANTS;

	/**
	 * Not final because setShowValue replaces it; setTarget only affects the current instance.
	 */
	private Widget _show;
	private final Panel _edit;
	private final GrowingTextArea _title = new GrowingTextArea();
	private final TextBoxWithDescription _href= new TextBoxWithDescription();

	/**
	 * Kept so that anchors built later by setShowValue get the same target.
	 */
	private String _target= "";

	public InPlaceEditLink() {
		super(new Link("", ""));

		_show = new Anchor("", false);
		_edit = new FlowPanel();
		_edit.addStyleName("inlinePanel");
		_edit.add(_title);
		_edit.add(_href);
		_title.setDescriptionText(BASIC.linkTitle());
		_href.setDescriptionText(BASIC.linkHref());
		// Both fields get the same key handling from the base class.
		_title.addKeyDownHandler(getKeyDownHandler(true));
		_href.addKeyDownHandler(getKeyDownHandler(true));

		setShowWidget(_show);
		setEditWidget(_edit);
	}

	@Override
    protected Link getEditValue() {
		return new Link(_title.getText(), ClientStringUtil.toURL(_href.getText()));
	}

	@Override
    protected void setEditValue(final Link value) {
		if (value == null) {
			_title.setText("");
			_href.setText("");
		} else {
			_title.setText(value.getText());
			_href.setText(value.getHrefOrEmpty());
		}
		// Focusing the title makes editing start in the first field.
		_title.setFocus(true);
	}

	@Override
    protected void setShowValue(final Link value) {
		if (value == null) {
			// Null is treated as an empty link, which yields an empty Label.
			setShowValue(new Link("", ""));
			return;
		}

		// Example: title "" with href "h" gives an Anchor showing "h"; title "Docs" with a blank
		// href gives Label("Docs"). A blank href always produces a Label, whatever the title.
		final String text = ClientStringUtil.hasText(value.getText()) ? value.getText() : value.getHref();
		_show = StringUtil.isBlank(value.getHref()) ? new Label(value.getText()) : new Anchor(text, false, ClientStringUtil.toURL(value.getHref()), _target);
		setShowWidget(_show);

	}

	@Override
    protected void setWaitValue(final Link value) {
	}

	@Override
    protected String validate(final Link value) {
		return null;
	}

	public void setTitleMaxLength(final int len) {
		_title.setMaxLength(len);
	}

	public void setHrefMaxLength(final int len) {
		_href.setMaxLength(len);
	}

	public void setTarget(final String target) {
		_target= target;
		// Only an Anchor has a target; while a Label is shown the value is just remembered in
		// _target.
		if ((_show instanceof Anchor)) {
			((Anchor)_show).setTarget(target);
		}
	}

	public void setEditWidth(final String width) {
		_title.setWidth(width);
		_href.setWidth(width);
	}

}
