/*
 * Renders a breadcrumb through the JavascriptAppWidget base by handing an options object to a
 * JavaScript render function found on the page's window. A builder collects name/link items as
 * plain JavaScript objects. It appends an optional current item, with an empty link, at the end,
 * and sets a flag in the options saying whether the last entry is that current item. The options
 * carry the current locale name plus a data object holding the items array and that flag.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.common.collect.ImmutableList;
import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ReactBreadcrumbWidget extends JavascriptAppWidget {

    @ParametersAreNonnullByDefault
    public static class JsBreadcrumbItem extends JavaScriptObject
    {
        protected JsBreadcrumbItem()
        {
            // JSO default constructor
        }
        
        @Nonnull
        public static final native JsBreadcrumbItem create(String name, String link) /*-{
            return {
                name: name,
                link: link
            }
        }-*/;
    }

    @ParametersAreNonnullByDefault
    public static class ReactBreadcrumbWidgetBuilder {
        private final ImmutableList.Builder<JsBreadcrumbItem> _items = ImmutableList.builder();

        /**
         * Only the latest currentItem call is kept. It is appended at build time, after all
         * addItem entries, whatever order the calls were made in.
         */
        private JsBreadcrumbItem _currentItem = null;

        @Nonnull
        public ReactBreadcrumbWidgetBuilder addItem(final String name, final String link) {
            _items.add(JsBreadcrumbItem.create(name, link));
            return this;
        }

        @Nonnull
        public ReactBreadcrumbWidgetBuilder currentItem(final String name) {
            _currentItem = JsBreadcrumbItem.create(name, "");
            return this;
        }

        @Nonnull
        public ReactBreadcrumbWidget build() {
            // With a current item, the list ends with that item and the flag is true. For example,
            // addItem(A) then currentItem(B) gives [A, B] with true, while addItem(A) alone gives
            // [A] with false.
            if(_currentItem != null)
            {
                _items.add(_currentItem);
                return new ReactBreadcrumbWidget(_items.build(), true);
            }
            return new ReactBreadcrumbWidget(_items.build(), false);
        }
    }

    public ReactBreadcrumbWidget(final ImmutableList<JsBreadcrumbItem> items, final boolean lastItemIsCurrentItem) {
        // The immutable list becomes an array sized to the item count for the native options
        // object.
        super(getReactBreadcrumb(), createOptions(
            LocaleInfo.getCurrentLocaleName(), items.toArray(new JsBreadcrumbItem[items.size()]), lastItemIsCurrentItem));
    }

    private static native JavaScriptObject createOptions(String locale, final JsBreadcrumbItem[] items, final boolean lastItemIsCurrentItem) /*-{
        return {
            locale: locale,
            data: {items: items, lastItemIsCurrentItem: lastItemIsCurrentItem}
        };
     }-*/;

    @Nonnull
    public static native JavaScriptObject getReactBreadcrumb() /*-{
        return $wnd.onx && $wnd.onx.breadcrumb && $wnd.onx.breadcrumb.renderBreadcrumb;
    }-*/;

}
