/*
 * Joins two asynchronous calls into one callback: callbackA and callbackB hand out callbacks that
 * store their result and set a flag, and whichever success arrives second delivers both results
 * together as a TwoResults. The first failure on either side is forwarded once. Any later failure,
 * or any success arriving after a failure, is dropped. All state lives in the enclosing instance,
 * so one JoinRequests serves one pair of requests.
 */
package de.braretix.gwt.user.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class JoinRequests<A, B>{

  private final AsyncCallback<TwoResults<A, B>> _callback;

  private A _resultA = null;

  private boolean _gotA = false;

  private B _resultB = null;

  private boolean _gotB = false;

  /**
   * Set by the first failure on either side; it blocks the joined success from ever being reported
   * afterwards.
   */
  private boolean _gotError = false;

  public JoinRequests(final AsyncCallback<TwoResults<A, B>> callback){
    _callback = callback;
  }

  public AsyncCallback<A> callbackA(){
    return new AsyncCallback<A>() {

      public void onFailure(final Throwable error){
        if(!_gotError){
          _gotError = true;
          _callback.onFailure(error);
        }
      }

      public void onSuccess(
          @SuppressWarnings("hiding") final A result){
        _resultA = result;
        _gotA = true;
        // Reports only when B has already arrived; e.g. if B succeeds first, A's success here
        // finds _gotB true and delivers both.
        if(!_gotError && _gotB){
          _callback.onSuccess(new TwoResults<A, B>(_resultA, _resultB));
        }
      }
    };
  }

  public AsyncCallback<B> callbackB(){
    return new AsyncCallback<B>() {

      public void onFailure(final Throwable error){
        if(!_gotError){
          _gotError = true;
          _callback.onFailure(error);
        }
      }

      public void onSuccess(
          @SuppressWarnings("hiding") final B result){
        _resultB = result;
        _gotB = true;
        if(!_gotError && _gotA){
          _callback.onSuccess(new TwoResults<A, B>(_resultA, _resultB));
        }
      }
    };
  }

  public static class TwoResults<TA, TB>
  {

    private final TA _a;

    private final TB _b;

    public TwoResults(final TA a, final TB b){
      _a = a;
      _b = b;
    }

    public TA getA(){
      return _a;
    }

    public TB getB(){
      return _b;
    }

  }
}
