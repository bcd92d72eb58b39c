/*
 * Builds a preconfigured image upload dialog for one global design image, choosing the title,
 * preview URL and size hint for each image type. The visitor holds the current file name and the
 * upload id parameter, and every dialog it creates shares them. The inner dialog subclass reads
 * that parameter back through paramIdKey and paramIdValue. Each visit method returns a new dialog.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.Mediated;
import com.ellebex.toro.common.presentation.ui.ImageUploadDialog;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.GlobalDesignImage;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UploadGlobalDesignImageVisitor implements GlobalDesignImage.GlobalDesignImagesVisitor<ImageUploadDialog> {

	private static final Integer PREVIEW_IMAGE_WIDTH = 224;
	private static final BasicMessages BASIC_MESSAGES = I18nMediator.BASIC_MESSAGES;
	/**
	 * An empty callback, passed only because the dialog base class requires a Mediated.
	 */
	private static final Mediated DUMMY_MEDIATED = () -> {
	};
	private final String _uploadParamIdKey;
	private final String _uploadParamIdValue;

	/**
	 * May be null. A null or blank name hides the remove button, and the name is also passed into
	 * the preview URL.
	 */
	private final String _fileName;

	/**
	 * Non-static so that it can read the visitor's file name and upload parameters. Every dialog
	 * uploads to the URL generated for "/entity" and is named by the image's enum name.
	 */
	private class EntityDesignImageUploadDialog extends ImageUploadDialog {

		public EntityDesignImageUploadDialog(@Nonnull final GlobalDesignImage image, final String pictureText) {
			super(DUMMY_MEDIATED, image.name(), UrlUtil.generateUploadUrl("/entity"), PREVIEW_IMAGE_WIDTH);
			// Called straight after super and before any of the setters below.
			postConstruct();
			setShowMessagePopUpAfterUpdateComplete(false);
			setUploadButtonText(BASIC_MESSAGES.upload(pictureText));
			// For example, a null or "   " file name gives isBlank true, so the remove button
			// stays hidden.
			showRemovePictureButton(!StringUtil.isBlank(_fileName));
			setRemovePictureButtonText(BASIC_MESSAGES.delete(pictureText));
		}

		@Override
		protected String paramIdKey() {
			return _uploadParamIdKey;
		}

		@Override
		protected String paramIdValue() {
			return _uploadParamIdValue;
		}
	}

	public UploadGlobalDesignImageVisitor(@Nullable final String fileName, @Nonnull final String uploadParamIdKey,
		@Nonnull final String uploadParamIdValue) {
		_fileName = fileName;
		_uploadParamIdKey = uploadParamIdKey;
		_uploadParamIdValue = uploadParamIdValue;
	}

	@Override
	public ImageUploadDialog visitNgLoginPageLogo() {
		final EntityDesignImageUploadDialog imageUploadDialog = new EntityDesignImageUploadDialog(
			GlobalDesignImage.NG_LOGIN_PAGE_LOGO, I18nMediator.ALBUM.picture());
		imageUploadDialog.setText(BASIC_MESSAGES.upload(I18nMediator.THEME_CONSTANTS.ngLoginPageLogo()));
		imageUploadDialog.setImageUrl(
			ImageUrlUtil.getImageUrl(ImageSize.NG_LOGIN_PAGE_LOGO, ImageType.NG_LOGIN_PAGE_LOGO, _fileName));
		// The login logo asks for an exact 330 by 70 size, whereas the email header logo below
		// sets only a maximum width of 590.
		imageUploadDialog.setBottomText(I18nMediator.THEME_CONSTANTS.requiredImageDimension(330, 70));
		return imageUploadDialog;
	}

	@Override
	public ImageUploadDialog visitEmailHeaderLogo() {
		final EntityDesignImageUploadDialog imageUploadDialog = new EntityDesignImageUploadDialog(
			GlobalDesignImage.EMAIL_HEADER_LOGO, I18nMediator.ALBUM.picture());
		imageUploadDialog.setBottomText(I18nMediator.THEME_CONSTANTS.requiredImageDimensionMaxWidth(590));
		imageUploadDialog.setImageUrl(
			ImageUrlUtil.getImageUrl(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO, _fileName));
		imageUploadDialog.setText(BASIC_MESSAGES.upload(I18nMediator.THEME_CONSTANTS.emailHeaderLogo()));
		return imageUploadDialog;
	}
}
