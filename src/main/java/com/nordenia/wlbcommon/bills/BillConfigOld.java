/*
 * Lets the user choose which fields of one voucher type are shown. Rows of t_base_vchconfig for
 * the vchtype passed in the intent are loaded into a TableAdapter with a checkbox column. The save
 * menu action writes each row's checkbox back in one transaction and closes the screen. The
 * adapter's row maps are the shared state: getListData builds them, and save reads both the edited
 * checkbox value and the datatype key from them.
 */
package com.nordenia.wlbcommon.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单据字段显示配置
 */
public class BillConfigOld extends ActivitySupport
{
    private ListView listView;
    private TableAdapter tableAdapter;
    /**
     * Voucher type from the intent extra "vchtype", or 0 when the extra is absent; it selects the
     * rows both when loading and when saving.
     */
    private int vchtype;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_config_old);
        vchtype = getIntent().getIntExtra("vchtype", 0);
        getActionBar().setTitle(getRString(R.string.BillConfig_sub_title) + getVchName(vchtype));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.billconfig_list);
        tableAdapter = new TableAdapter(this, listView, false);
        tableAdapter.addField(TableAdapter.ColType.CHECK, "visible", "", 70, true);
        tableAdapter.addField("titlename", getRString(R.string.BillConfig_sub_fieldname));
        // datatype is carried in every row map, though it is not edited, because save() uses it
        // together with vchtype to find the row to update.
        tableAdapter.addField(TableAdapter.ColType.STRING, "datatype", "", 0, false);
        tableAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
        tableAdapter.setTableData(getListData());
        listView.setAdapter(tableAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = new MenuInflater(mContext);
        mi.inflate(R.menu.menu_billconfig, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.actionbar_billconfig_save)
        {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取单据配置的列表内容
     */
    private List<Map<String, Object>> getListData()
    {
        List<Map<String, Object>> listData = db.queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>()
        {

            @Override
            public Map<String, Object> mapRow(Cursor cursor, int rowNum)
            {
                Map<String, Object> data = new HashMap<String, Object>();
                // The stored short becomes the checkbox state: 1 gives true, and any other value
                // such as 0 or 2 gives false.
                data.put("visible", cursor.getShort(cursor.getColumnIndex("visible")) == 1 ? true : false);
                data.put("titlename", cursor.getString(cursor.getColumnIndex("titlename")));
                data.put("datatype", cursor.getString(cursor.getColumnIndex("datatype")));
                return data;
            }

        }, "select datatype,titlename,visible from t_base_vchconfig where vchtype = ?", new String[]{String.valueOf(vchtype)});
        return listData;
    }

    /**
     * 保存单据设置
     */
    private void save()
    {
        SQLiteDatabase database = SQLiteTemplate.getDBInstance().getDatabase();
        // Turns off SQLite's disk sync while the batch of updates runs, trading durability for
        // speed; the finally block sets it back to NORMAL even if an update throws.
        database.execSQL("PRAGMA synchronous=OFF");
        database.beginTransaction();
        try
        {
            // Runs one update per displayed row, keyed by vchtype and datatype; if several rows
            // share a datatype they are all updated, and a key with no match changes nothing.
            for (Map<String, Object> data : tableAdapter.getListItem())
            {
                ContentValues values = new ContentValues();
                values.put("visible", (Boolean) data.get("visible"));
                database.update("t_base_vchconfig", values, "vchtype=? and datatype=?", new String[]{String.valueOf(vchtype), data.get("datatype").toString()});
            }
            // Marking success before endTransaction commits all updates together; without it,
            // endTransaction would roll every change back.
            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
            database.execSQL("PRAGMA synchronous=NORMAL");
        }
        // Closes the screen once the updates are committed.
        finish();
    }
}
