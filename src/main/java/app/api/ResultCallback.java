/*
 * Receives the outcome of one asynchronous request: a result, or a code and message.
 */
package app.api;

public interface ResultCallback<T>{
    public void onSuccess(T result);
    public void onFailure(String code, String message);
}
