/*
 * Uploads per-person documents from a file directory into the drive, under an entity that is found
 * or created for each person. For each imported person, the external id replaces every "{ID}" in
 * two configured patterns. The file pattern selects matching files in the directory, and the name
 * pattern gives the entity name, which is searched together with the entity type. If no such
 * entity exists and creation is enabled, one is created and an update event is recorded. Each file
 * is then replaced in the drive and, if configured, moved to a target directory. Spring sets the
 * configuration through setters before afterPropertiesSet checks the required ones, and later
 * calls only read those fields.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithUserId;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.Assert;

public class ProfileDocumentUploadPostProcessor implements ImportPostProcessor<PersonImportModel<?>>, InitializingBean
{
	/**
	 * Regex for the literal placeholder {ID}; the braces are escaped because replaceAll treats its
	 * first argument as a regular expression.
	 */
	public static final String ID_PARAM_PATTERN = "\\{ID\\}";
	private final EntityService _entityService;
	private final Clock _clock;
	private final DriveInternalApiConnector _driveInternalApiConnector;
	private final TenantId _tenantId;
	/**
	 * Wildcard pattern containing the {ID} placeholder, for example "{ID}_*.pdf"; it is trimmed
	 * when set.
	 */
	private String _fileFilterPattern;
	private String _entityNamePattern;
	private File _directory;
	private EntityType _entityType;

	/**
	 * When false, a person without an existing entity gets no documents uploaded; the default true
	 * creates the entity.
	 */
	private boolean _createEntity = true;

	/**
	 * Optional link target for newly created entities; when null, a created entity gets no linked
	 * entities.
	 */
	private EntityId _parentEntityId;

	/**
	 * Files are moved only when this is true and a target directory is set; if either is missing,
	 * uploaded files stay where they are.
	 */
	private boolean _moveUploadedFile = true;
	private File _moveUploadedFileTargetDir;

	@Autowired
	@ParametersAreNonnullByDefault
	public ProfileDocumentUploadPostProcessor(final EntityService entityService, final Clock clock,
		final DriveInternalApiConnector driveInternalApiConnector,
		@Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier)
	{
		super();
		_entityService = entityService;
		_clock = clock;
		_driveInternalApiConnector = driveInternalApiConnector;
		// The supplier is read once here, so every entity created by this bean uses the tenant
		// returned at construction.
		_tenantId = importTenantIdSupplier.get();
	}


	public void setFileFilterPattern(@Nonnull final String fileFilterPattern)
	{
		_fileFilterPattern = StringUtils.trimToEmpty(fileFilterPattern);
	}


	public void setEntityNamePattern(@Nonnull final String entityNamePattern)
	{
		_entityNamePattern = StringUtils.trimToEmpty(entityNamePattern);
	}


	public void setDirectory(@Nonnull final File directory)
	{
		_directory = directory;
	}


	public void setEntityType(@Nonnull final String entityType)
	{
		_entityType = EntityType.valueOf(entityType);
	}


	/**
	 * Spring calls this after the setters. The four properties without defaults must be set;
	 * createEntity, parentEntityId and the move settings are optional.
	 */
	public void afterPropertiesSet() throws Exception
	{
		Assert.notNull(_fileFilterPattern, "Property 'fileFilterPattern' is required.");
		Assert.notNull(_entityNamePattern, "Property 'entityNamePattern' is required.");
		Assert.notNull(_directory, "Property 'directory' is required.");
		Assert.notNull(_entityType, "Property 'entityType' is required.");
	}


	public void setCreateEntity(final boolean createEntity)
	{
		_createEntity = createEntity;
	}


	public void setParentEntityId(@Nullable final Long parentEntityId)
	{
		_parentEntityId = EntityId.valueOf(parentEntityId);
	}


	public void setMoveUploadedFile(final boolean moveUploadedFile)
	{
		_moveUploadedFile = moveUploadedFile;
	}


	public void setMoveUploadedFileTargetDir(@Nonnull final File movedUploadedFileDir)
	{
		_moveUploadedFileTargetDir = movedUploadedFileDir;
	}


	@Override
	public void process(final List<? extends PersonImportModel<?>> importModel,
		final ImportUpdateEventCollector importUpdateEventCollector)
	{
		// Copied to a local variable. The directory must exist, be a directory and be readable;
		// otherwise the whole batch is skipped with one error and no person is processed.
		final File dir = _directory;
		if (!dir.exists() || !dir.isDirectory() || !dir.canRead())
		{
			PersonImportService.IMPORT_LOG.error("Directory {} is not accessible. Aborting import", dir.getName());
			return;
		}

		PersonImportService.IMPORT_LOG.info("Starting to import profile documents ...");
		for (final PersonImportModel<?> personImportModel : importModel)
		{
			// Failures are caught per person, so an error is logged with that person's external id
			// and the loop goes on with the next one.
			try
			{
				processSingleModel(personImportModel, importUpdateEventCollector);
			}
			catch (final ServiceException e)
			{
				PersonImportService.IMPORT_LOG.error("Service error occured while importing person " + personImportModel.getExternalId(), e);
			}
			catch (final DAOException e)
			{
				PersonImportService.IMPORT_LOG.error("DAO error occured while importing person " + personImportModel.getExternalId(), e);
			}
			catch (final RuntimeException e)
			{
				PersonImportService.IMPORT_LOG.error("General error occured while importing person " + personImportModel.getExternalId(), e);
			}
		}
		PersonImportService.IMPORT_LOG.info("Finished to import profile documents");
	}


	@ParametersAreNonnullByDefault
	private void processSingleModel(final PersonImportModel<?> importedPerson,
		final ImportUpdateEventCollector importUpdateEventCollector)
	{
		final PersonId personId = importedPerson.getPerson().getId();

		// The visitor returns the id without domain for LDAP models; a null id ends this person's
		// processing before any file lookup.
		final String externalId = importedPerson.accept(GetExternalIdVisitor.INSTANCE);
		if (externalId == null)
		{
			PersonImportService.IMPORT_LOG.error("No external id provided. Aborting document import for " + personId);
			return;
		}

		// For example, the pattern "{ID}_*.pdf" with id "4711" gives "4711_*.pdf", which matches
		// "4711_cv.pdf" but not "47110_cv.pdf". Unlike the entity name, the id is not trimmed
		// here.
		final FilenameFilter fileNameFilter = createFilenameFilter(externalId);
		final File[] filesForUpload = _directory.listFiles(fileNameFilter);
		// listFiles returns null on an I/O error, and that case is handled like finding no match.
		if (filesForUpload == null || filesForUpload.length == 0)
		{
			PersonImportService.IMPORT_LOG.info("No documents found for person {}", personId);
			return;
		}

		// The lookup uses the name from createEntityName and the configured type. It is only
		// reached when at least one file matched, so no entity is created for persons without
		// documents.
		EntityId docParentId = getDocumentParentId(externalId);


		if (docParentId == null)
		{
			if (_createEntity)
			{
				docParentId = createEntity(personId, externalId, importUpdateEventCollector);
			}
			else
			{
				PersonImportService.IMPORT_LOG.error("Could neither find nor create document parent id for uploading documents for person {}",
					externalId);
				return;
			}

		}
		// Files are uploaded one at a time; a ServiceException for one file is logged and the
		// remaining files are still tried.
		for (final File file : filesForUpload)
		{
			try
			{
				_driveInternalApiConnector.replaceFile(docParentId, file, personId, DriveChangePurpose.IMPORT);
				// Only reached after replaceFile returned, so a file that failed to upload stays
				// in the directory.
				moveFile(file);
			}
			catch (final ServiceException e)
			{
				PersonImportService.IMPORT_LOG.warn(
					"Unable to upload file " + file + " for Person " + personId + " into Rootfolder of " + docParentId, e);
			}
		}
	}


	@Nonnull
	@ParametersAreNonnullByDefault
	private EntityId createEntity(final PersonId internalId, final String externalId,
		final ImportUpdateEventCollector importUpdateEventCollector)
	{
		// getDocumentParentId builds the same name, so a later run finds this entity instead of
		// creating another.
		final String name = createEntityName(externalId);
		PersonImportService.IMPORT_LOG
			.info(
				"Starting to create new entity with name {}, type {} and parent id {} for person id {} with external id {}",
				name, _entityType, _parentEntityId, internalId, externalId);
		final DBEntity entity = new DBEntity();
		if (_parentEntityId != null)
		{
			final DBEntityLink parent = new DBEntityLink();
			parent.setLinkedEntityId(_parentEntityId);
			entity.setLinkedEntities(ImmutableList.of(parent));
		}
		entity.setName(name);
		entity.setType(_entityType);
		// The authorization context carries the person's id and the import tenant; the returned id
		// becomes the upload target for this person's files.
		final EntityId id = _entityService.createEntity(entity, null, null, ImmutableList.of(),
			new EverythingAllowedAuthorizationCheckContextWithUserId(internalId, _tenantId, "de"), false);
		// The new entity is reported to the collector together with the other update events of
		// this import.
		importUpdateEventCollector.add(new EntityUpdateEvent(id));
		return id;
	}

	private void moveFile(@Nonnull final File file)
	{
		final File targetDir = _moveUploadedFileTargetDir;
		if (!_moveUploadedFile || targetDir == null)
		{
			PersonImportService.IMPORT_LOG.info("File moval not activated. Not moving " + file.getName());
			return;
		}
		try
		{
			// An IOException is logged and swallowed, so a failed move neither fails nor undoes
			// the upload before it.
			FileUtils.moveFileToDir(file, targetDir, true, _clock);
			PersonImportService.IMPORT_LOG.info("Successfully moved file {} to dir {}", file.getName(), targetDir.getAbsolutePath());
		}
		catch (final IOException e)
		{
			PersonImportService.IMPORT_LOG.error("Could not move file " + file.getName(), e);
		}
	}

	@CheckForNull
	private EntityId getDocumentParentId(final String externalId)
	{
		final String entityName = createEntityName(externalId);
		// Returns null when no entity has this name and type; processSingleModel treats that as a
		// missing parent.
		return _entityService.getIdByNameAndType(entityName, _entityType);
	}


	@Nonnull
	private FilenameFilter createFilenameFilter(final String externalId)
	{
		final String fileFilter = _fileFilterPattern.replaceAll(ID_PARAM_PATTERN, externalId);
		return new WildcardFileFilter(fileFilter);
	}


	@Nonnull
	@VisibleForTesting
	public String createEntityName(final String externalId)
	{
		// Trims the id before substitution; for example, the pattern "Profile {ID}" with id " 4711
		// " gives "Profile 4711". It is public for tests.
		return _entityNamePattern.replaceAll(ID_PARAM_PATTERN, StringUtils.trimToEmpty(externalId));
	}


	/**
	 * Chooses the id used in file and entity names for each import model kind: LDAP models give
	 * the id without domain, and the other three give the plain external id.
	 */
	private static enum GetExternalIdVisitor implements PersonImportModelVisitor<String>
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
