/*
 * Read-only author display. The constructor binds the UiBinder template so that _content is filled
 * in, and setSelected writes the chosen author's name into that label.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.FormLabel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Label;

public class EntityReleaseAuthorStaticText extends FormLabel implements EntityReleaseAuthorSelectionView {

	@UiTemplate("templates/EntityReleaseAuthorStaticText.ui.xml")
	interface Binder extends UiBinder<FormLabel, EntityReleaseAuthorStaticText> {
	}

	private static final Binder BINDER = GWT.create(Binder.class);

	@UiField
	Label _content;

	public EntityReleaseAuthorStaticText() {
		BINDER.createAndBindUi(this);
	}

	@Override
	public void setSelected(final AuthorSelectionModel selected) {
		// Taking _content out before adding it back means repeated calls leave a single copy of
		// the label inside this FormLabel.
		remove(_content);
		_content.setText(selected.getName());
		add(_content);

	}

}
