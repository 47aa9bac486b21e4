/*
 * Renders links as plain emphasized text. enabled is always false, getLink wraps the label in
 * asterisks, and both destination hooks return an empty string.
 */
package emitters.generators.vijson;

import emitters.model.EvdatixApi;

class OpenAPIDisabledLinkResolver extends OpenAPILinkResolver {
    @Override
    public boolean enabled(final LinkContext context) {
        return false;
    }

    @Override
    public String getLink(final EvdatixApi element, final LinkContext context) {
        // Since enabled is false, the base label qualifies members by their container, so a method
        // "start" on "Vm" becomes "*Vm.start*".
        return "*" + getLabel(element, LinkContext.DISABLED) + "*";
    }

    @Override
    protected String getNonOperationDestination(final EvdatixApi element, final LinkContext context) {
        return "";
    }

    @Override
    protected String getOperationDestination(final EvdatixApi container, final EvdatixApi element,
            final LinkContext context) {
        return "";
    }
}
