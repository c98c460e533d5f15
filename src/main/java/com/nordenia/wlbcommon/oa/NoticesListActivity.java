/*
 * Shows a server-side list of notices in a pull-to-refresh list hosted by the activity. Local
 * menu-limit tables decide whether the user may view, add, modify or reply. The first load and
 * load-more call GetNoticeList with an offset equal to the current item count and append the
 * results. Pull-to-refresh and returns from the add or detail screens call FreshNewNotice with the
 * newest order time seen so far, then re-sort the list. A RESULT_OK from the add screen started by
 * the activity is forwarded to the fragment's onRefresh, and the static noticeActivity holds the
 * fragment's host activity.
 */
package com.nordenia.wlbcommon.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.adapter.NoticesAdapter;
import com.nordenia.wlbcommon.model.NoticeDetailLimit;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.IXListViewRefreshListener;
import com.nordenia.wlbmiddleware.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表
 */
public class NoticesListActivity extends ActivitySupportParent{

    NoticesListFragment noticesFragment = null;
    private static Activity noticeActivity;
    private static NoticesListActivity mNoticeInstance = null;

    /**
     * Creates one instance with the constructor on the first call and returns that same object on
     * later calls; it is a separate object from any instance the system launches.
     */
    public static NoticesListActivity getHomePageInstance() {
        if(mNoticeInstance == null){
            mNoticeInstance = new NoticesListActivity();

        }
        return mNoticeInstance;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the connected system is "bossoffice", ComFunc.ChangeToBO runs instead of setting
        // the action bar title and up navigation.
        if(WlbMiddlewareApplication.CONNECTSYS.equals("bossoffice"))
        {
            ComFunc.ChangeToBO();
        }
        else
        {
            getActionBar().setTitle(R.string.noticetitle);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A new fragment is made on every onCreate and kept in noticesFragment so onActivityResult
        // can call its onRefresh after an add.
        noticesFragment = new NoticesListFragment();
        createFragment(noticesFragment);

        // Under the flat theme the title bar, with its optional add button, is built by
        // initBOTitleBar; other themes only get a plain window title.
        if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
            initBOTitleBar();
        } else {
            this.setTitle(mContext.getResources().getString(R.string.noticetitle));
        }

    }

