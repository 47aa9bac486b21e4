package evdatix;

/**
 * Associates an HTTP status with a evdatix fault.
 */
public @interface httpMapping {
   Status value();

   /**
    * A fault can map to only one of these nine statuses.
    */
   public enum Status {
      BadRequest, Unauthenticated, Unauthorized, NotFound, MethodNotAllowed, RequestTimeout,
      InternalServerError, NotImplemented, ServiceUnavailable
   }
}
