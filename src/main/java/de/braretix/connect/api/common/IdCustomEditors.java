/*
 * Registers property editors so that request parameters and path variables of type ItemId,
 * NotificationId and ThemeId can be bound from text in the advised controllers. Spring runs
 * initBinder for each data binder it creates for those controllers. The ItemId editor leaves
 * parsing entirely to ItemId.parse. The notification and theme editors first require the text to
 * start with their id type's name followed by its delimiter, rejecting other text with
 * IllegalArgumentApiException, and then take the numeric part from GlobalId.parseId.
 */
package de.braretix.connect.api.common;

import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import java.beans.PropertyEditorSupport;

import javax.annotation.Nonnull;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Applies only to controllers under the API packages (connect and profile API); registers text-to-id conversion
 * for request parameters and path variables.
 */
@ControllerAdvice(basePackages = { "de.braretix.connect.api", "de.braretix.profile.api" })
public class IdCustomEditors {

  @InitBinder
  public void initBinder(@Nonnull final WebDataBinder dataBinder) {
    // New editor instances are made on every call because PropertyEditorSupport keeps the
    // converted value as state.
    dataBinder.registerCustomEditor(ItemId.class, new PropertyEditorSupport() {
      @Override
      public void setAsText(final String text) {
        // Validation and errors for malformed text are left to ItemId.parse.
        setValue(ItemId.parse(text));
      }
    });
    dataBinder.registerCustomEditor(NotificationId.class, new PropertyEditorSupport() {
      @Override
      public void setAsText(final String text) {
        // The prefix check rejects an id of another type even when its numeric part would parse.
        if (!text.startsWith(IdType.NOTIFICATION_ID.getName() + IdType.NOTIFICATION_ID.getDelimiter())) {
          throw new IllegalArgumentApiException("Expected a notification ID, but instead got " + text);
        }
        final Long id = GlobalId.parseId(text);
        // When parseId returns null no value is set, so a freshly created editor keeps its initial
        // null value.
        if (id != null) {
          setValue(new NotificationId(id));
        }
      }
    });
    dataBinder.registerCustomEditor(ThemeId.class, new PropertyEditorSupport() {
      @Override
      public void setAsText(final String text) {
        // Same prefix rule as the notification editor, using the theme id type.
        if (!text.startsWith(IdType.THEME_ID.getName() + IdType.THEME_ID.getDelimiter())) {
          throw new IllegalArgumentApiException("Expected a theme ID, but instead got " + text);
        }
        final Long id = GlobalId.parseId(text);
        // As above, a null parse result leaves the value unset.
        if (id != null) {
          setValue(new ThemeId(id));
        }
      }
    });
  }
}
