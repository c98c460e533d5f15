/*
 * Runs a sign-in map screen: the activity only hosts an inner fragment, and the fragment shows the
 * user's position from a periodic location client and records manual sign-ins. A sign-in is
 * refused until the first fix fills locData; after that it is stored in the local t_store_signin
 * table and posted to the server as SubmitSign. The trajectory button opens a date-range dialog,
 * and confirming it fetches GetSignList, replaces the local table with the returned rows and then
 * draws overlays. The activity and fragment share the outer fields mMapView, mContext,
 * datetimeView, ctypeid and textview_bfullname. onCreateView must run before any click, because it
 * builds the dialog view, the map and the location client.
 */
package com.nordenia.wlbcommon.storemanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.report.SigininReportCound;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host activity. In "carsale" mode, both Back and the Up button open the car-sale main activity by
 * class name and then finish this one.
 */
public class LocationOverlayActivity extends ActivitySupportParent {
    private static LocationOverlayActivity mLocationOverlayActivity=null;
    private static Activity fragmentActivity;

    /**
     * Content view of the date-range dialog. The fragment's initDateTimePicker inflates it,
     * SetSelectDate writes into it and postParams reads from it, so it must exist before either of
     * those runs. The fragment's onDestroy sets it back to null.
     */
    private View datetimeView;

    /**
     * Start with the application's STARTDATE/ENDDATE. They are handed to the date selector as its
     * initial value, and SetSelectDate overwrites them.
     */
    private String startDate = WlbMiddlewareApplication.STARTDATE;
    private String endDate = WlbMiddlewareApplication.ENDDATE;
    // 定位相关
    LocationClient mLocClient;

    /**
     * Shared by the lifecycle methods of both the activity and the fragment. It is null before
     * onCreateView and after onDestroy, which is why every use is null-checked and the location
     * listener drops fixes once it is gone.
     */
    MapView mMapView = null;

    /**
     * Id taken from the "typeid" extra of a customer picker result. It is reset to "" each time the
     * sign-in dialog opens and is saved with every manual sign-in.
     */
    String ctypeid = "";
    /**
     * Assigned only when the sign-in dialog is built. The customer picker result handlers write
     * into textview_bfullname, so they rely on that dialog having been opened first.
     */
    TextView textview_bfullname = null;
    TextView label_bfullname = null;

    /**
     * Starts as the activity. The fragment's onCreateView replaces it with the root view's
     * context, and the navigation handlers later cast it to Activity in order to finish it.
     */
    Context mContext = LocationOverlayActivity.this;


    /**
     * The requestLocButton click handler switches on this type: LOC asks for a fresh fix, and the
     * other two values change the map's location display mode.
     */
    private enum E_BUTTON_TYPE {
        LOC, COMPASS, FOLLOW;
    }

    private E_BUTTON_TYPE mCurBtnType = E_BUTTON_TYPE.LOC;

/**************Oncreate*********************************************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inner fragment cannot be re-created by the system, so its saved state is not
        // restored; the fragment is made anew below.
        super.onCreate(null);
        // Stores the application object in a field that the parent class provides.
        industrytradeApplication = (WlbMiddlewareApplication) this.getApplication();
        // In "carsale" mode the shared ComFunc switch runs first; in "oa" mode a flat title with
        // the sign-in label is set. In every mode the fragment below then builds the whole UI.
        if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale"))
            ComFunc.ChangeToCarSaleOrStockManage();
        if (WlbMiddlewareApplication.CONNECTSYS.equals("oa"))
            FlatTitleWithScan(R.string.menu_detail_signin);
        createFragment(new LocationOverlayActivityFragment());
    }


    @Override
    public void onBackPressed() {
        // Only the "carsale" branch does anything, and super is not called, so in any other mode
        // this override performs no navigation.
        if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale")) {
            Intent intent = new Intent();
            intent.setClassName(mContext, "com.nordenia.wlbcarsale.CarSaleMainActivity");
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        }
    }

    /**
     * In "carsale" mode the Up item (android.R.id.home) navigates exactly like Back. The call is
     * always passed on to super afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home)
            if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale")) {
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.nordenia.wlbcarsale.CarSaleMainActivity");
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the customer picker, a result other than RESULT_OK leaves ctypeid and the label
        // unchanged. On OK, the extras are expected to carry "typeid" and "name".
        switch (requestCode) {
            case TO_SELECT_CUSTOMER:
                if (resultCode != RESULT_OK) {
                    return;
                }
                this.ctypeid = data.getExtras().getString("typeid");
                textview_bfullname.setText(data.getExtras().getString("name"));
                break;
        }
    }

/**************缺省fragment**********************************************************************************************************************************************/
    @SuppressLint("ValidFragment")
    public class LocationOverlayActivityFragment extends Fragment {


