/*
 * Tests Selnovik's trial check by changing two pieces of state it reads. One is the private static
 * field firstStartDate, set by reflection. The other is the WORK_TIME system parameter, which is
 * removed before and after each test. Each test moves the first-start date relative to now and
 * then reads isTrialExpired or Permissions.isKeyCreationAllowed. After each test the date goes
 * back to Long.MAX_VALUE, the value the first test uses for a first start not yet saved.
 */
package sb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.TestDatabase;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.util.IdGen;
import sb.util.LocaleManager;

/**
 * The 30-day trial ends 30 days after the first start, or after 30 days of
 * work time, whichever comes first.
 */
public class TrialClockTest {

    /**
     * One day in milliseconds (86,400,000). It is a long, so products such as 31 * DAY are
     * computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void clearWorkTime() throws Exception {
        // The test database is set up before the stored work time can be removed.
        TestDatabase.init();
        removeWorkTime();
    }

    @After
    public void reset() throws Exception {
        removeWorkTime();
        // Long.MAX_VALUE restores the state in which the trial has not begun.
        setFirstStartDate(Long.MAX_VALUE);
    }

    @Test
    public void trialEndsThirtyDaysAfterTheFirstStart() throws Exception {
        // before the first start is saved the trial has not begun
        setFirstStartDate(Long.MAX_VALUE);
        assertFalse(Selnovik.isTrialExpired());

        // 29 and 31 days fall on either side of the 30-day limit without touching the boundary
        // itself.
        setFirstStartDate(System.currentTimeMillis() - 29 * DAY);
        assertFalse(Selnovik.isTrialExpired());

        setFirstStartDate(System.currentTimeMillis() - 31 * DAY);
        assertTrue(Selnovik.isTrialExpired());
    }

    @Test
    public void trialEndsAfterThirtyDaysOfWorkTime() throws Exception {
        setFirstStartDate(System.currentTimeMillis() - DAY);
        // The first start was only one day ago, so only the work time can end the trial. 20 days
        // is under the limit, and 20 + 11 = 31 is over it.
        Selnovik.addWorkTime(20 * DAY);
        assertFalse(Selnovik.isTrialExpired());

        Selnovik.addWorkTime(11 * DAY);
        assertTrue(Selnovik.isTrialExpired());
    }

    @Test
    public void anEndedTrialLeavesOnlyReaderRights() throws Exception {
        setFirstStartDate(System.currentTimeMillis() - DAY);
        assertTrue("a trial in force", trialUserMayCreateKeys(10));
        // An end date of -1 days lies yesterday, so the key has ended even though the trial clock
        // has not.
        assertFalse("a trial ended by its end date", trialUserMayCreateKeys(-1));

        // Now the key runs 10 more days, but the trial clock has passed 30 days.
        setFirstStartDate(System.currentTimeMillis() - 31 * DAY);
        assertFalse("a trial ended by the trial clock", trialUserMayCreateKeys(10));
    }

    /**
     * @return whether a new user whose only key is an SB_PRO trial key
     *         ending in the given number of days gets Pro rights
     */
    private static boolean trialUserMayCreateKeys(int endDays) {
        LocaleManager.configureLocales();
        DaoManager.startTransaction();
        // A unique code on each call keeps the users created by repeated calls apart.
        String code = "TRIAL-" + IdGen.getUID();
        SelnovikUser user = UserManager.createUser("Trial", code, null, code, "1", LocaleManager.getActiveLocalization());
        Key trial = new Key(KeyType.TRIAL, Level.SB_PRO, user.getUserCode(), user);
        // The key began two days ago, so it is already in force.
        trial.setStartDate(new Date(System.currentTimeMillis() - 2 * DAY));
        // endDays * DAY is long arithmetic. For example, 10 gives ten days from now and -1 gives
        // one day ago.
        trial.setEndDate(new Date(System.currentTimeMillis() + endDays * DAY));
        trial.setSignature("TRIAL-TEST-" + IdGen.getUID());
        DaoManager.getKeyDao().makePersistent(trial);
        DaoManager.commitTransaction();
        UserManager.setActiveUser(user);
        Permissions.setRegistrationKey(null);
        return Permissions.isKeyCreationAllowed();
    }

    private static void setFirstStartDate(long time) throws Exception {
        // Reflection is used because the field is private. It is static, so setLong takes a null
        // receiver.
        Field field = Selnovik.class.getDeclaredField("firstStartDate");
        field.setAccessible(true);
        field.setLong(null, time);
    }

    private static void removeWorkTime() {
        DaoManager.startTransaction();
        // Removing WORK_TIME means each test starts with no stored work time.
        DaoManager.getSystemParameterDao().remove("WORK_TIME");
        DaoManager.commitTransaction();
    }
}
