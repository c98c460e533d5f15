/*
 * Wraps one named SharedPreferences file with typed getters and setters for login credentials,
 * server choice, default accounts and the sync timeout. One Editor is created in the constructor
 * and reused by every setter. Each setter commits at once, so every write is flushed synchronously
 * and is visible to the next read. Getters return "", false, 0 or 100 when a key is absent. Each
 * key is tied to one type: reading an int key such as serverid with a string getter throws
 * ClassCastException.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordenia.wlbmiddleware.common.ComFunc;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharePreferenceUtil {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String file) {
		// MODE_MULTI_PROCESS asks the framework to reload the file when another process has
		// changed it, so several processes can share these values.
		sp = context.getSharedPreferences(file,
				Context.MODE_MULTI_PROCESS);
		editor = sp.edit();
	}

	/**
	 * Clears every key in the file, not only the ones named in this class, and commits at once;
	 * every getter afterwards returns its default.
	 */
	public void onDestroy() {
		editor.clear();
		editor.commit();
	};

	/**
	 * Counts keys containing keyPart as a substring: with loginchooseserverid and
	 * loginchooseserverip stored, keysContains("loginchoose") returns 2 plus any other key holding
	 * that text.
	 */
	public int keysContains(String keyPart) {
		Map<String, ?> map = sp.getAll();
		Set<String> keySet = map.keySet();
		Iterator<String> it = keySet.iterator();
		int count = 0;
		while (it.hasNext()) {
			if (it.next().contains(keyPart))
				count++;
		}

		return count;
	}

	/**
	 * Returns "" both when the key is missing and when it holds an empty string, so use contains
	 * to tell these cases apart.
	 */
	public String get(String key) {
		if (sp.contains(key)) {
			return sp.getString(key, "");
		} else {
			return "";
		}
	}

	public boolean getBoolean(String key) {
		if (sp.contains(key)) {
			return sp.getBoolean(key, false);
		} else {
			return false;
		}
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	public void save(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void save(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * True once setIsEverInstall has run at least once, whatever value it stored.
	 */
	public boolean hasIsEverInstall() {
		return sp.contains("everinstall");
	}

	/**
	 * The first call finds the key absent and stores false, and every later call stores true;
	 * after one call getBoolean("everinstall") is false, and after two it is true.
	 */
	public void setIsEverInstall() {
		if (sp.contains("everinstall")) {
			editor.putBoolean("everinstall", true);
		} else {
			editor.putBoolean("everinstall", false);
		}
		editor.commit();
	}

	public boolean getIsAutoPasswd() {
		return sp.getBoolean("isPasswd", false);
	}

	public void setIsAutoPasswd(boolean checked) {
		editor.putBoolean("isPasswd", checked);
		editor.commit();
	}

	public void setServer(String server) {
		editor.putString("server", server);
		editor.commit();
	}

	public String getServer() {
		return sp.getString("server", "");
	}

	public void setServerNo(String serverNo) {
		editor.putString("serverno", serverNo);
		editor.commit();
	}

	public String getServerNo() {
		return sp.getString("serverno", "");
	}

	/**
	 * Removes only when the key is present, so an absent key causes no commit.
	 */
	public void removeLoginName() {
		if (sp.contains("LoginName")) {
			remove("LoginName");
		}
	}

	public void removeOperatorid() {
		if (sp.contains("Operatorid")) {
			remove("Operatorid");
		}
	}

	public boolean hasOperatorid() {
		return sp.contains("Operatorid");
	}

	public String getOperatorid() {
		return sp.getString("Operatorid", "");
	}

	public void setOperatorid(String name) {
		editor.putString("Operatorid", name);
		editor.commit();
	}

	public String getLoginName() {
		return sp.getString("LoginName", "");
	}

	public boolean hasLoginName() {
		return sp.contains("LoginName");
	}

	public void setLoginName(String name) {
		editor.putString("LoginName", name);
		editor.commit();
	}

	public String getLoginCode() {
		return sp.getString("LoginCode", "");
	}

	public void setLoginCode(String code) {
		editor.putString("LoginCode", code);
		editor.commit();
	}

	public boolean getIsManager() {
		return sp.getBoolean("IsManager", false);
	}

	public void setIsManager(boolean ismanager) {
		editor.putBoolean("IsManager", ismanager);
		editor.commit();
	}

	public void removeLoginpassword() {
		if (sp.contains("Password")) {
			remove("Password");
		}
	}

	public boolean hasLoginPassword() {
		return sp.contains("Password");
	}

	public String getLoginPassword() {
		return sp.getString("Password", "");
	}

	public void setLoginPassword(String name) {
		editor.putString("Password", name);
		editor.commit();
	}

	public String getServerName() {
		return sp.getString("ServerName", "");
	}

	public void setServerName(String name) {
		editor.putString("ServerName", name);
		editor.commit();
	}

	public String getServerAddress() {
		return sp.getString("Address", "");
	}

	public void setServerAddress(String name) {
		editor.putString("Address", name);
		editor.commit();
	}

	public String getServerPort() {
		return sp.getString("Port", "");
	}

	public void setServerPort(String name) {
		editor.putString("Port", name);
		editor.commit();
	}

	public String getServerGUID() {
		return sp.getString("Guid", "");
	}

	public void setServerGUID(String name) {
		editor.putString("Guid", name);
		editor.commit();
	}

	/**
	 * Stored with putInt, unlike the string server fields, so the default is 0 and get("serverid")
	 * would throw ClassCastException.
	 */
	public int getServerID() {
		return sp.getInt("serverid", 0);
	}

	public void setServerID(int name) {
		editor.putInt("serverid", name);
		editor.commit();
	}

	public String getNewUpdateTime() {
		return sp.getString("newupdatetime", "");
	}

	public void setNewUpdateTime(String value) {
		editor.putString("newupdatetime", value);
		editor.commit();
	}

	public String getAccountName() {
		return sp.getString("AccountName", "");
	}

	public void setAccountName(String name) {
		editor.putString("AccountName", name);
		editor.commit();
	}

	// 登录时选择
	public int loginchooseserverid() {
		return sp.getInt("loginchooseserverid", 0);
	}

	public void setLoginchooseserverid(int serverid) {
		editor.putInt("loginchooseserverid", serverid);
		editor.commit();
	}

	public String loginchooseservername() {
		return sp.getString("loginchooseservername", "");
	}

	public void setLoginchooseservername(String servername) {
		editor.putString("loginchooseservername", servername);
		editor.commit();
	}

	public String loginchooseserverguid() {
		return sp.getString("loginchooseserverguid", "");
	}

	public void setLoginchooseserverguid(String guid) {
		editor.putString("loginchooseserverguid", guid);
		editor.commit();
	}

	public String loginchooseserverip() {
		return sp.getString("loginchooseserverip", "");
	}

	public void setLoginchooseserverip(String serverip) {
		editor.putString("loginchooseserverip", serverip);
		editor.commit();
	}

	public String loginchooseserverport() {
		return sp.getString("loginchooseserverport", "");
	}

	public void setLoginchooseserverport(String serverport) {
		editor.putString("loginchooseserverport", serverport);
		editor.commit();
	}

	public String loginchooseloginname() {
		return sp.getString("loginchooseloginname", "");
	}

	public void setLoginchooseloginname(String loginname) {
		editor.putString("loginchooseloginname", loginname);
		editor.commit();
	}

	public String loginchooselogincode() {
		return sp.getString("loginchooselogincode", "");
	}

	public void setLoginchooselogincode(String logincode) {
		editor.putString("loginchooselogincode", logincode);
		editor.commit();
	}

	public String loginchooseoperatorid() {
		return sp.getString("loginchooseoperatorid", "");
	}

	public void setLoginchooseoperatorid(String operatorid) {
		editor.putString("loginchooseoperatorid", operatorid);
		editor.commit();
	}

	public String loginchoosepassword() {
		return sp.getString("loginchoosepassword", "");
	}

	public void setLoginchoosepassword(String password) {
		editor.putString("loginchoosepassword", password);
		editor.commit();
	}

	public boolean loginchooseismanager() {
		return sp.getBoolean("loginchooseismanager", false);
	}

	public void setLoginchooseismanager(boolean ismanager) {
		editor.putBoolean("loginchooseismanager", ismanager);
		editor.commit();
	}

	public String loginchooseusercode() {
		return sp.getString("loginchooseusercode", "");
	}

	public void setLoginchooseusercode(String usercode) {
		editor.putString("loginchooseusercode", usercode);
		editor.commit();
	}

	public String usercode() {
		return sp.getString("usercode", "");
	}

	public void setUsercode(String usercode) {
		editor.putString("usercode", usercode);
		editor.commit();
	}

	// 当前单位
	public String getunit() {
		return sp.getString("unit", "");
	}

	public void setunit(String unit) {
		editor.putString("unit", unit);
		editor.commit();
	}

	public String getSaleBillReceiveAccount() {
		// The contains check gives the same result as getString's default, so the method returns
		// "" whenever the key is absent.
		if (sp.contains("salebillreceiveaccount")) {
			return sp.getString("salebillreceiveaccount", "");
		} else {
			return "";
		}
	}

	public void setSaleBillReceiveAccount(String atypeid) {
		editor.putString("salebillreceiveaccount", atypeid);
		editor.commit();
	}

	public String getSaleBackReceiveAccount() {
		return sp.getString("salebackreceiveaccount", "");
	}

	public void setSaleBackReceiveAccount(String atypeid) {
		editor.putString("salebackreceiveaccount", atypeid);
		editor.commit();
	}

	public String getPurchaseBillPayAccount() {
		return sp.getString("purchasebillpayaccount", "");
	}

	public void setPurchaseBillPayAccount(String atypeid) {
		editor.putString("purchasebillpayaccount", atypeid);
		editor.commit();
	}

	public String getPurchaseBackPayAccount() {
		return sp.getString("purchasebackpayaccount", "");
	}

	public void setPurchaseBackPayAccount(String atypeid) {
		editor.putString("purchasebackpayaccount", atypeid);
		editor.commit();
	}

	public int getSyncDataTimeOut() {
		// Returns 100 until setSyncDataTimeOut has stored a value.
		return sp.getInt("timeout", 100);
	}

	public void setSyncDataTimeOut(String atimeout) {

		// Falls back to 100 for an empty or non-numeric string: "30" stores 30, and "abc" stores
		// 100. A null argument throws at equals before anything is written.
		int i = 100;
		if (!atimeout.equals("") && ComFunc.isNumeric(atimeout)) {
			i = Integer.parseInt(atimeout);
		}
		editor.putInt("timeout", i);
		editor.commit();
	}

}