        /**
         * Wired in onCreateView. Sign-in opens the entry dialog; report and trajectory are allowed
         * only for a manager or for a user with permission id "303"; the offline-map button has no
         * check.
         */
        private Button btn_signin;
        private Button btn_SigininReport;
        /**
         * Built once in initDateTimePicker and reused on every show. Only its positive button
         * starts a server fetch.
         */
        private AlertDialog datetimePicker;

        private Button btn_offlinemap;
        // 定位相关
        LocationClient mLocClient;
        /**
         * Registered with this fragment's own mLocClient, which shadows the activity field of the
         * same name.
         */
        public MyLocationListenner myListener = new MyLocationListenner();
        private EditText et_prompt;
        //定位图标
        BitmapDescriptor mCurrentMarker;
        /**
         * Starts as NORMAL. Every rebuilt MyLocationConfiguration combines it with mCurrentMarker,
         * so changing the icon keeps the mode and changing the mode keeps the icon.
         */
        private MyLocationConfiguration.LocationMode mCurrentMode;
        //百度地图逻辑数据
        BaiduMap mBaiduMap;

        /**
         * Holds a single row built on each sign-in confirm. updateData reads it while assembling
         * the request, so it must be filled before updateData runs.
         */
        private JSONArray listArr;
        /**
         * Address text from the most recent fix. It stays null until a fix arrives and is saved as
         * the address of each manual sign-in.
         */
        private String mkAddr;

        Button requestLocButton;

        RadioGroup.OnCheckedChangeListener radioButtonListener;
        // 是否首次定位
        boolean isFirstLoc = true;

        /**
         * Null until the first fix. The sign-in confirm refuses to record anything while it is
         * null; afterwards its longitude and latitude become baidux and baiduy.
         */
        MyLocationData locData = null;

        /**
         * Passed to OverlayFunc after a fetch. These are separate from the activity's
         * startDate/endDate, which are the values the dialog edits.
         */
        private String startdate;
        private String enddate;
        private Button btn_trajectory;
        private TextView popupText = null; // 泡泡view
        private View viewCache = null;
        /**
         * Set by requestLocClick. Nothing here sets it back to false, so after the first manual
         * request every later fix also recenters the map.
         */
        boolean isRequest = false;

        private Context mFragmentContext = null;

        /**
         * Closes the date dialog so its window is not left attached, drops the dialog view, and
         * stops the location client so no more callbacks arrive. It then destroys the map and
         * nulls mMapView, which makes the listener and the pause/resume calls skip it.
         */
        @Override
        public void onDestroy() {
            // 关闭定位
            if (datetimePicker != null) {
                datetimePicker.dismiss();
            }
            if (datetimeView != null) {
                datetimeView = null;
            }
            if (mLocClient != null)
                mLocClient.stop();
            if (mMapView != null) {
                mMapView.onDestroy();
            }
            mMapView = null;
            super.onDestroy();
        }

        /**
         * 获取用户自己的位置
         */
        public class MyLocationListenner implements BDLocationListener {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A fix that arrives after onDestroy has nulled mMapView is ignored, so the map is
                // never touched once destroyed.
                if (location == null || mMapView == null)
                    return;
                // Uses the fix's accuracy radius, its latitude and longitude, and a fixed
                // direction value to draw the "my location" marker.
                locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                // Recenters the map on the first fix or after a manual request; periodic fixes
                // otherwise only move the marker.
                if (isRequest || isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    mBaiduMap.animateMapStatus(u);
                }
                // Refreshed on every fix, so a sign-in always carries the address of the latest
                // fix.
                mkAddr = location.getAddrStr();
                isFirstLoc = false;
            }

            /**
             * No POI handling; only plain location fixes are used.
             */
            public void onReceivePoi(BDLocation poiLocation) {
            }
        }

