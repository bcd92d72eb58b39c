/*
 * Edit tab for an entity's images. It builds up to three upload widgets (icon, logo and slideshow
 * image), depending on the host's entity config, and keeps their previews in step with the server.
 * The constructor fills the template panels, wires each delete click to the matching
 * EntityMediator call, builds the "finish and continue" dropdown and shows the images from the
 * model. Finished uploads and successful deletes both go through updateOtherTabs, which announces
 * the change and reloads the entity info to redraw every preview. The finish button and each
 * dropdown link report the chosen tab, or null for finish, to the submit callback given by the
 * caller.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.AbstractImageUploadHtmlWidget;
import com.ellebex.toro.common.presentation.ui.ImageUploadHtmlWidget;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.github.gwtbootstrap.client.ui.ButtonGroup;
import com.github.gwtbootstrap.client.ui.NavHeader;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.gwt.user.client.ui.JucoDropdownButton;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.presenter.EditEntityLinkCreator;
import de.braretix.onx.container.presentation.shared.model.entityedit.ImageEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityEditImageWidget extends Composite implements EntityEditView {

	/**
	 * Created once through GWT deferred binding and shared by all instances of this widget.
	 */
	private static final EntityEditImageWidgetUIBinder UI_BINDER = GWT.create(EntityEditImageWidgetUIBinder.class);

	@UiField
	Panel _iconPanel;
	@UiField
	Panel _logoPanel;
	@UiField
	Panel _slideshowPanel;
	@UiField
	JCButton _finishButton;
	@UiField
	ButtonGroup _submitButtons;

	@UiTemplate("templates/EntityEditImageWidget.ui.xml")
	interface EntityEditImageWidgetUIBinder extends UiBinder<HTMLPanel, EntityEditImageWidget> { /* NOP */ }

	/**
	 * Each uploader is null when its kind of image is disabled, so updateEntity checks for null
	 * before touching it.
	 */
	private final ImageUploadHtmlWidget _iconUpload;
	private final ImageUploadHtmlWidget _logoUpload;
	private final ImageUploadHtmlWidget _slideshowUpload;
	private final EntityId _entityId;
	private final EntityType _entityType;
	private final EntityConstants _entityConstants;
	private final ClientFactory _clientFactory;
	/**
	 * The dropdown is only put into _submitButtons when at least one tab other than IMAGE is
	 * visible.
	 */
	private final JucoDropdownButton _continueButton = new JucoDropdownButton();
	/**
	 * Receives the tab to continue to from a dropdown link, or null from the finish button.
	 */
	private final Callback<EditEntityHistoryTokenTabName> _submitCallback;

	public EntityEditImageWidget(final ClientFactory clientFactory, final ImageEntityEditModel entityEditModel, //NOSONAR
	    final Callback<EditEntityHistoryTokenTabName> submitCallback) {
		_entityId = entityEditModel.getEntityInfo().getId();
		_entityType = entityEditModel.getEntityType();
		_clientFactory = clientFactory;
		_submitCallback = submitCallback;
		ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(entityEditModel.getEntityType());
		// Must be assigned before createAndBindUi, because the template gets its EntityConstants
		// through the @UiFactory getter getEntityConstants.
		_entityConstants = I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());
		// CHECKSTYLE:OFF:ConstructorsCodeDeclaredOnTop
		initWidget(UI_BINDER.createAndBindUi(this));
		// CHECKSTYLE:ON:ConstructorsCodeDeclaredOnTop
		if (config.isIconActivated()) {
			_iconUpload = createImageUploadWidget("icon", _entityConstants.currentIcon(), _entityConstants.uploadIcon(), _entityConstants.deleteIcon(), //$NON-NLS-4$
			    AbstractImageUploadHtmlWidget.getYouCanUploadPictureType()); //$NON-NLS-4$
			_iconUpload.addRemovePictureClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					// _updateCallback is declared further down, but field initializers run before
					// the constructor body, so it is already set when the click arrives.
					EntityMediator.getInstance().deleteIcon(_entityId, _updateCallback);
				}
			});
			_iconPanel.add(_iconUpload);
		} else {
			_iconPanel.setVisible(false);
			_iconUpload = null;
		}
		if (config.isLogoActivated()) {
			_logoUpload = createImageUploadWidget("logo", _entityConstants.currentLogo(), _entityConstants.uploadLogo(), _entityConstants.deleteLogo(), //$NON-NLS-4$
			    AbstractImageUploadHtmlWidget.getYouCanUploadPictureType()); //$NON-NLS-4$
			_logoUpload.addRemovePictureClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					EntityMediator.getInstance().deleteLogo(_entityId, _updateCallback);
				}
			});
			_logoPanel.add(_logoUpload);
		} else {
			_logoPanel.setVisible(false);
			_logoUpload = null;
		}
		// The slideshow uploader appears if any of the three teaser slots holds the slideshow
		// teaser; if several slots hold it, the set just collapses them.
		if (ImmutableSet.of(config.getTeaserLeft(), config.getTeaserCenter(), config.getTeaserRight())
		    .contains(StaticTeaser.SLIDESHOW_TEASER)) {
			_slideshowUpload = createImageUploadWidget("slideshow", //$NON-NLS-4$
			    _entityConstants.currentSlideshowImage(), _entityConstants.uploadSlideshowImage(), _entityConstants.deleteSlideshowImage(),
			    _entityConstants.slideshowImageUploadInfoText());
			_slideshowUpload.addRemovePictureClickHandler(new ClickHandler() {

				@Override
				public void onClick(final ClickEvent event) {
					EntityMediator.getInstance().deleteSlideshowImage(_entityId, _updateCallback);
				}
			});
			_slideshowPanel.add(_slideshowUpload);
		} else {
			_slideshowPanel.setVisible(false);
			_slideshowUpload = null;
		}
		configureContinueButton(entityEditModel);
		// The first render uses the model's entity info directly, without a server round trip.
		updateEntity(entityEditModel.getEntityInfo());
	}

	private void configureContinueButton(final ImageEntityEditModel editModel) {
		_continueButton.add(new NavHeader(_entityConstants.finishAndContinueTo()));
		_continueButton.setDropup(true);
		// Maps each visible tab except IMAGE, the current one, to a handler that submits with that
		// tab. For example, if getVisibleTabs yields only IMAGE, the map is empty and no dropdown
		// is added.
		ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs = FluentIterable.from(editModel.getVisibleTabs())
		    .filter(tab -> EditEntityHistoryTokenTabName.IMAGE != tab)
		    .toMap(tab -> (ClickHandler) e -> _submitCallback.call(tab));
		if (!visibleTabs.isEmpty()) {
			addSaveAndContinueButton(visibleTabs);
		}
	}

	@Override
	public void addSaveAndContinueButton(final ImmutableMap<EditEntityHistoryTokenTabName, ClickHandler> visibleTabs) {
		_submitButtons.add(_continueButton);
		visibleTabs.forEach((tab, clickHandler) -> _continueButton.add(EditEntityLinkCreator.createLink(tab, clickHandler, _entityConstants)));
	}

	/**
	 * Shared by all three delete handlers; on success it triggers the same refresh as an upload,
	 * and failures are left to ErrorHandlingAsyncCallback.
	 */
	private final ErrorHandlingAsyncCallback<Void> _updateCallback = new ErrorHandlingAsyncCallback<Void>() {
	
		@Override
		public void handleSuccess(final Void result) {
			updateOtherTabs();
		}
	};

	/**
	 * Every upload posts to the "/entity" upload URL with fixed parameters that tell the server
	 * which slot it fills. For example, type "logo" and entity id 42 send {type=logo,
	 * entityId=42}.
	 */
	@Nonnull
	private ImageUploadHtmlWidget createImageUploadWidget(final String type, final String current, final String upload, final String delete,
	    final String uploadInfoText) {
		// CHECKSTYLE:OFF:MagicNumber
		Supplier<ImmutableMap<String, String>> parameters = Suppliers
		    .ofInstance(ImmutableMap.of("type", type, "entityId", Long.toString(_entityId.getId())));
		// CHECKSTYLE:ON:MagicNumber
		ImageUploadHtmlWidget widget = new ImageUploadHtmlWidget(null, UrlUtil.generateUploadUrl("/entity"), parameters, //$NON-NLS-4$
		    delete, //$NON-NLS-4$
		    null, 1, true);
		// The hint text goes into the widget's header, above the image.
		widget.getHeaderPanel().add(new Label(uploadInfoText));
		widget.setOriginalImageWidth(true);
		// The upload label is passed for both caption arguments.
		widget.setCaption(upload, upload);
		widget.setImageTitle(current);
		// The refresh runs whether or not the upload succeeded, so the previews always show the
		// server's current state.
		widget.setOnUploadHandler(new AbstractOnUploadHandler() {

			@Override
			public void onUpload(final boolean success, final List<JSONObject> serverData) {
				updateOtherTabs();
			}
		});
		return widget;
	}

	/**
	 * Fires EntityChangedEvent at once so other tabs can react, then reloads the entity info; the
	 * previews in this widget update only when that async call returns.
	 */
	private void updateOtherTabs() {
		_clientFactory.eventManager().handleEvent(new EntityChangedEvent(_entityId, _entityType));
		EntityMediator.getInstance().getInfoById(_entityId, new ErrorHandlingAsyncCallback<EntityInfo>() {

			@Override
			public void handleSuccess(final EntityInfo result) {
				updateEntity(result);
			}
		});
	}

	/**
	 * For each existing uploader, a blank file name shows a generated placeholder and any other
	 * value loads the server image at a fixed size. The remove button is shown only when an image
	 * is set, and a null result changes nothing.
	 */
	private void updateEntity(final EntityInfo result) {
		if (result != null) {
			if (_iconUpload != null) {
				if (StringUtil.isBlank(result.getIcon())) {
					// Placeholder at ICON_SMALL via the shared DEFAULT creator, matching the size
					// used for an uploaded icon in the other branch.
					_iconUpload.setImageWidget(EntityIconCreator.DEFAULT.createDefaultIcon(result.getApp(), result.getType()));
				} else {
					_iconUpload.setImageUrl(ImageUrlUtil.getFullEntityImageUrl(result.getType(), ImageSize.ICON_SMALL, result.getIcon()));
				}

				_iconUpload.showRemoveClickButton(!StringUtil.isBlank(result.getIcon()));
			}
			if (_logoUpload != null) {
				if (StringUtil.isBlank(result.getLogo())) {
					// Logo placeholder and uploaded logo both use LARGE, so the preview keeps its
					// size when an image is added or removed.
					Widget logo = new EntityLogoCreator(ImageSize.LARGE).createDefaultLogo(result.getApp(), result.getType(), true);
					_logoUpload.setImageWidget(logo);
				} else {
					_logoUpload.setImageUrl(ImageUrlUtil.getFullEntityImageUrl(result.getType(), ImageSize.LARGE, result.getLogo()));
				}
				_logoUpload.showRemoveClickButton(!StringUtil.isBlank(result.getLogo()));
			}
			if (_slideshowUpload != null) {
				if (StringUtil.isBlank(result.getSlideshowImage())) {
					Widget slideshow = new EntitySlideshowCreator(ImageSize.LARGE).createDefaultSlideshow(result.getType(), true);
					_slideshowUpload.setImageWidget(slideshow);
				} else {
					_slideshowUpload
					    .setImageUrl(ImageUrlUtil.getFullEntitySlideshowImageUrl(result.getType(), ImageSize.LARGE, result.getSlideshowImage()));
				}
				_slideshowUpload.showRemoveClickButton(!StringUtil.isBlank(result.getSlideshowImage()));
			}
		}
	}

	@UiFactory
	@Nonnull
	public EntityConstants getEntityConstants() {
		return _entityConstants;
	}

	@UiHandler("_finishButton")
	void handleCreateAndFinishButton(final ClickEvent event) {
		// Passing null tells the callback to finish without moving to another tab.
		_submitCallback.call(null);
	}
}
