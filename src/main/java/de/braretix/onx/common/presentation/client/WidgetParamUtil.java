/*
 * Reads typed values from a positional String array of widget parameters, where a null array or
 * one too short for the index means the parameter is absent. For an absent slot, getEnumParam
 * returns the caller's default and getStringParamNullable returns null, while getStringParam
 * throws IllegalArgumentException. The boolean, int and long readers go through getStringParam, so
 * they throw for an absent slot too. The GlobalId readers go through getStringParamNullable.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Enums;

import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@SuppressWarnings("nls")
@ParametersAreNonnullByDefault
public final class WidgetParamUtil {

    private WidgetParamUtil() {
    }

    @Nonnull
    public static <T extends Enum<T>> T getEnumParam(@Nullable final String[] params, final int paramIndex, final Class<T> enumClass, final T defaultValue) {
        // A null array or an index at or past the end returns the default without logging; for
        // example, params {"A"} with index 1 gives 1 <= 1 and returns defaultValue.
        if (params == null || params.length <= paramIndex) {
            return defaultValue;
        }
        // Matching is by exact constant name, so a string differing only in case finds nothing and
        // takes the logged default path below.
        final T result = Enums.getIfPresent(enumClass, params[paramIndex]).orNull();
        if (result == null) {
            LoggingUtil.error("WidgetParamUtil", params[paramIndex] + " is not a valid enum value of type " + enumClass.getSimpleName() + ". Use default value " + defaultValue);
            return defaultValue;
        }
        return result;
    }

    @CheckForNull
    public static String getStringParamNullable(@Nullable final String[] params, final int paramIndex) {
        if (params != null && params.length > paramIndex) {
            return params[paramIndex];
        }
        return null;
    }

    @Nonnull
    public static String getStringParam(@Nullable final String[] widgetParams, final int paramIndex) {
        if (widgetParams != null && widgetParams.length > paramIndex) {
            return widgetParams[paramIndex];
        }
        LoggingUtil.log("WidgetParamUtil", "Widget params index " + paramIndex + "not exists.");
        throw new IllegalArgumentException("widget params index " + paramIndex + "not exists.");
    }

    @Nonnull
    public static <T extends GlobalId> T getGlobalIdParam(@Nullable final String[] widgetParams, final int paramIndex) {
        // A missing index or a null result from GlobalId.parse reaches this check.
        final T id = getGlobalIdParamNullable(widgetParams, paramIndex);
        if (id == null) {
            throw new IllegalArgumentException("Parsed globalId must not be null");
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    @CheckForNull
    public static <T extends GlobalId> T getGlobalIdParamNullable(@Nullable final String[] widgetParams, final int paramIndex) {
        // A missing index gives null. The unchecked cast is not verified, so a wrong T fails later
        // at the caller's use site.
        return (T) GlobalId.parse(getStringParamNullable(widgetParams, paramIndex));
    }

    public static boolean getBooleanParam(@Nullable final String[] widgetParams, final int paramIndex) {
        // Boolean.parseBoolean does not throw for a present value: only "true", in any letter
        // case, gives true, and every other string gives false.
        return Boolean.parseBoolean(getStringParam(widgetParams, paramIndex));
    }

    public static int getIntParam(@Nullable final String[] widgetParams, final int paramIndex) {
        // A present value that is not numeric or lies outside the int range makes Integer.parseInt
        // throw NumberFormatException.
        return Integer.parseInt(getStringParam(widgetParams, paramIndex));
    }

    @Nonnull
    public static Long getLongParam(@Nullable final String[] widgetParams, final int paramIndex) {
        // The primitive long is boxed to fit the Long return type, and bad input throws
        // NumberFormatException as in getIntParam.
        return Long.parseLong(getStringParam(widgetParams, paramIndex));
    }
}
