/*
 * Lets the user browse a server-side tree of custom-defined entries and pick one, using the list
 * and search screen it inherits. buildBaseData loads one page of children of the current parid and
 * setListData turns the rows into BaseInfo items. returnPre asks the server for the parent of
 * parid and reloads the list from there. customtype from the intent goes into every request, and
 * typeorder is handed back unchanged with the chosen entry when DoOkClick closes the screen.
 */
package com.nordenia.wlbfastcode.baseinfo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.baseinfo.BaseInfoActivity;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.model.BaseInfo;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：自自定义选择
 */
public class CustomOnlineActivity extends BaseInfoActivity {
	/**
	 * Which custom list the server is asked for. The "type" extra overrides it.
	 */
	private String customtype = "custom01";
	
	/**
	 * Only returned with the result, so the caller can tell which of its custom items was filled.
	 */
	private int typeorder = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so customtype and typeorder already hold
        // their final values if the inherited setup starts a load.
        if(getIntent().hasExtra("type"))
        {
        	customtype = getIntent().getStringExtra("type");        	
        }
        if(getIntent().hasExtra("typeorder"))
        {
        	typeorder = getIntent().getIntExtra("typeorder", 1);
        }
        super.onCreate(savedInstanceState);
        if(!getIntent().hasExtra("title"))
            getActionBar().setTitle(R.string.title_select_custom);
        else
            getActionBar().setTitle(getIntent().getStringExtra("title"));

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
	/**
	 * 拦截回车键，
	 * dispatchKeyEvent　是　事件派发
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag;
		// Every Enter event, key-down and key-up, is consumed here and never reaches the focused
		// view. All other keys go through the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive() && getCurrentFocus() != null) {
				// The keyboard is only hidden when a view in the window has focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			}
			flag = true;// 拦截回车键
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

    @Override
    protected void setupViews(){
        super.setupViews();
        mtxtSearch.setHint("助记码||名称||编号");
    }

    @Override
    protected void DoOkClick(String typeid, String cname, String userdefined01){
        // The selected entry goes back in lastIntent together with typeorder. setResult has to
        // come before finish for the caller to receive it.
        lastIntent.putExtra("typeid",typeid);
        lastIntent.putExtra("fullname",cname);
        lastIntent.putExtra("usercode",userdefined01);
        lastIntent.putExtra("typeorder", typeorder);
        setResult(RESULT_OK, lastIntent);

        finish();
    }

    /**
     * Adds one BaseInfo per parsable row to mList. A row with a missing field is logged and
     * skipped. recordcount stays 0 unless a row was added, so an empty or fully broken page calls
     * loadComplete(0). For example, 3 good rows with count 57 give loadComplete(57).
     */
    protected void setListData(JSONArray result,int count){
        JSONObject jsonObject;
        BaseInfo wp;
        int recordcount = 0;
        for (int i = 0; i < result.length(); i++) {
            try {
                jsonObject = result.getJSONObject(i);
                wp = new BaseInfo();
                wp.setBaseTypeid(jsonObject.getString("typeid"));
                wp.setBaseParid(jsonObject.getString("parid"));
                wp.setBaseSonnum(jsonObject.getString("sonnum"));
                wp.setBaseUserCode(jsonObject.getString("usercode"));
                // A sonnum of "0" marks an entry without children; any other value gets a "+"
                // prefix on the shown name so the user can see it can be opened further.
                if (jsonObject.getString("sonnum").equals("0"))
                    wp.setBaseFullName(jsonObject.getString("fullname"));
                else
                    wp.setBaseFullName("+" + jsonObject.getString("fullname"));
                recordcount = count;
                mList.add(wp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mListView.loadComplete(recordcount);
    }

    protected String postParams(){
        JSONObject row = new JSONObject();
        try {
            // searchstr drops the first and last character of SearchStr, so "xabcx" becomes "abc".
            // SearchStr must therefore hold at least two characters, or substring throws.
            row.put("searchstr",SearchStr.substring(1,SearchStr.length()-1));
            row.put("partypeid",parid);
            row.put("customtype",customtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row.toString();
    }


    @Override
    public void buildBaseData(final int tempOffset) {
        HttpUtils.httpGetObject(mContext,
                new String[]{"FuncType"},
                new String[]{"GetPtypeCustom"}, -1,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                    @Override
                    public void doHttpSucess(JSONObject result) {
                        JSONArray arr;
                        try {
                            arr = new JSONArray(result.getString("list").toString());
                            int count = result.getInt("recordcount");
                            setListData(arr,count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListView.loadComplete(0);
                        }

                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        nameValuePairs.add(new BasicNameValuePair("json", postParams()));
                        nameValuePairs.add(new BasicNameValuePair("pagesize", "20"));
                        // Pages are fixed at 20 rows, and tempOffset is sent as the page index.
                        nameValuePairs.add(new BasicNameValuePair("pageindex",tempOffset+""));
                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {
                    @Override
                    public void doHttpError() {
                        ToastUtil.showMessage(mContext, R.string.connect_error);
                        mListView.loadComplete(0);
                    }
                }, false);
    }
    /**
     *
     * 获取上级路径
     */
    @Override
    protected void returnPre(){
        // Going up is refused in search-result mode (isList) and at the root parid "00000". Each
        // case only shows a message.
        if (isList) {
            ToastUtil.showMessage(mContext, getRString(R.string.BaseInfoActivity_msg_fuzzy_noback));
            return;
        }
        if(parid.compareTo("00000")==0){
            ToastUtil.showMessage(mContext, getRString(R.string.BaseInfoActivity_msg_noback));
            return;
        }
        HttpUtils.httpGetObject(mContext,
                new String[]{"FuncType"},
                new String[]{"GetPreParid"}, -1,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                    @Override
                    public void doHttpSucess(JSONObject result) {
                        try {
                            // The reply's parid becomes the current level before refreshListView
                            // reloads its children.
                            parid = result.getString("parid").toString();
                            refreshListView();
                            mListView.setSelection(0);
                        } catch (JSONException e) {
                            // A reply without parid resets parid to "" and reloads, the same as a
                            // failed request.
                            parid ="";
                            refreshListView();
                            mListView.setSelection(0);
                            e.printStackTrace();
                        }

                    }
                }, new HttpAsyncTaskBase.OnHttpProcessListener() {

                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        nameValuePairs.add(new BasicNameValuePair("type", customtype));
                        nameValuePairs.add(new BasicNameValuePair("parid", parid));

                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener() {
                    @Override
                    public void doHttpError() {
                        ToastUtil.showMessage(mContext, R.string.connect_error);
                        parid ="";
                        refreshListView();
                        mListView.setSelection(0);
                    }
                }, false);
        //重新获取ParID
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same page name so the statistics service can pair them. Change
        // both names together.
        StatService.onPageStart(this, "CustomOnlineActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "CustomOnlineActivityp");
    }
}
