package sb.exim;

/**
 * Import handler for version 11, where the idea links are added once the
 * studyguide page group has been read.
 */
public class BookImportHandler11 extends BookImportHandler12
{

    /**
     * handleStacksEndElement casts this.mapper to ImportMapper11, so the mapper here must be that
     * type.
     */
    public int getVersion()
    {
        return 11;
    }

    protected ImportMapper createMapper()
    {
        return new ImportMapper11();
    }

    protected void handleStacksEndElement(String qName, String bufferStr)
    {
        // Note that qname naturally needs to be before the current object stack
        // is collapsed.
        if (qName.equals("studyguide_page_group")){
            ((ImportMapper11)this.mapper).addIdeaLinks();

        }
        super.handleStacksEndElement(qName, bufferStr);

    }
}
