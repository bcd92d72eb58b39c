package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;

/**
 * Specialized {@link CronTriggerFactoryBean} that understands that an empty
 * string is not a valid cron expression.
 *
 */
@ParametersAreNonnullByDefault
public class SuperopertyJobTriggerBean extends CronTriggerFactoryBean {

	/**
	 * Far-future, but syntactically correct cron expression.
	 */
	private static final String EMPTY_CRON_EXPR = "59 59 23 31 12 ? 2099";

	/**
	 * The property's value is read once here, at configuration time. Later changes reach the
	 * scheduler through SuperopertyRescheduler.
	 */
	public void setCronExpressionProperty(final Property property) {
		setCronExpression(emptyStringToCronExpr(property.getStringValue()));
	}

	/**
	 * Takes a string and returns it unmodified if not blank. Otherwise
	 * {@link #EMPTY_CRON_EXPR} is returned.
	 *
	 * @param expr
	 *            cron expression, may be blank
	 * @return a non-blank cron expression
	 */
	@Nonnull
	static String emptyStringToCronExpr(@Nullable final String expr) {
		// Null, empty and whitespace-only values all map to EMPTY_CRON_EXPR. Any other text passes
		// through unchanged and may still fail later cron parsing.
		return StringUtils.isBlank(expr) ? EMPTY_CRON_EXPR : expr;
	}

}
