/*
 * Turns each kind of search suggestion into an HTML string for the suggest list, with one visit
 * method per suggestion type, all built from GWT SafeHtml templates. Every visit method builds a
 * logo (an image, an icon element, or a rendered widget) and a heading block, then wraps both in
 * an item template whose type word becomes a CSS class suffix. Highlighted names go through
 * HTMLUtil.highlightedHtmlEscape before they reach a heading. Entity and drive document teasers
 * also get an archived marker, entity teasers get a subtitle with parent links, and person teasers
 * get a block of translated profile attributes. The only shared state is the static template
 * instance and two helper functions, so the single instance can be reused for any number of calls.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ClientRelativeDateUtil;
import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.BadgeFieldType;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.drive.presentation.client.DriveClientFactory;
import de.braretix.onx.person.presentation.client.ProfileFieldNameTranslator;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.HasExpirationDate;
import de.braretix.onx.searchnew.shared.model.NewsChannelSuggest;
import de.braretix.onx.searchnew.shared.model.NewsPostSuggest;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchSuggestModelVisitor;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Single-element enum so all callers share one visitor; it holds no per-call state.
 */
@ParametersAreNonnullByDefault
public enum SuggestTeaserMarkupVisitor implements SearchSuggestModelVisitor<String> {
  INSTANCE;

  /**
   * GWT.create supplies the implementation: String parameters are HTML-escaped by the template,
   * SafeHtml parameters are inserted as they are, and SafeUri parameters are inserted as URL
   * attribute values.
   */
  @ParametersAreNonnullByDefault
  interface SuggestTeaserTemplates extends SafeHtmlTemplates {

    /**
     * The first argument is a fixed type word from the visit methods, so "entity" yields the class
     * suggest-item-entity and so on, which selects per-type styling.
     */
    @Template("<div class='suggest-item suggest-item-{0}'><div class='suggest-item-left'>{1}</div><div class='suggest-item-body'>{2}</div></div>")
    @Nonnull
    SafeHtml item(String itemType, SafeHtml logo, SafeHtml body);

    /**
     * Same layout as item with one extra block after the body; only visitPerson uses it, and
     * passing empty SafeHtml leaves just the two inner divs.
     */
    @Template("<div class='suggest-item suggest-item-{0}'><div class='suggest-item-left'>{1}</div>"
        + "<div class='suggest-item-body'>{2}</div>{3}</div>")
    @Nonnull
    SafeHtml itemWithAdditionalData(String itemType, SafeHtml logo, SafeHtml body, SafeHtml additionalData);

    /**
     * The alt text is empty while the title attribute carries the name as a tooltip.
     */
    @Template("<img class='suggest-item-logo' src='{0}' title='{1}' alt=''>")
    @Nonnull
    SafeHtml icon(SafeUri url, String title);

    @Template("<i class='suggest-item-logo icon-comments icon-large app-chat-color' title='{0}'></i>")
    @Nonnull
    SafeHtml conversationIcon(String title);

    @Template("<i class='suggest-item-logo icon-comments icon-large app-chat-color' title='{0}'></i>")
    @Nonnull
    SafeHtml chatIcon(String title);

    @Template("<i class='app-drive-color suggest-item-logo fa fa-lg fa-folder' title='{0}'></i>")
    @Nonnull
    SafeHtml driveFolderIcon(String title);

    @Template("<i class='app-drive-color suggest-item-logo fa fa-lg fa-hdd' title='{0}'></i>")
    @Nonnull
    SafeHtml driveShareIcon(String title);

    @Template("<i class='app-news-color suggest-item-logo icon-large icon-comment' title='{0}'></i>")
    @Nonnull
    SafeHtml workstreamIcon(String title);

    @Template("<i class='app-news-color suggest-item-logo icon-large icon-rss' title='{0}'></i>")
    @Nonnull
    SafeHtml channelIcon(String title);

    @Template("<i class='app-wiki-color suggest-item-logo fa fa-book-open' title='{0}'></i>")
    @Nonnull
    SafeHtml wikiIcon(String title);

    @Template("<i class='app-wiki-color suggest-item-logo icon-large icon-bookmark' title='{0}'></i>")
    @Nonnull
    SafeHtml chapterIcon(String title);

    @Template("<i class='app-wiki-color suggest-item-logo icon-large icon-file-text' title='{0}'></i>")
    @Nonnull
    SafeHtml articleIcon(String title);

