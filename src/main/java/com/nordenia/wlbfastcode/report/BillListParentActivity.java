/*
 * Base screen for paged, searchable bill lists. onCreate sets the shared layout, assigns mContext,
 * runs setupViews and then stores the launching Intent. setupViews wires the clear and search
 * buttons, then calls setupListView, the hook that subclasses override to create mListView and
 * start loading. Subclasses read SearchStr and pageIndex whenever they build a request.
 */
package com.nordenia.wlbfastcode.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

public class BillListParentActivity extends ActivitySupportParent {

    protected int countPerPage = 20;

    protected int pageIndex = 0;

    /**
     * Copied from countPerPage when the object is built, so pageSize starts at 20, and later
     * changes to countPerPage do not reach it.
     */
    protected int pageSize = countPerPage;

    protected String SearchStr = "";

    protected boolean isList = false;

    //region 控件
    protected LoadMoreListView mListView;

    private Button mbtnDel,mbtnSearch;

    protected EditText mtxtSearch;

    protected Button mbtnOk;
    //endregion

    //region Intent
    protected LinearLayout searchLayout;
    protected Intent lastIntent;

    //endregion

    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_tc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_list_parent);
        // Assigned before setupViews, so loading started from setupListView already has a context.
        mContext = this;

        setupViews();
        lastIntent = getIntent();

    }

    protected void setupViews() {

        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        mbtnDel = (Button) findViewById(R.id.baseinfo_button_delete);
        mtxtSearch = (EditText) findViewById(R.id.baseinfo_edittext_key);
        mbtnDel.setOnClickListener(new DelButtonOnClick());

        mbtnSearch = (Button)findViewById(R.id.baseinfo_button_search);
        mbtnSearch.setOnClickListener(new SearchButtonOnClick());
        setupListView();
    }

    /**
     * Empty hook. An override must assign mListView before refreshListView runs, because
     * refreshListView dereferences it.
     */
    public void setupListView(){


    }

    protected void refreshListView() {
        mListView.refresh();
    }

    protected void buildBaseData(int key) {

    }

    class DelButtonOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only clears the box. SearchStr keeps the previous filter until the search button is
            // pressed again.
            mtxtSearch.setText("");
        }
    }

    class SearchButtonOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // For input "  A01 ", SearchStr becomes "A01", and an empty box sets it to "". The
            // list is then refreshed so the next request carries the new text.
            String searchStr = mtxtSearch.getText().toString().trim();
            SearchStr = searchStr;
            refreshListView();
        }
    }
}
