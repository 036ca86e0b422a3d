package sb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.dao.DaoManager;
import sb.dao.TestDatabase;

/**
 * The 30-day trial ends 30 days after the first start, or after 30 days of
 * work time, whichever comes first.
 */
public class TrialClockTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void clearWorkTime() throws Exception {
        TestDatabase.init();
        removeWorkTime();
    }

    @After
    public void reset() throws Exception {
        removeWorkTime();
        setFirstStartDate(Long.MAX_VALUE);
    }

    @Test
    public void trialEndsThirtyDaysAfterTheFirstStart() throws Exception {
        // before the first start is saved the trial has not begun
        setFirstStartDate(Long.MAX_VALUE);
        assertFalse(Selnovik.isTrialExpired());

        setFirstStartDate(System.currentTimeMillis() - 29 * DAY);
        assertFalse(Selnovik.isTrialExpired());

        setFirstStartDate(System.currentTimeMillis() - 31 * DAY);
        assertTrue(Selnovik.isTrialExpired());
    }

    @Test
    public void trialEndsAfterThirtyDaysOfWorkTime() throws Exception {
        setFirstStartDate(System.currentTimeMillis() - DAY);
        Selnovik.addWorkTime(20 * DAY);
        assertFalse(Selnovik.isTrialExpired());

        Selnovik.addWorkTime(11 * DAY);
        assertTrue(Selnovik.isTrialExpired());
    }

    private static void setFirstStartDate(long time) throws Exception {
        Field field = Selnovik.class.getDeclaredField("firstStartDate");
        field.setAccessible(true);
        field.setLong(null, time);
    }

    private static void removeWorkTime() {
        DaoManager.startTransaction();
        DaoManager.getSystemParameterDao().remove("WORK_TIME");
        DaoManager.commitTransaction();
    }
}
