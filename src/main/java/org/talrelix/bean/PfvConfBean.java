/*
 * Holds one pairing configuration: package name, MAC address, maximum and current pairing counts
 * and a password, plus an id and two unlocked markers kept only in memory. getValues turns the
 * five stored fields into ContentValues keyed by column name, and changePassword replaces the
 * password only when the caller supplies the current one.
 */
package org.talrelix.bean;

import android.content.ContentValues;
import android.text.TextUtils;

public class PfvConfBean extends AbstractBean {
	public static final String BEAN_NAME = "pfvConfig";

	/**
	 * Starts at 1 and is never put into getValues, so it does not travel with the column values.
	 */
	private long id = 1;

	/**
	 * Package name
	 */
	private String packagename;


	private String macaddress;

	/**
	 *蓝牙最大配对数
	 */
	private Integer safecount;

	/**
	 *当前配对数
	 */
	private Integer nowcount;

	private String passwd;

	public PfvConfBean() {
		packagename = "";
		macaddress = "";
		// Defaults allow five pairings with none used yet.
		safecount = 5;
		nowcount = 0;
		passwd = "";

	}

	/**
	 * The int counts are autoboxed into the Integer fields, and the password goes through
	 * setPasswd just as later updates do.
	 */
	public PfvConfBean (String packagename, String macAddress, int safecount , int nowcount, String passwd) {
		this.packagename = packagename;
		this.macaddress = macAddress;
		this.safecount = safecount;
		this.nowcount = nowcount;
		this.setPasswd(passwd);
	}


	@Override public String getBeanName() {
		return BEAN_NAME;
	}

	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public String getPackagename() {
		return packagename;
	}

	public String getMacAddress() {
		return macaddress;
	}

	public void setMacAddress(String mac) {
		this.macaddress = mac;
	}

	public void setSafecount(Integer safecount) {
		this.safecount = safecount;
	}
	public Integer getSafecount() {
		return safecount;
	}
	public void setNowcount (Integer nowcount) {
		this.nowcount = nowcount;
	}
	public Integer getNowcount() {
		return nowcount;
	}


	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getPasswd() {
		return passwd;
	}


	//标记该设备是否被解锁
	private boolean unlocked = false;
	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}
	public boolean isUnlocked() {
		return unlocked;
	}

	// private 临时变量标记设备解锁
	private Object unlockedPrivate = null;
	public void setUnlockedPrivate(Object unlockedPrivate) {
		this.unlockedPrivate = unlockedPrivate;
	}
	public Object getUnlockedPrivate() {
		return unlockedPrivate;
	}


	/**
	 * Keys match the field names; id, unlocked and unlockedPrivate are left out, so only these
	 * five values are written.
	 */
	@Override public ContentValues getValues() {
		final ContentValues values = new ContentValues();

		values.put("packagename", packagename);
		values.put("macaddress", macaddress);
		values.put("safecount", safecount);
		values.put("nowcount", nowcount);
		values.put("passwd", passwd);
		return values;
	}

	/**
	 * TextUtils.equals counts two nulls as equal, so a null old password matches a null stored
	 * one; on a mismatch nothing changes and false is returned.
	 */
	public boolean changePassword(String oldpasswd, String newpasswd){
		boolean res = false;

		if(TextUtils.equals(oldpasswd, getPasswd())) {
			setPasswd(newpasswd);
			res = true;
		}
		return res;
	}
}
