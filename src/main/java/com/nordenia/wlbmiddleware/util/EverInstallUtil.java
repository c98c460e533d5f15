/*
 * Wraps one private SharedPreferences file, named by the caller, with string and boolean getters
 * that default to empty or false and setters that commit each change synchronously. All writes,
 * including the everinstall flag, go through the one editor created in the constructor.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.SharedPreferences;

public class EverInstallUtil {
	
		private SharedPreferences sp;
	   private SharedPreferences.Editor editor;
	   public EverInstallUtil(Context context,String filename) {
			sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
			editor = sp.edit();
		  }
	   /**
		 * 根据某个key获取属性，若没有设置则返回空,不需要设置返回为空
		 * 
		 * @param key
		 * @return
		 */
		public String get(String key) {
			// sp.getString throws ClassCastException if key holds a value that is not a string.
			return sp.contains(key) ? sp.getString(key, "") : "";
		}
		
		/**
		 * 根据某个key获取属性，若没有设置则返回false,不需要设置返回为false
		 * 
		 * @param key
		 * @return
		 */
		public boolean getBoolean(String key) {
			return sp.contains(key) ? sp.getBoolean(key, false) : false;
		}
		
		/**
		 * 根据某个key判断属性是否存在
		 * 
		 * @param key
		 * @return
		 */
		public boolean contains(String key) {
			return sp.contains(key);
		}

	   
	   
	   // 删除
	   public void remove(String key) {
			editor.remove(key);
			// commit writes to disk on the calling thread and blocks until it is done.
			editor.commit();
		  }
		
	   
	   // 保存
		public void save(String key, String value) {
			editor.putString(key, value);
			editor.commit();
		}
		
		
		// 保存
		public void save(String key, boolean value) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	   
		
	// 首次启动
	 public void firstInstall() {
	 }
	 public void setEverInstall(boolean everinstall){
		 editor.putBoolean("everinstall", everinstall);
		 editor.commit();
	 }
	 
	 public Boolean getEverInstall(){
		 return sp.getBoolean("everinstall", false);
	 }
}
