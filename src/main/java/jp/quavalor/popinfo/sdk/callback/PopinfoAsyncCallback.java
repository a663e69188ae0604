/*
 * A single-method callback that receives a result of type T.
 */
package jp.quavalor.popinfo.sdk.callback;

public interface PopinfoAsyncCallback<T> {
    void onResponse(T response);
}