        @Override
        public void onPause() {
            // Forwards pause to the map view. The StatService page name must match the one passed
            // in onResume so the two calls pair up.
            if (mMapView != null) {
                mMapView.onPause();
            }
            super.onPause();
            StatService.onPageEnd(getActivity(), "LocationOverlayActivityFragment");
        }

        @Override
        public void onResume() {
            if (mMapView != null) {
                mMapView.onResume();
            }
            super.onResume();
            StatService.onPageStart(getActivity(), "LocationOverlayActivityFragment");
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

/**************onCreateView*********************************************************************************************************************************************/
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Setup order matters: the date dialog is built first because initDateTimeOnClick
            // attaches listeners to views inside datetimeView.
            View rootView = inflater.inflate(R.layout.activity_locationoverlay, container, false);

            mFragmentContext = rootView.getContext();

            // Replaces the activity's mContext, so later navigation and the server calls use this
            // view's context.
            mContext = mFragmentContext;

            initDateTimePicker();
            initDateTimeOnClick(mContext);
            SelectDataInit();

            // Enables Up in "carsale" mode, which pairs with the Up handling in the activity's
            // onOptionsItemSelected.
            if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale")) {
                getActionBar().setTitle(R.string.menu_detail_signin);
                getActionBar().setDisplayHomeAsUpEnabled(true);
            }
            if (WlbMiddlewareApplication.CONNECTSYS.equals("oa"))
                getActivity().setTitle(R.string.menu_detail_signin);
            /* 初始化按钮控件 */
            btn_signin = (Button) rootView.findViewById(R.id.btn_signin);
            btn_SigininReport = (Button) rootView.findViewById(R.id.btn_SigininReport);
            btn_trajectory = (Button) rootView.findViewById(R.id.btn_trajectory);
            btn_offlinemap = (Button) rootView.findViewById(R.id.btn_offlinemap);

            btn_signin.setOnClickListener(new OnSigninClickListener());
            btn_trajectory.setOnClickListener(new OnTrajectoryClickListener());

            btn_offlinemap.setOnClickListener(new OnOfflinemapClickListener());

            btn_SigininReport.setOnClickListener(new OnSigininReportClickListener());

            // 第一步，创建百度地图
            requestLocButton = (Button) rootView.findViewById(R.id.button1);

            mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
            // In the COMPASS case the button shows the normal label and switches to NORMAL mode;
            // in the FOLLOW case it shows the compass label and switches to COMPASS. Either way
            // the current marker is kept.
            View.OnClickListener btnClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    switch (mCurBtnType) {
                        case LOC:
                            requestLocClick();
                            break;
                        case COMPASS:
                            requestLocButton.setText("普通");
                            mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
                            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                                    mCurrentMode, true, mCurrentMarker));
                            break;
                        case FOLLOW:
                            requestLocButton.setText("罗盘");
                            mCurrentMode = MyLocationConfiguration.LocationMode.COMPASS;
                            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                                    mCurrentMode, true, mCurrentMarker));
                            break;
                        default:
                            break;
                    }
                }
            };
            requestLocButton.setOnClickListener(btnClickListener);
            RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radioGroup);
            // The default icon passes a null marker, so the SDK draws its own icon; the custom
            // icon loads icon_geo. Both keep mCurrentMode.
            radioButtonListener = new RadioGroup.OnCheckedChangeListener() {

                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.defaulticon) {
                        //传入null则，恢复默认图标
                        mCurrentMarker = null;
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfiguration(
                                        mCurrentMode, true, null));
                    }
                    if (checkedId == R.id.customicon) {
                        //修改为自定义marker
                        mCurrentMarker = BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_geo);
                        mBaiduMap
                                .setMyLocationConfigeration(new MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                    }
                }
            };
            group.setOnCheckedChangeListener(radioButtonListener);


            mMapView = (MapView) rootView.findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();
            // Sets the starting zoom of 14 before turning on the location layer, so the first
            // recenter happens at that zoom.
            MapStatusUpdate msus = MapStatusUpdateFactory.zoomTo(14.0f);
            mBaiduMap.setMapStatus(msus);

            //开启定位图层
            mBaiduMap.setMyLocationEnabled(true);

            // 定位初始化
            mLocClient = new LocationClient(mFragmentContext);
            // The listener is registered and the options are applied before start(), so the very
            // first fix is delivered with these settings.
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            // 打开GPS
            option.setOpenGps(true);
            // 设置坐标类型
            option.setCoorType("bd09ll");
            // 设置扫描间隔，单位是毫秒 指定定位SDK定位的时间间隔。各定位模式下两次定位之间的间隔应该在1s以上
            option.setScanSpan(WlbMiddlewareApplication.ScanSpan);
            // 设置是否需要地址信息
            option.setIsNeedAddress(true);
            // GPS on, bd09ll coordinates to match the map, a scan span of 20000 ms (one fix about
            // every 20 s), and address lookup enabled so getAddrStr can fill mkAddr.
            mLocClient.setLocOption(option);

            // Starts periodic fixes. Only onDestroy stops this client.
            mLocClient.start();

            return rootView;
        }

