package emitters.doc;

import emitters.model.EvdatixApi;

/**
 * Takes the same LinkContext type that JavadocToMarkdown threads through its scan.
 */
public interface LinkResolver
{
   /**
    * Resolve a link reference to an element in the model
    * @param evdatixApi the element
    * @param context where the resolution has been made
    * @return the link to the element
    */
   String getLink(EvdatixApi evdatixApi, JavadocLinkResolver.LinkContext context);
}
