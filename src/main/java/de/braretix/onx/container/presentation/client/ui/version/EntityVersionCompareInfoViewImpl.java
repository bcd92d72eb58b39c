package de.braretix.onx.container.presentation.client.ui.version;

import com.github.gwtbootstrap.client.ui.Row;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * implementation of EntityVersionCompareResultInfoView
 */
public class EntityVersionCompareInfoViewImpl implements EntityVersionCompareResultInfoView {
	/**
	 * Template path is relative to this class's package.
	 */
	@UiTemplate("templates/EntityVersionCompareInfoViewImpl.ui.xml")
	interface EntityVersionCompareInfoViewUiBinder extends UiBinder<Widget, EntityVersionCompareInfoViewImpl> {
	}
	
	/** the ui binder */
	private static final EntityVersionCompareInfoViewUiBinder BINDER = GWT.create(EntityVersionCompareInfoViewUiBinder.class);
	
	/**
	 * label showing version description
	 */
	@UiField Label _firstVersionLabel;   
	
	/**
	 * label showing version description
	 */
	@UiField Label _secondVersionLabel;   
	
	/**
	 * label showing the release date
	 */
	@UiField Label _firstVersionReleaseDateLabel;   
	
	/**
	 * label showing the release date
	 */
	@UiField Label _secondVersionReleaseDateLabel;   
	
	/**
	 * label showing the expiration date
	 */
	@UiField Label _firstVersionExpirationDateLabel;   
	
	/**
	 * label showing the expiration date
	 */
	@UiField Label _secondVersionExpirationDateLabel;   
	
	/**
	 * label showing the creation date and user
	 */
	@UiField Label _firstVersionCreationDateLabel;   
	
	/**
	 * label showing the creation date and user
	 */
	@UiField Label _secondVersionCreationDateLabel;   
	
	/**
	 * label showing the change message
	 */
	@UiField Label _firstVersionChangeMessageLabel;   
	
	/**
	 * label showing the change message
	 */
	@UiField Label _secondVersionChangeMessageLabel;   
	
	/**
	 * row showing the change message
	 */
	@UiField Row _changeMessageRow;
	
	/**
	 * row showing the release date
	 */
	@UiField Row _releaseDateRow;
	
	/**
	 * row showing the expiration date
	 */
	@UiField Row _expirationDateRow;
	
	/** the view */
	private final Widget _content = BINDER.createAndBindUi(this);
	
	/** {@inheritDoc} */
	@Override
	public void show(HasOneWidget parentWidget) {
		// Replaces whatever widget the parent held before.
		parentWidget.setWidget(_content);
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getFirstVersionLabel() {
		// Labels are handed out so the presenter fills them in; this view sets no text itself
		// except when clearing.
		return _firstVersionLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getSecondVersionLabel() {
		return _secondVersionLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getFirstVersionReleaseDateLabel() {
		return _firstVersionReleaseDateLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getSecondVersionReleaseDateLabel() {
		return _secondVersionReleaseDateLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getFirstVersionExpirationDateLabel() {
		return _firstVersionExpirationDateLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getSecondVersionExpirationDateLabel() {
		return _secondVersionExpirationDateLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getFirstVersionCreationDateLabel() {
		return _firstVersionCreationDateLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getSecondVersionCreationDateLabel() {
		return _secondVersionCreationDateLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getFirstVersionChangeMessageLabel() {
		return _firstVersionChangeMessageLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Label getSecondVersionChangeMessageLabel() {
		return _secondVersionChangeMessageLabel;
	}
	
	/** {@inheritDoc} */
	@Override
	public Row getChangeMessageRow() {
		// Rows are exposed so the presenter can hide a whole row when its values are absent.
		return _changeMessageRow;
	}
	
	/** {@inheritDoc} */
	@Override
	public Row getReleaseDateRow() {
		return _releaseDateRow;
	}
	
	/** {@inheritDoc} */
	@Override
	public Row getExpirationDateRow() {
		return _expirationDateRow;
	}
	
	/** {@inheritDoc} */
	@Override
	public void clearSecondVersionLabels() {
		// Only the second column is cleared, for a single version shown without a comparison.
		_secondVersionLabel.setText(null);
		_secondVersionReleaseDateLabel.setText(null);
		_secondVersionExpirationDateLabel.setText(null);
		_secondVersionCreationDateLabel.setText(null);
		_secondVersionChangeMessageLabel.setText(null);
	}
}
