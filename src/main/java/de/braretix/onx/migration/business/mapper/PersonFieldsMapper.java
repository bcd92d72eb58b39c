/*
 * Holds commands that write one imported person field (keys such as "person.email") onto a person
 * import model, looked up by field name from a single map. The constructor fills the map with
 * fixed commands. addDynamicAttributeCommands later adds one command per configured profile
 * attribute under "person.dynamic." plus its name. A later put with an existing key replaces the
 * earlier command. Many commands write only when the save-value predicate built from the
 * synchronize parameter accepts the value. Dynamic commands rebuild the attribute's profile block
 * through the two updateProfileAttributeBlock overloads.
 */
package de.braretix.onx.migration.business.mapper;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.mapper.commands.ActiveCommand;
import de.braretix.onx.migration.business.mapper.commands.BirthdayVisibilityCommand;
import de.braretix.onx.migration.business.mapper.commands.BlockedCommand;
import de.braretix.onx.migration.business.mapper.commands.DBPersonImportCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommands;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;

@ParametersAreNonnullByDefault
public class PersonFieldsMapper {

    private static final Logger LOG = LoggerFactory.getLogger(PersonFieldsMapper.class);

    /**
     * Joins all raw values of a dynamic attribute into one string, e.g. ["red", "blue"] becomes
     * "red, blue".
     */
    private static final String DYNAMIC_FIELD_VALUE_SEPARATOR = ", ";
    /**
     * Splits user group membership lists; the pieces are passed to UserGroupId.fromString as
     * split, without trimming.
     */
    private static final String USER_GROUP_MEMBERSHIPS_DELIMITER = ",";

    /**
     * Keyed by import field name and filled both in the constructor and by
     * addDynamicAttributeCommands, so dynamic keys sit beside the fixed ones.
     */
    private final Map<String, SetCommand<PersonImportModel<?>>> _commandMap;
    /**
     * Used by the password command to hash the plain text; only the encoded hash reaches the
     * person.
     */
    private final PasswordEncoder _passwordEncoder;

    /**
     * The map must exist before initCommands puts into it. The password command reads the encoder
     * through the outer instance when it runs, not when it is registered.
     */
    public PersonFieldsMapper(final PasswordEncoder jucoPasswordEncoder) {
        this._commandMap = new HashMap<>();
        this._passwordEncoder = jucoPasswordEncoder;
        this.initCommands();
    }

