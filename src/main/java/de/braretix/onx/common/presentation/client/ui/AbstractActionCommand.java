package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.model.DeactivatableDialogBoxType;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Provide success feedback as toasty. Also show an optional confirmation dialogue before calling the service,
 * but only if the dialogue is not deactivated.
 * <p/>
 * To add a click action to this command subclass this. The widget needs to be a widget and must implement the
 * HasClickHandlers-interface.
 *
 * @param <T> The input parameter given to the server
 * @param <U> The result the server returns
 */
public abstract class AbstractActionCommand<T, U> extends Composite {

    /** The object to give to the server for lookup */
    protected final T _dataObject;

    /**
     * Handlers run in the order they were added, after the success popup.
     */
    private final List<ActionCommandSuccessHandler<T, U>> _afterSuccessHandlers = Lists.newArrayList();

    /**
     * Constructor.
     *
     * @param widget       the widget that triggers this action
     * @param dataObject   the object that the server needs to execute the action
     */
    protected <W extends Widget & HasClickHandlers> AbstractActionCommand(final W widget, final T dataObject) {
        _dataObject = dataObject;
        widget.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {

                // A null question skips confirmation entirely and the command runs at once.
                final String confirmQuestionText = getConfirmQuestionText();
                if (confirmQuestionText != null) {
                    // The popup's click handler runs the command only when the user confirms.
                    ConfirmPopup popup = ConfirmPopup.makeConfirmPopup(confirmQuestionText, new ClickHandler() {
                        @Override
                        public void onClick(final ClickEvent clickEvent) {
                            doCommand();
                        }
                    });
                    popup.setDeactivatableDialogBoxType(getComfirmQuestionDeactivateType());
                    // If the user has turned this dialogue type off, nothing is shown and the
                    // command runs straight away, so the action is never silently dropped.
                    boolean popupWasShown = popup.showIfNotDeactivated();
                    if (!popupWasShown) {
                        // no popup -> just execute the action
                        doCommand();
                    }
                } else {
                    // no popup -> just execute the action
                    doCommand();
                }

            }
        });
        // The triggering widget becomes this composite's root, so the command is placed in the
        // layout where the widget would go.
        initWidget(widget);
    }

    protected abstract void doCommand(T dataObject, @Nonnull AsyncCallback<U> callback);

    /**
     * Runtime errors thrown while starting the call are only logged, so a failing click does not
     * spread into the click handling; errors from the async result go to the callback.
     */
    private void doCommand() {
        try {
            doCommand(_dataObject, new ErrorHandlingAsyncCallback<U>() {
                @Override
                public void handleSuccess(final U result) {
                    final String actionSucceedText = getActionSucceedText();
                    if (actionSucceedText != null) {
                        // The success toast is passed a display value of 2.
                        WidgetUtil.showPopUp(2, actionSucceedText);
                    }

                    for (final ActionCommandSuccessHandler<T, U> handler : _afterSuccessHandlers) {
                        handler.afterSuccess(_dataObject, result);
                    }
                }
            });
        } catch (final RuntimeException ex) {
            LoggingUtil.error(this, ex.toString());
        }
    }

    public void addSuccessHandler(final ActionCommandSuccessHandler<T, U> handler) {
        _afterSuccessHandlers.add(handler);

    }

    /**
     * Defines the question that is shown to the user, if they confirm the action.
     *
     * @return Return null to avoid the confirmation dialogue completely.
     */
    protected abstract String getConfirmQuestionText();

    /**
     * Defines the type under which the confirmation dialogue can be deactivated.
     *
     * @return the deactivation type of the confirmation dialogue
     */
    protected abstract DeactivatableDialogBoxType getComfirmQuestionDeactivateType();

    /**
     * Text to show an a success toasty.
     *
     * @return Return null to avoid the toasty.
     */
    protected abstract String getActionSucceedText();

}
