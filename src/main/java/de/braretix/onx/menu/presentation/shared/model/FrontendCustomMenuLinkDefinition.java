/*
 * A menu link whose already translated text, target URL and icon come from the caller rather than
 * from an entity. All three values feed into the key, and visitors receive it through
 * visitCustomLink.
 */
package de.braretix.onx.menu.presentation.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public class FrontendCustomMenuLinkDefinition extends FrontendMenuLinkDefinition {

	private static final long serialVersionUID = 1L;

	private String _translatedText;

	private String _url;

	private IconType _icon;
	
	/**
	 * Needed by serialization; the text, URL and icon stay null until deserialization fills them.
	 */
	@Deprecated
	public FrontendCustomMenuLinkDefinition() {
	}

	@ParametersAreNonnullByDefault
	public FrontendCustomMenuLinkDefinition(ExpandStatus expandStatus, IconType icon, String url, String translatedText, boolean showIcon) {
		super(expandStatus, showIcon);
		_icon = icon;
		_url = url;
		_translatedText = translatedText;
	}

	@Nonnull
	public IconType getIcon() {
		return _icon;
	}

	@Nonnull
	public String getUrl() {
		return _url;
	}

	@Nonnull
	public String getTranslatedText() {
		return _translatedText;
	}
	
	@Override
	protected ImmutableList<?> getKeyFields() {
		// The order here is text, URL, icon, which differs from the constructor's order.
		// Reordering this list changes the key's value list.
		return ImmutableList.of(_translatedText, _url, _icon);
	}

	@Override
	public <R> R accept(Visitor<R> visitor) {
		return visitor.visitCustomLink(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(FrontendCustomMenuLinkDefinition.class)
			.add("super", super.toString())
			.add("icon", _icon)
			.add("url", _url)
			.add("translatedText", _translatedText)
			.toString();
	}
	
}
