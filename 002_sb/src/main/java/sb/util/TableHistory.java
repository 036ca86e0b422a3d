package sb.util;

import java.util.LinkedList;
import java.util.List;

/**
 * The table history class for the back and forward buttons.<br>
 */
public class TableHistory
{
    private static final int MAX_NAVIGATION_LEVEL = 10;

    private final LinkedList<List> dataList;

    /**
     * The internal pointer (a pointer to the current listDef in the dataList).
     */
    private int ptr;

    /**
     * Constructor.
     */
    public TableHistory()
    {
        dataList = new LinkedList<List>();
        ptr = -1;   // default value indicating empty list
    }

    /**
     * Adds a new listDef to the end of the history list.
     *
     * @param listDef The listDef to be added to the dataList.
     */
    public void add(List listDef)
    {        
        // Drop the entries ahead of the current one (left by going back)
        while (dataList.size() > ptr + 1) dataList.removeLast();
        // Add the listDef in
        dataList.add(listDef);
        ptr++;

        // remove a listDef from the list if we have exceeded the MAX_NAVIGATION_LEVEL
        if (dataList.size() >= MAX_NAVIGATION_LEVEL)
        {
            dataList.removeFirst();
            ptr--;
        }
    }

    /**
     * Get the previous listDef in the dataList.
     *
     * @return List.
     */
    @SuppressWarnings("unchecked")
    public List<Object> previous()
    {
        if (!hasPrevious())
        {
            return null;
        }

        ptr--;

        return dataList.get(ptr);
    }

    /**
     * Get the next listDef in the dataList.
     *
     * @return List.
     */
    @SuppressWarnings("unchecked")
    public List<Object> next()
    {
        if (!hasNext())
        {
            return null;
        }

        ptr++;

        return dataList.get(ptr);
    }

    /**
     * Clears the history of this list.
     */
    public void clear()
    {
        dataList.clear();
        ptr = -1;
    }

    /**
     * Returns the number of entries in the list.
     *
     * @return int.
     */
    public int size()
    {
        return dataList.size();
    }

    /**
     * Returns true if there is another entry in the list.
     *
     * @return boolean.
     */
    public boolean hasNext()
    {
        return (dataList.size() > 1) && (ptr < (dataList.size() - 1));
    }

    /**
     * Returns true if there is a previous in the list.
     *
     * @return boolean.
     */
    public boolean hasPrevious()
    {
        return ptr > 0;
    }
}
