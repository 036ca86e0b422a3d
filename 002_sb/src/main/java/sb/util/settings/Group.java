/*
 * Holds one SettingsGroup together with a selected flag and a list of options. Two groups are
 * equal when their option lists are equal and they refer to the very same SettingsGroup object;
 * the selected flag plays no part in equals or hashCode.
 */
package sb.util.settings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Group
{
    private SettingsGroup value;
    private boolean selected;
    /**
     * getOptions returns this live list, so callers can change it directly; setOptions replaces it
     * with a copy.
     */
    private List options = new LinkedList();

    public Group( SettingsGroup value, boolean selected )
    {
        this.selected = selected;
        this.value = value;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }

    public SettingsGroup getValue()
    {
        return value;
    }

    public void setValue( SettingsGroup value )
    {
        this.value = value;
    }

    public List getOptions()
    {
        return options;
    }

    public void setOptions( List options )
    {
        // Copies into a new ArrayList, so later changes to the caller's list do not reach this
        // group.
        this.options = options == null ? null : new ArrayList( options );
    }

    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append( "Group" );
        sb.append( "{options=" ).append( options );
        sb.append( ", value=" ).append( value );
        sb.append( ", selected=" ).append( selected );
        sb.append( '}' );
        return sb.toString();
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

        Group group = (Group)o;

        if( !options.equals( group.options ) )
        {
            return false;
        }
        // Compares by identity, not equals(), so two equal but distinct SettingsGroup objects make
        // the groups unequal.
        if( value != group.value )
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // Uses value and options, the same fields equals compares, so equal groups get equal hash
        // codes even when selected differs.
        int result = value == null ? 0 : value.hashCode();
        result = 31 * result + options.hashCode();
        return result;
    }
}
