/*
 * Reads and writes fields of the Parse current user through static helpers, each of which looks
 * the user up again with ParseUser.getCurrentUser and falls back to null, 0 or false when nobody
 * is logged in. The typed getters share one set of column-name constants and the private
 * getString, getDouble, getInt and getBoolean helpers. The only write path is put, which changes
 * the in-memory user and does not save it. Reward amounts are also turned into display text, with
 * virtual currency shown as the USD amount times 1000 through the app context's string resources.
 */
package com.priratix.model;

import android.content.Context;

import com.parse.ParseUser;
import com.priratix.AppContext;
import com.priratix.R;
import com.priratix.telemetry.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Static accessors for the fields of the current Parse user.
 */
public class ParseUserProxy {

    // ParseUser field names
    private static final String REWARDS_BALANCE = "rewardsBalance";
    private static final String REWARDS_PENDING = "rewardsPending";
    private static final String REWARDS_EARNED = "rewardsEarned";
    private static final String WITHDRAW_AMOUNT = "withdrawAmount";
    /**
     * Public keys can be used by other classes to address the same user columns; the private ones
     * are reached only through this class's getters and setter.
     */
    public static final String AUTH0_USERID = "auth0_userId";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    private static final String REFERRAL_CODE = "referralCode";
    private static final String REFERRAL_BONUS_EARNED = "referralBonusEarned";
    private static final String PAYPAL_EMAIL = "payPalEmail";
    public static final String NUM_ACCEPTED = "numAccepted";
    public static final String ZIP_CODE = "zip";
    public static final String TAGS = "tags";
    public static final String EDUCATION = "education";
    /**
     * Unlike the other profile keys, this column is read as a Date through getDate rather than as
     * a string.
     */
    public static final String BIRTH_DATE = "birthDate";
    public static final String MARITAL_STATUS = "marital";
    public static final String KIDS = "kids";
    public static final String EMPLOYMENT = "employment";
    public static final String ANNUAL_INCOME = "currentAnnualIncome";
    public static final String EBT_PARTICIPANT = "EBTParticipant";
    public static final String LAST_EMPLOYER = "lastEmployer";

    public static void loadCachedUser() {
    }

    public static void saveUserToCache() {
    }

    public static String getAuth0UserId(){
        return getString(AUTH0_USERID);
    }

    public static String getFirstName(){
        return getString(FIRST_NAME);
    }

    public static String getLastName(){
        return getString(LAST_NAME);
    }

    public static String getEmail(){
        return getString(EMAIL);
    }

    public static String getZipCode(){
        return getString(ZIP_CODE);
    }

    public static String getGender(){
        return getString(GENDER);
    }

    public static boolean isPriratixEmailVerified() {
        // This key is written inline rather than kept with the constants above.
        return getBoolean("priratixEmailVerified");
    }

    /**
     * Returns true if the user's gender is male.
     */
    public static boolean isGenderMale() {
        String gender = getGender();
        // The null check comes first so a missing gender or a logged-out user yields false instead
        // of throwing; lowercasing makes "Male" and "MALE" match too.
        return gender != null && gender.toLowerCase().equals("male");
    }

