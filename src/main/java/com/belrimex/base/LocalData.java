/*
 * Caches the logged-in user in a lazily created singleton and keeps it in sync with the login JSON
 * in the account preferences, written by setUserInfo and parsed back by getUserInfo.
 */
package com.belrimex.base;

import com.belrimex.bean.UserInfo;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class LocalData {

	private static LocalData localData;
	UserInfo userInfo = null;

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static LocalData getInstance() {
		if (localData == null) {
			localData = new LocalData();
		}
		return localData;
	}



	/**
	 * 读取登录状态和用户信息
	 *
	 * @return
	 */
	public UserInfo getUserInfo() {
		String userInfoJson = PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME, BaseConstants.SharedPreferences_LoginInfo,
				null);
		// With nothing stored, the last cached object is returned as is; a parse failure yields an
		// empty UserInfo.
		if (userInfoJson!=null&&!userInfoJson.equals("")) {

			try {
				userInfo = new Gson().fromJson(userInfoJson, new TypeToken<UserInfo>() {

				}.getType());

			} catch (JsonParseException e) {
				e.printStackTrace();
				userInfo = new UserInfo();
			} catch (Exception e) {
				e.printStackTrace();
				userInfo = new UserInfo();
			}
		}

		return userInfo;
	}

	/**
	 * 存储登录状态和用户信息
	 * @param userInfo
	 */
	public void setUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			// Null is saved as "", so a later getUserInfo skips parsing and returns the cached
			// null.
			PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, BaseConstants.SharedPreferences_LoginInfo, "");
		} else {
			String userInfoJson = new Gson().toJson(userInfo);
			PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, BaseConstants.SharedPreferences_LoginInfo, userInfoJson);
		}
		this.userInfo = userInfo;
	}


	/**
	 * Returns the cache without reading preferences; null until getUserInfo or setUserInfo sets
	 * it.
	 */
	public UserInfo getUserInfoWithoutLocalFile() {
		return userInfo;
	}

}
