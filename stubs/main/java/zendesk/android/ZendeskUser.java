// Stands in for the Zendesk messaging SDK's signed-in user (see Zendesk.java): its Zendesk id and
// the external id the JWT named.
package zendesk.android;

public final class ZendeskUser {
   private final String id;
   private final String externalId;

   public ZendeskUser(String id, String externalId) {
      this.id = id;
      this.externalId = externalId;
   }

   public String getId() {
      return id;
   }

   public String getExternalId() {
      return externalId;
   }

   @Override
   public String toString() {
      return "ZendeskUser(id=" + id + ", externalId=" + externalId + ")";
   }
}
