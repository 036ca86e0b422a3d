/*
 * Version 7 import handler: version 8 parsing with a version 7 mapper.
 */
package sb.exim;

public class BookImportHandler7 extends BookImportHandler8
{

    public int getVersion()
    {
        return 7;
    }

    protected ImportMapper createMapper()
    {
        return new ImportMapper7();
    }


}
