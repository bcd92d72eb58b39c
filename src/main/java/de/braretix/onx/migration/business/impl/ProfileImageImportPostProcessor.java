/*
 * Imports profile images from a directory for the persons of an import batch. For each person, the
 * visitor's id is combined with the extensions png, gif, jpeg and jpg, and a case-insensitive
 * exact-name search in the image directory picks the source file. That file is uploaded to the
 * storage server under a random name, and the person record is pointed to it. The previous image
 * is then deleted permanently, and the source file can be moved away. With allowOverride false,
 * persons who already have an image are skipped before any file lookup.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.server.storage.URLImageFile;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.common.shared.server.util.StorageServerUtil;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class ProfileImageImportPostProcessor implements ImportPostProcessor<PersonImportModel<?>>, InitializingBean
{
	private final StorageServerHelper _storageServerHelper;
	private final PersonService _personService;
	private final Clock _clock;
	private File _imageDirectory;
	/**
	 * The default true replaces existing images; false keeps them and skips the person.
	 */
	private boolean _allowOverride = true;

	/**
	 * Off by default, unlike the document post-processor; a target directory must also be set for
	 * moving to happen.
	 */
	private boolean _moveUploadedFile = false;

	private File _moveUploadedFileTargetDir;

	@Autowired
	public ProfileImageImportPostProcessor(final StorageServerHelper storageServerHelper,
		final PersonService personService, final Clock clock)
	{
		super();
		_storageServerHelper = storageServerHelper;
		_personService = personService;
		_clock = clock;
	}


	public void setImageDirectory(@Nonnull final File imageDirectory)
	{
		_imageDirectory = imageDirectory;
	}


	public void setAllowOverride(final boolean allowOverride)
	{
		_allowOverride = allowOverride;
	}


	@Override
	public void afterPropertiesSet() throws Exception
	{
		Assert.notNull(_allowOverride, "Property 'allowOverride' is required.");
		Assert.notNull(_imageDirectory, "Property 'imageDirectory' is required.");
	}


	public void setMoveUploadedFile(final boolean moveUploadedFile)
	{
		_moveUploadedFile = moveUploadedFile;
	}


	public void setMoveUploadedFileTargetDir(@Nonnull final File moveUploadedFileTargetDir)
	{
		_moveUploadedFileTargetDir = moveUploadedFileTargetDir;
	}

	@Nonnull
	@VisibleForTesting
	public File getMoveUploadedFileTargetDir()
	{
		return _moveUploadedFileTargetDir;
	}

	@Override
	public void process(final List<? extends PersonImportModel<?>> importedPerson,
		final ImportUpdateEventCollector importUpdateEventCollector)
	{
		// The directory must exist, be a directory and be readable; otherwise no person is
		// processed.
		final File dir = _imageDirectory;
		if (!dir.exists() || !dir.isDirectory() || !dir.canRead())
		{
			PersonImportService.IMPORT_LOG.error("Directory {} is not accessible. Aborting import", dir.getName());
			return;
		}

		for (final PersonImportModel<?> personImportModel : importedPerson)
		{
			// Only RuntimeExceptions are caught, once per person, so one failure does not stop the
			// rest of the batch.
			try
			{
				processSingleModel(personImportModel);
			}
			catch (final RuntimeException e)
			{
				PersonImportService.IMPORT_LOG.error("Could not upload profile image for " + personImportModel.getExternalId(), e);
			}
		}
	}

	private void processSingleModel(final PersonImportModel<?> importedPerson)
	{
		final PersonId personId = importedPerson.getPerson().getId();
		final String externalId = importedPerson.accept(GetIdForProfileImageGenerationVisitor.INSTANCE);

		// Read before the upload so the old file name is still known for deletion after the record
		// has changed.
		final String oldImage = getExistingProfileImage(personId);
		if (oldImage != null && !_allowOverride)
		{
			PersonImportService.IMPORT_LOG.info(
				"A profile image exists for person {} and allow override is set to false. Skipping import of profile image.",
				personId);
			return;
		}

		// NameFileFilter matches whole names ignoring case, so for id "4711" the file "4711.JPG"
		// matches but "4711_a.jpg" does not.
		final File[] foundProfileImages = _imageDirectory.listFiles((java.io.FileFilter)
			new NameFileFilter(Lists.newArrayList(externalId + ".png", externalId + ".gif", externalId + ".jpeg",
				externalId + ".jpg"), IOCase.INSENSITIVE));
		if (foundProfileImages == null || foundProfileImages.length <= 0)
		{
			return;
		}
		// listFiles gives no ordering guarantee, so when one id has several image files it is not
		// fixed which one is uploaded; the others are ignored.
		final File importFilename = foundProfileImages[0];
		// Keeps the source extension: "4711.JPG" yields "JPG", which is passed as ".JPG".
		final String newFilename = StorageServerUtil.createRandomFilenameOfProfileImage(personId, "."
			+ Files.getFileExtension(importFilename.getName()));

		// The record is updated only after a successful upload, and the old image is deleted only
		// after the record points to the new name. A failed upload leaves the record, the old
		// image and the source file unchanged.
		if (uploadProfileImage(personId, importFilename, newFilename))
		{
			_personService.updateImage(personId, newFilename);
			if (oldImage != null)
			{
				_storageServerHelper.deleteFileOnStorageServerPermanently(ImageType.USER_IMAGE.getPath(), oldImage);
				PersonImportService.IMPORT_LOG.info("Removed old image {} of person {}", oldImage, personId);
			}
			moveFile(importFilename);
		}
	}


	private void moveFile(final File file)
	{
		final File targetDir = _moveUploadedFileTargetDir;
		if (!_moveUploadedFile || targetDir == null)
		{
			PersonImportService.IMPORT_LOG.info("File moval not activated. Not moving " + file.getName());
			return;
		}
		try
		{
			FileUtils.moveFileToDir(file, targetDir, true, _clock);
			PersonImportService.IMPORT_LOG.info("Successfully moved file {} to dir {}", file.getName(), targetDir.getAbsolutePath());
		}
		catch (final IOException e)
		{
			PersonImportService.IMPORT_LOG.error("Could not move file " + file.getName(), e);
		}
	}

	@CheckForNull
	private String getExistingProfileImage(final PersonId personId)
	{
		final DBPerson dbPerson = _personService.getPersonById(personId);
		return dbPerson != null ? dbPerson.getImage() : null;
	}

	private boolean uploadProfileImage(final PersonId personId, final File importFilename, final String newFilename)
	{
		try
		{
			PersonImportService.IMPORT_LOG.info("Starting uploading profile image {} of person {} to {}", importFilename, personId,
				newFilename);
			// The local file is handed to the storage helper through its file URL.
			final URLImageFile imageFile = StorageServerUtil.createURLImageFile(importFilename.toURI().toURL()
				.toString());
			final SaveImageResult result = _storageServerHelper.saveFileOnStorageServer(imageFile,
				ImageType.USER_IMAGE.getPath(), newFilename, StorageServerHelper.DEFAULT_IMAGE_SIZES, true);
			// A failed result is logged with its message and reported as false instead of
			// throwing.
			if (!result.isOk())
			{
				PersonImportService.IMPORT_LOG.error("Error occured while uploading profile image {} of person {}: {}", importFilename,
					personId, result.getMessage());
				return false;
			}
			PersonImportService.IMPORT_LOG.info("Successfully uploaded profile image {} of person {} to {}", importFilename, personId,
				newFilename);
			return true;
		}
		catch (final MalformedURLException e)
		{
			// A file whose path cannot form a URL is logged and reported as failed, so the person
			// record is not touched.
			PersonImportService.IMPORT_LOG.error("Could not open profile image {} for person {}", importFilename, personId, e);
			return false;
		}

	}


	/**
	 * LDAP models give the id without domain; CSV, database and generic models give the plain
	 * external id.
	 */
	private static enum GetIdForProfileImageGenerationVisitor implements PersonImportModelVisitor<String>
	{
		INSTANCE;

		@Override
		public String visitCSVPersonImportModel(final CSVPersonImportModel importModel)
		{
			return importModel.getExternalId();
		}

		@Override
		public String visitLDAPPersonImportModel(final LDAPPersonImportModel importModel)
		{
			return importModel.getExternalIdWithoutDomain();
		}

		@Override
		public String visitDatabasePersonImportModel(final DatabasePersonImportModel importModel)
		{
			return importModel.getExternalId();
		}

		@Override
		public String visitGenericPersonImportModel(final GenericPersonImportModel importModel)
		{
			return importModel.getExternalId();
		}
	}

}