    /**
     * The icon slot holds the archived marker or empty SafeHtml; the name is inserted as is, so it
     * must already be escaped.
     */
    @Template("<div class='suggest-item-heading'>{0}{1}</div>")
    @Nonnull
    SafeHtml title(SafeHtml icon, SafeHtml name);

    @Template("<div class='suggest-item-heading'>{0}{1}<div class='suggest-item-sub-heading'>{2}</div></div>")
    @Nonnull
    SafeHtml title(SafeHtml icon, SafeHtml name, SafeHtml subtitle);

    /**
     * The error text is a String and is therefore escaped by the template, unlike the subtitle,
     * which arrives as SafeHtml.
     */
    @Template(
      "<div class='suggest-item-heading'>{0}{1}"
          + "<div class='suggest-item-sub-heading'>{2}</div>"
          + "<div class='suggest-item-error'>{3}</div>"
          + "</div>")
    @Nonnull
    SafeHtml titleWithError(SafeHtml icon, SafeHtml name, SafeHtml subtitle, String error);

    @Template("<div class='suggest-item-additional-data'>{0}</div>")
    @Nonnull
    SafeHtml additionalData(SafeHtml attributes);

    @Template("<div class='suggest-item-attribute'>{0}</div><div class='suggest-item-attribute-value'>{1}</div>")
    @Nonnull
    SafeHtml attribute(String name, SafeHtml value);

    @Template("<a title='{0}'><i class='icon-{1}'></i></a>")
    @Nonnull
    SafeHtml iconWithTooltip(String tooltip, String iconName);

    @Template("{1}")
    @Nonnull
    SafeHtml entityParentLink(String href, String text);

    @Template("<div class='suggest-item-error'>{0}</div>")
    @Nonnull
    SafeHtml validationError(String message);
  }

  /**
   * Created once at class load and shared by every visit method.
   */
  private static final SuggestTeaserTemplates TEASER_TEMPLATES = GWT.create(SuggestTeaserTemplates.class);

  /**
   * Builds the overview token for the entity id with a leading '#' and passes it with the entity
   * name, which the template escapes, to the parent link template.
   */
  private static final Function<EntityInfo, SafeHtml> LINK_TO_ENTITY = new NullPermeableFunction<EntityInfo, SafeHtml>() {

    @Override
    protected SafeHtml applySafe(final EntityInfo input) {
      return TEASER_TEMPLATES.entityParentLink("#" + EntityOverviewHandler.token(input.getId()), input.getName());
    }

  };

  /**
   * Unwraps SafeHtml so parentEntities can join the links with a plain string Joiner.
   */
  private static final Function<SafeHtml, String> AS_STRING = new NullPermeableFunction<SafeHtml, String>() {
    @Override
    protected String applySafe(final SafeHtml input) {
      return input.asString();
    }
  };

  /**
   * The subtitle names the entity type and its relative modify time, and also lists the linked
   * parent entities when there are any; a validation message with text switches to the heading
   * that has an error line.
   */
  @Override
  public String visitEntity(final EntitySuggest entity) {
    final SafeHtml logo = createEntityLogo(entity);
    final SafeHtml experationIcon = createArchivedIcon(entity);
    final Date modifyDate = entity.getModifyDate();
    // A missing modify date yields a fixed fallback text, so getRelativeTime is only ever called
    // with a date.
    final String formatedDate = modifyDate != null
        ? ClientRelativeDateUtil.INSTANCE.getRelativeTime(modifyDate)
        : "modify date is null, should not happen, see JUST-15719";
    final EntityType entityType = entity.getEntityType();
    final String entityTypeName = I18nMediator.getEntityConstantsByEntityType(entityType).entity(entityType);
    // Computed even when there are no linked entities; it is then empty and not used.
    final SafeHtml parentEntities = parentEntities(entity.getLinkedEntities());
    // The message methods return raw HTML strings, so the type name and date are escaped here,
    // while the parent links are already markup and go in unchanged; the result is wrapped with
    // fromTrustedString below.
    final String subtitle = entity.getLinkedEntities().isEmpty()
        ? I18nMediator.SEARCH_MESSAGES.xModifiedAtY(
            SafeHtmlUtils.htmlEscape(entityTypeName),
            SafeHtmlUtils.htmlEscape(formatedDate))
        : I18nMediator.SEARCH_MESSAGES.xInYModifedAtZ(
            SafeHtmlUtils.htmlEscape(entityTypeName),
            parentEntities.asString(),
            SafeHtmlUtils.htmlEscape(formatedDate));

    final String validationMessage = entity.getValidationMessage();

    // The start-at prefix comes first, followed by the highlighted name after
    // highlightedHtmlEscape; the joined string is wrapped as a safe constant.
    final SafeHtml name = SafeHtmlUtils.fromSafeConstant(
        EntityUtils.getStartAtNamePrefix(
            entity.getType(),
            entity.getStartAt(),
            entity.getEndAt())
            + HTMLUtil.highlightedHtmlEscape(entity.getHtmlHighlightedName()).asString());
    // A message that is null or has no text keeps the plain heading with the subtitle only.
    final SafeHtml title = ClientStringUtil.hasText(validationMessage)
        ? TEASER_TEMPLATES.titleWithError(experationIcon, name, SafeHtmlUtils.fromTrustedString(subtitle), validationMessage)
        : TEASER_TEMPLATES.title(
            experationIcon,
            name,
            SafeHtmlUtils.fromTrustedString(subtitle));
    return TEASER_TEMPLATES.item("entity", logo, title).asString();
  }

