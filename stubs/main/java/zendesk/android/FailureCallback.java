// Stands in for the Zendesk messaging SDK's failure callback (see Zendesk.java).
package zendesk.android;

public interface FailureCallback<E> {
   void onFailure(E error);
}
