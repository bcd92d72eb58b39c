/*
 * Builds teasers for entities and the plain-text snippets they show. getTeasersByIds loads the
 * entities, then the badges, teaser texts and publication dates for the loaded ids. It joins these
 * per id into EntityTeaser objects, filling most fields only for visible badges. The text length
 * comes from a visitor over the teaser type, and descriptions are stripped of HTML by toPlainText
 * before being cut.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.teasers.MemoTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.container.shared.model.teasers.TeaserTypeVisitor;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds entity teasers from the entity infos, the descriptions and the publication dates of the
 * entities.
 */
@Service
public class EntityTeaserServiceImpl implements EntityTeaserService {

    /**
     * Teaser text lengths per teaser type; 0 means the type shows no text, -1 the whole text.
     */
    private static final TeaserTypeVisitor<Integer> TEASER_TEXT_LENGTH = new TeaserTypeVisitor<Integer>() {
        @Override
        public Integer visitIconWithEntityName() {
            return 0;
        }

        @Override
        public Integer visitIconWithTeaserText() {
            // Positive values are the maximum length passed to limitStringWithDots.
            return 200;
        }

        @Override
        public Integer visitMemoTeaser(@Nonnull final MemoTeaser memoTeaser) {
            // the memo shows the whole text and collapses it itself
            return -1;
        }

        @Override
        public Integer visitNewsTeaser() {
            return 0;
        }

        @Override
        public Integer visitNewsTeaserWithTeaserText() {
            return 500;
        }

        @Override
        public Integer visitOneLineEntityName() {
            return 0;
        }

        @Override
        public Integer visitSearchResultWithTeaserText() {
            return 300;
        }

        @Override
        public Integer visitSlideshowTeaser() {
            return 200;
        }
    };

    @Autowired
    private EntityService _entityService;

    @Autowired
    private EntityVersionService _entityVersionService;

    @Override
    public ImmutableList<EntityTeaser> getTeasersByIds(final TeaserType teaserType, final List<EntityId> ids,
            final AuthorizationContext authorizationContext) {
        if (ids.isEmpty()) {
            return ImmutableList.of();
        }
        // Duplicate ids are dropped while the first-occurrence order of the list is kept, and that
        // order is the order of the result.
        final ImmutableSet<EntityId> idSet = ImmutableSet.copyOf(ids);
        final Map<EntityId, DBEntity> entities = _entityService.getByIds(idSet);
        // Badges, texts and dates are requested only for ids whose entity was found.
        final ImmutableMap<EntityId, EntityBadge> badges = _entityService.getBadgesByIds(entities.keySet(), authorizationContext);
        final ImmutableMap<EntityId, String> texts = getTeaserTexts(teaserType, entities, authorizationContext);
        final ImmutableMap<EntityId, DateWithoutTimezone> publicationDates = _entityVersionService.getPublicationDates(entities.keySet());

        final ImmutableList.Builder<EntityTeaser> result = ImmutableList.builder();
        for (final EntityId id : idSet) {
            final DBEntity entity = entities.get(id);
            final EntityBadge badge = badges.get(id);
            // Ids without a loaded entity or without a badge are left out, so the result may be
            // shorter than ids.
            if (entity == null || badge == null) {
                continue;
            }
            final EntityTeaser teaser = new EntityTeaser();
            teaser.setTeaserType(teaserType);
            // Identity fields are set for every teaser; the fields below, including text and date,
            // are set only when the badge is visible.
            teaser.setVisible(badge.isVisible());
            teaser.setId(badge.getId());
            teaser.setType(badge.getType());
            teaser.setName(badge.getName());
            teaser.setMemberWorkflow(badge.getMemberWorkflow());
            teaser.setApp(badge.getApp());
            if (badge.isVisible()) {
                teaser.setLogo(badge.getLogo());
                teaser.setIcon(badge.getIcon());
                teaser.setSlideshowImage(badge.getSlideshowImage());
                teaser.setStartAt(badge.getStartAt());
                teaser.setEndAt(badge.getEndAt());
                teaser.setTimeZone(badge.getTimeZone());
                teaser.setLocation(badge.getLocation());
                teaser.setTenantId(badge.getTenantId());
                teaser.setTeaserText(texts.get(id));
                final DateWithoutTimezone publicationDate = publicationDates.get(id);
                // Falls back from the publication date to the creation date, and to null when the
                // entity has neither.
                teaser.setPublicationDate(publicationDate != null ? publicationDate
                        : entity.getCreateDate() != null ? new DateWithoutTimezone(entity.getCreateDate()) : null);
            }
            result.add(teaser);
        }
        return result.build();
    }

    @Override
    public ImmutableMap<EntityId, String> getTeaserTexts(final TeaserType teaserType, final Map<EntityId, DBEntity> entities,
            final AuthorizationCheckContext authorizationContext) {
        // For example, a search result teaser gives 300, a one-line name gives 0 and a memo gives
        // -1.
        final int length = teaserType.accept(TEASER_TEXT_LENGTH);
        // Length 0 skips reading any descriptions and returns an empty map, so teasers of such
        // types get a null text.
        if (length == 0) {
            return ImmutableMap.of();
        }
        final ImmutableMap.Builder<EntityId, String> result = ImmutableMap.builder();
        for (final Map.Entry<EntityId, DBEntity> e : entities.entrySet()) {
            final String text = toPlainText(e.getValue().getDescription());
            // Entities whose description is blank or contains only tags get no entry.
            if (text != null) {
                // A negative length keeps the whole text; otherwise the text is limited to length
                // through StringUtil.
                result.put(e.getKey(), length < 0 ? text : StringUtil.limitStringWithDots(text, length));
            }
        }
        return result.build();
    }

    /**
     * @return the text of the HTML description without tags and with the common entities
     *         resolved, or null if nothing remains
     */
    @CheckForNull
    static String toPlainText(@Nullable final String html) {
        // Input that StringUtil.isBlank accepts returns null before any replacement.
        if (StringUtil.isBlank(html)) {
            return null;
        }
        // Line and block ends become spaces first so that words from adjacent paragraphs don't run
        // together. Then all remaining tags are removed and entities are decoded, with &amp; last
        // so that '&amp;lt;' ends as '&lt;' and not '<'. Example: '<p>A &amp; B</p><br/>C' gives
        // 'A & B C'.
        final String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</li>", " ")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&amp;", "&")
                .replaceAll("\\s+", " ")
                .trim();
        // A description made only of tags and spaces ends up empty here and is reported as null.
        return text.isEmpty() ? null : text;
    }
}
