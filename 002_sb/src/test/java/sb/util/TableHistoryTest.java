/*
 * The test drives TableHistory through adds, steps back and forth, and an add made after stepping
 * back, checking which list each step returns and whether a previous or next one exists.
 */
package sb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The library browser's back and forward: each list shown is added, Back
 * steps to the previous list, Forward to the next one.
 */
public class TableHistoryTest {

    private static List<String> list(String name) {
        return Arrays.asList(name);
    }

    @Test
    public void backAndForwardStepThroughTheListsShown() {
        TableHistory history = new TableHistory();
        history.add(list("all"));
        assertFalse(history.hasPrevious());
        history.add(list("letter R"));
        history.add(list("French"));
        assertFalse(history.hasNext());

        // After three adds the current list is the third; each previous step goes back one, and at
        // the first list hasPrevious is false.
        assertEquals(list("letter R"), history.previous());
        assertEquals(list("all"), history.previous());
        assertFalse(history.hasPrevious());
        assertEquals(list("letter R"), history.next());
        assertTrue(history.hasNext());

        // Adding after stepping back to "letter R" drops "French", leaving all, letter R and
        // search.
        history.add(list("search"));
        assertFalse("a new list drops the lists ahead of the current one", history.hasNext());
        assertEquals(list("letter R"), history.previous());
        assertEquals(list("search"), history.next());
    }
}
