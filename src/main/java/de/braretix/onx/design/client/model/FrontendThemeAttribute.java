/*
 * Holds one theme attribute as a theme id, an attribute type and a string value that setValue can
 * change in place. FROM_ITHEME_ELEMENT copies any IThemeAttribute into this class, turning null
 * into null so callers can filter it out. Equality and hashing compare all three fields through
 * one shared array.
 */
package de.braretix.onx.design.client.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FrontendThemeAttribute implements IThemeAttribute, IsSerializable {

	public static final Function<IThemeAttribute, FrontendThemeAttribute> FROM_ITHEME_ELEMENT = new Function<IThemeAttribute, FrontendThemeAttribute>() {

		@Override
		public FrontendThemeAttribute apply(final IThemeAttribute input) {
			// A null input yields null rather than an exception, which is why
			// FrontendTheme.attributesToMap filters nulls after this transform.
			if (input == null) {
				return null;
			}
			return new FrontendThemeAttribute(input);
		}
	};

	private ThemeId _themeId;

	private String _value;

	private ThemeAttributeType _attributeType;

	@Deprecated
	/* GWT only */
	public FrontendThemeAttribute() {
		// GWT constructor
	}

	private FrontendThemeAttribute(@Nonnull final IThemeAttribute origin) {
		this(origin.getThemeId(), origin.getAttributeType(), origin.getValue());
	}

	public FrontendThemeAttribute(@Nullable final ThemeId themeId, @Nonnull final ThemeAttributeType attributeType,
			@Nullable final String value) {
		_themeId = themeId;
		_value = value;
		_attributeType = attributeType;
	}

	@Override
	public ThemeId getThemeId() {
		return _themeId;
	}

	@Override
	public String getValue() {
		return _value;
	}

	/**
	 * The value is part of equals and hashCode, so changing it changes the hash; an instance must
	 * not be changed while it is a key in a hash-based collection.
	 */
	public void setValue(@Nullable final String value) {
		_value = value;
	}

	@Override
	public ThemeAttributeType getAttributeType() {
		return _attributeType;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("themeId", _themeId) //
				.add("value", _value) //
				.add("attribute", _attributeType) //
				.toString();
	}

	@Nonnull
	private Object[] getHashObjects() {
		// Field order here must stay the same for every instance, since equals compares these
		// arrays element by element.
		return new Object[] { _themeId, _value, _attributeType };
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || //
				obj != null && obj instanceof FrontendThemeAttribute //
				&& Arrays.equals(getHashObjects(), ((FrontendThemeAttribute) obj).getHashObjects());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(getHashObjects());
	}

}