  /**
   * Renders the logo widget to its HTML through toString so it can sit inside template markup; the
   * added style name gives it the same class as the icon logos, and with no widget the left column
   * stays empty.
   */
  @Nonnull
  private static SafeHtml createEntityLogo(final EntitySuggest entity) {
    final Widget logoWidget = EntityLogoCreator.DEFAULT.create(entity, false);
    if (logoWidget != null) {
      logoWidget.addStyleName("suggest-item-logo");
      return SafeHtmlUtils.fromSafeConstant(logoWidget.toString());
    } else {
      return SafeHtmlUtils.fromSafeConstant("");
    }
  }

  /**
   * Joins one link per linked entity with ", "; for example, two parents A and B give "A, B", each
   * name escaped by the link template, and an empty list gives an empty string.
   */
  @Nonnull
  private static SafeHtml parentEntities(final ImmutableList<EntityInfo> linkedEntities) {
    final FluentIterable<String> parents = FluentIterable
        .from(linkedEntities)
        .transform(LINK_TO_ENTITY)
        .transform(AS_STRING);
    return SafeHtmlUtils.fromTrustedString(
        Joiner.on(", ").join(parents));
  }

  /**
   * Shared by entity and drive document teasers through HasExpirationDate; only an item with an
   * archive date gets the "hdd" icon with a tooltip built from that date, otherwise nothing is
   * inserted.
   */
  @Nonnull
  private static SafeHtml createArchivedIcon(final HasExpirationDate teaser) {
    final Date archiveDate = teaser.getArchivedDate();
    return archiveDate != null
        ? TEASER_TEMPLATES.iconWithTooltip(EntityUtils.createArchivedTooltip(archiveDate), "hdd")
        : SafeHtmlUtils.EMPTY_SAFE_HTML;
  }

