package de.braretix.onx.social;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * The platform and the version code of the JustSocial app that sent a request.
 */
public final class SocialClientVersion {

    /**
     * The platforms of the app.
     */
    public enum Platform {
        ANDROID("Android"),
        IOS("iOS"),
        /**
         * Used for requests from no known app, together with version code -1.
         */
        UNKNOWN("unknown platform");

        private final String _displayName;

        private Platform(final String displayName) {
            _displayName = displayName;
        }

        @Nonnull
        public String displayName() {
            // The name used in messages and logs, unlike the constant name.
            return _displayName;
        }
    }

    /**
     * A request that did not come from a known app.
     */
    public static final SocialClientVersion UNKNOWN_PLATFORM_VERSION = new SocialClientVersion(Platform.UNKNOWN, -1);

    private final Platform _platform;

    /**
     * -1 means the version code is not known. See UNKNOWN_PLATFORM_VERSION.
     */
    private final long _versionCode;

    /**
     * @param versionCode
     *          the version code of the app, -1 if it is not known
     */
    public SocialClientVersion(@Nonnull final Platform platform, final long versionCode) {
        _platform = platform;
        _versionCode = versionCode;
    }

    @Nonnull
    public Platform getPlatform() {
        return _platform;
    }

    public long getVersionCode() {
        return _versionCode;
    }

    @Override
    public String toString() {
        // Used for logs, giving the platform constant and the code.
        return MoreObjects.toStringHelper(this).add("platform", _platform).add("versionCode", _versionCode).toString();
    }
}
