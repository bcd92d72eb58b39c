/*
 * Builds EntityTeaser API objects from entity info, either directly or from search result entries
 * that are entity badges. Both factory methods return lambdas that screen their input and then
 * hand it to fromEntityInfo. fromEntityInfo gathers logo URLs, normalized start and end dates, the
 * type's icon and the entity path from the injected services.
 */
package de.braretix.connect.api.entity.converter;

import com.ellebex.toro.common.shared.server.util.DateUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Function;

import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@ParametersAreNonnullByDefault
@Component
public class EntityTeaserConverterFactoryImpl implements EntityTeaserConverterFactory {

    private final UrlService _urlService;
    private final EntityConfigService _entityConfigService;
    private final InternalLinkService _internalLinkService;

    @Autowired
    public EntityTeaserConverterFactoryImpl(UrlService urlService,
            EntityConfigService entityConfigService,
            InternalLinkService internalLinkService) {
        _urlService = urlService;
        _entityConfigService = entityConfigService;
        _internalLinkService = internalLinkService;
    }

    @Override
    public Function<EntityInfo, EntityTeaser> converter() {
        // A null EntityInfo gives null without calling any service.
        return (@Nullable final EntityInfo entityInfo ) -> {
            if (entityInfo == null) {
                return null;
            }

            return fromEntityInfo(entityInfo);
        };
    }

    @Override
    public java.util.function.Function<FederatedSearchResultEntry, EntityTeaser> convertFromSearchResult() {
        return (@Nullable final FederatedSearchResultEntry searchResult) -> {
            // isInstance is false both for null and for non-entity result kinds, so both give null
            // and such entries are skipped.
            if (!EntitySearchResultBadgeModel.class.isInstance(searchResult)) {
                return null;
            }

            EntitySearchResultBadgeModel esrb = (EntitySearchResultBadgeModel) searchResult;
            // The badge model is passed where an EntityInfo is expected, so the same teaser
            // mapping serves both factories.
            return fromEntityInfo(esrb);
        };
    }

    @Nonnull
    private EntityTeaser fromEntityInfo(final EntityInfo entityInfo) {
        // The URL and the URL pattern are both derived from the same logo value.
        String logoUrl = _urlService.getEntityImageUrl(entityInfo.getLogo());
        String logoUrlPattern = _urlService.getEntityImageUrlPattern(entityInfo.getLogo());

        // Start and end are both normalized with the entity's own time zone.
        Date startAt = DateUtil.normalizeDateWithoutTimezone(entityInfo.getStartAt(), entityInfo.getTimeZone());
        Date endAt = DateUtil.normalizeDateWithoutTimezone(entityInfo.getEndAt(), entityInfo.getTimeZone());

        IconType icon = _entityConfigService.icon(entityInfo.getType());

        // The PATH link type is requested for the entity's link.
        String entityUrl = _internalLinkService.getEntityUrl(entityInfo.getId(), InternalLinkService.LinkType.PATH);

        // The type name and app id are read from nested objects, and the icon is passed as its
        // enum constant name.
        return new EntityTeaser(entityInfo.getId(),
                entityInfo.getType().getName(),
                entityInfo.getName(),
                logoUrl,
                logoUrlPattern,
                entityInfo.getApp().getAppId(),
                startAt,
                endAt,
                entityInfo.getLocation(),
                entityInfo.getMemberWorkflow(),
                icon.name(),
                entityUrl);
    }

}
