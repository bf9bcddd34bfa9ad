/*
 * Combines three gates on each request check: the user's group must not be on its weekly skip day,
 * the current time must fall inside one of today's UTC session windows, and a backoff timer must
 * have elapsed. The constructor fixes the group, loads the network's stored windows or rebuilds
 * them, and starts the timer at zero. canSendRequest rebuilds the windows once the stored day has
 * passed, while requestSucceeded and requestFailed redraw the timer interval at random. destroy
 * drops the timer, so init must recreate it before another check.
 */
package com.priratix.throttling;

import java.util.zip.CRC32;

import com.priratix.AppContext;
import com.priratix.model.ParseUserProxy;
import com.priratix.telemetry.Logger;
import com.priratix.util.IntervalTimer;
import com.priratix.util.SettingsStore;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

/*
SessionStrategy controls the times that ads can be requested: users are split into groups by a hash of
their user id, each group skips some days, and on the other days requests are only allowed inside
sessions whose start is offset per group.
 */
public class SessionStrategy implements BackoffStrategyInterface {
    private String mStrategyIdentifier;
    private static final String KEY_SESSION_BASE = "priratix_sessions";
    private String mNetworkName;

    private int mUserGroup;
    private int mNumUserGroups;
    private int mMaxNumSessions;
    private int mSessionLengthMinutes;
    private int mSessionGapMinutes;
    private int mGroupOffsetMinutes;

    private ArrayList<Session> mSessions;

    private int mMinBackoffInterval;
    private int mMaxBackoffInterval;

    private Random random = new Random();

    @SuppressWarnings("unused")
    private SessionStrategy() {
    }

    public SessionStrategy(String networkName, int minBackoffInterval, int maxBackoffInterval,
                           int numUserGroups, int numSessions, int sessionLengthMinutes,
                           int sessionGapMinutes, int groupOffsetMinutes) {
        mStrategyIdentifier = networkName + "_" + getClass().getSimpleName();
        mNetworkName = networkName;
        // At least two groups, so the modulo in getUserGroup and the divisions in
        // getGroupOffsetMinutes always have a usable divisor.
        mNumUserGroups = Math.max(numUserGroups, 2);
        mUserGroup = getUserGroup();
        mMaxNumSessions = numSessions;
        mSessionLengthMinutes = sessionLengthMinutes;
        mSessionGapMinutes = sessionGapMinutes;
        mGroupOffsetMinutes = groupOffsetMinutes;
        // This runs after the group and session fields are set, because calcSessions reads all of
        // them; the backoff bounds below are not needed yet.
        loadSessions();

        mMaxBackoffInterval = maxBackoffInterval;
        mMinBackoffInterval = minBackoffInterval;

        mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", 0, TimeUnit.SECONDS);
    }

    // Determine a user group based on a hash of their Auth0 user id
    private int getUserGroup() {
        int userGroup = 0;

        if (ParseUserProxy.isUserLoggedIn()) {
            String userId = ParseUserProxy.getAuth0UserId();
            CRC32 crc32 = new CRC32();
            // CRC32.update(int) uses only the low eight bits of the hash code, so the group is
            // decided by that single byte.
            crc32.update(userId.hashCode());

            // getValue returns a non-negative long, so the remainder lies between 0 and
            // mNumUserGroups - 1; users who are not logged in all stay in group 0.
            userGroup = (int) (crc32.getValue() % mNumUserGroups);
        }

        return userGroup;
    }

    private void loadSessions() {
        // Sessions are cached per network under "priratix_sessions_<network>".
        String key = String.format("%s_%s", KEY_SESSION_BASE, mNetworkName);
        mSessions = (ArrayList) SettingsStore.getSessions(AppContext.getContext(), key);
        // The null and empty checks must come first, because shouldRecalculateSessions reads the
        // first element and would fail on an empty list.
        if ((this.mSessions == null) || (this.mSessions.size() == 0) || shouldRecalculateSessions()) {
            calcSessions();
        }
    }