/**************获取后台数据*********************************************************************************************************************************************/
        /**
         * 获取后台数据
         */
        private void getDataFromServer() {
            // Sends a request with FuncType=GetSignList and a "json" parameter from postParams. On
            // success the returned array replaces the local table and overlays are drawn for the
            // operator; on error a no-data toast appears.
            HttpUtils.httpGetArray(
                    mContext,
                    new String[]{"FuncType"},
                    new String[]{"GetSignList"},
                    R.string.loading,
                    new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

                        @Override
                        public void doHttpSucess(JSONArray result) {
                            // The rows are stored before ShowOverlayByOperater is called for the
                            // current operator.
                            saveData(result);
                            OverlayFunc.ShowOverlayByOperater(mContext, WlbMiddlewareApplication.OPERATORID, startdate, enddate);
                        }
                    },
                    new HttpAsyncTaskBase.OnHttpProcessListener() {

                        @Override
                        public boolean doHttpProcess(
                                List<NameValuePair> nameValuePairs) {
                            nameValuePairs.add(new BasicNameValuePair("json",
                                    postParams()));
                            // Returning true lets the request continue with the "json" parameter
                            // added.
                            return true;
                        }
                    }, new HttpAsyncTaskBase.OnHttpErroListener() {

                        @Override
                        public void doHttpError() {
                            ToastUtil.showMessage(mContext, R.string.nodatafound);
                        }
                    }, false);
        }

        /**
         * 将后台返回的签到数据保存到本地数据库。
         */
        private void saveData(JSONArray result) {
            // 判断获取到的数据
            if (result.length() < 0) {
                // Shows the no-data message instead of touching the table.
                ToastUtil.showMessage(mContext, R.string.nodatafound);
            } else {
                // 清空数据库
                db.execSQL("delete from t_store_signin");
                // The table is cleared first, so afterwards it holds only this fetch; an empty
                // array leaves it empty. Each row is handled on its own: a JSONException from a
                // missing required key (such as userrec, x or y) skips that row and the loop goes
                // on.
                for (int i = 0; i < result.length(); i++) {
                    JSONObject jObj = null;
                    try {
                        jObj = result.getJSONObject(i);
                        ContentValues content = new ContentValues();
                        content.put("loginid", jObj.getString("userrec"));
                        content.put("loginname", jObj.getString("efullname"));
                        content.put("details",
                                jObj.getString("comment"));
                        content.put("address", jObj.getString("address"));
                        content.put("date", DisPlayUtil.millisToFormatDate(jObj
                                .getString("signdate")));
                        content.put("mobileno", jObj.getString("mobileno"));
                        // Server x goes to baidux and y to baiduy, the same columns a manual
                        // sign-in fills with longitude and latitude.
                        content.put("baidux", jObj.getString("x"));
                        content.put("baiduy", jObj.getString("y"));
                        // Optional keys get defaults: ctypeid becomes "", vchcode and vchtype
                        // become 0, and signfrom becomes SIGN_AUTO. A row without vchcode, for
                        // example, is stored with 0.
                        content.put("ctypeid", jObj.has("ctypeid") ? jObj.getString("ctypeid") : "");
                        content.put("vchcode", jObj.has("vchcode") ? Integer.valueOf(jObj.getInt("vchcode")) : 0);
                        content.put("vchtype", jObj.has("vchtype") ? Integer.valueOf(jObj.getInt("vchtype")) : 0);
                        content.put("signfrom", jObj.has("signfrom") ? jObj.getString("signfrom") : WlbMiddlewareApplication.SIGN_AUTO);
                        db.insert("t_store_signin", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 上传的参数
         */
        private String postParams() {
            JSONObject row = new JSONObject();
            try {
                // Reads the range from the dialog's labels, which SetSelectDate last wrote, rather
                // than from the startDate/endDate fields.
                row.put("begindate", (((TextView) datetimeView.findViewById(R.id.textview_startdate))).getText().toString().trim());
                row.put("enddate", (((TextView) datetimeView.findViewById(R.id.textview_enddate))).getText().toString().trim());
                // Sends an empty signfrom and the current operator as userrec. If a JSONException
                // occurs, the partly filled object is still returned.
                row.put("signfrom", "");
                row.put("userrec", WlbMiddlewareApplication.OPERATORID);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row.toString();
        }

/**************Dialog*********************************************************************************************************************************************/
        /**
         * 日期时间选择框初始化。
         */
        private void initDateTimePicker() {
            // Inflated without a parent because the AlertDialog takes it as its content view. It
            // is kept in the outer datetimeView so that SetSelectDate and postParams can reach its
            // labels.
            datetimeView = LayoutInflater.from(
                    mFragmentContext).inflate(
                    R.layout.dialog_timepicker, null);

            datetimePicker = new AlertDialog.Builder(
                    mFragmentContext)
                    .setTitle(R.string.date)
                    .setView(datetimeView)
                    .setNegativeButton(R.string.cancel,
                            new DateTimePickerListener(
                                    DateTimePickerListener.TYPE_NO))
                    .setPositiveButton(R.string.label_ok,
                            new DateTimePickerListener(
                                    DateTimePickerListener.TYPE_YES)).create();
        }

/**************DatetimeonClick*********************************************************************************************************************************************/
        private class DateTimePickerListener implements DialogInterface.OnClickListener {
            /**
             * Tells the two dialog buttons apart; the dialog itself dismisses after either click.
             */
            private static final int TYPE_NO = 2;
            private static final int TYPE_YES = 1;

            private int type_ = 0;

            public DateTimePickerListener(int type) {
                type_ = type;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button fetches data. Cancel, or any other type, just lets the
                // dialog close.
                switch (type_) {
                    case TYPE_YES:
                        getDataFromServer();
                        break;

                    default:
                        break;
                }
            }
        }

/**************DatetimeonClick********************************************************************************************************************************************/
        /**
         * 初始化弹窗点击事件
         */
        private void initDateTimeOnClick(final Context context) {
            ((LinearLayout) datetimeView.findViewById(R.id.ll_startdate))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tag 1 marks the start date and tag 2 the end date, matching the
                            // cases in SetSelectDate. The current value is passed in as the
                            // initial selection.
                            SelectDateOnClick(context, 1, true, startDate);
                        }
                    });
            ((LinearLayout) datetimeView.findViewById(R.id.ll_enddate))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SelectDateOnClick(context, 2, true, endDate);

                        }
                    });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Same customer picker handling as the activity's onActivityResult, for results
            // delivered to the fragment.
            if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_CUSTOMER) {
                ctypeid = data.getExtras().getString("typeid");
                textview_bfullname.setText(data.getExtras().getString("name"));
            }
        }

        class OnTrajectoryClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Same check as the report button. Passing it only opens the date dialog; the
                // fetch waits for confirmation.
                if (!WlbMiddlewareApplication.ISMANAGER && !getHasLimitByID("303")) {
                    showToast(R.string.nosigninreportlimit);
                } else {
                    datetimePicker.show();
                }
            }
        }

        class OnOfflinemapClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Starts OfflineActivity through mContext and then finishes the host, which relies
                // on mContext being an Activity.
                Intent intent = new Intent();
                intent.setClass(getActivity(), OfflineActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }
        }

        class OnSigninClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Sign-in requires either manager status or permission id "300".
                if (!WlbMiddlewareApplication.ISMANAGER && !getHasLimitByID("300")) {
                      Toast.makeText(mFragmentContext, R.string.nosigninselflimit, Toast.LENGTH_SHORT).show();
                } else {
                    LayoutInflater inflaterDl = LayoutInflater.from(mFragmentContext);
                    RelativeLayout layout1 = (RelativeLayout) inflaterDl
                            .inflate(R.layout.dialog_signin, null);
                    final Dialog dialog = new Dialog(mFragmentContext,
                            R.style.dialog);
                    // The dialog is shown before its window gets the custom content view.
                    dialog.show();
                    dialog.getWindow().setContentView(layout1);

                    label_bfullname = (TextView) layout1.findViewById(R.id.label_bfullname);
                    textview_bfullname = (TextView) layout1.findViewById(R.id.textview_bfullname);
                    // In "oa" mode the picker field is hidden, so ctypeid stays "" for every
                    // sign-in there.
                    if ("oa".equals(WlbMiddlewareApplication.CONNECTSYS)) {
                        textview_bfullname.setVisibility(View.GONE);
                        label_bfullname.setVisibility(View.GONE);
                    }
                    // Cleared each time the dialog opens, so an id chosen for an earlier sign-in
                    // is not carried over.
                    ctypeid = "";
                    textview_bfullname.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Ctype();
                        }
                    });

                    Button btn_signin = (Button) layout1
                            .findViewById(R.id.btn_signin);
                    et_prompt = (EditText) layout1
                            .findViewById(R.id.et_prompt);
                    et_prompt.addTextChangedListener(new InputTextWatcher(et_prompt));
                    btn_signin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any failure while reading the device id, including a null id, keeps
                            // this fallback text.
                            String modileno = "未获取到设备信息";
                            try {
                                TelephonyManager tm = (TelephonyManager) mFragmentContext
                                        .getSystemService(Context.TELEPHONY_SERVICE);
                                modileno = tm.getDeviceId().toString();
                            } catch (Exception e) {
                            }
                            // The note is trimmed, has its newlines removed and then goes through
                            // SpecialCharacterReplace before it is stored or sent.
                            String details = ComFunc.SpecialCharacterReplace(et_prompt.getText().toString().trim().replace("\n", ""));

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("loginid", WlbMiddlewareApplication.OPERATORID);
                            contentValues.put("loginname", WlbMiddlewareApplication.LOGINNAME);
                            contentValues.put("details", details);
                            contentValues.put("address", mkAddr);
                            contentValues.put("date", ComFunc.getNowDate());
                            contentValues.put("mobileno", modileno);

                            // Without a fix, the dialog closes and nothing is stored or uploaded.
                            if (locData == null) {
                                dialog.dismiss();
                                showToast("未定位成功，签到失败，请稍后重试");
                            } else {
                                contentValues.put("baidux", Double.toString(locData.longitude));
                                contentValues.put("baiduy", Double.toString(locData.latitude));
                                contentValues.put("ctypeid", ctypeid);
                                contentValues.put("signfrom", WlbMiddlewareApplication.SIGN_MANUAL);
                                contentValues.put("vchcode", 0);
                                contentValues.put("vchtype", 0);

                                // The local row is written before the upload is built, so it
                                // remains even if building the row or the upload fails.
                                SQLiteTemplate.getDBInstance().insert("t_store_signin", contentValues);

                                // 组装要上传的签到数据
                                listArr = new JSONArray();
                                try {
                                    JSONObject row = null;
                                    row = new JSONObject();

                                    row.put("loginid", WlbMiddlewareApplication.OPERATORID);
                                    row.put("loginname", WlbMiddlewareApplication.LOGINNAME);
                                    row.put("details", details);
                                    row.put("address", mkAddr);
                                    row.put("date", ComFunc.getNowDate());
                                    row.put("mobileno", modileno);
                                    row.put("baidux", Double
                                            .toString(locData.longitude));
                                    row.put("baiduy", Double
                                            .toString(locData.latitude));
                                    row.put("ctypeid", ctypeid);
                                    row.put("signfrom", WlbMiddlewareApplication.SIGN_MANUAL);
                                    row.put("vchcode", 0);
                                    row.put("vchtype", 0);
                                    listArr.put(row);
                                } catch (JSONException e) {
                                    // A JSON failure closes the dialog and returns before
                                    // updateData, so nothing is sent.
                                    dialog.dismiss();
                                    showToast("签到失败，请稍后重试");
                                    return;
                                }
                                updateData(mFragmentContext);

                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }


