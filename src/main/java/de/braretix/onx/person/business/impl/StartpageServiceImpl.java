/*
 * Builds the start page model of the current user. It loads the user's start page, asks the
 * configuration file for the components per position, turns each configured entry into a component
 * and drops those that come back empty. A visitor on the component type picks the kind of
 * component. Only entity teasers can be dropped: by the read permission check and, when
 * configured, by a subscription check against the like service.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityTeaserStartpageComponent;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.StartpageService;
import de.braretix.onx.person.shared.model.BirthdaysStartpageComponent;
import de.braretix.onx.person.shared.model.TopNewsStartpageComponent;
import de.braretix.onx.person.shared.model.startpage.EntityTeaserStartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentType;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.workstream.shared.model.WorkstreamStartpageComponent;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link StartpageService}: the configuration for the user's start page names the
 * components per position; a list of child entities is left out if the user may not read the
 * entity or, where the configuration asks for it, is not subscribed to it.
 */
@Service
@ParametersAreNonnullByDefault
public class StartpageServiceImpl implements StartpageService {

    @Autowired
    private PersonService _personService;

    @Autowired
    private ConfigFileService _configFileService;

    @Autowired
    private LikeReadDataService _likeReadDataService;

    @Override
    public StartpageModel startpageForPerson(final AuthorizationContext authorizationContext) {
        final PersonId userId = authorizationContext.getUserId();
        final StartpageItem startpage = InvalidIdServiceException.check(_personService.getStartpageItemByPersonId(userId));
        // The configuration path consists of this start page alone, so what applies depends on the
        // options set for it.
        final ImmutableListMultimap<ComponentPosition, StartpageComponentConf> configured = _configFileService.getConfigFile()
                .getConfigurationFor(Path.builder().add(startpage).build(), OptionName.STARTPAGE_COMPONENTS);

        final ImmutableListMultimap.Builder<ComponentPosition, StartpageComponent> components = ImmutableListMultimap.builder();
        // Entries run in the configured order and empty results are skipped, so the remaining
        // components of a position keep their relative order; a position whose entries are all
        // dropped does not appear in the model.
        for (final Map.Entry<ComponentPosition, StartpageComponentConf> e : configured.entries()) {
            createComponent(e.getValue(), startpage, authorizationContext).ifPresent(c -> components.put(e.getKey(), c));
        }
        return new StartpageModel(components.build());
    }

    @Nonnull
    private Optional<StartpageComponent> createComponent(final StartpageComponentConf conf, final StartpageItem startpage,
            final AuthorizationContext authorizationContext) {
        // The cast in visitEntityTeaser requires that a conf of the entity teaser type is an
        // EntityTeaserStartpageComponentConf; any other class fails with ClassCastException.
        return conf.getType().accept(new StartpageComponentType.Visitor<Optional<StartpageComponent>>() {
            @Override
            public Optional<StartpageComponent> visitEntityTeaser(final StartpageComponentType type) {
                return createEntityTeaser((EntityTeaserStartpageComponentConf) conf, authorizationContext);
            }

            @Override
            public Optional<StartpageComponent> visitWorkstream(final StartpageComponentType type) {
                // Workstream and birthdays components carry no data, while the top news component
                // gets the id of the user's start page.
                return Optional.of(new WorkstreamStartpageComponent());
            }

            @Override
            public Optional<StartpageComponent> visitBirthdays(final StartpageComponentType type) {
                return Optional.of(new BirthdaysStartpageComponent());
            }

            @Override
            public Optional<StartpageComponent> visitTopNews(final StartpageComponentType type) {
                return Optional.of(new TopNewsStartpageComponent(startpage.getId()));
            }
        });
    }

    @Nonnull
    private Optional<StartpageComponent> createEntityTeaser(final EntityTeaserStartpageComponentConf conf,
            final AuthorizationContext authorizationContext) {
        // Read permission on the entity is checked first; a user without it gets no teaser and
        // causes no subscription lookup.
        if (!authorizationContext.may(conf.getEntityId(), StaticEntityAction.ENTITY_READ_DETAILS)) {
            return Optional.empty();
        }
        // The like service is queried only when the configuration requires a subscription. For
        // example, a readable entity with the requirement set and no explicit subscription of the
        // user gives no teaser.
        if (conf.isSubscriptionRequired() && !isSubscribed(conf, authorizationContext.getUserId())) {
            return Optional.empty();
        }
        // Entity, child type, teaser type, page size and order come from the configuration
        // unchanged, and the last argument is left null.
        return Optional.of(new EntityTeaserStartpageComponent(conf.getEntityId(), conf.getChildType(), conf.getTeaserType(),
                conf.getPageSize(), conf.getOrder(), null));
    }

    private boolean isSubscribed(final EntityTeaserStartpageComponentConf conf, final PersonId userId) {
        // The lookup asks for the single entity and user pair and takes that cell out of the
        // returned table; IS_SUBSCRIBED then decides on whatever that cell holds.
        final SubscriptionModel subscription = _likeReadDataService
                .getExplicitSubscriptions(ImmutableSetMultimap.of(conf.getEntityId(), userId))
                .get(conf.getEntityId(), userId);
        return SubscriptionModel.IS_SUBSCRIBED.apply(subscription);
    }
}
