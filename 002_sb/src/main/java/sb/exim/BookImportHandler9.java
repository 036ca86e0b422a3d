/*
 * Version 9 import handler: version 10 parsing with a version 9 mapper.
 */
package sb.exim;

public class BookImportHandler9 extends BookImportHandler10
{

    public int getVersion()
    {
        return 9;
    }

    protected ImportMapper createMapper()
    {
        return new ImportMapper9();
    }


}
