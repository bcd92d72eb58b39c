/*
 * Turns stored workstream messages about published surveys into SurveyPublished views, and gives
 * the message attributes that belong to a set of items. The survey id is kept as a string
 * attribute on the message. convert parses that attribute on every message, loads all named
 * surveys with one service call, and builds one view per message that has both a known author and
 * a found survey. attributesToDelete yields name and id pairs only for the SurveyId items it is
 * given.
 */
package de.braretix.onx.survey.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.business.SurveyPublishedStreamHandler;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.business.impl.AbstractWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link SurveyPublishedStreamHandler}: the message names the survey, which is
 * kept in the attribute "survey_id".
 */
@Service
public class SurveyPublishedStreamHandlerImpl extends AbstractWorkstreamMessageHandler<SurveyPublished>
        implements SurveyPublishedStreamHandler {

    /**
     * The same attribute name is read in convert and written into the pairs of attributesToDelete,
     * so both stay in step.
     */
    private static final String SURVEY_ID = "survey_id";

    @Autowired
    private SurveyService _surveyService;

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(final Set<? extends ItemId> itemIds) {
        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        // Only SurveyId items count and other ItemId kinds are skipped. A duplicate id yields one
        // pair, because a set multimap keeps each pair once.
        for (final SurveyId surveyId : Iterables.filter(itemIds, SurveyId.class)) {
            result.put(SURVEY_ID, surveyId.asString());
        }
        return result.build();
    }

    @Override
    public boolean keepMessageWithNoAttachments() {
        return true;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, SurveyPublished> convert(final Iterable<DBWorkstreamMessage> messages,
            final Map<PersonId, PersonTeaserModel> personTeasers,
            final ImmutableSetMultimap<Optional<WorkstreamMessageId>, Action> workstreamPermissions,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // The first pass collects the distinct survey ids so that all surveys come from one
        // service call. An id that parses to another GlobalId kind is filtered out.
        final ImmutableSet<SurveyId> surveyIds = FluentIterable.from(messages)
                .transform(m -> GlobalId.parse(m.getAttribute(SURVEY_ID)))
                .filter(SurveyId.class)
                .toSet();
        final Map<SurveyId, DBSurvey> surveys = _surveyService.getSurveysByIds(surveyIds);
        final ImmutableMap.Builder<WorkstreamMessageId, SurveyPublished> result = ImmutableMap.builder();
        for (final DBWorkstreamMessage m : messages) {
            final PersonTeaserModel author = personTeasers.get(m.getAuthorId().asPersonId());
            // The attribute is parsed a second time here rather than taken from the first pass, so
            // both passes must parse it the same way.
            final GlobalId surveyId = GlobalId.parse(m.getAttribute(SURVEY_ID));
            // An id of another kind gives null here, so that message is skipped the same way as
            // one whose survey was not found.
            final DBSurvey survey = surveyId instanceof SurveyId ? surveys.get(surveyId) : null;
            // messages about surveys that are gone are not shown
            if (author == null || survey == null) {
                continue;
            }
            // Permissions are keyed by Optional of the message id. get on an ImmutableSetMultimap
            // returns an empty set, never null, when nothing is stored for the key.
            final SurveyPublished message = new SurveyPublished(m, author, workstreamPermissions.get(Optional.of(m.getId())));
            message.setSurveyId(survey.getId());
            message.setSurveyTitle(survey.getTitle());
            result.put(m.getId(), message);
        }
        return result.build();
    }
}