    public static List<String> getTags() {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            // The stored list is returned as given; null is returned when no user is logged in.
            return parseUser.getList(TAGS);
        }
        return null;
    }

    public static String getEducation(){
        return getString(EDUCATION);
    }

    public static Date getBirthDate() {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            return parseUser.getDate(BIRTH_DATE);
        }
        return null;
    }

    /**
     * This method returns the age of the user.
     */
    public static int getAge() {
        Date birthDate = getBirthDate();
        if (birthDate != null) {
            Calendar calendarBDate = Calendar.getInstance();
            calendarBDate.setTime(birthDate);

            Calendar calendarToday = Calendar.getInstance();

            // Starts from the plain difference in calendar years and then subtracts one if this
            // year's birthday has not come yet.
            int age = calendarToday.get(Calendar.YEAR) - calendarBDate.get(Calendar.YEAR);

            // Calendar.MONTH is zero-based on both sides, so the comparison still holds; example:
            // birth month 7, today month 3, year difference 30, so the age is 29.
            if (calendarToday.get(Calendar.MONTH) < calendarBDate.get(Calendar.MONTH)) {
                age--;
            } else if (calendarToday.get(Calendar.MONTH) == calendarBDate.get(Calendar.MONTH)
                    && calendarToday.get(Calendar.DATE) < calendarBDate.get(Calendar.DATE)) {
                age--;
            }

            return age;
        }
        // 0 is returned both for a logged-out user and for a missing birth date, so callers cannot
        // tell these cases from a real age of zero.
        return 0;
    }


    public static String getMaritalStatus(){
        return getString(MARITAL_STATUS);
    }

    public static String getKids(){
        return getString(KIDS);
    }

    public static String getEmployment(){
        return getString(EMPLOYMENT);
    }

    public static String getAnnualIncome(){
        return getString(ANNUAL_INCOME);
    }

    public static String getEbtParticipant(){
        return getString(EBT_PARTICIPANT);
    }

    public static String getLastEmployer(){
        return getString(LAST_EMPLOYER);
    }

    public static int getNumAccepted() {
        return getInt(NUM_ACCEPTED);
    }

    public static double getWithdrawAmount() {
        return getDouble(WITHDRAW_AMOUNT);
    }

    public static void setWithdrawAmount(double amount) {
        // Sets the value only on the local user object; nothing in this class saves it to the
        // server.
        put(WITHDRAW_AMOUNT, amount);
    }

    public static double getRewardsBalance() {
        return getDouble(REWARDS_BALANCE);
    }

    public static double getRewardsEarned() {
        return getDouble(REWARDS_EARNED);
    }

    public static double getRewardsPending() {
        return getDouble(REWARDS_PENDING);
    }

    public static double getRewardsBalancePlusPending() {
        // Makes two separate current-user lookups; when logged out, both return 0, so the sum is
        // 0.
        return getRewardsBalance() + getRewardsPending();
    }

    /**
     * Returns the amount formatted as virtual currency.
     *
     * @param amount
     */
    public static String getAutoFormattedCurrency(double amount, boolean includeCurrencyLabel) {
        // Always formats as virtual currency, whatever the currency label flag.
        return getFormattedCurrencyAsVirtualCurrency(amount, includeCurrencyLabel);
    }

    public static String getFormattedCurrencyAsUSD(double amount) {
        // The amount goes unscaled into the usd_formatter resource as its format argument.
        return AppContext.getInstance().getString(R.string.usd_formatter, amount);
    }

    /**
     * Formats number as virtual currency.  Virtual currency is USD x 1000.  Includes the
     * currency label when requested.
     *
     * @param amount
     */
    public static String getFormattedCurrencyAsVirtualCurrency(double amount,
                                                               boolean includeCurrencyLabel) {

        Context context = AppContext.getInstance();
        // virtual currency is USD x 1000
        double virtualCurrencyAmount = amount * 1000.0;
        // The flag only chooses between the two format resources; the scaled value is the same for
        // both.
        if (includeCurrencyLabel) {
            return context.getString(R.string.virtual_currency_formatter_with_label,
                                   virtualCurrencyAmount);
        }
        return context.getString(R.string.virtual_currency_formatter, virtualCurrencyAmount);
    }

    public static double getReferralBonusEarned() {
        return getDouble(REFERRAL_BONUS_EARNED);
    }

    public static String getPaypalEmail() {
        return getString(PAYPAL_EMAIL);
    }

    public static String getReferralCode() {
        return getString(REFERRAL_CODE);
    }

    public static boolean isUserLoggedIn() {
        return getCurrentUser() != null;
    }

    private static void put(final String key, final Object value) {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            // A null value is stored as JSONObject.NULL instead of being passed to put as Java
            // null.
            if (value == null) {
                parseUser.put(key, JSONObject.NULL);
            } else {
                parseUser.put(key, value);
            }
        } else {
            // With no current user, the write is dropped after a debug log, and no exception
            // reaches the caller.
            Logger.d("Unable to save key-value pair to null parse user.");
        }
    }

    private static String getString(final String key) {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            // Each helper returns its type's default (null, 0 or false) when no user is logged in.
            return parseUser.getString(key);
        }
        return null;
    }

    private static double getDouble(final String key) {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            return parseUser.getDouble(key);
        }
        return 0;
    }

    private static int getInt(final String key) {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            return parseUser.getInt(key);
        }
        return 0;
    }

    private static boolean getBoolean(final String key) {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            return parseUser.getBoolean(key);
        }
        return false;
    }

    // Private

    private static ParseUser getCurrentUser() {
        // Fetched on every call rather than cached, so each accessor reflects whoever is logged in
        // at that moment.
        return ParseUser.getCurrentUser();
    }
}