    /**
     * Paired with onPause so the statistics service can time how long this screen is visible.
     */
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * The scan button slot is reused as the add button, given the add background, and shown only
     * with the add permission; without it only the title is drawn.
     */
    private void initBOTitleBar() {
        if (getHasLimit(getString(
                R.string.notice_permission_allowadd
        ))) { // 新增公告
            FlatTitleWithScan(R.string.noticetitle);
            getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_add_flattheme);
            getScanButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NoticeEditActivity.class);
                    // A RESULT_OK reply triggers a refresh.
                    startActivityForResult(intent, TO_INSERT); //执行新增返回后需要重新刷新服务器
                }
            });

        } else {
            FlatTitle(R.string.noticetitle);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add menu item is inflated only with the add permission, and the superclass result is
        // returned either way.
        if (getHasLimit(getString(
                R.string.notice_permission_allowadd
        ))) { // 新增公告


            MenuInflater inflater = new MenuInflater(
                    getApplicationContext());
            inflater.inflate(R.menu.menu_add, menu);

        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the editor with TO_INSERT, the same request code the flat-theme button uses, so
        // both paths end in the refresh in onActivityResult.
        if (item.getItemId() == R.id.abtn_add) {// 选择的是哪个菜单项
            Intent intent = new Intent();
            intent.setClass(mContext, NoticeEditActivity.class);
            startActivityForResult(intent, TO_INSERT); //执行新增返回后需要重新刷新服务器
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from adding a notice refreshes the list; the superclass call
        // still runs for every result.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==TO_INSERT) {
                noticesFragment.onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static class NoticesListFragment extends Fragment  implements
            IXListViewLoadMore, IXListViewRefreshListener,AdapterView.OnItemClickListener{

        XListView listview;
        /**
         * Not a page number but an item offset: after each load it is set to the adapter's count
         * and sent as pageindex, so with 20 items shown the next request asks from offset 20.
         */
        int pageIndex = 0;
        LinearLayout ll_loading;

        List<NoticeModel> noticelist = new ArrayList<NoticeModel>();
        NoticeDetailLimit noticeLimit = new NoticeDetailLimit();
        NoticesAdapter noticesAdapter;

        NoticeSortComparator comp = new NoticeSortComparator();

        /**
         * Advanced in getNoticeItem whenever a parsed item's ordertime is later, including items
         * from load-more; while still null, a refresh sends an empty freshdate.
         */
        Date freshordertime=null;  //已加载公告中最新的排序时间

        Context mContext = null;


  @Override
          public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
          {

              View rootView = inflater.inflate(R.layout.activity_xlistview, container, false);
              // The static noticeActivity is set to this fragment's host here and is the activity
              // handed to the adapter.
              mContext = rootView.getContext();
              noticeActivity = getActivity();
              //获取控件对象
              ll_loading = (LinearLayout)rootView.findViewById(R.id.ll_loading);
              listview = (XListView)rootView.findViewById(R.id.xlist);
              listview.setOnItemClickListener(this);
              noticesAdapter = new NoticesAdapter(noticeActivity, listview, noticelist);

              listview.setPullRefreshEnable(this);
              listview.setPullLoadEnable(this);
              listview.setAdapter(noticesAdapter);

              // Permissions must be read before deciding to load: without view permission both
              // pull gestures are disabled and nothing is requested, and without network only a
              // toast is shown.
              getNoticeDetailLimit();
              if (noticeLimit.hasView()) {
                  if (WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
                      ll_loading.setVisibility(View.VISIBLE);
                      getNoticeData(); //获取服务器数据
                  } else {
                      ToastUtil.showMessage(mContext, R.string.network_error);
                  }
              } else {
                  listview.disablePullRefreash();
                  listview.disablePullLoad();
                  ToastUtil.showMessage(mContext, R.string.notice_msg_notallowview);
              }

              return rootView;
          }

        @Override
        public void onResume() {
            super.onResume();
            StatService.onPageStart(getActivity(), "NoticesListFragment");
        }

        @Override
        public void onPause() {
            super.onPause();
            StatService.onPageEnd(getActivity(), "NoticesListFragment");
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Cleared only when it still points at this fragment's activity, so a value set by
            // another fragment instance is left alone.
            if (noticeActivity == getActivity()) {
                noticeActivity = null;
            }
        }

        /**
         *   从数据库中获取该用户的权限
         */
        private void getNoticeDetailLimit() {
            // Each flag is resolved from a menu name held in a string resource; the filled object
            // is later passed to the detail screen.
            noticeLimit.setAdd(getHasLimit(WlbMiddlewareApplication.getInstance().getString(
                    R.string.notice_permission_allowadd
            )));
            noticeLimit.setModify(getHasLimit(WlbMiddlewareApplication.getInstance().getString(
                    R.string.notice_permission_allowmodify
            )));
            noticeLimit.setReply(getHasLimit(WlbMiddlewareApplication.getInstance().getString(
                    R.string.notice_permission_allowreply
            )));
            noticeLimit.setView(getHasLimit(WlbMiddlewareApplication.getInstance().getString(
                    R.string.notice_permission_allowview
            )));

        }

        /**
         * 一条记录项
         */
        final NoticeModel getNoticeItem(JSONObject jsonObject) {
            // Any missing or wrongly typed key throws JSONException, which makes this return null
            // so callers skip that row.
            NoticeModel item = new NoticeModel();

            try {


                item.rec = jsonObject.getString("rec");        //rec
                item.sourceid = jsonObject.getString("sourceid");
                item.title = jsonObject.getString("title");
                item.author = jsonObject.getString("efullname");   //作者
                item.noticefrom = jsonObject.getString("noticefrom");   //公告来源
                item.createtime = jsonObject.getLong("time");
                // The time value is read as milliseconds for Date, then formatted together with
                // the notice source for display.
                item.dateformat = CommonUtil.DateTimeToNoticeString(item.noticefrom, new Date(
                        item.createtime));   //公告发布时间
                item.context = jsonObject.getString("comment");   //正文
                item.replaycount = jsonObject.getInt("replaycount");  //回复次数
                item.authorid = jsonObject.getString("operatorid");  //作者id
                item.noticerid = jsonObject.getString("noticerid");  //通知人ID
                item.noticername = jsonObject.getString("noticername");//通知人名称
                item.ordertime = new Date(jsonObject.getLong("ordertime")); //排序时间
                item.announcementid = jsonObject.getInt("announcementtype");//公告分类
                item.prioritytype = jsonObject.getString("prioritytype"); //优先级
                String userpicpath = jsonObject.getString("userpicpath");
                String userpicname = jsonObject.getString("userpicname");
                // An avatar URL is built only when both path and name are non-empty; the name is
                // URL-encoded as UTF-8 before being appended, so "a b.jpg" becomes "a+b.jpg".
                if (!userpicpath.equals("") && !userpicname.equals("")) {
                    item.authorpicurl = ImageTools.getServerImageUrl(userpicpath
                            + URLEncoder.encode((userpicname), "UTF-8"), mContext);   //用户头像地址
                } else {
                    item.authorpicurl = "";

                }
                // 附件
                item.haspicture = jsonObject.getBoolean("haspicture");
                item.imagepath = jsonObject.getString("picpath");
                item.imagename = jsonObject.getString("picname");
                // Every parsed item, whether from a page load or a refresh, can move the refresh
                // watermark forward; it only ever moves to a later time.
                if (freshordertime == null || item.ordertime.after(freshordertime)) {
                    freshordertime = item.ordertime;
                }
            } catch (JSONException e) {

                e.printStackTrace();
                return null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return item;
        }
        /**
         *判断 listview 是否包含有此条项通知，如果已经包含有此项通知，则从listview里面移除
         *
         * @param model
         */
        final void disposeNoticeList(NoticeModel model) {

            // An entry counts as the same notice only when both rec and sourceid match; removing
            // it first lets the caller's following add replace it instead of duplicating it.
            String rec = model.rec;
            String sourceid = model.sourceid;
            for (int i = 0; i < noticelist.size(); i++) {
                if (noticelist.get(i).rec.equals(rec) && noticelist.get(i).sourceid.equals(sourceid)) {
                    noticelist.remove(i);
                }
            }
        }

        /**
         * 获取服务器的消息列表中数据，填充到noticesAdapter
         */
        private void getNoticeData() {
            // Loads one page: pageindex and pagesize are added in the process listener at send
            // time, and the rows are appended at the end of the list.
            HttpUtils.httpGetArray(mContext, new String[]{"FuncType"},
                        new String[]{"GetNoticeList"}, -1,
                        new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                            @Override
                            public void doHttpSucess(JSONArray result) {
                                listview.hidePullLoad(result.length());
                                for (int i = 0; i < result.length(); i++) {
                                    try {
                                        JSONObject jsonObject;
                                        jsonObject = result.getJSONObject(i);
                                        NoticeModel	model = getNoticeItem(jsonObject);
                                        // Rows that fail to parse are skipped, whether
                                        // getNoticeItem returned null or the row was not a JSON
                                        // object.
                                        if (model == null) continue;
                                        disposeNoticeList(model);
                                        noticelist.add(model);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                ll_loading.setVisibility(View.GONE);
                                noticesAdapter.notifyDataSetChanged();
                                // The offset for the next load-more is taken after the adapter is
                                // notified, so removed duplicates are not counted.
                                pageIndex = noticesAdapter.getCount();
                            }
                        },
                        new HttpAsyncTaskBase.OnHttpProcessListener() {

                            @Override
                            public boolean doHttpProcess(
                                    List<NameValuePair> nameValuePairs) {
                                nameValuePairs.add(new BasicNameValuePair(
                                        "pageindex", String.valueOf(pageIndex)));
                                nameValuePairs.add(new BasicNameValuePair(
                                        "pagesize",
                                        WlbMiddlewareApplication.PAGESIZE)); // 读取个数
                                return true;
                            }
                        }, new HttpAsyncTaskBase.OnHttpErroListener() {

                            @Override
                            public void doHttpError() {
                                // On failure the loader is hidden, both pull states are ended with
                                // an HH:mm label, load-more is hidden and a connection error toast
                                // is shown.
                                ll_loading.setVisibility(View.GONE);
                                listview.stopLoadMore();
                                listview.stopRefresh(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
                                listview.hidePullLoad();
                                ToastUtil.showMessage(mContext, R.string.connect_error);
                            }
                        }, false);
            }

        /**
         * 获取服务器上最新的消息列表数据，并排序
         */
        private void getRefreshNoticeData() {
            // Asks only for notices newer than freshordertime; an empty result returns before any
            // adapter update.
            HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{"FreshNewNotice"}, -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                @Override
                public void doHttpSucess(JSONArray result) {

                    if (result.length() == 0) return;
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject jsonObject;
                            jsonObject = result.getJSONObject(i);

                            NoticeModel model = getNoticeItem(jsonObject);
                            if (model == null) continue;
                            disposeNoticeList(model);
                            // Each new row is inserted near the top at index i, but the sort below
                            // decides the final order.
                            noticelist.add(i, model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The whole list is re-sorted with comp, so refreshed and existing items end
                    // up in the comparator's order.
                    Collections.sort(noticelist, comp);

                    noticesAdapter.notifyDataSetChanged();
                    pageIndex =  noticesAdapter.getCount();
                }

            }, new HttpAsyncTaskBase.OnHttpProcessListener() {
                @Override
                public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                    String ordertime = "";
                    if (freshordertime != null) {
                        ordertime = ComFunc.DateTimeToMsString(freshordertime);
                    }

                    nameValuePairs.add(new BasicNameValuePair("freshdate", ordertime));

                    return true;
                }
            }, new HttpAsyncTaskBase.OnHttpErroListener() {
                @Override
                public void doHttpError() {
                    ToastUtil.showMessage(mContext, R.string.connect_error);
                }
            }, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one from the clicked position to get the noticelist index.
            NoticeModel item = noticelist.get(position-1);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("detail", item);
            bundle.putSerializable("noticeLimit",noticeLimit);
            intent.putExtras(bundle);
            intent.setClass(mContext, NoticeDetail.class);
            // Started from the fragment with TO_DETAIL so the result comes back to this fragment's
            // onActivityResult, carrying the item and the permission flags.
            startActivityForResult(intent, WlbMiddlewareApplication.TO_DETAIL);
        }




        @Override
        public void onRefresh() {
            //刷新最新的公告
            getRefreshNoticeData();
            // The refresh indicator is stopped as soon as the request is started, not when the
            // response arrives.
            listview.stopRefresh(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));

        }

        @Override
        public void onLoadMore() {
            getNoticeData();
            // Like onRefresh, the load-more indicator is stopped right after the request is
            // started.
            listview.stopLoadMore();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A delete from the detail screen removes entries by rec alone and recomputes the
            // offset locally; any other returned mode, or a return from the add screen, fetches
            // newer notices from the server instead.
            if(resultCode == Activity.RESULT_OK){
                if(requestCode == WlbMiddlewareApplication.TO_DETAIL){
                    if(data.getStringExtra("mode").equals("delete")){
                        String deleterec = data.getStringExtra("deleterec");
                        for(int i = 0;i<noticelist.size();i++){
                            if(noticelist.get(i).rec.equals(deleterec)) {
                                noticelist.remove(i);
                            }
                        }

                        noticesAdapter.notifyDataSetChanged();
                        pageIndex = noticesAdapter.getCount();
                    }else {
                        getRefreshNoticeData();
                    }
                }else if(requestCode==WlbMiddlewareApplication.TO_INSERT){ //新增回来需要重新请求服务器
                    getRefreshNoticeData();

                }
            }
        }

        /**
         * Managers are granted every permission without a lookup. Otherwise the menu name is
         * mapped to a menuid in t_base_menu, and the permission holds only if t_base_menulimit has
         * a row for that menuid and the current OPERATORID: a name mapped to menuid "12" is
         * allowed only with a row (12, operator).
         */
        private boolean getHasLimit(String limitName) {
            boolean flag = true;
            if (WlbMiddlewareApplication.ISMANAGER == false) {

                String limitID = NoticesListActivity.db.getStringFromSQL(
                        "select menuid from t_base_menu where menuname = ?",
                        new String[] { limitName });

                String sql = "select 1 from t_base_menulimit where menuid = ? and loginid = ?";
                flag = NoticesListActivity.db
                        .isExistsBySQL(
                                sql,
                                new String[] { limitID,
                                        WlbMiddlewareApplication.OPERATORID });

            }
            return flag;
        }
    }
}
