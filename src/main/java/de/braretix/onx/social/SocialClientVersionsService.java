/*
 * Reads the social app's platform and version code from the User-Agent header and checks that code
 * against a minimum for each platform. getVersion tries the Android pattern first, then the iOS
 * pattern, and otherwise returns an unknown-platform version. Android codes are parsed as one
 * integer, while iOS dotted versions are packed into major*1000000 + minor*1000 + bugfix.
 * checkVersion compares the code with the minimum for its platform and returns either the shared
 * valid result or a new result flagged true with a message; an unknown platform always passes.
 */
package de.braretix.onx.social;

import com.google.common.base.MoreObjects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SocialClientVersionsService {
    /**
     * Compared directly with the integer taken from the User-Agent. For example, JustSocial/40300
     * passes and JustSocial/40299 fails.
     */
    public static final long ANDROID_MIN_APP_VERSION_CODE = 40_300;
    public static final long IOS_MIN_APP_VERSION_CODE = 3_011_000; // 3011000 <- representation of JustSocials app version 3.11.0

    private static final Logger LOG = LoggerFactory.getLogger(SocialClientVersionsService.class);

    /**
     * e.g.
     * JustSocial/20600 (Android/9; PIX
     */
    private static final Pattern ANDROID_SOCIAL_VERSION_CODE_PATTERN = Pattern.compile("\\bJustSocial/(\\d+)\\b.*\\(Android/.*");

    /**
     * e.g.
     * JustSocial/3.11.0 Build/398 iOS/14.8
     */
    private static final Pattern IOS_SOCIAL_VERSION_CODE_PATTERN = Pattern.compile("\\bJustSocial/(\\d+\\.\\d+(?:\\.\\d+)?) Build/\\d+ iOS/");

    /**
     * Splits the version captured by the iOS pattern into major, minor and an optional bugfix
     * group. iosVersion uses matches(), so the whole captured text must fit.
     */
    private static final Pattern IOS_SOCIAL_APP_VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    @Nonnull
    public SocialClientVersionCheckResult checkVersion(SocialClientVersion version) {
        switch (version.getPlatform()) {
            case ANDROID: {
                // A parse failure yields -1, so an unparsable code always fails this check.
                if (version.getVersionCode() >= ANDROID_MIN_APP_VERSION_CODE) {
                    return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
                }
                String androidErrorMessage = errorMessage(SocialClientVersion.Platform.ANDROID, version.getVersionCode(), ANDROID_MIN_APP_VERSION_CODE);
                // A new result flagged true is built only in the too-low branches. Versions that
                // pass reuse the shared constant.
                return new SocialClientVersionCheckResult(true, androidErrorMessage);
            }
            case IOS: {
                if (version.getVersionCode() >= IOS_MIN_APP_VERSION_CODE) {
                    return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
                }
                String iosErrorMessage = errorMessage(SocialClientVersion.Platform.IOS, version.getVersionCode(), IOS_MIN_APP_VERSION_CODE);
                return new SocialClientVersionCheckResult(true, iosErrorMessage);
            }
            // No minimum applies when the platform was not detected, and that includes a request
            // with no User-Agent header.
            case UNKNOWN:
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
            default:
                return SocialClientVersionCheckResult.VALID_VERSION_CODE_CHECK_RESULT;
        }
    }

    @Nonnull
    private static String errorMessage(SocialClientVersion.Platform platform, long versionCode, long minimumVersionCode) {
        // For example, Android code 40000 gives "Found version 40000, min version for" followed by
        // the platform's display name, "is 40300".
        return String.format("The app version code is too low. " +
                        "Found version %d, min version for %s is %d",
                versionCode,
                platform.displayName(),
                minimumVersionCode);
    }

    @Nonnull
    public static SocialClientVersion getVersion(HttpServletRequest request) {
        String userAgent = request.getHeader("User-Agent");
        // With the header missing, the version is unknown, and checkVersion then lets it pass.
        if (userAgent == null) {
            return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
        }

        // Android is tried first, so a User-Agent that matches both patterns is classed as
        // Android.
        String androidVersionString = findVersionCode(userAgent, ANDROID_SOCIAL_VERSION_CODE_PATTERN);
        if (androidVersionString != null) {
            return new SocialClientVersion(SocialClientVersion.Platform.ANDROID, androidVersion(androidVersionString));
        }

        String iosVersionString = findVersionCode(userAgent, IOS_SOCIAL_VERSION_CODE_PATTERN);
        if (iosVersionString != null) {
            return new SocialClientVersion(SocialClientVersion.Platform.IOS, iosVersion(iosVersionString));
        }

        return SocialClientVersion.UNKNOWN_PLATFORM_VERSION;
    }

    /**
     * The pattern captures digits only, so parsing fails only when the number exceeds the long
     * range. In that case this returns -1 instead of throwing.
     */
    private static long androidVersion(String versionCode) {
        try {
            return Long.parseLong(versionCode);
        } catch (NumberFormatException versionParseException) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1;
        }
    }

    private static long iosVersion(String versionCode) {
        final Matcher matcher = IOS_SOCIAL_APP_VERSION_PATTERN.matcher(versionCode);
        if (!matcher.matches() || matcher.groupCount() < 3) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1;
        }
        final String majorVersionString = matcher.group(1);
        final String minorVersionString = matcher.group(2);
        // A missing bugfix part counts as 0, so both 3.11 and 3.11.0 give 3011000.
        final String bugfixVersionString = MoreObjects.firstNonNull(matcher.group(3), "0");
        try {
            // Packs the parts in steps of 1000. For 3.11.0: 3, then *1000 gives 3000, +11 gives
            // 3011, *1000 gives 3011000, and +0 leaves 3011000, which equals
            // IOS_MIN_APP_VERSION_CODE.
            long version = Long.parseLong(majorVersionString);
            version *= 1000;
            version += Long.parseLong(minorVersionString);
            version *= 1000;
            version += Long.parseLong(bugfixVersionString);
            return version;
        } catch (NumberFormatException versionParseException) {
            LOG.warn("Version code \"" + versionCode + "\" cannot be parsed.");
            return -1;
        }
    }

    @CheckForNull
    private static String findVersionCode(String userAgent, Pattern pattern) {
        Matcher matcher = pattern.matcher(userAgent);
        // find() accepts a match anywhere in the header, so text before JustSocial/ is ignored.
        // Group 1 holds the captured version text.
        boolean found = matcher.find();
        return found ? matcher.group(1) : null;
    }
}
