/*
 * The contract between the message composer presenter and its view. The presenter drives the view
 * through these setters. The view reports submit, cancel and attach or detach events back through
 * Presenter, which also receives the text area events it inherits.
 */
package de.braretix.gwt.user.client.ui;

import de.braretix.onx.common.presentation.client.ui.TextAreaView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MessageComposerView {
	/**
	 * The attach and detach callback lets the presenter tie registrations, such as the leave-page
	 * confirmation, to the time the view is attached.
	 */
	public interface Presenter extends TextAreaView.Presenter {
		
		public void onSubmit();
		
		void onCancel();
		
		/*
		 * Tell when view is attached and detached
		 */
		public void onAttachOrDetach(boolean attached);
	}
	
	void setPresenter(MessageComposerView.Presenter presenter);
	
	public void setSubmitButtonText(String text);
	
	public void setFocus(boolean focused);
	
	/**
	 * Never null, so callers may trim or compare the result directly.
	 */
	@Nonnull
	public String getText();
	
	public void clear();
	
	public void setCancelVisible(boolean cancelVisible);
	
	public void setSubmitPanelVisible(boolean submitPanelVisible);
	
	public void setText(@Nullable String text);
	
	public void setSubmitEnabled(boolean submitEnabled);
	
	public void setMessageTextEnabled(boolean messageTextEnabled);
}