    /**
     * Email, first name and last name are written without the save-value check, so whatever
     * getSingleString returns is set. Language, title and additional title pass through the
     * predicate first.
     */
    private void initCommands() {
        this._commandMap.put("person.language", new DBPersonImportCommand() {
            @Override
            protected void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                String value = SetCommands.getSingleString(values);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    object.setLanguageId(value);
                }
            }
        });

        this._commandMap.put("person.email", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                object.setEmail(SetCommands.getSingleString(values));
            }
        });

        this._commandMap.put("person.firstname", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                object.setFirstName(SetCommands.getSingleString(values));
            }
        });

        this._commandMap.put("person.lastname", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                object.setLastName(SetCommands.getSingleString(values));
            }
        });

        this._commandMap.put("person.title", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                String value = SetCommands.getSingleString(values);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    object.setTitle(value);
                }
            }
        });

        this._commandMap.put("person.birthday", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                // Only the first value counts. A Date is wrapped directly, and a String is parsed
                // as year-month-day, e.g. "1980-05-17". Any other type is ignored. A parse failure
                // is logged and the birthday stays unchanged. SimpleDateFormat is lenient by
                // default, so "1980-13-01" rolls over to 1981-01-01.
                Object value = Iterables.getFirst(values, null);
                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    if (value instanceof Date) {
                        object.setBirthday(new DateWithoutTimezone((Date) value));
                    } else if (value instanceof String) {
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            object.setBirthday(new DateWithoutTimezone(df.parse((String) value)));
                        } catch (ParseException e) {
                            LOG.error("Could not parse birthday " + value, e);
                        }
                    }
                }
            }
        });

        this._commandMap.put("person.birthdayGerman", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                // Same flow as person.birthday, but strings use day.month.year, e.g. "17.05.1980".
                Object value = Iterables.getFirst(values, null);
                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    if (value instanceof Date) {
                        object.setBirthday(new DateWithoutTimezone((Date) value));
                    } else if (value instanceof String) {
                        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                        try {
                            object.setBirthday(new DateWithoutTimezone(df.parse((String) value)));
                        } catch (ParseException e) {
                            LOG.error("Could not parse birthday " + value, e);
                        }
                    }
                }
            }
        });

        this._commandMap.put("person.birthdayVisibility", new BirthdayVisibilityCommand());

        this._commandMap.put("person.active", new ActiveCommand());

        this._commandMap.put("person.blocked", new BlockedCommand());

        this._commandMap.put("person.terms", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                // A Boolean is taken as is. A String goes through BooleanUtils.toBooleanObject,
                // which maps "true", "yes" and "on" to TRUE and "false", "no" and "off" to FALSE,
                // ignoring case; any other text yields null, which is then set.
                Object value = Iterables.getFirst(values, null);
                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    if (value instanceof Boolean) {
                        object.setTermsAccepted((Boolean) value);
                    } else if (value instanceof String) {
                        object.setTermsAccepted(BooleanUtils.toBooleanObject((String) value));
                    }
                }
            }
        });

        this._commandMap.put("person.password", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                // Accepts raw bytes, boxed bytes or a String, decoding bytes as UTF-8. Any other
                // type, or an empty value list, leaves the hash untouched. This command skips the
                // save-value predicate.
                Object value = Iterables.getFirst(values, null);
                String password = null;
                if (value instanceof byte[]) {
                    password = new String((byte[]) value, Charsets.UTF_8);
                } else if (value instanceof Byte[]) {
                    password = new String(ArrayUtils.toPrimitive((Byte[]) value), Charsets.UTF_8);
                } else if (value instanceof String) {
                    password = (String) value;
                }

                if (password != null) {
                    object.setPasswordHash(PersonFieldsMapper.this._passwordEncoder.encode(password));
                }

            }
        });

        // Acts on the import model itself rather than a DBPerson. A null value leaves the list
        // alone. "a,b" yields two ids that replace the added memberships.
        this._commandMap.put("person.userGroupMemberships", (importModel, values, parameterAccess) -> {
            String value = SetCommands.getSingleString(values);
            if (value == null) {
                return;
            }
            List<UserGroupId> userGroupMemberships = Arrays.stream(value.split(USER_GROUP_MEMBERSHIPS_DELIMITER))
                .map(UserGroupId::fromString)
                .collect(Collectors.toList());
            importModel.setAddedUserGroupMemberships(userGroupMemberships);
        });

        // Mirrors the added-memberships command but fills the removed list, so one import row can
        // carry both.
        this._commandMap.put("person.removedUserGroupMemberships", (importModel, values, parameterAccess) -> {
            String value = SetCommands.getSingleString(values);
            if (value == null) {
                return;
            }
            List<UserGroupId> userGroupMemberships = Arrays.stream(value.split(USER_GROUP_MEMBERSHIPS_DELIMITER))
                .map(UserGroupId::fromString)
                .collect(Collectors.toList());
            importModel.setRemovedUserGroupMemberships(userGroupMemberships);
        });

        this._commandMap.put("person.additionalTitle", new DBPersonImportCommand() {
            @Override
            public void setValue(DBPerson object, List<Object> values, SetCommand.ParameterAccessor parameterAccess) {
                String value = SetCommands.getSingleString(values);

                if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                    object.setAdditionalTitle(value);
                }
            }
        });

        // The tenant id must be a UUID string. Unlike the birthday commands, which only log, a
        // malformed value such as "not-a-uuid" is rethrown as a ServiceException, so the failure
        // reaches the caller.
        _commandMap.put("person.tenantId", (importModel, values, parameterAccess) -> {
            String stringId = SetCommands.getSingleString(values);
            if (stringId == null) {
                return;
            }
            try {
                TenantId tenantId = new TenantId(UUID.fromString(stringId));
                importModel.setTenantId(tenantId);
            } catch (IllegalArgumentException e) {
                throw new ServiceException("Unable to parse tenantId " + stringId, e);
            }
        });
    }

    /**
     * Each configured attribute gets its own command. Calling this again re-registers commands
     * with the same keys, replacing the earlier ones. The section map is read once here and
     * captured by every command.
     */
    public void addDynamicAttributeCommands(final ProfileAttributesConfiguration config) {
        final ImmutableMap<String, String> attributesToSectionsMap = config.getAttributesToSectionsConfigMap();

        for (final ProfileAttributeConfiguration conf : config.getAllAttributeConfigurations()) {
            final String attributeName = conf.getName();
            this._commandMap.put(
                "person.dynamic." + attributeName,
                (object, values, parameterAccess) -> {
                    // All raw values are joined and trimmed; an all-blank result becomes null
                    // before the predicate sees it.
                    String value = StringUtils.trimToNull(Joiner.on(DYNAMIC_FIELD_VALUE_SEPARATOR)
                        .join(SetCommands.getMultipleString(values)));

                    if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value)) {
                        // Finds which profile section this attribute belongs to; that section's
                        // block is replaced as a whole.
                        final String sectionName = attributesToSectionsMap.get(attributeName);

                        // The block may be null when the person has no block for this section yet;
                        // the update overload then builds a fresh one.
                        final ProfileAttributeBlock block = object
                            .getProfileAttributeBlocks()
                            .get(sectionName);

                        final ProfileAttributeBlock updatedBlock;
                        // an optional separator parameter splits the joined value into several attribute values
                        final String multiValueSeparator = parameterAccess.getParameter("multiValueSeparator");
                        // String.split treats the separator as a regular expression. With
                        // separator "," and raw values ["a", "b"], the joined "a, b" splits and
                        // trims back to ["a", "b"].
                        if (!StringUtil.isBlank(multiValueSeparator) && !StringUtil.isBlank(value)) {
                            updatedBlock = updateProfileAttributeBlock(
                                conf,
                                getMultiValue(value, multiValueSeparator),
                                block
                            );
                        } else {
                            updatedBlock = updateProfileAttributeBlock(
                                conf,
                                value,
                                block
                            );
                        }


                        // Stores the rebuilt block under the same section name it was read from.
                        object.addProfileAttributeBlock(sectionName, updatedBlock);

                    }

                }
            );
        }
    }

    /**
     * Trims each piece. split keeps empty middle pieces but drops trailing empty ones, so "a,,b,"
     * with "," gives ["a", "", "b"].
     */
    @Nonnull
    private ImmutableList<String> getMultiValue(final String value, final String separator) {
        return Arrays.stream(value.split(separator))
            .map(String::trim)
            .collect(Collectors.collectingAndThen(
                Collectors.toList(),
                ImmutableList::copyOf
            ));
    }

    /**
     * A blank or null value becomes an empty list, so the attribute is kept with no values rather
     * than left as before.
     */
    @Nonnull
    private ProfileAttributeBlock updateProfileAttributeBlock(
        final ProfileAttributeConfiguration conf,
        @Nullable final String value,
        @Nullable final ProfileAttributeBlock block
    ) {
        final ImmutableList<String> attributeValues = StringUtil.isBlank(value)
            ? ImmutableList.of()
            : ImmutableList.of(value);
        return updateProfileAttributeBlock(conf, attributeValues, block);
    }

    /**
     * With no block, builds one holding only this attribute. Otherwise it drops null entries and
     * any attribute with the same name, then appends the new one. A replaced attribute therefore
     * moves to the end of the block.
     */
    @Nonnull
    private ProfileAttributeBlock updateProfileAttributeBlock(
        final ProfileAttributeConfiguration conf,
        final ImmutableList<String> attributeValues,
        @Nullable final ProfileAttributeBlock block
    ) {
        final String attributeName = conf.getName();
        if (block == null) {
            return ProfileAttributeBlock.builder(null)
                .addAttributeValues(conf, attributeValues)
                .build();
        }

        // replace any existing attribute of the same name with the new values
        final ImmutableList<ProfileAttribute> attributes = FluentIterable.from(block.getAttributes())
            .filter(attribute -> attribute != null && !Objects.equals(attribute.getName(), attributeName))
            .append(new ProfileAttribute(attributeName, conf.getType(), attributeValues))
            .toList();

        return new ProfileAttributeBlock(null, attributes);
    }

    /**
     * Returns null for any field name without a registered command, including dynamic attributes
     * not yet added.
     */
    @CheckForNull
    public SetCommand<PersonImportModel<?>> getCommand(final String personField) {
        return this._commandMap.get(personField);
    }
}
