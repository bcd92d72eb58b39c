/*
 * Receives logo, icon, slideshow and global design image uploads at /upload/entity, writes them to
 * the storage server and records the resulting filenames. The save step branches on whether an
 * entityId parameter is present. With it, each non-null file of a recognized type is stored under
 * a name prefixed with the entity id and type, then registered with the entity image service.
 * Without it, the type parameter must name a known global design image; each file is saved through
 * a visitor that dispatches on that image, and the filename becomes a default theme attribute when
 * the image maps to one. A ServiceException from any step is returned as a JSON error; otherwise
 * an empty JSON success is returned.
 */
package de.braretix.onx.server.upload;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.server.upload.AbstractImageUploadServlet;
import com.ellebex.toro.server.upload.JsonUploadResult;
import com.ellebex.toro.server.upload.UploadResult;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.container.business.EntityImageService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalDesignImage;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * Upload entity images like logos and slideshow images.
 *
 */
@Controller
public class EntityImageUploadServlet extends AbstractImageUploadServlet {
   /**
    * Request parameter names; whether entityId is present or absent selects the branch in saves.
    */
   private static final String ENTITY_ID_PARAMS = "entityId";
   private static final String TYPE_PARAMS = "type";
   private final EntityImageService _entityImageService;
   /**
    * Two different ThemeService types are held. The tenant design one supplies the default theme,
    * and the legacy one stores the default theme attribute.
    */
   private final ThemeService _legacyThemeService;
   private final de.braretix.onx.tenantdesign.ThemeService _themeService;

   @Autowired
   @ParametersAreNonnullByDefault
   public EntityImageUploadServlet(
         final Settings settings,
         final StorageServerHelper storageServerHelper,
         final SessionAuthorizationContextProvider authorizationContextProvider,
         final EntityImageService entityImageService,
         final I18nService i18nService,
         final ThemeService legacyThemeService,
         @Qualifier("acceptableImageUploadTypes") final Set<String> types,
         final de.braretix.onx.tenantdesign.ThemeService themeService) {
      super(settings, storageServerHelper, authorizationContextProvider, i18nService, types);
      _entityImageService = entityImageService;
      _legacyThemeService = legacyThemeService;
      _themeService = themeService;
   }

   @Override
   @RequestMapping("/upload/entity")
   public ModelAndView handleRequest(final MultipartHttpServletRequest request, final HttpServletResponse response) throws IOException {
      return super.handleRequest(request, response);
   }

