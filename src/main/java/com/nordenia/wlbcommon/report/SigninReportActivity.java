/*
 * Lists how many sign-ins each employee made in a date range, one table row per employee. The
 * dates and an optional employee id come from the intent. getListData replaces mList with a
 * grouped count query, and tapping a row opens SigninDetailsReportActivity for that employee with
 * the same dates. The menu action opens a map overlay for everyone or only the last points,
 * depending on a radio button in the layout.
 */
package com.nordenia.wlbcommon.report;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.storemanagement.OverlayFunc;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SigninReportActivity extends ActivitySupportParent {
    private ListView mListView;
    private TableAdapter mAdapter;

    private String startDate;
    private String endDate;
    private String startDateInMillis;
    private String endDateInMillis;
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    private String employeeid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_signinreport);

        getActionBar().setTitle(R.string.select_signin);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before initView because the query binds startDate, endDate and employeeid.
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
                // The radio button's state is read when the action is tapped, so the overlay mode
                // follows the current choice.
                boolean isAllPeople = ((RadioButton) findViewById(R.id.radiobtn_allpeople)).isChecked();
                if (isAllPeople)
                    OverlayFunc.ShowOverlay(mContext, startDate, endDate);
                else
                    OverlayFunc.ShowOverlayLastPoints(mContext, startDate, endDate);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getIntentData() {
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        employeeid = getIntent().getStringExtra("employeeid");
        if (employeeid == null) employeeid = "";
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new TableAdapter(this, mListView, true);
        // The columns must be registered before initAdapter lays out the header from title_layout.
        addTableField();
        mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
        getListData();
        mAdapter.setTableData(mList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                // The grouped row's loginid is handed on as the detail screen's employeeid, so the
                // detail query filters on the same employee.
                intent.putExtra("employeeid", mList.get(position).get("emplloyeeid").toString());
                intent.setClass(mContext, SigninDetailsReportActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    private void addTableField() {
        // The keys here must match those put into each row in getListData; emplloyeeid is stored
        // in the row but has no column.
        mAdapter.addField("emplloyee", getRString(R.string.emplloyeewithnospace), 300);
        mAdapter.addField("date", getRString(R.string.signdate), 800);
        mAdapter.addField("number", getRString(R.string.field_number), 200);
    }

    private void getListData() {
        // Assigns a new list instead of appending, so this must run before setTableData is given
        // mList.
        mList = db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
            @Override
            public Map<String, Object> mapRow(Cursor c, int index) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("emplloyeeid", c.getString(c.getColumnIndex("loginid")));
                map.put("emplloyee", c.getString(c.getColumnIndex("loginname")));
                // Every row shows the same range text, startDate, the character 至 and then
                // endDate, since the query groups only by employee.
                map.put("date", startDate + "至" + endDate);
                // number is count(*) for the group, which is that employee's sign-in total between
                // the two dates, both included.
                map.put("number", c.getString(c.getColumnIndex("number")));
                return map;
            }
        }, "select count(*) as number, loginid,loginname from t_store_signin where date>=? and date<= ?  " +
                " and (?='' or loginid=?)group by loginid,loginname ",
                new String[]{startDate, endDate, employeeid, employeeid});
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the stats service pairs start and end.
        StatService.onPageStart(this, "SigninReportActivityp");
    }

    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "SigninReportActivityp");
    }
}
