/*
 * Start-configuration fields whose values are plain strings, stored under the given names. Both
 * conversions return their argument unchanged, so the text read back is exactly the text written.
 */
package de.braretix.onx.common.presentation.shared.config;

import javax.annotation.Nonnull;

public enum StringStartConfigurationField implements StartConfigurationField<String> {
    IMAGE_SERVER_URL("imageServerUrl"),
    PLATFORM_VERSION("platformVersion"),
    PAGE_TITLE_SUFFIX("pageTitleSuffix"),
    CUSTOMER_JAVA_SCRIPT("customerJavaScript");

    private final String _name;

    private StringStartConfigurationField(@Nonnull final String name) {
        _name = name;
    }

    @Override
    public String convertFromString(final String text) {
        return text;
    }

    @Override
    public String convertToString(final String value) {
        return value;
    }

    @Override
    public String getName() {
        return _name;
    }
}
