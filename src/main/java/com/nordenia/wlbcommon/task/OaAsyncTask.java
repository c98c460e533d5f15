/*
 * Uploads a form as JSON together with its pictures and hands the server's JSON reply to a
 * listener. The constructor splits picture paths into names of images already on the server and
 * local files. In the background the local files are shrunk and saved under new names, and all
 * names are written into the JSON as "picname". The new files are zipped and posted as one
 * multipart file, while the JSON travels compressed in the query string. onPreExecute and
 * onPostExecute show and dismiss a progress dialog, then either call the listener or show an error
 * toast.
 */
package com.nordenia.wlbcommon.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class OaAsyncTask extends  AsyncTask<Integer, Integer, JSONObject> 
{
	
	private Context mContext;
	
	private ProgressDialog mProgressDialog = null;
	/* 服务器返回的错误json */
	private JSONObject mErrObject = null;
	private HttpAsyncTaskBase.OnHttpSucessListener<JSONObject> mSucessListener;

	private ArrayList<String> imagePathList; //所有图片路径
	/**
	 * Set by disposeIamgeFile to the paths of the shrunk copies and read by packageIamgeFile, so
	 * those two must run in that order.
	 */
	private ArrayList<String> filepathlist ;
	private ArrayList<String> oldfilepathlist;
	private ArrayList<String> serverImageList;//服务器图片，一般是修改时候用到
	private JSONObject json;//提交到服务器的json
	private File zipFile ;
	/**
	 * Stays empty when there are no local pictures, which makes doInBackground post without a file
	 * part.
	 */
	private String zipPath = "";
	private String funcType;
													
	public OaAsyncTask(Context context,String funcType,ArrayList<String>  imagepathlist,JSONObject json,HttpAsyncTaskBase.OnHttpSucessListener<JSONObject> sucessListener) 
	{
		mContext = context;
		this.json = json;
		this.funcType = funcType;
		mSucessListener = sucessListener;
		imagePathList = imagepathlist;
		classifyImagePath(imagepathlist);
		
	}
	//服务器地址以及图片路径本地路径分类
	private void classifyImagePath(ArrayList<String> imagepathlist){
		String host = String.format("http://%s:%s/", WlbMiddlewareApplication.SERVERADDRESS,WlbMiddlewareApplication.SERVERPORT);
		oldfilepathlist =new ArrayList<String>();
		serverImageList = new ArrayList<String>();
		for(int i = 0;i<imagepathlist.size();i++){
			String path = imagepathlist.get(i);
			if(path.contains(host)){//包含服务器地址说明是服务器的图片
				try {
					// The name is the text between the last "/" and the first "?", URL-decoded.
					// For example ".../pic/a%20b.jpg?t=1" gives "a b.jpg". A path with no "?"
					// after its last "/" is skipped.
					int startindex = path.lastIndexOf("/");
					int endindex = path.indexOf("?");
					if(endindex>startindex){
						if(startindex!=-1){
							String picname = URLDecoder.decode(path.substring(startindex+1,endindex),"UTF-8");//图片名字
							serverImageList.add(picname);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(path.contains("file://")){//本地路径
				oldfilepathlist.add(path.replace("file://", ""));
				
			}
		}
		
	}
	//缩小图片，并拼写图片名称
	private boolean disposeIamgeFile(){
		
		ArrayList<String> filepathlist =new ArrayList<String>();
		try {
			String savePhotoPath = ImageTools.getPhotoPath(mContext);
			File fileDir =new File(savePhotoPath);
			if(!fileDir.exists()){
				fileDir.mkdir();
			} 
			StringBuilder strBuilder = new StringBuilder("");
			//图片缩小后保存到本地
			for(int i =0;i<oldfilepathlist.size();i++){
				String oldpath = oldfilepathlist.get(i);
				// A fresh UUID name stops the copies from overwriting each other, or earlier files
				// in the shared photo folder.
				String savePhotoName = UUID.randomUUID().toString()+".jpg";
				Bitmap bitmap = ImageTools.compressBySize(oldpath);//本地图片缩小
				// One picture that cannot be decoded aborts the whole upload, because
				// doInBackground returns null when this method returns false.
				if(bitmap==null){
					return false;
				}
				ImageTools.savePhotoToSDCard(bitmap, savePhotoPath, savePhotoName);//保存到本地
				String newpath = savePhotoPath+savePhotoName;
				filepathlist.add(newpath);
				strBuilder.append(savePhotoName);
				strBuilder.append(",");
				bitmap.recycle();
			}
			//图片名称字符串拼接
			for(int i = 0;i<serverImageList.size();i++){
				strBuilder.append(serverImageList.get(i));
				strBuilder.append(",");
			}
			String picNameStr = strBuilder.toString();
			// New local names come first, then server names, with the trailing comma cut off. One
			// new file u.jpg and server image a.jpg give "u.jpg,a.jpg". No pictures at all give an
			// empty string.
			json.put("picname", picNameStr.equals("")?"":picNameStr.substring(0, picNameStr.length()-1));
		
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The field is replaced only after every picture has succeeded.
		this.filepathlist = filepathlist;
		return true;
	}
	//图片打包
	private boolean packageIamgeFile(){
		try {
			List<File> resFileList = new ArrayList<File>();
			for(int i = 0;i<filepathlist.size();i++){
				File photo =new File(filepathlist.get(i));
				resFileList.add(photo);
			}
			if(filepathlist.size()>0){
				// The same zip name in the photo folder is reused on every upload.
				zipPath = ImageTools.getPhotoPath(mContext)+"piczip.zip";
				zipFile = new File(zipPath);
				ZipUtils.zipFiles(resFileList, zipFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
		
	}
	@Override
	protected JSONObject doInBackground(Integer... params) {
		
		// Returns null before any file work when offline, which onPostExecute reports as a failed
		// submit.
		if (!ActivitySupportParent.isNetworkAvailable(mContext)) {
			return null;
		}
		
		if (isCancelled()) {
			return null;
		}
		//图片缩小
		if(!disposeIamgeFile()){
			return null;
		}
		//图片打包
		if(!packageIamgeFile()){
			return null;
		}
		
		HttpClient httpClient = new DefaultHttpClient(); 
		String url;  
		try {
			url = getUploadUrlAddress();
			HttpPost httpPost = new HttpPost(url);   
			httpClient.getParams().setParameter(    
			        "http.protocol.version", HttpVersion.HTTP_1_1);  
			httpClient.getParams().setParameter(    
			        "http.protocol.content-charset",  "utf-8");  

			// Only the zip travels in the body. The JSON itself is already in the URL built by
			// getUploadUrlAddress.
			if(!zipPath.equals("")){
				File file = new File(zipPath);   
				MultipartEntity mpEntity = new MultipartEntity();   
				ContentBody cbFile = new FileBody(file);   
				mpEntity.addPart("file",cbFile);  
				httpPost.setHeader("filename",URLEncoder.encode(file.getName(),"UTF-8"));   
				httpPost.setEntity(mpEntity);   
			}

			HttpResponse response = httpClient.execute(httpPost);  
			  
			if (response == null || isCancelled()) {
				return null;
			}
			  
			InputStream input = null;  
			try {  
			  
			        int statusCode = response.getStatusLine().getStatusCode();  
			        input = response.getEntity().getContent();  
			        // A 500 body is decompressed into mErrObject for onPostExecute. Statuses other
			        // than 500 and 200 fall through to null.
			        if (statusCode == 500) {
			            //服务器错误          	
			        	mErrObject = new JSONObject(CompressUtils.decompressToString(new ByteArrayInputStream(IOUtils.toByteArray(input))));   
			       
					 	return null;
					}  
			        if (statusCode == 200) {					
			    		//外部开启一个线程，此时已不在UI线程中， 
			    		byte[] finalBuf = IOUtils.toByteArray(input);
			    		if (input != null) {
			                input.close();
			                input = null;
			            }
			    		
			    		if (isCancelled()) {
			    			return null; 
			    		}
			    		
			    		if (finalBuf.length > 0) {
			    			return doReturnResult(new ByteArrayInputStream(finalBuf));
			    		}
					}  
			            
			    } catch (JSONException e) {
			    	 e.printStackTrace();
			    } catch (Exception e) {
					
				} finally{
					
					if (input != null) {
		                input.close();
                        input = null;
		            }    
			    }
    
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}  
				            
		// Reached for every outcome except a non-empty 200 reply, including exceptions caught
		// above. A null result always leads to a failure toast.
		return null;
	}
	
	private String getUploadUrlAddress() throws UnsupportedEncodingException, IOException {
		// The JSON is compressed with CompressUtils and then URL-encoded before it goes last in
		// the query. The guid, login id, version and device id are URL-encoded too; the web
		// service address, connectsys and FuncType are inserted as they are.
		String urlformat = "%s?connectsys=%s&FuncType=%s&guid=%s&loginid=%s&version=%s&deviceid=%s&json=%s";
		String url = String.format(urlformat, WlbMiddlewareApplication.GetWebService(),
				WlbMiddlewareApplication.CONNECTSYS,
				funcType,
				URLEncoder.encode(WlbMiddlewareApplication.CURRSERVERGUID,"UTF-8"),
				URLEncoder.encode(WlbMiddlewareApplication.OPERATORID,"UTF-8"),
				URLEncoder.encode(WlbMiddlewareApplication.VERSION_TOSERVER,"UTF-8"),
				URLEncoder.encode(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID),"UTF-8"),
				URLEncoder.encode(CompressUtils.compressString(json.toString()),"UTF-8"));
		
		return url;
	}
	
	
	protected JSONObject doReturnResult(InputStream input) throws Exception {
		JSONObject result = null;
		//解压缩并转化为字符串
		final String dec = CompressUtils.decompressToString(input);
		result = new JSONObject(dec);
		return result;
	}
	
	protected void onPostExecute(JSONObject result) {
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;	
		}	

		if (result != null) {  
			//回调
			if (mSucessListener != null) {
				mSucessListener.doHttpSucess(result);
			}
		} else {
			try {
				// Only an error object with code -1 shows the server's message. Every other case
				// shows the generic submit failure: another code, no error object, or a missing
				// "code" key that getInt rejects with JSONException.
				if (mErrObject != null && mErrObject.getInt("code") == -1) {
					ToastUtil.showMessage(mContext, WlbMiddlewareApplication.getInstance().getString(R.string.HttpAsyncTaskBase_sub_wrongback) + ":"+ mErrObject.getString("message"));
				} else {
					ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.submit_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.submit_fail));
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		if(mProgressDialog == null)  	
        {
			// The indeterminate dialog is opened on the UI thread before doInBackground starts,
			// and onPostExecute dismisses it.
			mProgressDialog=ProgressDialog.show(mContext,"请等待...", WlbMiddlewareApplication.getInstance().getString(R.string.submiting) + "...",true);
			mProgressDialog.show();
				
			
        }  
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);				
	}
}
