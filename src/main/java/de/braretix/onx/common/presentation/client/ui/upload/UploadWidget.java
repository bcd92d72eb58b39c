package de.braretix.onx.common.presentation.client.ui.upload;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A Widget which contains an upload field
 * 
 * @param <H>
 *            Type of the HTML widget part that does the real file upload
 */
public abstract class UploadWidget<H extends IsWidget & OnUploadHandler.HasOnUploadHandler & HasCancelButton>
        extends Composite implements OnUploadHandler.HasOnUploadHandler, HasCancelButton {

    @SuppressWarnings("boxing")
    protected class ConstructionHelper {
        @Nonnull
        public <T extends IsWidget & HasValue<Boolean> & HasEnabled> T registerNotifyOthersCheckbox(
                @Nonnull final T checkbox) {
            // Every checkbox is enabled and tracked at registration, so setNotifyOthersVisible can
            // later hide and reset all of them together.
            checkbox.setEnabled(true);
            _notifyOthersCheckboxes.add(new CheckboxWrapper<T>(checkbox));
            return checkbox;
        }
    }

    /**
     * Das HTML-Subwidget, das den eigentlichen Upload durchführt; <code>null</code> wenn
     * Flash funktioniert
     */
    protected H _html;

    /**
     * Flag, ob Flash fuer diesen Browser funktioniert
     */
    private static boolean _flashWorks = false;

    /**
     * Content-Panel, in welchem das HTML-Subwidget liegt
     */
    private final Panel _content = new FlowPanel();

    /**
     * The flag is read once, in the constructor. Widgets built before setFlashWorks keep their
     * HTML subwidget, and widgets built after it never get one, so _html stays null.
     */
    protected UploadWidget(@Nonnull final Function<ConstructionHelper, H> htmlWidgetSupplier) {
        initWidget(_content);
        if (_flashWorks) {
            _html = null;
        } else {
            _html = htmlWidgetSupplier.apply(new ConstructionHelper());
            // Uploads from the subwidget go through the local forwarder, so a handler set later,
            // or reset to null, takes effect without rebinding the subwidget.
            _html.setOnUploadHandler(_localOnUploadHandler);
            _content.add(_html);
        }
    }

    private OnUploadHandler _onUpload;

    private final OnUploadHandler _localOnUploadHandler = new OnUploadHandler() {

        @Override
        public void onUploadStarted() {
            // The handler is optional, and with none set the events are dropped.
            if (_onUpload != null) {
                _onUpload.onUploadStarted();
            }
        }

        @Override
        public void onUpload(final boolean success, final List<JSONObject> serverData) {
            if (_onUpload != null) {
                _onUpload.onUpload(success, serverData);
            }
        }
    };

    @Override
    public void setOnUploadHandler(final OnUploadHandler onUploadHandler) {
        _onUpload = onUploadHandler;
    }

    /**
     * A static flag affects every upload widget created from now on. It cannot be reset.
     */
    @SuppressFBWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD", justification = "This is clientcode, javascript is singlethreaded")
    public static void setFlashWorks() {
        _flashWorks = true;
    }

    /**
     * Fügt einen Cancel Button an das HTML-Subwidget an, falls vorhanden
     * 
     * @param text
     *            Der Text für den Button
     * @param clickHandler
     *            Der Clickhandler
     */
    @Override
    public void addCancelClickHandler(final String text, final ClickHandler clickHandler) {
        // Does nothing when the Flash path is in use, because there is then no HTML subwidget.
        if (_html != null) {
            _html.addCancelClickHandler(text, clickHandler);
        }
    }

    /*
     * Checkboxen, damit Mitglieder benachrichtigt werden
     */
    private final List<CheckboxWrapper<?>> _notifyOthersCheckboxes = new ArrayList<CheckboxWrapper<?>>(2);

    /**
     * Eine Checkbox richtig schön verpacken
     * 
     * @param <T>
     *            type of the checkbox
     */
    private static class CheckboxWrapper<T extends IsWidget & HasValue<Boolean> & HasEnabled> {
        private final T _value;

        CheckboxWrapper(@Nonnull final T value) {
            _value = value;
        }
    }

    /**
     * Legt fest, ob die "informiere Mitglieder" Checkboxen sichtbar sein sollen<br>
     * (Beim Ausblenden wird auch der Wert zurückgesetzt)
     * 
     * @param notifyOthersVisible
     *            <code>true</code> Sichtbar, ansonsten unsichtbar.
     */
    public void setNotifyOthersVisible(final boolean notifyOthersVisible) {
        for (final CheckboxWrapper<?> notifyOthersCheckbox : _notifyOthersCheckboxes) {
            notifyOthersCheckbox._value.asWidget().setVisible(notifyOthersVisible);
            // Hiding a checkbox also clears it, so a hidden box can never request notification.
            if (!notifyOthersVisible) {
                notifyOthersCheckbox._value.setValue(Boolean.FALSE);
            }
        }
    }

    /**
     * Erzeugt einen {@link Supplier} für die Post-Parameter eines Uploads
     * 
     * @param notifyOthersCheckbox
     *            Die Checkbox
     * @param postParams
     *            Wenn die Checkbox aktiviert ist, wird ihr Name in eine Kopie dieser Map
     *            aufgenommen; sonst wird diese Map selbst zurückgegeben
     * @return Supplier der Post-Parameter
     */
    @Nonnull
    protected static <T extends HasValue<Boolean> & HasName> Supplier<Map<String, String>> postParamsSupplier(
            @Nonnull final T notifyOthersCheckbox, @Nonnull final Map<String, String> postParams) {
        return new Supplier<Map<String, String>>() {
            @Override
            public Map<String, String> get() {
                // A null value counts as unchecked. In that case the shared map itself is
                // returned, so callers must not modify the result.
                if (!Boolean.TRUE.equals(notifyOthersCheckbox.getValue())) {
                    return postParams;
                }
                // The map is copied before the checkbox name is added, so the shared postParams
                // stay unchanged across uploads. For example, {a=1} with the box checked and named
                // n gives {a=1, n=on}.
                final Map<String, String> result = Maps.newHashMap(postParams);
                result.put(notifyOthersCheckbox.getName(), "on");
                return result;
            }
        };
    }
}
