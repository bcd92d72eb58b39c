package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wings.SForm;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STextField;

/**
 * Editor of the base values of the properties of a container: one row a property the adapter lets
 * view (path, description, default value and a text field with the value); the form saves the
 * changed values of the properties the adapter lets edit. An empty field resets the property to
 * its default value; a value the converter rejects is not saved and the error is shown.
 */
@ParametersAreNonnullByDefault
public class BasePropertyEditorPane extends SPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(BasePropertyEditorPane.class);

    private final transient SuperopertyContainer _container;
    private final SimpleAuthorizationAdapter _authorizationAdapter;
    /**
     * Insertion order keeps saving in the same order as the rows, sorted by path.
     */
    private final Map<String, STextField> _fields = new LinkedHashMap<>();
    private final SLabel _message = new SLabel();

    public BasePropertyEditorPane(final SuperopertyContainer container,
            final SimpleAuthorizationAdapter authorizationAdapter) {
        _container = container;
        _authorizationAdapter = authorizationAdapter;
        final SForm form = new SForm();
        form.add(_message);
        // The general view right and the right for each path must both hold. Only viewable
        // properties get a field, so editing also needs the view right.
        if (authorizationAdapter.mayViewBaseProperties()) {
            for (final Property property : container.getProperties()) {
                if (authorizationAdapter.mayViewBaseProperty(property.getPath())) {
                    form.add(new SLabel(property.getPath()));
                    form.add(new SLabel(property.getDescription()));
                    form.add(new SLabel("Default: " + Objects.toString(property.getDefaultValue(), "")));
                    // Shows only the stored value. When the default applies, the field is empty,
                    // so saving it unchanged does not store the default.
                    final STextField field = new STextField(property.isSet() ? property.getStringValue() : "");
                    form.add(field);
                    _fields.put(property.getPath(), field);
                }
            }
        }
        // Without the edit right the form has no listener, so submitting saves nothing.
        if (authorizationAdapter.mayEditBaseProperties()) {
            form.addActionListener(event -> save());
        }
        add(form);
    }

    private void save() {
        final StringBuilder errors = new StringBuilder();
        int saved = 0;
        for (final Map.Entry<String, STextField> entry : _fields.entrySet()) {
            final Property property = _container.getProperty(entry.getKey());
            // The edit right is checked again for each path on every save.
            if (property == null || !_authorizationAdapter.mayEditBaseProperty(entry.getKey())) {
                continue;
            }
            // Whitespace alone counts as empty and resets to the default.
            final String text = entry.getValue().getText().trim();
            final String newValue = text.isEmpty() ? null : text;
            // Compared with the stored value only: typing the default's text stores it, though the
            // effective value stays the same.
            final String oldValue = property.isSet() ? property.getStringValue() : null;
            if (!Objects.equals(oldValue, newValue)) {
                try {
                    // Each property is saved on its own. An invalid value does not stop the
                    // others, and values saved before it stay saved.
                    property.setStringValue(newValue);
                    saved++;
                } catch (final IllegalArgumentException e) {
                    LOG.warn("Invalid value for " + entry.getKey(), e);
                    errors.append(entry.getKey()).append(": ").append(e.getMessage()).append(' ');
                }
            }
        }
        // If any value failed, only the errors are shown, even when others were saved.
        _message.setText(errors.length() > 0 ? errors.toString() : saved + " settings saved.");
    }
}
