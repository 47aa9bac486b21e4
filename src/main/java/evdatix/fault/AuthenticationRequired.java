/*
 * Runtime fault, tagged @version3, that reports required authentication through an array of
 * challenges, each with a scheme name and optional realm, error and configuration details.
 */
package evdatix.fault;

import evdatix.RuntimeFault;
import evdatix.optional;
import evdatix.version.version3;

@version3
public class AuthenticationRequired extends RuntimeFault {
   Challenge[] authenticate;

   public enum AuthenticationScheme {
      Basic, Bearer
   }

   public enum ErrorType {
      invalid_request,invalid_token,insufficient_scope,registration_required
   }

   class Challenge {
      String scheme;

      @optional
	 String realm;

      @optional
	 String error;

      @optional
	 String errorDescription;

      @optional
	 String ovl;

      @optional
	 String oidcConfigUrl;
   }
}