  /**
   * Uses the user image as logo and the name annotated by PersonUtil from the blocked and active
   * flags as heading, followed by a block of profile fields.
   */
  @Override
  public String visitPerson(final PersonSuggest person) {
    final SafeHtml logo = TEASER_TEMPLATES.icon(
        UriUtils.fromTrustedString(ImageUrlUtil.getFullSmallUserImageUrl(person.getLogo())),
        person.getName());
    final String personName = PersonUtil.getAnnotatedName(
        person.getHtmlHighlightedName(),
        person.isBlocked(),
        person.isActive());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(personName));
    final SafeHtml addionalData = createAdditionalData(person);
    return TEASER_TEMPLATES.itemWithAdditionalData("person", logo, title, addionalData).asString();
  }

  /**
   * Appends one name/value attribute pair per translated field whose name is not empty; field
   * content is escaped with fromString. If no field remains, empty SafeHtml is returned, so no
   * empty attribute container is rendered.
   */
  @Nonnull
  private SafeHtml createAdditionalData(final PersonSuggest person) {
    final StringBuilder builder = new StringBuilder();

    final ImmutableList<BadgeField> dynamicProfileFields = translateBadgeFields(person.getVisibleFields());
    for (final BadgeField field : dynamicProfileFields) {
      if (StringUtil.isEmpty(field.getName())) {
        continue;
      }

      builder.append(
          TEASER_TEMPLATES
          .attribute(field.getName(), SafeHtmlUtils.fromString(field.getContent()))
          .asString());
    }
    final String personFields = builder.toString();
    return Strings.isNullOrEmpty(personFields)
        ? SafeHtmlUtils.EMPTY_SAFE_HTML
        : TEASER_TEMPLATES.additionalData(SafeHtmlUtils.fromSafeConstant(personFields));
  }

  /**
   * Translates the field values first, then rebuilds each field with its resolved display name and
   * the VALUES type while keeping the translated content list; the input order is kept.
   */
  @Nonnull
  private ImmutableList<BadgeField> translateBadgeFields(final ImmutableList<BadgeField> attributes) {
    final ImmutableList<BadgeField> translatedValues = ProfileFieldNameTranslator.INSTANCE.translateValues(attributes);
    final ImmutableList.Builder<BadgeField> builder = ImmutableList.builder();
    for (final BadgeField bf : translatedValues) {
      builder.add(
          new BadgeField(ProfileFieldNameTranslator.INSTANCE.resolveFieldName(bf),
              BadgeFieldType.VALUES,
              bf.getContentList()));
    }
    return builder.build();

  }

  /**
   * Plain teaser: type icon plus highlighted name, with no subtitle or archived marker.
   */
  @Override
  @Nonnull
  public String visitWorkstream(final WorkstreamSuggest workstream) {
    final SafeHtml logo = TEASER_TEMPLATES.workstreamIcon(workstream.getName());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(workstream.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("workstream", logo, title).asString();
  }

  /**
   * Rendered the same way as a workstream teaser, with the workstream icon and the "workstream"
   * type class.
   */
  @Override
  public String visitNewsPost(final NewsPostSuggest suggest) {
    final SafeHtml logo = TEASER_TEMPLATES.workstreamIcon(suggest.getName());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(suggest.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("workstream", logo, title).asString();
  }

  /**
   * Uses the channel icon and the "channel" type class; the body always returns the item string.
   */
  @Override
  @CheckForNull
  public String visitNewsChannel(final NewsChannelSuggest suggest) {
    final SafeHtml logo = TEASER_TEMPLATES.channelIcon(suggest.getName());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(suggest.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("channel", logo, title).asString();
  }

  @Override
  public String visitChat(final ChatSuggest chat) {
    final SafeHtml logo = TEASER_TEMPLATES.chatIcon(chat.getName());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(chat.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("chat", logo, title).asString();
  }

  /**
   * Files get an icon image chosen by MIME type from the drive client factory, and
   * UriUtils.fromString checks that URL before use; anything else gets a folder icon when it has a
   * parent id and a share icon when it has none.
   */
  @Override
  public String visitDriveDocument(final DriveDocumentSuggest driveDocument) {
    final DriveClientFactory driveFactory = ClientFactoryImpl.INSTANCE.driveFactory();
    final SafeHtml logo;
    if (driveDocument.getDocumentType() == DriveDocumentSearchResultBadgeModel.DocumentType.FILE) {
      logo = TEASER_TEMPLATES.icon(
          UriUtils.fromString(driveFactory.getIconUrlForMimeType(driveDocument.getMimeType())),
          driveDocument.getName());
    } else {
      logo = driveDocument.getParentId() != null
          ? TEASER_TEMPLATES.driveFolderIcon(driveDocument.getName())
          : TEASER_TEMPLATES.driveShareIcon(driveDocument.getName());
    }
    // Archived drive documents show the same archived marker as entities, in the heading's icon
    // slot.
    final SafeHtml expirationIcon = createArchivedIcon(driveDocument);
    final SafeHtml title = TEASER_TEMPLATES.title(
        expirationIcon,
        HTMLUtil.highlightedHtmlEscape(driveDocument.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("drive-document", logo, title).asString();
  }

  /**
   * Wiki, chapter and article teasers differ only in their icon template and type word.
   */
  @Override
  public String visitWiki(final WikiSuggest wiki) {
    final SafeHtml logo = TEASER_TEMPLATES.wikiIcon(wiki.getName());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(wiki.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("wiki", logo, title).asString();
  }

  @Override
  public String visitChapter(final ChapterSuggest chapter) {
    final SafeHtml logo = TEASER_TEMPLATES.chapterIcon(chapter.getName());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(chapter.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("chapter", logo, title).asString();
  }

  @Override
  public String visitArticle(final ArticleSuggest article) {
    final SafeHtml logo = TEASER_TEMPLATES.articleIcon(article.getName());
    final SafeHtml title = TEASER_TEMPLATES.title(
        SafeHtmlUtils.EMPTY_SAFE_HTML,
        HTMLUtil.highlightedHtmlEscape(article.getHtmlHighlightedName()));
    return TEASER_TEMPLATES.item("article", logo, title).asString();
  }

}
