/*
 * Persists parental-control choices (a password, an unblock flag, an age limit and three
 * content-block flags) in the app's default SharedPreferences and pushes the age and content flags
 * to a CiplSession. The class keeps no fields of its own. Every getter and setter reads or writes
 * the preferences afresh through the passed Context, so values survive restarts. applySettings
 * reads the stored values at call time, so setters must run before it for a change to reach the
 * session.
 */
package com.soldalio.dtv.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soldalio.cipl.CiplSession;

public class ParentalSetting {
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static ParentalSetting instance = null;
    /**
     * Preference keys. The age key holds a long, the password a String and the rest booleans, so
     * each must be read with the matching typed getter.
     */
    static final String mParentalCtrlKey_password = "parentalpassword";
    static final String mParentalCtrlKey_unblock = "parentalunblock";
    static final String mParentalCtrlKey_age = "parentalage";
    static final String mParentalCtrlKey_sex = "parentalsex";
    static final String mParentalCtrlKey_drugs = "parentaldrugs";
    static final String mParentalCtrlKey_violence = "parentalviolence";

    private ParentalSetting() {

    }

    /**
     * synchronized so two threads making the first call cannot both see null and create separate
     * instances.
     */
    public static synchronized ParentalSetting getInstance() {
        if (instance == null) {
            instance = new ParentalSetting();
        }
        return instance;
    }

    public String getPassword(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Falls back to an empty string when no password has been stored.
        return preferences.getString(mParentalCtrlKey_password, "");
    }

    public void setPassword(Context context, String pwd) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(mParentalCtrlKey_password, pwd);
        // commit finishes the write before returning, and its boolean result is not checked.
        edit.commit();
    }

    /**
     * A missing flag reads as false through getBoolean, and the result comes back boxed.
     */
    public Boolean getUnblock(Context context) {
        return getBoolean(mParentalCtrlKey_unblock, context);
    }

    public void setUnblock(Context context, boolean value) {
        setBoolean(mParentalCtrlKey_unblock, value, context);
    }

    public int getAge(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Age is stored as a long (see setAge), so it is read with getLong and narrowed back;
        // reading it with getInt would throw ClassCastException. An unset age gives 0.
        return (int) preferences.getLong(mParentalCtrlKey_age, 0);
    }

    public void setAge(Context context, int age) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        // The int is widened to long, so the narrowing cast in getAge returns the same value.
        edit.putLong(mParentalCtrlKey_age, age);
        edit.commit();
    }

    public boolean getBlockSex(Context mContext) {
        return getBoolean(mParentalCtrlKey_sex, mContext);
    }

    public void setBlockSex(Context mContext, boolean checked) {
        setBoolean(mParentalCtrlKey_sex, checked, mContext);
    }

    public boolean getBlockDrugs(Context mContext) {
        return getBoolean(mParentalCtrlKey_drugs, mContext);
    }

    public void setBlockDrugs(Context mContext, boolean checked) {
        setBoolean(mParentalCtrlKey_drugs, checked, mContext);
    }

    public boolean getBlockViolence(Context mContext) {
        return getBoolean(mParentalCtrlKey_violence, mContext);
    }

    public void setBlockViolence(Context mContext, boolean checked) {
        setBoolean(mParentalCtrlKey_violence, checked, mContext);
    }

    /**
     * Does nothing when either argument is null. Otherwise it sends the blocked categories as one
     * '|'-joined string in the fixed order drugs, violence, sex, and then the stored age.
     */
    public void applySettings(Context context, CiplSession session) {
        if (context == null || session == null) {
            return;
        }
        int age = getAge(context);
        boolean blockDrugs = getBlockDrugs(context);
        boolean blockViolence = getBlockViolence(context);
        boolean blockSex = getBlockSex(context);

        String strContent = "";
        // found records whether a name has been appended yet, so a separator goes only between
        // names. With drugs and sex blocked and violence not, the string is "drugs|sex".
        boolean found = false;
        if (blockDrugs) {
            strContent += "drugs";
            found = true;
        }
        if (blockViolence) {
            if (found) {
                strContent += "|";
            }
            strContent += "violence";
            found = true;
        }
        if (blockSex) {
            if (found) {
                strContent += "|";
            }
            strContent += "sex";
            found = true;
        }
        if (found) {
            session.setString("parentalcontent", strContent);
        } else {
            session.setString("parentalcontent", "none");
        }
        session.setValue("parentalage", age);
    }

    private void setBoolean(String key, boolean value, Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Unset keys read as false, so every block flag and the unblock flag default to off.
     */
    private Boolean getBoolean(String key, Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, false);
    }
}
