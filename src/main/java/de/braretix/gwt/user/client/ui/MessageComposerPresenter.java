/*
 * A presenter for a message composer view that controls when the message can be submitted and when
 * the submit panel is shown. A submit locks the view and passes the text to the parent with a
 * callback, which unlocks the view again on success or failure. Submit is disabled whenever the
 * trimmed text is one of the forbidden texts. The panel is shown when auto-hide is off, or when
 * the panel-visible flag is set; focus sets that flag, and blur clears it only if the text is
 * blank. While the view is attached, a history-change confirmation is registered that asks for
 * confirmation when the text differs from the last saved baseline.
 */
package de.braretix.gwt.user.client.ui;

import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.web.bindery.event.shared.HandlerRegistration;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MessageComposerPresenter<T> implements MessageComposerView.Presenter {
	protected final MessageComposerView _view;
	private final ClientFactory _clientfactory;
	private final ParentPresenter<T> _parent;
	
	public MessageComposerPresenter(final ClientFactory clientfactory, final ParentPresenter<T> parent, final String textPlaceholder) {
		this(clientfactory, parent, clientfactory.commonClientFactory().messageComposerView(textPlaceholder));
	}
	
	public MessageComposerPresenter(final ClientFactory clientfactory, final ParentPresenter<T> parent, final MessageComposerView view) {
		_clientfactory = clientfactory;
		_parent = parent;
		_view = view;
		_view.setPresenter(this);
		// The view's initial text is the baseline, so a freshly built composer does not count as
		// changed.
		_originalText = _view.getText();
	}
	
	public void setFocus(final boolean focused) {
		_view.setFocus(focused);
	}
	
	@Override
	public void onCancel() {
		_parent.onCancel();
	}
	
	@Override
	public void onSubmit() {
		// Both controls stay locked while the request is pending, so the same text cannot be sent
		// twice.
		_view.setSubmitEnabled(false);
		_view.setMessageTextEnabled(false);
		_parent.onSubmit(_view.getText(), new ErrorHandlingAsyncCallback<T>(_clientfactory) {
			
			@Override
			public void handleSuccess(final T result) {
				// Submit succeeded: hide the panel, empty the editor and treat the empty text as
				// the new baseline, so leaving the page asks for no confirmation.
				setSubmitPanelVisible(false);
				_view.clear();
				_originalText = _view.getText();
				// enable submit button again after clearing the view
				updateSubmitEnabled();
				_view.setMessageTextEnabled(true);
				_parent.onSubmitSuccess(result);
			}
			
			@Override
			public void handleFailure(final Throwable cause) {
				// re-enable the text and the disabled submit button
				_view.setMessageTextEnabled(true);
				// The text is kept on failure, so the user can edit it and send it again.
				updateSubmitEnabled();
				_parent.onSubmitFailure();
				// standard error handling
				super.handleFailure(cause);
			}
			
		});
	}
	
	@Override
	public void onUpdate() {
		updateSubmitEnabled();
	}
	
	@Override
	public void onFocus() {
		setSubmitPanelVisible(true);
	}
	
	@Override
	public void onBlur() {
		// The panel stays open after blur while there is typed text, so the submit button can
		// still be clicked.
		if (StringUtil.isBlank(_view.getText())) {
			setSubmitPanelVisible(false);
		}
	}
	
	private void setSubmitPanelVisible(final boolean submitPanelVisible) {
		_submitPanelVisible = submitPanelVisible;
		updateSubmitPanelVisible();
	}
	
	public void setAutoHideSubmitPanel(final boolean autoHideSubmitPanel) {
		_autoHideSubmitPanel = autoHideSubmitPanel;
		updateSubmitPanelVisible();
	}
	
	private void updateSubmitPanelVisible() {
		// With auto-hide off (the default) the panel is always shown. With auto-hide on it follows
		// the focus flag; for example, autoHide=true and flag=false hides it.
		_view.setSubmitPanelVisible(!_autoHideSubmitPanel || _submitPanelVisible);
	}
	
	public void setText(final String text) {
		// The given text becomes the new baseline, so the confirmation check does not count it as
		// a user edit.
		_originalText = text;
		_view.setText(text);
		onUpdate();
	}
	
	public void setForbiddenTexts(final ImmutableSet<String> forbiddenTexts) {
		// Forbidden texts are stored trimmed, so " hello " is kept as "hello".
		_forbiddenTexts = FluentIterable.from(forbiddenTexts).transform(new Function<String, String>() {
			
			@Override
			public String apply(@Nullable final String input) {
				// An ImmutableSet holds no null elements, so trim never sees null here.
				return input.trim();
			}
		}).toSet();
		updateSubmitEnabled();
	}
	
	private void updateSubmitEnabled() {
		// The text is trimmed before the lookup. For example, with forbidden {"hello"} the text
		// "hello  " disables submit. With the default empty set, any text, including blank text,
		// leaves submit enabled.
		_view.setSubmitEnabled(!_forbiddenTexts.contains(_view.getText().trim()));
	}
	
	public void setSubmitButtonText(final String submitButtonText) {
		_view.setSubmitButtonText(submitButtonText);
	}
	
	public void setCancelVisible(final boolean cancelVisible) {
		_view.setCancelVisible(cancelVisible);
	}
	
	/**
	 * Off by default, which keeps the submit panel always visible.
	 */
	private boolean _autoHideSubmitPanel = false;
	private boolean _submitPanelVisible = false;
	/**
	 * Starts empty and is replaced only by setForbiddenTexts.
	 */
	private ImmutableSet<String> _forbiddenTexts = ImmutableSet.of();
	@ParametersAreNonnullByDefault
	public interface ParentPresenter<T> {
		
		/**
		 * The parent must complete the callback, or the composer stays locked.
		 */
		void onSubmit(String text, AsyncCallback<T> callback);
		
		void onCancel();
		
		void onSubmitFailure();
		
		void onSubmitSuccess(T result);
	}
	
	private final class MessageComposerConfirmHistoryChangeCallback implements HistoryManager.ConfirmHistoryChangeCallback {
		@Override
		public boolean confirmNeeded() {
			// Confirmation is needed whenever the current text differs from the baseline;
			// Objects.equals also handles a null baseline.
			return !Objects.equals(_originalText, _view.getText());
		}
	}
	
	private String _originalText;
	
	@OverridingMethodsMustInvokeSuper
	@Override
	public void onAttachOrDetach(final boolean attached) {
		// Any earlier registration is removed first, so repeated attach events never leave two
		// confirmations registered.
		if (_confirmEventRegistration != null) {
			_confirmEventRegistration.removeHandler();
		}
		// The confirmation is registered only while the view is attached; detaching leaves it
		// cleared to null.
		_confirmEventRegistration = attached ? _clientfactory.historyManager().confirmNextHistoryChange(new MessageComposerConfirmHistoryChangeCallback()) : null;
	}
	
	/**
	 * Null while detached; otherwise this is the current confirmation registration.
	 */
	private HandlerRegistration _confirmEventRegistration;
}
