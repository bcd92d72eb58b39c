/*
 * Turns enum constants into display texts. The map-backed implementation either creates its own
 * HashMap or works directly on the map given to it, so addI18NText writes into that caller's map.
 */
package de.braretix.onx.common.presentation.client.ui;

import java.util.HashMap;
import java.util.Map;

public interface EnumOptionI18NResolver<T extends Enum<T>> {
	String getI18NText(T key);

	public static class MapEnumOptionI18NResolver<T extends Enum<T>> implements EnumOptionI18NResolver<T> {

		private final Map<T, String> _i18nTextMap;

		public MapEnumOptionI18NResolver() {
			_i18nTextMap = new HashMap<>();
		}

		public MapEnumOptionI18NResolver(final Map<T, String> i18nTextMap) {
			_i18nTextMap = i18nTextMap;
		}

		public void addI18NText(final T key, final String value) {
			_i18nTextMap.put(key, value);
		}

		@Override
		public String getI18NText(final T key) {
			// Returns null for a constant that has no text; EnumRadioButtonWidget would then build
			// a label from that null.
			return _i18nTextMap.get(key);
		}

	}
}
