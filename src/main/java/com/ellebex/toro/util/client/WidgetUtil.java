/*
 * Static helpers for GWT client widgets: showing a message popup, reading list box selections, and
 * building rows of inline widgets from text. All i18nLinkedText overloads end up in the array
 * version: a message is split on SEP, and each piece that matches a key in the widget map is
 * replaced by that widget, while other non-blank pieces become inline labels. Keys come from
 * getKey and wrapKey, so a message built as text + getWrappedKey(0) + text places the first widget
 * between two labels. HasWidgetsListBuilder lets these routines and join collect widgets into an
 * immutable list instead of a panel.
 */
package com.ellebex.toro.util.client;

import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.presentation.ui.NoHistoryHyperlink;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public final class WidgetUtil {
  public static final boolean IS_AFTER_LAUNCH = false;

  /**
   * Used both to split messages and to wrap widget keys, so a wrapped key becomes a piece of its
   * own after splitting.
   */
  public static final String SEP = "\uFFFF";
  private static final String KEY_PRFIX = "key_w_";
  private static final String LINK_START = "<a>";
  private static final String LINK_END = "</a>";
  /**
   * Last popup handed out by getFakeSingletonMessageBox; it is replaced by a new instance on each
   * call made while it is not shown.
   */
  private volatile static MessagePopup _popupSingleton = null;

  private WidgetUtil() {}

  @CheckForNull
  public static JCDialogBox showPopUp(final int messageType, @Nonnull final String message, @Nullable final CloseHandler<PopupPanel> handler) {
    if (!ClientStringUtil.hasText(message)) {
      LoggingUtil.warn("Got empty message for Popup", null);
      return null;
    }
    final MessagePopup popUp = getFakeSingletonMessageBox();
    if (null != popUp) {
      popUp.setType(messageType);
      popUp.setMessage(message);
      if (null != handler) {
        popUp.addCloseHandler(handler);
      }
      popUp.show();
    }
    return popUp;
  }

  @CheckForNull
  public static JCDialogBox showPopUp(final int messageType, final String message) {
    return showPopUp(messageType, message, null);
  }

  @CheckForNull
  public static JCDialogBox showPopUp(final int messageType, final Widget message) {
    final MessagePopup popUp = getFakeSingletonMessageBox();
    if (null != popUp) {
      popUp.setType(messageType);
      popUp.setMessage(message);
      popUp.show();
    }
    return popUp;
  }

  /**
   * Returns null both when nothing is selected (index -1) and when the selected option's value is
   * "-1", so an entry with that value reads as no choice.
   */
  public static String getSelectedValue(final ListBox listBox) {
    final int index = listBox.getSelectedIndex();
    if (index == -1) {
      return null;
    }
    else {
      final String value = listBox.getValue(index);
      return value.equals("-1") ? null : value;
    }
  }

  /**
   * A hidden earlier popup is not reused; a new one is built, so type, message and close handlers
   * set by earlier calls do not carry over.
   */
  public static MessagePopup getFakeSingletonMessageBox() {
    // hands out a fresh popup, or null while the previous one is still shown
    if (_popupSingleton == null) {
      _popupSingleton = new MessagePopup(false, true);
      return _popupSingleton;
    }
    if (_popupSingleton.isShown()) {
      return null;
    }
    _popupSingleton = new MessagePopup(false, true);
    return _popupSingleton;
  }

  /**
   * Blank pieces, including empty strings left by splitting next to a separator, are dropped.
   * Example: pieces "Click ", "key_w_0", " now" with key_w_0 mapped to a link add a label, the
   * link, then a label.
   */
  public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(final String[] linkedTextArray, final Map<String, ? extends IsWidget> widgetMap, final P res) {
    for (final String text : linkedTextArray) {
      if (!StringUtil.isBlank(text)) {
        final IsWidget w = widgetMap.get(text);
        if (w != null) {
          res.add(w);
        }
        else {
          res.add(new InlineLabel(text));
        }
      }
    }
    return res;
  }

  public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(final String messages, final Map<String, ? extends IsWidget> widgetMap, final P panel) {
    return i18nLinkedText(messages.split(SEP), widgetMap, panel);
  }

  /**
   * The n-th widget from the iterator gets key getKey(n), counting from 0, so the message must
   * reference widgets by getWrappedKey in the same numbering. A widget whose key never appears in
   * the message is not added.
   */
  public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(final Iterator<? extends IsWidget> widgets, final String messages, final P panel) {
    final Map<String, IsWidget> widgetMap = new HashMap<String, IsWidget>();
    int i = 0;
    while (widgets.hasNext()) {
      widgetMap.put(getKey(i++), widgets.next());
    }
    return i18nLinkedText(messages, widgetMap, panel);
  }

  @ParametersAreNonnullByDefault
  public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(final Iterable<? extends IsWidget> widgets, final String messages, final P panel) {
    return i18nLinkedText(widgets.iterator(), messages, panel);
  }

  /**
   * Implements the panel interface only for adding, so i18nLinkedText and join can fill an
   * ImmutableList; clear, iterator and remove throw UnsupportedOperationException.
   */
  private final static class HasWidgetsListBuilder implements HasWidgets.ForIsWidget {
    private final ImmutableList.Builder<IsWidget> _result = ImmutableList.builder();

    public HasWidgetsListBuilder() {
    }

    @Override
    public void add(final Widget w) {
      _result.add(w);
    }

    @Override
    public void clear() {
      throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Widget> iterator() {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(final Widget w) {
      throw new UnsupportedOperationException();
    }

    @Nonnull
    ImmutableList<IsWidget> build() {
      return _result.build();
    }

    @Override
    public void add(final IsWidget w) {
      _result.add(w);
    }

    @Override
    public boolean remove(final IsWidget w) {
      throw new UnsupportedOperationException();
    }
  }

  @Nonnull
  public static ImmutableList<IsWidget> i18nLinkedText(final Iterable<? extends IsWidget> widgets, final String messages) {
    return i18nLinkedText(widgets, messages, new HasWidgetsListBuilder()).build();
  }

  /**
   * ImmutableList.copyOf throws NullPointerException if any of the widgets is null.
   */
  public static <P extends HasWidgets.ForIsWidget> P i18nLinkedText(final String message, final P panel, @Nonnull final IsWidget... widgets) {
    return i18nLinkedText(ImmutableList.copyOf(widgets), message, panel);
  }

  public static String getWrappedKey(final int i) {
    return wrapKey(getKey(i));
  }

  public static String wrapKey(final String key) {
    return SEP + key + SEP;
  }

  public static String getKey(final int i) {
    return KEY_PRFIX + i;
  }

  public static FlowPanel layoutFixWrapPanelInFlowPanel(final Panel p) {
    final FlowPanel fp = new FlowPanel();
    fp.add(p);
    return fp;
  }

  /**
   * Passes the link's HTML, the letter count and "<br/>" to ClientStringUtil.splitStringAtCharPos
   * and puts the result back on the same hyperlink; null is returned unchanged.
   */
  public static Hyperlink trimLongHyperlinks(final Hyperlink h, final int maxLetterCount) {
    if (h == null) {
      return h;
    }
    else {
      h.setHTML(ClientStringUtil.splitStringAtCharPos(maxLetterCount, h.getHTML(), "<br/>"));
      return h;
    }
  }

  /**
   * Cuts s at the first <a> and the first </a>: text before and after becomes inline labels, and
   * the widget goes in between, with the enclosed text set through hasText. Example: "See
   * <a>help</a> here" gives label "See ", the widget showing "help", then label " here". Empty
   * parts are left out; if either marker is missing the whole string is rendered as HTML.
   */
  public static Widget replaceLink(final String s, final Widget widget, final HasText hasText) {
    final Panel result = new FlowPanel();

    final int startIndex = s.indexOf(LINK_START);
    final int endIndex = s.indexOf(LINK_END);
    if (startIndex >= 0 && endIndex >= 0) {
      final String prefix = s.substring(0, startIndex);
      final String link = s.substring(startIndex + LINK_START.length(), endIndex);
      final String suffix = s.substring(endIndex + LINK_END.length());

      if (prefix.length() > 0) {
        result.add(new InlineLabel(prefix));
      }
      if (link.length() > 0) {
        result.add(widget);
        hasText.setText(link);
      }
      if (suffix.length() > 0) {
        result.add(new InlineLabel(suffix));
      }

      result.addStyleName("inlinePanel");
      return result;
    }
    else {
      return new HTML(s);
    }
  }

  /**
   * The hyperlink starts with empty text; replaceLink sets it to the text between the markers.
   */
  public static Widget insertNoHistoryHyperlink(@Nonnull final String s, @Nonnull final ClickHandler clickHandler) {
    NoHistoryHyperlink hyperlink = new NoHistoryHyperlink("", clickHandler);
    return replaceLink(s, hyperlink);
  }

  public static Widget insertHyperLink(@Nonnull final String s, @Nonnull final String historyToken) {
    final Hyperlink hyperLink = new Hyperlink("", historyToken);

    return replaceLink(s, hyperLink);
  }

  /**
   * One object serves both as the widget that is placed and as the HasText that gets the link
   * text.
   */
  private static <W extends Widget & HasText> Widget replaceLink(@Nonnull final String s, @Nonnull final W hyperLink) {
    return replaceLink(s, hyperLink, hyperLink);
  }

  public static ImmutableList<IsWidget> join(final Iterator<? extends IsWidget> toJoin, final String seperator) {
    return join(new HasWidgetsListBuilder(), toJoin, seperator).build();
  }

  /**
   * The separator label goes only between widgets, so n widgets give 2n-1 children and an empty
   * iterator leaves the target unchanged.
   */
  public static <T extends HasWidgets.ForIsWidget> T join(final T hasWidgets, final Iterator<? extends IsWidget> toJoin, final String seperator) {
    if (!toJoin.hasNext()) {
      return hasWidgets;
    }
    hasWidgets.add(toJoin.next());
    while (toJoin.hasNext()) {
      hasWidgets.add(new InlineLabel(seperator));
      hasWidgets.add(toJoin.next());
    }

    return hasWidgets;
  }

  /**
   * Finds out whether the class was newly added by comparing the style name before and after
   * adding it; if nothing changed, the class was already there and is removed. Returns true when
   * the class ends up present, false when it was removed.
   */
  public static boolean toggleStyle(@Nonnull final UIObject widget, @Nonnull final String cssClass) {
    final String before = widget.getStyleName();
    widget.addStyleName(cssClass);
    final String after = widget.getStyleName();
    final boolean notAdded = Objects.equal(before, after);
    if (notAdded) {
      widget.removeStyleName(cssClass);
    }
    return !notAdded;
  }

  public static void setAutocompleteOff(@Nonnull final UIObject widget) {
    // Writes the autocomplete property directly on the widget's DOM element.
    widget.getElement().setPropertyString("autocomplete", "off");
  }

  @Nonnull
  public static FlowPanel flowPanel(@Nonnull final IsWidget... widgets) {
    final FlowPanel flowPanel = new FlowPanel();
    for (final IsWidget w : widgets) {
        flowPanel.add(w);
    }
    return flowPanel;
  }
}
