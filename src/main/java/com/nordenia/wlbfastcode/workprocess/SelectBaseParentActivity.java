/*
 * Base screen for picking an item from a parent/child hierarchy, with a search box that switches
 * between browsing one parent level and a flat result list. onCreate reads the starting parent id
 * and then calls setupViews, which wires the buttons and calls the setupListView hook, so
 * subclasses build their list inside super.onCreate. The click handlers change the shared state
 * (parid, SearchStr, isList, selectedIndex, isFristQuery and the page counters), and subclass
 * loading code reads it. A chosen item is returned by putting extras on the launching intent and
 * finishing with RESULT_OK.
 */
package com.nordenia.wlbfastcode.workprocess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

public class SelectBaseParentActivity extends ActivitySupportParent {

    protected TextView currentWP;
    protected LinearLayout currentWPLayout;
    protected LinearLayout searchLayout;
    protected EditText mtxtSearch;
    private Button mbtnSearch;
    private Button mbtnDel;
    protected Button mbtnOk;
    protected int countPerPage = 20;
    /**
     * Offset of the next page; subclasses set it from the load-more callback before fetching.
     */
    protected int pageIndex = 0;
    protected int pageSize = 20;
    protected LoadMoreListView mListView;
    protected String parid;
    /**
     * The search button wraps the typed text in percent signs, e.g. "abc" becomes "%abc%"; "%%" is
     * the same form with no text.
     */
    protected String SearchStr = "%%";
    /**
     * The intent that started this screen, reused as the result intent so the caller's own extras
     * travel back with the picked values.
     */
    protected Intent lastIntent;
    protected SharePreferenceUtil shareUtil;
    protected Boolean isMulSelect = false;
    /**
     * True while the list shows search results; false while browsing the level under parid.
     */
    protected boolean isList = false;
    /**
     * Position of the picked row, or -1 when no row is picked.
     */
    protected int selectedIndex = -1;
    /**
     * Set on every new search so that the first row click afterwards clears stale check marks on
     * the visible rows.
     */
    protected boolean isFristQuery = true;

    public static final String YOUNG = "young";

    /*
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_tc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the action bar's up arrow, and it closes the screen with no result
        // set here; action_up goes one level up through the returnPre hook.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_up) {
            returnPre();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_base_parent);

        this.mContext = this;
        // "00000" is the root parent id
        if (this.getIntent().getStringExtra("parid") != null
                && !"".equals(this.getIntent().getStringExtra("parid"))) {
            this.parid = this.getIntent().getStringExtra("parid");
        } else {
            this.parid = "00000";
        }
        this.setupViews();
        this.lastIntent = this.getIntent();
    }

    protected void setupViews() {
        currentWPLayout = (LinearLayout) findViewById(R.id.currentWPLayout);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        currentWP = (TextView) findViewById(R.id.currentWP);
        mbtnDel = (Button) findViewById(R.id.baseinfo_button_delete);
        mtxtSearch = (EditText) findViewById(R.id.baseinfo_edittext_key);
        mbtnDel.setOnClickListener(new DelButtonOnClick());
        mbtnSearch = (Button) findViewById(R.id.baseinfo_button_search);
        mbtnSearch.setOnClickListener(new SearchButtonOnClick());
        mbtnOk = (Button) findViewById(R.id.mulselect_button_ok);
        mbtnOk.setOnClickListener(new OkButtonOnClick());
        // isMulSelect is read here, inside onCreate, so a subclass must set it before calling
        // super.onCreate for the OK button to show.
        if (this.isMulSelect) {
            mbtnOk.setVisibility(View.VISIBLE);
        } else {
            mbtnOk.setVisibility(View.GONE);
        }
        // Subclass hook; it runs inside super.onCreate, so it runs before any code that follows
        // super.onCreate in a subclass.
        this.setupListView();
    }

    public void setupListView() {

    }

    protected void refreshListView() {
        mListView.refresh();
    }

    protected void buildBaseData(int offset) {

    }

    protected void DoOkClick() {
    }

    /**
     * Puts name, typeid and userdefined01 on the launching intent and closes with RESULT_OK, so
     * the caller receives them in its result callback.
     */
    protected void DoOkClick(String typeid, String cname, String userdefined01) {
        lastIntent.putExtra("name", cname);
        lastIntent.putExtra("typeid", typeid);
        lastIntent.putExtra("userdefined01", userdefined01);
        setResult(Activity.RESULT_OK, lastIntent);
        finish();
    }

    /**
     * The returned code comes from getAutoBaseUserCode, which echoes partypeid here, so code
     * equals partypeid unless a subclass overrides it.
     */
    private void DoClassOkClick(String partypeid, String code, String name) {
        String newcode = this.getAutoBaseUserCode(partypeid);
        lastIntent.putExtra("code", newcode);
        lastIntent.putExtra("name", name);
        lastIntent.putExtra("partypeid", partypeid);
        setResult(Activity.RESULT_OK, lastIntent);
        finish();

    }

    protected String getAutoBaseUserCode(String partypeid) {
        return partypeid;
    }

    protected void returnPre() {

    }

    protected String returnPreParid() {
        return "";
    }

    class DelButtonOnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            mtxtSearch.setText("");
        }
    }

    class OkButtonOnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            DoOkClick();
        }
    }

    class ReturnButtonOnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    class ReturnPreButtonOnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Acts only in browse mode below the root; at "00000", or while search results are
            // shown, the click does nothing.
            if (!isList && parid.compareTo("00000") != 0) {
                parid = returnPreParid();
                refreshListView();
                // Scrolls back to the top after the parent level changes.
                mListView.setSelection(0);
            }
        }
    }

    class SearchButtonOnClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            String txt = mtxtSearch.getText().toString().trim();
            // An empty search is ignored while browsing; while in list mode it falls through and
            // leaves list mode.
            if (!isList && txt.compareTo("") == 0) {
                return;
            } else {
                isList = txt.compareTo("") != 0;

                // Leaving list mode restarts browsing from the root id, not from the level shown
                // before the search.
                if (!isList) {
                    parid = "00000";
                }
                SearchStr = "%" + txt + "%";
                isFristQuery = true;
                refreshListView();
            }
        }
    }

}
