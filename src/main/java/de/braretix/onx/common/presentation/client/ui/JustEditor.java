/*
 * Text area view backed by a native rich text editor. The editor is rendered into an empty HTML
 * panel when the widget loads and removed when it unloads. Content, placeholder, focus and
 * read-only state live in Java fields. Each setter stores its value and, once an editor exists,
 * pushes a fresh options object to it. The editor's change and blur callbacks copy its text back
 * into the content field before telling the presenter.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JustEditor extends Composite implements TextAreaView {

	private TextAreaView.Presenter _presenter;
	private final HTMLPanel _container;

	/**
	 * Starts empty, so getContent has a value before the editor reports anything.
	 */
	private String _content = "";
	private String _placeholder = "";
	/**
	 * Remembered so that a focus request made before loading is applied in onLoad.
	 */
	private boolean _focus = false;
	private boolean _readOnly = false;

	/**
	 * Null while detached; every native call checks it first.
	 */
	private JavaScriptObject _editorInstance = null;

	public JustEditor() {
		this(TextAreaView.Presenter.NOP);
	}

	public JustEditor(final TextAreaView.Presenter presenter) {
		_presenter = presenter;
		_container = new HTMLPanel("");
		initWidget(_container);
	}

	public void setPresenter(final TextAreaView.Presenter presenter) {
		_presenter = presenter;
	}

	private void onChange(final String content) {
		_content = content;
		_presenter.onUpdate();
	}

	private void onBlur(final String content) {
		_content = content;
		_presenter.onBlur();
	}

	public void onFocus() {
		_presenter.onFocus();
	}

	public void setFocus(final boolean focus) {
		_focus = focus;
		// Before the editor exists, only the flag is stored; setFocus(false) never blurs a live
		// editor.
		if (focus && _editorInstance != null) {
			nativeFocus(_editorInstance);
		}
	}

	public void setEnabled(final boolean enabled) {
		_readOnly = !enabled;
		update();
	}

	private native void nativeFocus(final JavaScriptObject editor) /*-{
		editor.getInstance().focus();
	}-*/;

	@Nonnull
	public String getContent() {
		return _content;
	}

	public void setContent(final String content) {
		_content = content;
		update();
	}

	public void setPlaceholder(final String placeholder) {
		_placeholder = placeholder;
		update();
	}

	protected void onLoad() {
		// Options are built from the current fields, so values set while detached take effect
		// here.
		_editorInstance = initEditor(getElement(), getOptions());
		setFocus(_focus);
	}

	public void onUnload() {
		if (_editorInstance != null) {
			removeApp(_editorInstance);
			_editorInstance = null;
		}
	}

	private void update() {
		if (_editorInstance != null) {
			nativeUpdate(_editorInstance, getElement(), getOptions());
		}
	}

	private native void nativeUpdate(JavaScriptObject editor, Element element, JavaScriptObject options) /*-{
		editor.update("rich-text-editor", options);
	}-*/;

	/**
	 * $entry wraps each callback in GWT's uncaught-exception handling, and $bind keeps this
	 * pointing at the widget.
	 */
	@Nonnull
	private native JavaScriptObject getOptions() /*-{
		return {
			multiline: true,
			key: 'EDITOR_LICENSE_KEY',
			value: this.@de.braretix.onx.common.presentation.client.ui.JustEditor::_content,
			placeholder: this.@de.braretix.onx.common.presentation.client.ui.JustEditor::_placeholder,
			readOnly: this.@de.braretix.onx.common.presentation.client.ui.JustEditor::_readOnly,
			onChange: $entry($bind(this, function (value) {
				this.@de.braretix.onx.common.presentation.client.ui.JustEditor::onChange(Ljava/lang/String;)(value);
			})),
			onBlur: $entry($bind(this, function (value) {
				this.@de.braretix.onx.common.presentation.client.ui.JustEditor::onBlur(Ljava/lang/String;)(value);
			})),
			onFocus: $entry($bind(this, function () {
				this.@de.braretix.onx.common.presentation.client.ui.JustEditor::onFocus()();
			})),
		};
	}-*/;

	private native void removeApp(final JavaScriptObject editor) /*-{
		if (editor.getInstance() != null) {
			editor.getInstance().remove();
		}
	}-*/;

	@Nonnull
	private native JavaScriptObject initEditor(final Element element, @Nullable final JavaScriptObject options) /*-{
		return $wnd.RTE.render(element, options);
	}-*/;

}