    /**
     * Builds up to mMaxNumSessions chained windows. The first starts at getToday() plus the group
     * offset, and each later one starts mSessionGapMinutes after the previous end. Example: offset
     * 0, length 480, gap 240 and 2 sessions give windows at minutes 0–480 and 720–1200. A window
     * is kept only when its start's getDayOfYear() equals the current one. A dropped window still anchors the
     * next one.
     */
    private void calcSessions() {
        ArrayList<Session> sessions = new ArrayList<Session>();

        int currentDay = DateTime.now().withZone(DateTimeZone.UTC).getDayOfWeek();
        // Joda numbers Monday 1 through Sunday 7, so group 0 skips Sunday, group 1 skips Saturday,
        // and so on. The empty list set here is not saved, which leaves the stored list untouched.
        boolean skipDay = ((mUserGroup + currentDay) % DateTimeConstants.DAYS_PER_WEEK) == 0;
        if (skipDay) {
            this.mSessions = sessions;
            return;
        }

        Session lastSession = null;

        for (int i = 0; i < mMaxNumSessions; i++) {
            DateTime startDate = null;
            DateTime endDate = null;

            if (lastSession == null) {
                int offsetTime = getGroupOffsetMinutes();

                startDate = getToday().plusMinutes(offsetTime);
                endDate = startDate.plusMinutes(mSessionLengthMinutes);
            } else {
                startDate = lastSession.getEndDate().plusMinutes(mSessionGapMinutes);
                endDate = startDate.plusMinutes(mSessionLengthMinutes);
            }

            int startDayOfYear = startDate.getDayOfYear();
            int todayDayOfYear = DateTime.now().withZone(DateTimeZone.UTC).getDayOfYear();
            if (startDayOfYear == todayDayOfYear) {
                Session session = new Session(startDate, endDate);
                sessions.add(session);
            }
            lastSession = new Session(startDate, endDate);
        }

        this.mSessions = new ArrayList<Session>(sessions);

        String sessionKey = String.format("%s_%s", KEY_SESSION_BASE, mNetworkName);
        // Saving under the key that loadSessions reads lets a new instance on the same day reuse
        // these windows instead of recomputing them.
        SettingsStore.saveSessions(AppContext.getContext(), this.mSessions, sessionKey);
    }

    /**
     * Returns (group + day of week) mod groups, lowered by one when groups is a multiple of seven.
     * Example: group 0 on Wednesday (3) with 2 groups gives 1.
     */
    private int getGroupPlacementForDay(int groups) {
        int currentDay = DateTime.now().withZone(DateTimeZone.UTC).getDayOfWeek();
        int placementIndex = (mUserGroup + currentDay) % groups;

        boolean skipDay = (groups % 7) == 0;
        if (skipDay) {
            placementIndex -= 1;
        }

        return placementIndex;
    }

    private int getGroupOffsetMinutes() {
        // Calculate the offset of the session start time. This will offset a group by their
        // mGroupOffsetMinutes setting or their session length.
        int currentDay = DateTime.now().withZone(DateTimeZone.UTC).getDayOfWeek();
        // Shrinks the group count near the end of the week: with 2 groups, days 5 to 7 give (2 +
        // day) / 7 = 1, so numGroups is 1. Since mNumUserGroups is at least 2 and the day is at
        // most 7, numGroups never drops below 1, so the divisions below never divide by zero.
        int daysBeginningWeek = (mNumUserGroups + currentDay) / DateTimeConstants.DAYS_PER_WEEK;
        int numGroups = mNumUserGroups - daysBeginningWeek;
        int groupPlacementForDay = getGroupPlacementForDay(numGroups);

        int offsetTime = 0;
        // Example with 2 groups on Wednesday, a length of 480 and no explicit offset: the step is
        // min(480, 1440 / 2 = 720) = 480, so group 0 (placement 1) starts at minute 480 and group
        // 1 (placement 0) starts at midnight.
        if (mGroupOffsetMinutes > 0) {
            offsetTime = groupPlacementForDay * Math.min(mGroupOffsetMinutes, (DateTimeConstants.MINUTES_PER_DAY / numGroups));
        } else {
            offsetTime = groupPlacementForDay * Math.min(mSessionLengthMinutes, (DateTimeConstants.MINUTES_PER_DAY / numGroups));
        }

        return offsetTime;
    }

