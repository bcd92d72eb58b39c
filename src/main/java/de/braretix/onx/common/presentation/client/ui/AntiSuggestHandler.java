/*
 * Warns when the text in a value box matches an existing entry found by a search that subclasses
 * supply, and can answer asynchronously whether a given text is free. Each normalized text is
 * cached in a state map as WHITE (allowed), BLACK (found as an existing entry and warned about) or
 * SEARCHED (a search started from the field is pending). Once register() has attached the handler,
 * every focus, blur, change and key event reads the current text. It then either applies the
 * cached state or starts a search whose results feed updateStates. The event path, check() and
 * addToWhiteList all share the map, so later search results never turn a whitelisted text BLACK.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ValueBoxBase;

import de.braretix.onx.common.shared.util.StringUtil;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AntiSuggestHandler implements ChangeHandler, KeyDownHandler, KeyUpHandler, KeyPressHandler,
        FocusHandler, BlurHandler
{

    /**
     * When false, field events are ignored and check() reports every text as allowed without
     * searching.
     */
    private boolean _active = true;

    private enum AntiSuggestState
    {
        WHITE, BLACK, SEARCHED
    }

    /**
     * Keyed by normalized text; entries are only added or overwritten, never removed, so results
     * stay cached as long as the handler lives.
     */
    private final Map<String, AntiSuggestState> _stateMap = Maps.newHashMap();

    private final ValueBoxBase<?>               _field;

    public AntiSuggestHandler(@Nonnull final ValueBoxBase<?> field)
    {
        // Whitelists the normalized empty string, so an empty field maps to a WHITE entry and
        // never starts a search.
        this(field, ImmutableSet.<String> of(""));
    }

    public AntiSuggestHandler(@Nonnull final ValueBoxBase<?> field, @Nonnull final Iterable<String> initialWhiteList)
    {
        _field = field;
        for (final String w : initialWhiteList)
        {
            // Entries are stored normalized because every lookup normalizes the field text first.
            _stateMap.put(normalize(w), AntiSuggestState.WHITE);
        }
    }

    @Override
    public final void onChange(final ChangeEvent event)
    {
        onChangeNameField();
    }

    @Override
    public final void onBlur(final BlurEvent event)
    {
        onChangeNameField();
    }

    @Override
    public final void onFocus(final FocusEvent event)
    {
        onChangeNameField();
    }

    @Override
    public final void onKeyPress(final KeyPressEvent event)
    {
        onChangeNameField();
    }

    @Override
    public final void onKeyUp(final KeyUpEvent event)
    {
        onChangeNameField();
    }

    public final void onKeyDown(final KeyDownEvent event)
    {
        onChangeNameField();
    }

    /**
     * All six event hooks share this method; a cached SEARCHED state falls to the default branch
     * and changes nothing while its search is pending.
     */
    private void onChangeNameField()
    {
        if (_active)
        {
            final String text = _field.getText();
            final String normalized = normalize(text);

            final AntiSuggestState state = _stateMap.get(normalized);
            if (state != null)
            {
                switch (state)
                {
                case BLACK:
                    showFoundWarning(text);
                    break;
                case WHITE:
                    removeFoundWarning();
                    break;
                default:
                    break;
                }
            }
            else
            {
                // Marked before searching so the burst of key events for the same text does not
                // send the same search again.
                _stateMap.put(normalized, AntiSuggestState.SEARCHED);
                search(normalized, new AsyncCallback<Iterable<String>>()
                {

                    @Override
                    public void onFailure(final Throwable caught)
                    {

                    }

                    @Override
                    public void onSuccess(final Iterable<String> result)
                    {
                        // The field may have changed while the search ran, so the warning follows
                        // the current text, not the searched one; a text not yet in the map counts
                        // as not BLACK and clears the warning.
                        updateStates(normalized, result);
                        final String text = _field.getText();
                        final String normalized = normalize(text);
                        if (_stateMap.get(normalized) == AntiSuggestState.BLACK)
                        {
                            showFoundWarning(text);
                        }
                        else
                        {
                            removeFoundWarning();
                        }

                    }

                });
            }
        }
    }

    /**
     * Marks each result that is not already WHITE as BLACK, then marks the searched text WHITE
     * unless it is BLACK, for example because it was among the results. Example: a search that
     * returns one different entry leaves that entry BLACK and the searched text WHITE; a null
     * result only whitelists the searched text.
     */
    private void updateStates(@Nonnull final String normalized, @Nullable final Iterable<String> result)
    {
        if (result != null)
        {
            for (final String suggest : result)
            {
                final String normalizedSuggest = normalize(suggest);
                if (_stateMap.get(normalizedSuggest) != AntiSuggestState.WHITE)
                {
                    _stateMap.put(normalizedSuggest, AntiSuggestState.BLACK);
                }
            }
        }
        if (_stateMap.get(normalized) != AntiSuggestState.BLACK)
        {
            _stateMap.put(normalized, AntiSuggestState.WHITE);
        }
    }

    /**
     * Reports through the callback whether the text is allowed: a cached BLACK answers false and
     * WHITE answers true at once, while SEARCHED or unknown texts are searched again without being
     * marked SEARCHED, and answer true unless they end up BLACK; search failures go to onFailure.
     */
    public void check(@Nullable final String search, @Nonnull final AsyncCallback<Boolean> callback)
    {
        if (_active)
        {
            final String normalized = normalize(search);

            final AntiSuggestState state = _stateMap.get(normalized);
            if (state != null)
            {
                switch (state)
                {
                case BLACK:
                    callback.onSuccess(Boolean.FALSE);
                    return;
                case WHITE:
                    callback.onSuccess(Boolean.TRUE);
                    return;
                default:
                    break;
                }
            }

            search(normalized, new AsyncCallback<Iterable<String>>()
            {

                @Override
                public void onFailure(final Throwable caught)
                {
                    callback.onFailure(caught);
                }

                @Override
                public void onSuccess(final Iterable<String> result)
                {
                    updateStates(normalized, result);
                    final AntiSuggestState newState = _stateMap.get(normalized);
                    callback.onSuccess(newState != AntiSuggestState.BLACK);
                }

            });
        }
        else
        {
            callback.onSuccess(Boolean.TRUE);
        }
    }

    @Nonnull
    protected String normalize(@Nullable final String text)
    {
        return StringUtil.normalizeSearch(text);
    }

    /**
     * Implementations return the existing entries matching the normalized text; each is normalized
     * again before it is cached.
     */
    protected abstract void search(@Nonnull final String normalized,
            @Nonnull final AsyncCallback<Iterable<String>> callback);

    protected abstract void removeFoundWarning();

    protected abstract void showFoundWarning(@Nonnull final String text);

    /**
     * None of the handler methods runs until this attaches them to the field.
     */
    public final void register()
    {
        _field.addChangeHandler(this);
        _field.addKeyDownHandler(this);
        _field.addKeyUpHandler(this);
        _field.addKeyPressHandler(this);
        _field.addFocusHandler(this);
        _field.addBlurHandler(this);
    }

    public void setActive(final boolean active)
    {
        _active = active;
    }

    /**
     * Overwrites any existing state, including BLACK, and later search results cannot turn the
     * entry BLACK again.
     */
    public void addToWhiteList(@Nullable final String text)
    {
        _stateMap.put(normalize(text), AntiSuggestState.WHITE);
    }

}
