/*
 * Shows the bill types waiting for audit as a grid, loaded from the server, and opens the list of
 * bills for a type when its cell is tapped. onCreate sets up the title for the current CONNECTSYS
 * mode, registers an AuditUpdateReceiver and creates the inner fragment, which inflates the
 * layout, requests the bill types and binds the grid. The outer list is shared: setListData
 * refills it in place, and the adapter wraps the same instance, so notifyDataSetChanged shows the
 * new rows. The request's success callback uses mAdapter, which initAdapter sets right after the
 * request is issued.
 */
package com.nordenia.wlbcommon.auditbill;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.auditbill.adapter.AuditBillMainAdapter;
import com.nordenia.wlbcommon.auditbill.model.AuditBillMainModel;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AuditBillMain extends ActivitySupportParent {

    private GridView gridView;
    private AuditBillMainAdapter mAdapter;
    /**
     * The adapter is given this exact instance, cast to ArrayList, so it must stay an ArrayList
     * and be changed in place rather than replaced.
     */
    private List<AuditBillMainModel> list = new ArrayList<AuditBillMainModel>();
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private AuditUpdateReceiver  receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inner fragment cannot be re-created by the system, so its saved state is not
        // restored; the fragment is made anew below.
        super.onCreate(null);
        Log.e("AuditBillMain", "CONNECTSYS = " + WlbMiddlewareApplication.CONNECTSYS);
        // In "bossoffice" mode the title and scan button are set in the fragment's onCreateView
        // instead of here.
        if (WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice")) {
            ComFunc.ChangeToBO();
        }
        if (WlbMiddlewareApplication.CONNECTSYS.equals("oa")) {
            FlatTitleWithScan(R.string.check);
            hideRightButton();
        }
        // The receiver supplies its own intent filter, so what it listens for is decided in that
        // class.
        receiver  = new AuditUpdateReceiver(this);
        registerReceiver(receiver, receiver.getUpdateIntentFilter());
        // Kept in a field so that the activity's updataData can forward to it; updataData needs
        // onCreate to have run first.
        fragment = new AuditBillMainFragment();
        createFragment(fragment);
    }

    AuditBillMainFragment fragment;

    protected void hideRightButton() {
        getScanButton().setVisibility(View.GONE);
    }

    @SuppressLint("ValidFragment")
    public class AuditBillMainFragment extends Fragment {


        LinearLayout ll_loading;
        private Context mFragmentContext = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View rootView = inflater.inflate(R.layout.activity_auditbillmain, container, false);
            ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
            // Stays visible until either the success or the error callback of initData hides it.
            ll_loading.setVisibility(View.VISIBLE);
            if (WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice")) {
                ComFunc.ChangeToBO();
                FlatTitleWithScan(R.string.check);
                hideRightButton();
            }
            mFragmentContext = rootView.getContext();
            // Overwrites the inherited mContext, which initData and the click listener use
            // afterwards.
            mContext = mFragmentContext;
            gridView = (GridView) rootView.findViewById(R.id.gridview);
            gridView.setOnItemClickListener(new GridViewOnClickListener());
            initData();

            initAdapter();
            WlbMiddlewareApplication.getInstance().CacelNotiType(5);
            //设置状态为已读
            setMsgRead();
            return rootView;
        }

        public void onResume() {
            super.onResume();
            StatService.onPageStart(getActivity(), "AuditBillMainFragment");
        }

        public void onPause() {
            super.onPause();
            StatService.onPageEnd(getActivity(), "AuditBillMainFragment");
        }

        protected void setMsgRead() {
            // Sends FuncType=updatemsgstate plus the current operatorid, with msgid "-1".
            HttpUtils.httpGetArray(WlbMiddlewareApplication.getInstance().getBaseContext(), new String[]{"FuncType"}, new String[]{"updatemsgstate"}
                    , -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                        @Override
                        public void doHttpSucess(JSONArray result) {

                        }
                    }, new HttpAsyncTaskBase.OnHttpProcessListener() {
                        @Override
                        public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                            nameValuePairs.add(new BasicNameValuePair("operatorid", WlbMiddlewareApplication.OPERATORID));
                            nameValuePairs.add(new BasicNameValuePair("msgid", "-1"));
                            return true;
                        }
                    }, new HttpAsyncTaskBase.OnHttpErroListener() {
                        @Override
                        public void doHttpError() {

                        }
                    }, false
            );
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The list is reloaded on return from AuditBillNdxList only when connected to "oa".
            if (requestCode == TO_AUDITBILLNDXLIST && WlbMiddlewareApplication.CONNECTSYS.equals("oa"))
                updataData();
        }

        protected void hideRightButton() {
            getScanButton().setVisibility(View.GONE);
        }

        /**
         * 测试数据
         */
        @Deprecated
        private void demodata() {
            AuditBillMainModel model = new AuditBillMainModel();
            model.vchtype = "115";
            model.vchname = "进货订单";
            model.count = "3";
            model.imageurl = "http://192.168.8.178/xx.jpg";
            list.add(model);
        }


        class GridViewOnClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list, which matches the adapter's rows. Because
                // the fragment starts the activity, the result comes back to the fragment's
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(mContext, AuditBillNdxList.class);
                intent.putExtra("vchtype", list.get(position).vchtype);
                intent.putExtra("vchname", list.get(position).vchname);
                startActivityForResult(intent, TO_AUDITBILLNDXLIST);
            }
        }

        /**
         * Runs the request again without showing ll_loading. A failed reload keeps the previous
         * rows and shows a toast.
         */
        public void updataData() {
            initData();
        }

        /**
         * 获取单据类型数据
         */
        private void initData() {
            // The process listener adds no parameters, so only FuncType=getbilltypeauditing is
            // sent.
            HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{"getbilltypeauditing"}, -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                @Override
                public void doHttpSucess(JSONArray result) {
                    ll_loading.setVisibility(View.GONE);
                    setListData(result);
                    mAdapter.notifyDataSetChanged();
                }
            }, new HttpAsyncTaskBase.OnHttpProcessListener() {
                @Override
                public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                    return true;
                }
            }, new HttpAsyncTaskBase.OnHttpErroListener() {
                @Override
                public void doHttpError() {
                    ll_loading.setVisibility(View.GONE);
                    showToast(R.string.connect_error);
                }
            }, false);
        }

        /**
         * 解析数据存储list
         */
        private void setListData(JSONArray result) {
            // Clearing first makes a reload replace the rows rather than append to them.
            list.clear();
            for (int i = 0; i < result.length(); i++) {
                try {
                    JSONObject jsonObject = result.getJSONObject(i);
                    AuditBillMainModel model = new AuditBillMainModel();
                    model.vchtype = jsonObject.getString("vchtype");
                    model.vchname = jsonObject.getString("vchname");
                    model.count = jsonObject.getString("count");
                    model.imageurl = jsonObject.getString("imageurl");
                    // A non-empty msg stops parsing. For example, with three entries where the
                    // second has msg "x", a toast shows "x" and the list keeps only the first
                    // entry. A msg of "null" or "" counts as no message, and that entry is added.
                    if (jsonObject.has("msg")) {
                        String msg = jsonObject.getString("msg");
                        if (msg == null || msg.equals("null")) {
                            msg = "";
                        }
                        if (!msg.equals("")) {
                            showToast(jsonObject.getString("msg"));
                            return;
                        }
                    }
                    list.add(model);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * 初始化adapter
         */
        private void initAdapter() {
            // Builds the adapter on the first call; later calls just refresh it.
            if (mAdapter == null) {
                mAdapter = new AuditBillMainAdapter(getActivity(), (ArrayList<AuditBillMainModel>) list, gridView);
                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back on ACTION_DOWN closes the activity directly; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void onResume() {
        super.onResume();
        // Tracks the activity as a whole, while the fragment reports its own page start and end.
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Guards unregisterReceiver for the case where onCreate did not get as far as registering
        // the receiver.
        if(receiver!=null)
        {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void updataData() {
        fragment.updataData();
    }
}