   /**
    * Picks the set of stored sizes and the entity image type from the type string. Any other
    * value, including null, stores and records nothing and raises no error. The prefix is the
    * entity's numeric id, so a logo for entity 42 gets a name that begins "42-logo-".
    */
   private void saveEntityImage(@Nonnull final MultipartFile file,
                                @Nullable final String type,
                                @Nonnull final EntityId entityId,
                                @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {
      final String filePrefix = Long.toString(entityId.getId());
      // Calling equals on the constant keeps a null type from throwing here.
      if ("logo".equals(type)) {
         final String filename = saveFile(file, type, filePrefix,
                                          ImmutableSet.of(ImageSize.LARGE,
                                                          ImageSize.SMALL,
                                                          ImageSize.X_SMALL,
                                                          ImageSize.ORIGINAL));
         // The record is written only after saveFile has succeeded, since saveFile throws on a
         // failed store.
         _entityImageService.saveEntityImage(entityId, EntityImageService.EntityImageType.LOGO, filename, authorizationContext);
      } else if ("icon".equals(type)) {
         final String filename = saveFile(file, type, filePrefix, ImmutableSet.of(ImageSize.ICON_SMALL, ImageSize.ORIGINAL));
         _entityImageService.saveEntityImage(entityId, EntityImageService.EntityImageType.ICON, filename, authorizationContext);
      } else if ("slideshow".equals(type)) {
         // Slideshow images keep ORIGINAL_UNSCALED rather than ORIGINAL, alongside LARGE.
         final String filename = saveFile(file, type, filePrefix, ImmutableSet.of(ImageSize.LARGE, ImageSize.ORIGINAL_UNSCALED));
         _entityImageService.saveEntityImage(entityId, EntityImageService.EntityImageType.SLIDESHOW, filename, authorizationContext);
      }
   }

   @Nonnull
   private String saveFile(@Nonnull final MultipartFile file,
                           @Nullable final String type,
                           @Nonnull final String prefix,
                           @Nonnull final Collection<ImageSize> sizes) {
      final String originalFilename = Objects.requireNonNullElse(file.getOriginalFilename(), file.getName());
      final String filename = prefix + '-' + type + '-' + SecureRandomUtil.randomHex() + _storageServerHelper.getExtension(originalFilename);
      final SaveImageResult saveResult = _storageServerHelper.saveFileOnStorageServer(file, ImageType.ENTITY_IMAGE.getPath(), filename, sizes);
      if (!saveResult.isOk()) {
         throw new ServiceException("EntityImageUploadServlet: " + saveResult.getMessage());
      }
      return filename;
   }

   @Nonnull
   private String saveFileByImageType(@Nonnull final MultipartFile file,
                                      @Nonnull final ImageType imageType,
                                      @Nonnull final Collection<ImageSize> sizes,
                                      final boolean squareOfImages) {
      final String originalFilename = Objects.requireNonNullElse(file.getOriginalFilename(), file.getName());
      final String filename = SecureRandomUtil.randomHex() + _storageServerHelper.getExtension(originalFilename);
      final SaveImageResult saveResult = _storageServerHelper.saveFileOnStorageServer(file, imageType.getPath(), filename, sizes, squareOfImages);
      if (!saveResult.isOk()) {
         throw new ServiceException("EntityImageUploadServlet: " + saveResult.getMessage());
      }
      return filename;
   }

   private void saveEntityImages(final List<MultipartFile> files, final Map<String, String> parameters,
                                 @Nonnull final AuthorizationCheckContextWithUserId authorizationContext)
         throws ServiceException {
      // entityId must parse as a decimal long. A parse failure is a NumberFormatException, not a
      // ServiceException, so saves does not turn it into a JSON error.
      final EntityId entityId = new EntityId(Long.parseLong(parameters.get(ENTITY_ID_PARAMS)));
      final String type = parameters.get(TYPE_PARAMS);
      for (final MultipartFile f : files) {
         // Null entries in the file list are skipped.
         if (f != null) {
            saveEntityImage(f, type, entityId, authorizationContext);
         }
      }
   }

   /**
    * Handles uploads that have no entity. The type must be a key of
    * GlobalDesignImage.VALUE_OF_MAP; otherwise a ServiceException naming the unknown type is
    * thrown before any file is stored.
    */
   private void saveDefaultEntityDesignImages(@Nonnull final List<MultipartFile> files,
                                              @Nonnull final Map<String, String> parameters,
                                              @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) throws ServiceException {
      final String type = parameters.get(TYPE_PARAMS);
      final GlobalDesignImage image = GlobalDesignImage.VALUE_OF_MAP.get(type);
      if (image == null) {
         throw new ServiceException("EntityImageUploadServlet: image type '" + type + "' unknown");
      }
      for (final MultipartFile f : files) {
         if (f != null) {
            // The visitor dispatches on the design image kind to the matching storage path and
            // size set, and returns the generated filename.
            final String filename = image.visit(new SaveGlobalDesignImageVisitor(f, "default"));
            // The default theme is fetched once per file, calling getLegacyTheme with a null
            // argument.
            final Theme defaultTheme = _themeService.getLegacyTheme(null);
            // Images with no theme attribute mapping are still stored, but no theme records their
            // filename.
            @Nullable final ThemeAttributeType attributeType = image.visit(new GlobalImageToThemeAttributeVisitor()).orNull();
            if (attributeType != null) {
               // The attribute ties the new filename to the default theme's id under the mapped
               // attribute type, and the legacy service stores it as a default using the caller's
               // authorization context.
               final ThemeAttribute imageAttribute = new ThemeAttribute(defaultTheme.getId(), filename, attributeType);
               _legacyThemeService.setDefaultThemeAttribute(imageAttribute, authorizationContext);
            }
         }
      }

   }

   @Override
   protected UploadResult saves(final List<MultipartFile> files,
                                final AuthorizationCheckContextWithUserId authorizationContext,
                                final HashMap<String, String> parameters) {
      try {
         // Only the presence of entityId selects the branch, not its value.
         if (parameters.get(ENTITY_ID_PARAMS) != null) {
            saveEntityImages(files, parameters, authorizationContext);
         } else {
            saveDefaultEntityDesignImages(files, parameters, authorizationContext);
         }
      } catch (final ServiceException e) {
         // Only ServiceException is converted here, and the JSON error carries just its message.
         return JsonUploadResult.error(e.getMessage());
      }
      // Success carries no payload, so stored filenames are not sent back to the client.
      return JsonUploadResult.success();
   }

   @Override
   protected UploadResult returnError(final HttpServletRequest request, final String message) {
      return JsonUploadResult.error(message);
   }

   /**
    * Turns a global design image kind into a storage call for one file; each visit method returns
    * the generated filename.
    */
   private class SaveGlobalDesignImageVisitor implements GlobalDesignImage.GlobalDesignImagesVisitor<String> {
      private final String _filePrefix;
      private final MultipartFile _file;

      public SaveGlobalDesignImageVisitor(@Nonnull final MultipartFile file, @Nonnull final String filePrefix) {
         _filePrefix = filePrefix;
         _file = file;
      }

      @Override
      public String visitNgLoginPageLogo() {
         // The login page logo keeps an unscaled original plus its own size, without squaring.
         return saveFileByImageType(_file,
                                    ImageType.NG_LOGIN_PAGE_LOGO,
                                    ImmutableSet.of(ImageSize.NG_LOGIN_PAGE_LOGO, ImageSize.ORIGINAL_UNSCALED),
                                    false);
      }

      @Override
      public String visitEmailHeaderLogo() {
         // The email header logo keeps ORIGINAL plus its own size, without squaring.
         return saveFileByImageType(_file,
                                    ImageType.EMAIL_HEADER_LOGO,
                                    ImmutableSet.of(ImageSize.ORIGINAL, ImageSize.EMAIL_HEADER_LOGO),
                                    false);
      }
   }
}
