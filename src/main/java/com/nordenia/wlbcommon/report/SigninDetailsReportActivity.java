/*
 * Shows one employee's sign-in records over a date range as a table. Each row adds the linked
 * customer's name and code, and tapping a row or the menu action opens a path overlay. The start
 * date, end date and employee id arrive as intent extras. They must be read before initView,
 * because initView runs getListData, which queries the local SQLite tables, fills mList and hands
 * it to the TableAdapter. The row's position in mList is also how a tapped row is matched back to
 * its date.
 */
package com.nordenia.wlbcommon.report;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.storemanagement.OverlayFunc;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninDetailsReportActivity extends ActivitySupportParent {
    private TextView tv_emplloyee;
    private ListView mListView;
    private TableAdapter mAdapter;

    private String startDate;
    private String endDate;
    private String employeeid;

    /**
     * Rows in display order, one map per sign-in, whose keys must match the field keys added in
     * addTableField; the click handler indexes this list by the tapped position.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_signindetailsreport);

        getActionBar().setTitle(R.string.select_signin_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come before initView, since the query in getListData binds these three values.
        getIntentData();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(mContext);
        inflater.inflate(R.menu.menu_signdetail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbutton_signinpath:
                // The menu action covers the whole requested range for this employee, unlike a row
                // tap, which narrows it to one day.
                OverlayFunc.ShowOverlayByOperater(mContext, employeeid, startDate, endDate);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getIntentData() {
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        employeeid = getIntent().getStringExtra("employeeid");
    }

    private void initView() {
        tv_emplloyee = (TextView) findViewById(R.id.tv_emplloyee);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new TableAdapter(this, mListView, true);
        // Fields are registered before initAdapter builds the header from title_layout, and the
        // data is loaded before setTableData, so the adapter never sees an empty column set.
        addTableField();
        mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
        getListData();
        mAdapter.setTableData(mList);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String date = mList.get(position).get("date").toString();
                // Passing the row's date as both start and end limits the overlay to that single
                // sign-in date.
                OverlayFunc.ShowOverlayByOperater(mContext, employeeid, date, date);
            }
        });
    }

    private void addTableField() {
        // The third argument is the column width; the columns appear in this order.
        mAdapter.addField("date", getRString(R.string.signdate), 300);
        mAdapter.addField("address", getRString(R.string.signinaddress), 200);
        mAdapter.addField("fullname", getRString(R.string.signcustomername), 200);
        mAdapter.addField("usercode", getRString(R.string.signincustomercode), 200);
        mAdapter.addField("signfrom", getRString(R.string.signin_from), 200);
        mAdapter.addField("details", getRString(R.string.billmemo), 500);
    }

    /**
     * Turns the stored sign source code into a Chinese label for manual, automatic or
     * bill-generated sign-in; any other code gives an empty string, so that cell shows blank.
     */
    private String dealWithSignfrom(String fromInEn) {
        if (fromInEn.equals(WlbMiddlewareApplication.SIGN_MANUAL)) {
            return "手动签到";
        } else if (fromInEn.equals(WlbMiddlewareApplication.SIGN_AUTO)) {
            return "自动签到";
        } else if (fromInEn.equals(WlbMiddlewareApplication.SIGN_BILL)) {
            return "单据生成";
        }
        return "";
    }

    /**
     * Works in two passes: first the sign-ins in the range, newest first, then one customer lookup
     * per row to add fullname and usercode.
     */
    private void getListData() {
        List<Map<String, Object>> tempMainList = db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
            @Override
            public Map<String, Object> mapRow(Cursor c, int index) {
                Map<String, Object> map = new HashMap<String, Object>();

                map.put("date", c.getString(c.getColumnIndex("date")));
                map.put("address", c.getString(c.getColumnIndex("address")));

                String details = c.getString(c.getColumnIndex("details"));
                // Memos longer than 59 characters are cut to 59 and given "...", so an
                // 80-character memo shows as 62 characters.
                if (details.length() > 59) {
                    details = details.substring(0, 59) + "...";
                }
                map.put("details",  details);

                map.put("signfrom", dealWithSignfrom(c.getString(c.getColumnIndex("signfrom"))));
                map.put("ctypeid", c.getString(c.getColumnIndex("ctypeid")));
                // Runs once per row, so the label ends up with the last row's loginname; every row
                // shares the same loginid, and with no rows the label is left unchanged.
                tv_emplloyee.setText(c.getString(c.getColumnIndex("loginname")));
                return map;
            }
        }, "select date,address,details,loginname,date,signfrom,ctypeid from t_store_signin s " +
                " where s.date>=? and s.date<= ? and s.loginid=? order by s.date desc  ",
                new String[]{startDate, endDate, employeeid});

        for (int i = 0; i < tempMainList.size(); i++) {
            final Map<String, Object> map = tempMainList.get(i);
            // ctypeid is the key into t_base_btype.typeid for the customer columns.
            final String typeid = (String) map.get("ctypeid");
            // The mapper writes into the same row map rather than building a new one, so the
            // customer fields join the sign-in fields.
            db.queryForObject(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
                @Override
                public Map<String, Object> mapRow(Cursor c, int index) {
                    map.put("fullname", c.getString(c.getColumnIndex("fullname")));
                    map.put("usercode", c.getString(c.getColumnIndex("usercode")));
                    return map;
                }
            }, "select fullname,usercode from t_base_btype where typeid=? ", new String[]{typeid});

            mList.add(map);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the stats service pairs start and end.
        StatService.onPageStart(this, "SigninDetailsReportActivityp");
    }

    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "SigninDetailsReportActivityp");
    }
}
