/*
 * Static helpers that render a person teaser as profile links, inline HTML, SafeHtml or profile
 * images. Each one first decides whether the person is deleted, hidden or linkable, and only
 * linkable persons get a navigation target built from ReactProfileComponent.token. fullName and
 * getAnnotatedName supply the display text, prefixing status labels. The popup variants bind a
 * delayed hover popup through createProfilePopup, and only to widgets that actually link.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Function;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JucoSafeHtmlTemplates;
import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupManager;
import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupPresenter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.design.client.util.CssClassUtil;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class PersonUtil {

    /**
     * Id standing for a deleted user.
     *
     * Prefer PersonTeaserModel#isDeleted() for checks.
     */
    @Deprecated
    public static final PersonId DELETED_USER_ID_TYPED = new PersonId(-1L);

    /**
     * Selects whether the link helpers bind a hover profile popup to the created link.
     */
    public static enum PopupOption {
        WITH_POPUP, WITHOUT_POPUP
    }

    private PersonUtil() {
    }

    /**
     * For use as a mapping function over teaser lists; a null element maps to a null widget
     * instead of throwing.
     */
    public static @Nonnull Function<PersonTeaserModel, Widget> profileLink(final @Nonnull ClientFactory clientFactory,
            final PopupOption popupOption) {
        return (PersonTeaserModel input) -> {
            return input != null ? profileLink(input, clientFactory, popupOption) : null;
        };
    }

    public static String profileLinkToken(final PersonId personId) {
        return ReactProfileComponent.token(personId);
    }

    /**
     * @deprecated Use {@link #profileLink(String, PersonTeaserModel)} instead
     */
    @Deprecated
    public static Widget profileLink(final String linkText, final PersonId personId) {
        final Widget widget;
        // Both a null id and the -1 sentinel render as the localized deleted-user text with no
        // link.
        if (personId == null || personId.equals(DELETED_USER_ID_TYPED)) {
            widget = createhighlightedHTML(I18nMediator.PROFILE.deletedUser());
        } else {
            widget = createHighlightedInlineHyperlink(personId, linkText);
        }
        return widget;
    }

    /**
     * Deleted persons show the deleted-user text and ignore linkText. Hidden persons show linkText
     * unlinked, and all others get a hyperlink to their profile token.
     */
    public static Widget profileLink(final @Nonnull String linkText, final @Nonnull PersonTeaserModel person) {
        final Widget widget;
        if (person.isDeleted()) {
            widget = createhighlightedHTML(I18nMediator.PROFILE.deletedUser());
        } else if (!person.isVisible()) {
            widget = createhighlightedHTML(linkText);
        } else {
            widget = createHighlightedInlineHyperlink(person.getId(), linkText);
        }
        return widget;
    }

    private static InlineHyperlink createHighlightedInlineHyperlink(final @Nonnull PersonId id,
            final @Nonnull String linkText) {
        // The constructor sets plain text; setHTML then replaces it with the highlight-aware
        // escaped version of the same text.
        final InlineHyperlink link = new InlineHyperlink(linkText, ReactProfileComponent.token(id));
        link.setHTML(HTMLUtil.highlightedHtmlEscape(linkText));
        return link;
    }

    private static HTML createhighlightedHTML(final @Nonnull String text) {
        final HTML result = new InlineHTML(HTMLUtil.highlightedHtmlEscape(text));
        // The tooltip uses the text with highlight tags stripped, so it shows the bare name.
        result.setTitle(HTMLUtil.removeHighlightTag(text));
        return result;
    }

    public static SafeHtml profileLinkAsHtml(final @Nonnull PersonTeaserModel person) {
        final SafeHtml result;
        // Deleted or hidden persons become a label. Others become a link whose URI is "#" plus the
        // profile token, i.e. a fragment matching the history token.
        if (person.isDeleted() || !person.isVisible()) {
            result = JucoSafeHtmlTemplates.INSTANCE.inlineLabel(StringUtil.breakWord(fullName(person)));
        } else {
            result = JucoSafeHtmlTemplates.INSTANCE.inlineHyperlink(StringUtil.breakWord(fullName(person)),
                    UriUtils.fromSafeConstant("#" + ReactProfileComponent.token(person.getId())));
        }
        return result;
    }

    public static Widget profileLink(final @Nonnull PersonTeaserModel person, final ClickHandler clickHandler) {
        final String linkText = fullName(person);
        // Only deleted persons are excluded here; a hidden person still gets a clickable anchor.
        if (person.isDeleted()) {
            return new HTML(HTMLUtil.highlightedHtmlEscape(linkText));
        }
        final Anchor anchor = new Anchor(linkText);
        anchor.setHTML(HTMLUtil.highlightedHtmlEscape(linkText));
        // Pushes the profile token to history first, then runs the caller's handler.
        anchor.addClickHandler(clickEvent -> {
            History.newItem(ReactProfileComponent.token(person.getId()));
            clickHandler.onClick(clickEvent);
        });
        return anchor;
    }

    public static Widget profileLink(final PersonTeaserModel person, final ClientFactory clientFactory,
            final PopupOption popupOption) {
        return profileLink(person, false, clientFactory, popupOption);
    }

    public static Widget profileInlineLink(final PersonTeaserModel person, final ClientFactory clientFactory,
            final PopupOption popupOption) {
        // Highlight tags are removed because these widgets take plain text and would otherwise
        // show the tags literally.
        final String linkText = HTMLUtil.removeHighlightTag(fullName(person));
        final Widget widget;
        if (person.isDeleted()) {
            widget = new InlineLabel(I18nMediator.PROFILE.deletedUser());
        } else if (!person.isVisible()) {
            widget = new InlineLabel(linkText);
        } else {
            final InlineHyperlink link = new InlineHyperlink(linkText, ReactProfileComponent.token(person.getId()));
            // The popup is bound only in the hyperlink branch, never to the labels.
            if (popupOption == PopupOption.WITH_POPUP) {
                createProfilePopup(person, clientFactory, link, false);
            }
            widget = link;
        }
        return widget;
    }

    public static Widget profileLink(final PersonTeaserModel person, final boolean breakWord,
            final ClientFactory clientFactory, final PopupOption popupOption) {
        final String linkText = breakWord ? StringUtil.breakWord(fullName(person)) : fullName(person);
        final Widget link = profileLink(linkText, person);

        // The same condition as isProfileLinked, so popups attach only to real hyperlinks.
        if (popupOption == PopupOption.WITH_POPUP && person.isVisible() && !person.isDeleted()) {
            createProfilePopup(person, clientFactory, link, false);
        }

        return link;
    }

    public static void createProfilePopup(final PersonTeaserModel person, final ClientFactory clientFactory,
            final Widget relativeTo, final boolean fixEmptyRelativeTo) {
        // The loader builds a fresh presenter for the person and shows it in popupRoot only after
        // init completes, then signals the manager through cb. Opening uses a delay of 800 and
        // closing a delay of 100 tied to the client's event manager.
        new PersonPopupManager((popupContainer, popupRoot, cb) -> {
            final PersonPopupPresenter popupPresenter = new PersonPopupPresenter(clientFactory, person);
            popupPresenter.init(() -> {
                popupPresenter.show(popupRoot);
                cb.call();
            });
        }).fixEmptyRelativeTo(fixEmptyRelativeTo)
                .withOpenStrategy(PersonPopupManager.Toggler.openDelayed(800))
                .withCloseStrategy(
                        PersonPopupManager.Toggler.autoCloseDelayed(100, clientFactory.eventManager()))
                .bindRelativeTo(relativeTo);
    }

    public static String fullName(final @Nonnull PersonTeaserModel person) {
        final String name;
        // Deleted persons never get the status prefix or their real name.
        if (person.isDeleted()) {
            name = I18nMediator.PROFILE.deletedUser();
        } else {
            name = getAnnotatedName(person.getFullName(), person.isBlocked(), person.isActive());
        }
        return name;
    }

    public static String getAnnotatedName(final String name, final boolean personIsBlocked,
            final boolean personIsActive) {
        final String prepend;
        // The combined case must be tested first; otherwise a blocked, inactive person would get
        // only the blocked prefix. Example: blocked=true, active=false yields the
        // deactivated-blocked label, a space and the name; blocked=false, active=true yields the
        // name unchanged.
        if (personIsBlocked && !personIsActive) {
            prepend = I18nMediator.PROFILE.deactivatedBlockedPerson() + " ";
        } else if (personIsBlocked) {
            prepend = I18nMediator.PROFILE.blockedPerson() + " ";
        } else if (!personIsActive) {
            prepend = I18nMediator.PROFILE.deactivatedPerson() + " ";
        } else {
            prepend = "";
        }
        return prepend + name;
    }

    public static Widget createImage(final @Nonnull PersonTeaserModel person, final @Nonnull ImageSize size) {
        final Image image = createImageWidget(person, size);
        // Unlinkable persons get the bare image; linkable ones are wrapped in an AnchorPanel
        // pointing at their profile.
        if (!isProfileLinked(person)) {
            return image;
        }

        final AnchorPanel ap = new AnchorPanel();
        addImage(ap, person, size);
        return ap;
    }

    public static void addImage(@Nonnull final AnchorPanel panel, @Nonnull final PersonTeaserModel person,
            @Nonnull final ImageSize size) {

        final Image icon = createImageWidget(person, size);
        panel.add(icon);

        // Unlinkable persons get a disabled style instead of a target token.
        if (isProfileLinked(person)) {
            panel.setTargetHistoryToken(ReactProfileComponent.token(person.getId()));
        } else {
            panel.addStyleName("disabled");
        }
    }

    private static Image createImageWidget(final @Nonnull PersonTeaserModel person, final @Nonnull ImageSize size) {
        // The URL derives from size, the user-image type and the person's logo. The size name also
        // becomes a namespaced CSS class, so styling can differ per size.
        final Image image = new Image(ImageUrlUtil.getImageUrl(size, ImageType.USER_IMAGE, person.getLogo()));
        image.addStyleName("userimage");
        image.addStyleName(CssClassUtil.asWellFormedAndNamespaced(size.name()));
        return image;
    }

    private static boolean isProfileLinked(final @Nonnull PersonTeaserModel person) {
        // A profile is linked only when the person is neither deleted nor hidden.
        return !person.isDeleted() && person.isVisible();
    }
}
