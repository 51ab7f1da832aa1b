// Stands in for the Zendesk messaging SDK's success callback (see Zendesk.java).
package zendesk.android;

public interface SuccessCallback<T> {
   void onSuccess(T value);
}
