package sb.exim;

public class BookImportHandler10 extends BookImportHandler11
{

    public int getVersion()
    {
        return 10;
    }

    /**
     * Elements nested inside owner_group tags are skipped; only the
     * owner_group element itself is handled.
     */
    protected void handleStacksEndElement(String qName, String bufferStr)
    {
        if (!qName.equals("owner_group") && this.currentPath.contains("owner_group"))
        {
            // skip the close of these elements
            currentPath.pop();
        }
        else
        {
            // pick up all other end elements
            super.handleStacksEndElement(qName, bufferStr);
        }
    }

    protected ImportMapper createMapper()
    {
        return new ImportMapper10();
    }

}
