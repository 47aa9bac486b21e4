/*
 * Produces in-page anchors for a single HTML document. A non-operation target becomes '#' plus the
 * element's id: a property resolves to its container, and a null element gives a bare '#'. An
 * operation becomes '#' plus a camel-cased form of its operation id.
 */
package emitters.generators.vijson;

import emitters.model.DataProperty;
import emitters.model.EvdatixApi;

class OpenAPIHtmlLinkResolver extends OpenAPILinkResolver {
  @Override
  protected String getNonOperationDestination(EvdatixApi element, LinkContext context) {
    String destination = "";
    if (element instanceof DataProperty) {
      element = ((DataProperty)element).getContainer();
    }
    if (null != element) {
      destination = getId(element);
    }
    return "#" + destination;
  }

  @Override
  protected String getOperationDestination(EvdatixApi container, EvdatixApi element, LinkContext context) {
    return htmlDestination(getOperationId(container, element));
  }

  /**
   * Example: "Vm_getPowerState" lowercases 'V' and drops the underscore while upper-casing the 'g'
   * after it, giving "#vmGetPowerState". A trailing underscore is dropped. A character after an
   * underscore that is not a lowercase letter is kept as is, so "a_1" gives "#a1".
   */
  private String htmlDestination(final String operationId) {
    final int length = operationId.length();
    final StringBuilder destination = new StringBuilder(length).append('#');
    int lastIndex = 0;
    char toLowercase = operationId.charAt(0);
    if (Character.isUpperCase(toLowercase)) {
      destination.append(Character.toLowerCase(toLowercase));
      lastIndex = 1;
    }
    // drop each underscore and upper-case the letter following it
    int indexOfUnderscore;
    while (lastIndex < length && (indexOfUnderscore = operationId.indexOf('_', lastIndex)) > -1) {
      destination.append(operationId, lastIndex, indexOfUnderscore);
      lastIndex = indexOfUnderscore + 1;
      if (lastIndex < length) {
        char toUppercase = operationId.charAt(lastIndex);
        if (Character.isLowerCase(toUppercase)) {
          destination.append(Character.toUpperCase(toUppercase));
          lastIndex += 1;
        }
      }
    }
    if (lastIndex < length) {
      destination.append(operationId, lastIndex, length);
    }
    return destination.toString();
  }
}
