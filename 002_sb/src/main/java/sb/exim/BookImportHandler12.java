/*
 * Version 12 import handler, reporting version 12 and importing through an ImportMapper12.
 */
package sb.exim;

/**
 * Import handler for version 12.
 */
public class BookImportHandler12 extends BookImportHandlerImpl
{
    public int getVersion()
    {
        return 12;
    }

    /**
     * The version 11 and 10 subclasses override this to supply their own mappers.
     */
    protected ImportMapper createMapper()
    {
        return new ImportMapper12();
    }


}
