/*
 * Holds an immutable name and value pair that compares and hashes by both fields, so equal pairs
 * behave as one key in sets and maps.
 */
package sb.util.settings;

/**
 * One named option of a settings {@link Group}, as exported to and imported
 * from the settings file.
 */
public class Option
{
    private final String name;
    private final String value;

    public Option( String name, String value )
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }
        Option option = (Option)o;
        // A null name or value matches only another null.
        return ( name == null ? option.name == null : name.equals( option.name ) )
            && ( value == null ? option.value == null : value.equals( option.value ) );
    }

    public int hashCode()
    {
        int result = name == null ? 0 : name.hashCode();
        return 31 * result + ( value == null ? 0 : value.hashCode() );
    }

    public String toString()
    {
        // A null field prints as null, so name a with a null value gives a=null.
        return name + "=" + value;
    }
}
