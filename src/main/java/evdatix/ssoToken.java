package evdatix;

/**
 * The SSO token a managed method requires.
 */
public @interface ssoToken {
   TokenType tokenType();

   public enum TokenType {
      SAML20_HOK, SAML20_Bearer, SAML20_ALL
   }
}
