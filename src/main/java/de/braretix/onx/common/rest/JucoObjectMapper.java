/*
 * Configures a Jackson ObjectMapper for the REST package. Every constructor ends in init, so each
 * instance gets Guava, Joda and java.time support and a naming strategy that strips a leading
 * underscore from property names. Each instance also gets custom serializers and deserializers for
 * the application's id types, for AppId, and for ProfileRole map keys. Unknown JSON properties are
 * ignored on input instead of causing a failure.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JucoObjectMapper extends ObjectMapper {

  private static final long serialVersionUID = -1561373094221549395L;

  /**
   * Each constructor passes its arguments to the matching ObjectMapper constructor and then calls
   * init, so the same setup applies whichever one is used.
   */
  public JucoObjectMapper() {
    init();
  }

  public JucoObjectMapper(@Nullable JsonFactory jf) {
    super(jf);
    init();
  }

  /**
   * Runs init again on top of the configuration copied from src.
   */
  protected JucoObjectMapper(ObjectMapper src) {
    super(src);
    init();
  }

  public JucoObjectMapper(@Nullable JsonFactory jf, @Nullable DefaultSerializerProvider sp, @Nullable DefaultDeserializationContext dc) {
    super(jf, sp, dc);
    init();
  }

  private void init() {
    registerModule(new GuavaModule());
    registerModule(new JodaModule());
    registerModule(new JavaTimeModule());

    // Any property name that Jackson derives with a leading underscore, as from a field _name, is
    // read and written as name instead.
    setPropertyNamingStrategy(new UnderscorePrefixNamingStrategy());

  /*
   * ContainerId types have custom serialization and deserialization
   */
    final SimpleModule customModule = new SimpleModule();
    customModule.addSerializer(new ItemIdSerializer());
    customModule.addSerializer(new StringLiteralSerializer());

    // These id types share one generic deserializer built per class; the bound on
    // addDeserializerForIdType requires each to be an ItemId subtype.
    addDeserializerForIdType(customModule, GlobalId.class);
    addDeserializerForIdType(customModule, ItemId.class);
    addDeserializerForIdType(customModule, EntityId.class);
    addDeserializerForIdType(customModule, CommentId.class);
    addDeserializerForIdType(customModule, ProfileId.class);
    addDeserializerForIdType(customModule, TenantId.class);
    addDeserializerForIdType(customModule, WorkstreamMessageId.class);
    addDeserializerForIdType(customModule, AlbumImageId.class);
    addDeserializerForIdType(customModule, LinkId.class);

    // NotificationId and PersonId get a long-based serializer tagged with their IdType plus their
    // own deserializer, while ThemeId gets only the serializer.
    customModule.addSerializer(new LongIdSerializer<NotificationId>(NotificationId.class, IdType.NOTIFICATION_ID));
    customModule.addDeserializer(NotificationId.class, new NotificationIdDeserializer());

    customModule.addSerializer(new LongIdSerializer<PersonId>(PersonId.class, IdType.PERSON_ID));
    customModule.addDeserializer(PersonId.class, new PersonIdDeserializer());
    customModule.addSerializer(new LongIdSerializer<ThemeId>(ThemeId.class, IdType.THEME_ID));

    customModule.addSerializer(new AppIdSerializer());
    customModule.addDeserializer(AppId.class, new AppIdDeserializer());

    // Key serializers and deserializers are used when ProfileRole appears as a map key, where
    // Jackson does not use value serializers.
    customModule.addKeyDeserializer(ProfileRole.class, new ProfileRoleKeyDeserializer());
    customModule.addKeySerializer(ProfileRole.class, new ProfileRoleKeySerializer());

    // All handlers are added before this call because a SimpleModule's contents are applied when
    // it is registered.
    registerModule(customModule);
    // With this off, JSON fields that the target class does not declare are skipped instead of
    // raising an exception.
    configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * Builds one ItemIdDeserializer for the given class through its create factory and binds it to
   * exactly that class in the module.
   */
  private <T extends ItemId> void addDeserializerForIdType(final SimpleModule module, final Class<T> type) {
    final ItemIdDeserializer<T> deserializer = ItemIdDeserializer.create(type);
    module.addDeserializer(type, deserializer);
  }

  /**
   * PropertyNamingStrategy which removes the leading underscore from the property name, thus allowing "pseudo
   * private" variables
   */
  private static final class UnderscorePrefixNamingStrategy extends PropertyNamingStrategy.PropertyNamingStrategyBase {
    private static final long serialVersionUID = 1L;

    /**
     * Removes at most one underscore: _id becomes id, __id becomes _id, and name stays unchanged.
     */
    public String translate(String propertyName) {
      return propertyName.startsWith("_") ? propertyName.substring(1) : propertyName;
    }
  }
}
