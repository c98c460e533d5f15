/*
 * Fetches new records of one kind from the server and stores them in a local table.
 * refreshNewMessage sends the FuncType together with a maxrec value read from t_sys_config, and
 * passes the response stream to RemoteTableToLocalTableHelper. That helper writes the rows into
 * the given table and reports the count through OnLoadOver.
 */
package com.nordenia.wlbcommon.messages;

import android.content.Context;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.database.RemoteTableToLocalTableHelper;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewMessageHelper extends ActivitySupportParent{

	private SQLiteTemplate db;
	private Context mContext;
	
	public NewMessageHelper(Context context)
	{
		mContext = context;
		db = SQLiteTemplate.getDBInstance();
	}
	
	public void refreshNewMessage(final String funcType,final String table,final String tag,final RemoteTableToLocalTableHelper.OnLoadOver loadOver) {
		// Without a database instance the request is never sent, and loadOver is never called.
		if(db!=null){
			HttpUtils.httpGetStream(mContext, new String[]{"FuncType"}, new String[]{funcType}, -1, new HttpAsyncTaskBase.OnHttpSucessListener<InputStream>() {
            	@Override
            	public void doHttpSucess(InputStream t) {
            		RemoteTableToLocalTableHelper.loadFromStreamAsync(t, db.getDatabase(), tag, table,loadOver);
            	}
			}, new HttpAsyncTaskBase.OnHttpProcessListener() {
				@Override
				public boolean doHttpProcess(List<NameValuePair> parameter) {
					// The config row name is the tag followed by "maxrec". For example, the tag
					// "promotion" reads the value stored under "promotionmaxrec".
					parameter.add(new BasicNameValuePair("maxrec",db.getStringFromSQL(String.format("select value from t_sys_config where name='%smaxrec'",tag), null)));
	        		return true;
				}
	        }, new HttpAsyncTaskBase.OnHttpErroListener() {
				
				@Override
				public void doHttpError() {
					// Reporting 0 on failure lets callers run the same completion path as a
					// successful load that found nothing.
					if(loadOver!=null)
	            		loadOver.onLoaded(0);
				}
			}, false);
		}
	}
}
