/*
 * Keeps the app's small persistent settings and session values, such as cookies, user identity,
 * screen size, polling intervals, notification switches and last-seen times, in the app's default
 * SharedPreferences. One lazily built instance serves every caller and reaches the Context through
 * BaseApplication only when storage is first touched. Each getter and setter opens the default
 * preferences again instead of caching them, and every setter writes synchronously with commit()
 * and returns its success flag. Getters never fail on a missing key; each falls back to its own
 * default.
 */
package com.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.app.util.LogUtils;

/**
 * No field holds preference data, so any number of instances read and write the same stored
 * values; getInstance() only avoids creating new ones.
 */
public class BasePreferences {
	/**
	 * Created on the first getInstance() call, not at class load, and kept for the life of the
	 * process.
	 */
	private static BasePreferences instance = null;
	/**
	 * Static, so one Context is shared by all instances; it stays null until getContext() first
	 * runs.
	 */
	private static Context mContext;
	/**
	 * Key names under which each value is stored; renaming one orphans the value already saved
	 * under the old name, and the matching getter then returns its default.
	 */
	private final String TAG_DEVICE_COOKIE = "deviceCookie";
	private final String TAG_UID_COOKIE = "uidCookie";
	private final String TAG_JSESSION_COOKIE = "jsessionCookie";
	private final String TAG_IS_APP_CRASH = "isAppCrash";
	private final String TAG_IS_START_FIRST = "isStartFirst";
	private final String TAG_FORK_PROCESS_PID = "forkProcessPid";
	private final String TAG_NOTIFICATION_RING_TONE = "ringTone";
	private final String TAG_NOTIFICATION_NEW_MAIL_VIBRATE = "newMailVibrate";
	private final String TAG_UNIQUEID = "uniqueId";
	private final String TAG_USER_ID = "userId";
	private final String TAG_USER_PHONE = "userPhone";
	private final String TAG_SCREENWIDTH = "screenWidth";
	private final String TAG_SCREENHEIGHT = "screenHeight";
	private final String TAG_RUNNINGFOREGROUND = "isRunningForeground";
	private final String TAG_IS_SHORTCUT_CREATED = "isShortcutCreated_v1_0_0";
	private final String TAG_MSG_LIST_LOOP_TIME = "msgListLoopTime";
	/**
	 * Defaults for the three loop intervals, used both when nothing is stored yet and when a
	 * setter is given 0. The msg-box pair defaults to 30, the msg-list pair to 120 and the push
	 * pair to 600.
	 */
	private final long DEFAULT_MSG_BOX_LOOP_TIME = 30;
	private final String TAG_MSG_BOX_LOOP_TIME = "msgBoxLoopTime";
	private final long DEFAULT_MSG_LIST_LOOP_TIME = 120;
	private final String TAG_PUSH_LOOP_TIME = "pushLoopTime";
	private final long DEFAULT_PUSH_LOOP_TIME = 600;
	private final String TAG_PUSH_GET_NEW_MESSAGE = "isOpenNewMessagePush";
	private final String TAG_LAST_MSG_TIME = "lastMsgTime";
	private final String TAG_TOPIC_LAST_TIME = "topicLastTime";
	private final String TAG_LATITUDE = "latitude";
	private final String TAG_LONGITUDE = "longitude";
	
	/**
	 * Public, so instances can be made outside getInstance(); this changes nothing, because every
	 * accessor reads shared storage.
	 */
	public BasePreferences() {
		
	}
	
	/**
	 * Checks and assigns without synchronization. The first call creates the instance and later
	 * calls return that same object.
	 */
	public static BasePreferences getInstance() {
		if (null == instance) {
			instance = new BasePreferences();
		}
		return instance;
	}
	
	/**
	 * Looks up the Context once, on first storage access, so BaseApplication only has to supply it
	 * before the first get or set, not before getInstance().
	 */
	private Context getContext() {
		if (null == mContext) {
			mContext = BaseApplication.getInstance();
		}
		return mContext;
	}
	
	/**
	 * Each call returns a new Editor. A setter puts one value on it and commits, so no edits are
	 * shared between calls.
	 */
	private Editor getEditor () {
		return getPreferences().edit();
	}
	
