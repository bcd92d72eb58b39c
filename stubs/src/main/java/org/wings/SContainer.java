/* Stand-in for the wingS library (org.wings): a component that holds others. */
package org.wings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SContainer extends SComponent {

    private static final long serialVersionUID = 1L;

    private final List<SComponent> _components = new ArrayList<>();
    private final List<Object> _constraints = new ArrayList<>();

    public SComponent add(final SComponent component) {
        return add(component, null);
    }

    public SComponent add(final SComponent component, final Object constraint) {
        if (component.getParent() != null) {
            component.getParent().remove(component);
        }
        _components.add(component);
        _constraints.add(constraint);
        component.setParent(this);
        return component;
    }

    public SComponent addComponent(final SComponent component) {
        return add(component);
    }

    public void remove(final SComponent component) {
        final int index = _components.indexOf(component);
        if (index >= 0) {
            _components.remove(index);
            _constraints.remove(index);
            component.setParent(null);
        }
    }

    public void removeAll() {
        new ArrayList<>(_components).forEach(this::remove);
    }

    public List<SComponent> getComponents() {
        return new ArrayList<>(_components);
    }

    protected Object getConstraint(final int index) {
        return _constraints.get(index);
    }

    @Override
    protected void processRequest(final Map<String, String[]> parameters) {
        getComponents().forEach(c -> c.processRequest(parameters));
    }

    @Override
    protected void fireEvents(final Map<String, String[]> parameters) {
        getComponents().forEach(c -> c.fireEvents(parameters));
    }

    @Override
    protected void prepare() {
        getComponents().forEach(SComponent::prepare);
    }

    @Override
    public void write(final StringBuilder out) {
        out.append("<div id=\"").append(getName()).append('"').append(style()).append('>');
        for (int i = 0; i < _components.size(); i++) {
            final Object constraint = _constraints.get(i);
            out.append("<div class=\"").append(constraint == null ? "" : escape(constraint.toString())).append("\">");
            _components.get(i).write(out);
            out.append("</div>");
        }
        out.append("</div>");
    }
}
