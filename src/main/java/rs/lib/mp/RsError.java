/*
 * Immutable error record of an id, a message and optional details; toString joins them.
 */
package rs.lib.mp;

public class RsError {
   private final String id;
   private final String message;
   private final String details;

   public RsError(String id, String message) {
      this(id, message, null);
   }

   public RsError(String id, String message, String details) {
      this.id = id;
      this.message = message;
      this.details = details;
   }

   public final String getId() {
      return this.id;
   }

   public final String getMessage() {
      return this.message;
   }

   @Override
   public String toString() {
      // Example: id "io", message "fail" and details "x" give "io: fail, x"; without details the
      // result is "io: fail".
      return this.id + ": " + this.message + (this.details != null ? ", " + this.details : "");
   }
}