	/**
	 * Asks PreferenceManager for the default preferences on every call; all keys in this class
	 * live in that one shared file.
	 */
	private SharedPreferences getPreferences () {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	/**
	 * The same pattern serves all three cookies: put the string, then commit() synchronously. The
	 * boolean result is false if the write to disk failed.
	 */
	public boolean setDeviceCookie(String cookie) {
    	Editor editor = getEditor(); 
        editor.putString(TAG_DEVICE_COOKIE, cookie);
        return editor.commit();
    }
    
    /**
     * Returns "" when no cookie has been saved, so callers test for emptiness rather than null.
     */
    public String getDeviceCookie() {
    	SharedPreferences preference = getPreferences();
    	String cookie = preference.getString(TAG_DEVICE_COOKIE, ""); 
        return cookie;
    }

    public boolean setUidCookie(String cookie) {
    	Editor editor = getEditor(); 
        editor.putString(TAG_UID_COOKIE, cookie);
        return editor.commit();
    }

    public String getUidCookie() {
    	SharedPreferences preference = getPreferences();
    	String cookie = preference.getString(TAG_UID_COOKIE, "");
        return cookie;
    }
    
    public boolean setJsessionCookie(String cookie) {
    	Editor editor = getEditor(); 
        editor.putString(TAG_JSESSION_COOKIE, cookie);
        return editor.commit();
    }

    public String getJsessionCookie() {
    	SharedPreferences preference = getPreferences();
    	String cookie = preference.getString(TAG_JSESSION_COOKIE, "");
        return cookie;
    }
    
	public boolean isAppCrash() {
		SharedPreferences preference = getPreferences();
		return preference.getBoolean(TAG_IS_APP_CRASH, false);
	}

	public boolean setAppCrash(final boolean isAppCrash) {
		Editor editor = getEditor();
		return editor.putBoolean(TAG_IS_APP_CRASH, isAppCrash).commit();
	}
	
	/**
	 * Defaults to true, so a fresh install reports a first start until setStartFirst(false) is
	 * committed.
	 */
	public boolean isStartFirst() {
		SharedPreferences preference = getPreferences();
		return preference.getBoolean(TAG_IS_START_FIRST, true);
	}

	public boolean setStartFirst(final boolean isStartFirst) {
		Editor editor = getEditor();
		return editor.putBoolean(TAG_IS_START_FIRST, isStartFirst).commit();
	}
    
	/**
	 * -1 means no pid has been stored. Writing -1 with the setter makes the value look unset
	 * again.
	 */
	public int getForkProcessPid() {
		SharedPreferences preference = getPreferences();
        return preference.getInt(TAG_FORK_PROCESS_PID, -1);
    }
    
    public boolean setForkProcessPid(final int forkProcessPid) {
    	Editor editor = getEditor();
        return editor.putInt(TAG_FORK_PROCESS_PID, forkProcessPid).commit();
    }
    
    /**
     * The local false is only returned if the preferences object is null. With a real object, an
     * unset key yields true, so the ring tone is on by default, and the vibrate switch below
     * follows the same rule.
     */
    public boolean isRingTone() {
    	boolean isRingTone = false;
    	SharedPreferences preference = getPreferences();
        if (null != preference) {
        	isRingTone = preference.getBoolean(TAG_NOTIFICATION_RING_TONE, true);
        } 
        return isRingTone;
    }
    
    public boolean setRingTone(final boolean isRingTone) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putBoolean(TAG_NOTIFICATION_RING_TONE, isRingTone).commit();
        }
        return bIsSuccess;
    }
    
    public boolean isNewMailVibrate() {
    	boolean isNewMailVibrate = false;
    	SharedPreferences preference = getPreferences();
        if (null != preference) {
        	isNewMailVibrate = preference.getBoolean(TAG_NOTIFICATION_NEW_MAIL_VIBRATE, true);
        } 
        return isNewMailVibrate;
    }
    
    public boolean setNewMailVibrate(final boolean isNewMailVibrate) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putBoolean(TAG_NOTIFICATION_NEW_MAIL_VIBRATE, isNewMailVibrate).commit();
        }
        return bIsSuccess;
    }
    
    public boolean isRunningForeground() {
    	boolean isRunningForeground = false;
    	SharedPreferences preference = getPreferences();
        if (null != preference) {
        	isRunningForeground = preference.getBoolean(TAG_RUNNINGFOREGROUND, false);
        } 
        return isRunningForeground;
    }
    
    public boolean setRunningForeground(final boolean isRunningForeground) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putBoolean(TAG_RUNNINGFOREGROUND, isRunningForeground).commit();
        }
        return bIsSuccess;
    }
    
    /**
     * Returns "" until setUniqueId stores a value; the id is only read back here, never generated.
     */
    public String getUniqueId() {
    	String uniqueId = "";
    	SharedPreferences preference = getPreferences();
        if (null != preference) {
        	uniqueId = preference.getString(TAG_UNIQUEID, "");
        } 
        return uniqueId;
    }
    
    public boolean setUniqueId(String uniqueId) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putString(TAG_UNIQUEID, uniqueId).commit();
        }
        return bIsSuccess;
    }
    
    
    public boolean setUserId(long userId) {
    	Editor editor = getEditor(); 
        editor.putLong(TAG_USER_ID, userId);
        return editor.commit();
    }

    /**
     * 0 stands for no user, since getLong returns 0L when the key is missing.
     */
    public long getUserId() {
    	SharedPreferences preference = getPreferences();
    	long userId = preference.getLong(TAG_USER_ID, 0L);
        return userId;
    }
    
    public boolean setUserPhone(String userPhone) {
    	Editor editor = getEditor(); 
        editor.putString(TAG_USER_PHONE, userPhone);
        return editor.commit();
    }

    public String getUserPhone() {
    	SharedPreferences preference = getPreferences();
    	String userPhone = preference.getString(TAG_USER_PHONE, "");
        return userPhone;
    }
    
    /**
     * -1 marks that no width has been saved, and getScreenHeight uses the same marker; callers
     * must measure or skip when they see it.
     */
    public int getScreenWidth() {
		SharedPreferences preference = getPreferences();
        return preference.getInt(TAG_SCREENWIDTH, -1);
    }
    
    public boolean setScreenWidth(final int screenWidth) {
    	Editor editor = getEditor();
        return editor.putInt(TAG_SCREENWIDTH, screenWidth).commit();
    }
    
    public int getScreenHeight() {
		SharedPreferences preference = getPreferences();
        return preference.getInt(TAG_SCREENHEIGHT, -1);
    }
    
    public boolean setScreenHeight(final int screenHeight) {
    	Editor editor = getEditor();
        return editor.putInt(TAG_SCREENHEIGHT, screenHeight).commit();
    }
    
    public long getMsgBoxLoopTime() {
		SharedPreferences preference = getPreferences();
        return preference.getLong(TAG_MSG_BOX_LOOP_TIME, DEFAULT_MSG_BOX_LOOP_TIME);
    }
    
    /**
     * Only exactly 0 is replaced. For example, setMsgBoxLoopTime(0) stores 30 and a later get
     * returns 30, while negative values are stored unchanged.
     */
    public boolean setMsgBoxLoopTime(final long loopTime) {
		long newloopTime = loopTime;
		if (0 == loopTime) {
			newloopTime = DEFAULT_MSG_BOX_LOOP_TIME;
		}
    	Editor editor = getEditor();
        return editor.putLong(TAG_MSG_BOX_LOOP_TIME, newloopTime).commit();
    }

    public long getMsgListLoopTime() {
		SharedPreferences preference = getPreferences();
        return preference.getLong(TAG_MSG_LIST_LOOP_TIME, DEFAULT_MSG_LIST_LOOP_TIME);
    }

    /**
     * Same zero rule: setMsgListLoopTime(0) stores 120 instead of 0.
     */
    public boolean setMsgListLoopTime(final long loopTime) {
		long newloopTime = loopTime;
		if (0 == loopTime) {
			newloopTime = DEFAULT_MSG_LIST_LOOP_TIME;
		}
    	Editor editor = getEditor();
        return editor.putLong(TAG_MSG_LIST_LOOP_TIME, newloopTime).commit();
    }
    
    public long getPushLoopTime() {
		SharedPreferences preference = getPreferences();
        return preference.getLong(TAG_PUSH_LOOP_TIME, DEFAULT_PUSH_LOOP_TIME);
    }
    
    /**
     * Same zero rule: setPushLoopTime(0) stores 600, the longest of the three default intervals.
     */
    public boolean setPushLoopTime(final long loopTime) {
		long newloopTime = loopTime;
		if (0 == loopTime) {
			newloopTime = DEFAULT_PUSH_LOOP_TIME;
		}
    	Editor editor = getEditor();
        return editor.putLong(TAG_PUSH_LOOP_TIME, newloopTime).commit();
    }
    
    /**
     * The starting value of true is used only when the preferences object is null. When the key is
     * simply missing, the result is false, so loop push is off until it is set.
     */
    public boolean isOpenLoopPush() {
    	boolean isGetNewMessage = true;
    	SharedPreferences preference = getPreferences();
        if (null != preference) {
        	isGetNewMessage = preference.getBoolean(TAG_PUSH_GET_NEW_MESSAGE, false);
        } 
        return isGetNewMessage;
    }
    
    public boolean setOpenLoopPush(final boolean isGetNewMessage) {
    	boolean bIsSuccess = false;
    	
    	// Logging runs only in debug builds and does not affect the stored value.
    	if (LogUtils.DEBUG) {
    		// Index 0 of the new stack trace is this method itself, so index 1 is the direct
    		// caller. The log line records that caller's file, method and line.
    		StackTraceElement[] tmpStaTraEle = new Throwable().getStackTrace();
        	String flag = tmpStaTraEle[1].getFileName() + "->" + tmpStaTraEle[1].getMethodName() + "->" + tmpStaTraEle[1].getLineNumber() + ":";
        	String output = String.format("[%s] %s", flag, "AlarmReceiver setOpenLoopPush == " + isGetNewMessage);
        	LogUtils.v(output);
    	}
    	
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putBoolean(TAG_PUSH_GET_NEW_MESSAGE, isGetNewMessage).commit();
        }
        return bIsSuccess;
    }
    
    public boolean isShortcutCreated() {
    	boolean isShortcutCreated = false;
    	SharedPreferences preference = getPreferences();
        if (null != preference) {
        	isShortcutCreated = preference.getBoolean(TAG_IS_SHORTCUT_CREATED, false);
        } 
        return isShortcutCreated;
    }
    
    public boolean setShortcutCreated(final boolean isShortcutCreated) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putBoolean(TAG_IS_SHORTCUT_CREATED, isShortcutCreated).commit();
        }
        return bIsSuccess;
    }
    
    /**
     * Coordinates are stored as floats, and 0 comes back both when none was saved and for a real 0
     * position, so callers cannot tell the two apart.
     */
    public float getLatitude() {
		float latitude = 0;
		SharedPreferences preference = getPreferences();
        if (null != preference) {
        	latitude = preference.getFloat(TAG_LATITUDE, 0);
        }
        return latitude;
    }
    
    public boolean setLatitude(float latitude) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putFloat(TAG_LATITUDE, latitude).commit();
        }
        return bIsSuccess;
    }
    
    public float getLongitude() {
		float longitude = 0;
		SharedPreferences preference = getPreferences();
        if (null != preference) {
        	longitude = preference.getFloat(TAG_LONGITUDE, 0);
        }
        return longitude;
    }
    
    public boolean setLongitude(float longitude) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putFloat(TAG_LONGITUDE, longitude).commit();
        }
        return bIsSuccess;
    }
    
    /**
     * Kept as a String whose default is "0", not a number. Callers compare or parse it themselves,
     * and whatever string is stored comes back unchanged.
     */
    public String getLastMsgTime() {
    	String lastMsgTime = "0";
		SharedPreferences preference = getPreferences();
        if (null != preference) {
        	lastMsgTime = preference.getString(TAG_LAST_MSG_TIME, "0");
        }
        return lastMsgTime;
    }
    
    public boolean setLastMsgTime(String messageTime) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putString(TAG_LAST_MSG_TIME, messageTime).commit();
        }
        return bIsSuccess;
    }
    
    /**
     * Like getLastMsgTime, this returns the stored string or "0" when nothing has been saved yet.
     */
    public String getNewTopicLastTime() {
    	String topicLastTime = "0";
		SharedPreferences preference = getPreferences();
        if (null != preference) {
        	topicLastTime = preference.getString(TAG_TOPIC_LAST_TIME, "0");
        }
        return topicLastTime;
    }
    
    public boolean setNewTopicLastTime(String lastTime) {
    	boolean bIsSuccess = false;
    	Editor editor = getEditor();
        if (null != editor) {
        	bIsSuccess = editor.putString(TAG_TOPIC_LAST_TIME, lastTime).commit();
        }
        return bIsSuccess;
    }
}
