package de.braretix.gwt.user.client.ui.tabs;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TabbedView extends IsWidget {

    /**
     * Replaces all tabs; rendering may wait until the view is attached.
     */
    public void setTabs(final Iterable<TabData> tabDatas, final Iterable<DropdownTabData> dropdownTabs);

    /**
     * Has no effect for a token without a rendered tab or dropdown link.
     */
    void setTabCount(final String tabToken, long count);

    public void setVisible(boolean visible);

    void handleResize();

    void reset();

    public interface Presenter {

        /**
         * This is called once the Widget that contains TabPanel is unloaded.
         */
        void onUnload();

        /**
         * This is called once the Widget that contains TabPanel is loaded.
         */
        void onLoad();
    }

}
