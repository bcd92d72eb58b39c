/*
 * Shows a list of password rules, each as an icon plus a translated label, and switches icons
 * between OK and REMOVE as input is checked. On construction it asks the person mediator to
 * validate a null password and adds one row per returned result, so the result list decides which
 * rule rows exist. checkPassword later validates the real password and updates rows whose message
 * key matches a result. checkPasswordMatch adds one extra row for the re-entered password on its
 * first call and only updates that row's icon afterwards. Rule rows exist only after the first
 * asynchronous call returns, so a checkPassword answer that arrives earlier finds no rule rows to
 * update.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.person.presentation.client.PersonMediator;

import java.util.List;
import java.util.Objects;

public class PasswordValidationWidget extends Composite {
    /**
     * Created once through deferred binding and shared by every instance of this widget.
     */
    private static final PasswordValidationWidgetUiBinder UIBINDER = GWT.create(PasswordValidationWidgetUiBinder.class);
    /**
     * Bound from the template; holds the rule rows and, once created, the password-match row.
     */
    @UiField FlowPanel _content;
    /**
     * Null until the first checkPasswordMatch call creates it.
     */
    private PasswordValidationEntry _passwordNotMatchEntry;

    public PasswordValidationWidget() {
        // The template must be bound first, because the callback started next adds rows to
        // _content.
        initWidget(UIBINDER.createAndBindUi(this));
        initValidationMessages();
    }

    private void initValidationMessages() {
        // Validates a null password; each result of this call becomes one row, in result order.
        PersonMediator.getInstance().validatePassword(null, new ErrorHandlingAsyncCallback<List<ValidationResult>>() {
            @Override
            public void handleSuccess(final List<ValidationResult> result) {
                for (final ValidationResult r : result) {
                    _content.add(new PasswordValidationEntry(r.getStatus(), r.getMessage()));
                }
            }
        });
    }

    public boolean checkPasswordMatch(final String password, final String reenterPassword) {
        // Objects.equals treats two nulls as equal, so only the hasText check can reject a pair of
        // null values.
        final boolean result = ClientStringUtil.hasText(password) && Objects.equals(password, reenterPassword);
        final ValidationResult.Status passwordMatch = result ? ValidationResult.Status.OK : ValidationResult.Status.ERROR;
        // The first call builds the row from a fixed dictionary and key and appends it after the
        // rows present at that moment. Later calls reuse it, so the row is never added twice.
        if (_passwordNotMatchEntry == null) {
            final I18nMessage message = new I18nMessage();
            message.setDictionaryName("BasicConstants");
            message.setKey("passwordDoNotMatch");
            _passwordNotMatchEntry = new PasswordValidationEntry(passwordMatch, message);
            _content.add(_passwordNotMatchEntry);
        } else {
            // Only the icon changes; the label keeps the text resolved when the row was built.
            _passwordNotMatchEntry.updateIcon(passwordMatch);
        }
        return result;
    }

    public void checkPassword(final String password) {
        PersonMediator.getInstance().validatePassword(password, new ErrorHandlingAsyncCallback<List<ValidationResult>>() {
            @Override
            public void handleSuccess(final List<ValidationResult> result) {
                // Each result is checked against every child of _content, so the cost is results
                // times rows. A result whose key matches no row changes nothing.
                for (final ValidationResult r : result) {

                    for (int i = 0; i < _content.getWidgetCount(); i++) {
                        final Widget w = _content.getWidget(i);
                        // Skips any child that is not a validation row.
                        if (w instanceof PasswordValidationEntry) {
                            final PasswordValidationEntry e = (PasswordValidationEntry) w;
                            if (e.getKey().equals(r.getMessage().getKey())) {
                                e.updateIcon(r.getStatus());
                            }
                        }
                    }
                }
            }
        });
    }

    @UiTemplate("templates/PasswordValidationWidget.ui.xml")
    interface PasswordValidationWidgetUiBinder extends UiBinder<HTMLPanel, PasswordValidationWidget> {}

    /**
     * One row, with the status icon at index 0 and the label at index 1. The message key is kept
     * so later results can be matched to the row.
     */
    private static class PasswordValidationEntry extends Composite {
        private final String _key;
        private final FlowPanel _panel = new FlowPanel();

        PasswordValidationEntry(final ValidationResult.Status status, final I18nMessage message) {
            _key = message.getKey();
            // The icon must be added before the label, because updateIcon replaces whatever sits
            // at index 0.
            _panel.add(getIconByStatus(status));
            _panel.add(new Label(I18nMediator.resolveMessage(message)));
            initWidget(_panel);
        }

        private static Icon getIconByStatus(final ValidationResult.Status status) {
            // Any status other than OK, including null, gets the REMOVE icon.
            final IconType iconType = status == ValidationResult.Status.OK ? IconType.OK : IconType.REMOVE;
            return new Icon(iconType);
        }

        void updateIcon(final ValidationResult.Status status) {
            // Removes the old icon and inserts a new one at index 0, which keeps the label at
            // index 1.
            _panel.remove(0);
            _panel.insert(getIconByStatus(status), 0);
        }

        String getKey() {
            return _key;
        }
    }
}