    private DateTime getToday() {
        DateTime today = DateTime.now().withZone(DateTimeZone.UTC);
        // Midnight UTC of the current day; every session start is measured from here.
        return today.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private DateTime getCurrentDateTime() {
        DateTime now = DateTime.now().withZone(DateTimeZone.UTC);
        return now.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private boolean shouldRecalculateSessions() {
        boolean daysChanged = false;

        DateTime now = DateTime.now().withZone(DateTimeZone.UTC);
        int today = now.getDayOfYear();
        // Expects a non-empty list. A rebuild needs both a new day and the end of the last stored
        // window: if yesterday's last window runs until 02:00 today, the windows are kept until
        // 02:00.
        daysChanged = today != mSessions.get(0).getStartDate().withZone(DateTimeZone.UTC).getDayOfYear();

        if (daysChanged) {
            int sessionCount = mSessions.size();
            Session lastSession = mSessions.get(sessionCount - 1);
            daysChanged = lastSession.getEndDate().isBeforeNow();
        }

        return daysChanged;
    }

    /**
     * The range is inclusive; max must not be below min, otherwise nextInt throws
     * IllegalArgumentException.
     */
    private long getRandomInterval(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    private IntervalTimer mTimer;

    @Override
    public void init() {
        Logger.d(mStrategyIdentifier + " - init");
        if (mTimer == null){
            this.mTimer = new IntervalTimer(mStrategyIdentifier + "Timer", 0, TimeUnit.SECONDS);
        }

        mTimer.reset();
    }

    @Override
    public boolean canSendRequest() {
        // Verify that this is not a skipped day for the user's group
        int day = DateTime.now().withZone(DateTimeZone.UTC).getDayOfWeek();
        boolean skipDay = ((mUserGroup + day) % DateTimeConstants.DAYS_PER_WEEK) == 0;
        if (skipDay) {
            Logger.d(String.format("Skip requests from group %d for day: %d", mUserGroup, day));
            return false;
        }

        // A stale or empty list is rebuilt here and this call still returns false, so the first
        // request of a new day waits for the next check.
        if (mSessions == null) {
            Logger.d("Sessions not setup, return false");
            return false;
        } else if ((mSessions.size() == 0) || shouldRecalculateSessions()) {
            Logger.d("Calculate sessions for the new day");
            calcSessions();
            return false;
        }

        // Sessions are in order; stop at the first one that has not started yet
        boolean isWithinSession = false;
        for (Session session : mSessions) {
            if (session.getStartDate().isAfterNow()) {
                break;
            }
            if (session.getEndDate().isAfterNow()) {
                isWithinSession = true;
                break;
            }
        }

        Logger.d(mStrategyIdentifier + " - withinSession: " + isWithinSession);

        // The timer is checked, and restarted if elapsed, even outside a session, so a check made
        // outside a session uses up the elapsed interval.
        boolean intervalElapsed = mTimer.checkElapsed();
        Logger.d(mStrategyIdentifier + " - intervalExceeded: " + intervalElapsed);
        if (intervalElapsed) {
            reset();
        }

        boolean canSend = intervalElapsed && isWithinSession;
        Logger.d(mStrategyIdentifier + " - canSendRequest: " + canSend);
        return canSend;
    }

    @Override
    public void requestSucceeded() {
        Logger.d(mStrategyIdentifier + " - requestSucceeded");
        decreaseBackoff();
    }

    @Override
    public void requestFailed() {
        Logger.d(mStrategyIdentifier + " - requestFailed");
        increaseBackoff();
    }

    @Override
    public void destroy() {
        Logger.d(mStrategyIdentifier + " - destroy");
        if (mTimer != null){
            mTimer = null;
        }
    }

    private void increaseBackoff() {
        if (mTimer != null) {
            // A failure draws a new wait from mMinBackoffInterval to mMaxBackoffInterval; a
            // success (below) draws from 0 to mMinBackoffInterval.
            long interval = getRandomInterval(mMinBackoffInterval, mMaxBackoffInterval);
            Logger.d(mStrategyIdentifier + " - increaseBackoff, set interval: " + interval);
            mTimer.setInterval(interval);
        }
    }

    private void decreaseBackoff() {
        if (mTimer != null) {
            long interval = getRandomInterval(0, mMinBackoffInterval);
            Logger.d(mStrategyIdentifier + " - decreaseBackoff, set interval: " + interval);
            mTimer.setInterval(interval);
        }
    }

    private void reset() {
        if (mTimer != null) {
            Logger.d(mStrategyIdentifier + " - reset");
            mTimer.start();
        }
    }
}