/**************updateData********************************************************************************************************************************************/
        /**
         * 上传签到数据
         */
        private void updateData(final Context mContext) {
            // Posts FuncType=SubmitSign with a "jsonparam" value that is the compressed JSON text
            // of listArr. On success it logs the server's "message" and shows it in a toast. The
            // parameter mContext shadows the outer field.
            HttpUtils.httpPostObject(
                    mContext,
                    new String[]{"FuncType"},
                    new String[]{"SubmitSign"},
                    R.string.loading,
                    R.string.submit_fail,
                    new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                        @Override
                        public void doHttpSucess(JSONObject result) {
                            try {
                                Log.v("xxxx", mContext + "--" + result.getString("message"));
                                Toast.makeText(mContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new HttpAsyncTaskBase.OnHttpProcessListener() {
                        @Override
                        public boolean doHttpProcess(
                                List<NameValuePair> nameValuePairs) {
                            // Becomes true only when compression succeeds; otherwise the exception
                            // is printed and false is returned.
                            boolean result = false;
                            try {
                                nameValuePairs
                                        .add(new BasicNameValuePair(
                                                "jsonparam",
                                                CompressUtils
                                                        .compressString(listArr
                                                                .toString())));

                                result = true;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return result;
                        }
                    }, false);
        }

        /**
         * 手动请求定位
         */
        public void requestLocClick() {
            // Setting isRequest first makes the fix this triggers recenter the map, not just move
            // the marker.
            isRequest = true;
            mLocClient.requestLocation();
            showToast(R.string.locating);
        }

        class OnSigininReportClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Opens SigininReportCound and finishes the host, under the same manager-or-"303"
                // check as the trajectory button.
                if (!WlbMiddlewareApplication.ISMANAGER && !getHasLimitByID("303")) {
                    showToast(R.string.nosigninreportlimit);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SigininReportCound.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }
            }

        }
    }

/**************activity生命周期****************************************************************************************************************************************************/
    @Override
    protected void onPause() {
        // Activity-level counterpart of the fragment's onPause. It uses StatService.onPause for
        // activity statistics instead of page tracking.
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
        StatService.onPause(LocationOverlayActivity.this);
    }

    @Override
    protected void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
        StatService.onResume(LocationOverlayActivity.this);
    }

    /**
     * Stops the activity's own mLocClient, which is a separate field from the fragment's, and
     * destroys the map if the fragment has not already done so.
     */
    @Override
    protected void onDestroy() {
        // 关闭定位
        if (mLocClient != null)
            mLocClient.stop();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**************menu***********************************************************************************************************************************************/
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no menu entries appear.
        return true;
    }


    /**************SelectDate****************************************************************************************************************************************************/
    @Override
    protected void SetSelectDate() {
        // Builds "year-MM-dd HH:mm", with toDdbit padding each part to two digits; for example,
        // minute 5 becomes "05".
        String date = (new StringBuilder().append(
                mYear).append("-")
                .append(DisPlayUtil.toDdbit(mMonthOfYear)).append("-")
                .append(DisPlayUtil.toDdbit(mDayOfMonth)).append(" ")
                .append(DisPlayUtil.toDdbit(mHour)).append(":")
                .append(DisPlayUtil.toDdbit(mMinute)))
                .toString();

        // Tag 1 changes only the start and tag 2 only the end. Any other tag selects the whole
        // month: the start becomes day 01 at 00:00 and the end becomes day mLastDay at 23:59. With
        // mLastDay 30, for example, the end ends in "-30 23:59". Both labels are then refreshed,
        // and postParams reads those labels.
        switch (dateTag) {
            case 1:
                startDate = date;
                break;
            case 2:
                endDate = date;
                break;
            default:
                startDate = new StringBuilder()
                        .append(mYear)
                        .append("-")
                        .append(DisPlayUtil.toDdbit(mMonthOfYear)).append("-01 00:00").toString();
                endDate = new StringBuilder()
                        .append(mYear)
                        .append("-")
                        .append(DisPlayUtil.toDdbit(mMonthOfYear)).append("-")
                        .append(mLastDay).append(" 23:59").toString();
                break;
        }
        ((TextView) datetimeView
                .findViewById(R.id.textview_startdate)).setText(startDate);
        ((TextView) datetimeView
                .findViewById(R.id.textview_enddate)).setText(endDate);
    }

}
