/*
 * Collects the conditions for a stock query: a warehouse, a product and a show-zero flag. Tapping
 * the warehouse or product label runs Ktype() or Ptype(), and onActivityResult stores the picked
 * id and name. The search action starts one of two report activities, picked by the radio button,
 * and passes the three conditions as the extras "ktypeid", "ptypeid" and "showzero". The clear
 * action resets the two ids and their labels.
 */
package com.nordenia.wlbcommon.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;

//库存查询条件
public class StockReportCound extends ActivitySupport implements  View.OnClickListener {
    /**
     * An empty string means no warehouse filter. It is set from the warehouse picker result, and
     * cleared by clearQueryCound.
     */
    private String ktypeid="";//仓库id
    /**
     * An empty string means no product filter. It is set from the product picker result.
     */
    private String ptypeid="";//商品id
    /**
     * Follows chkShowZero through its listener. It starts false, and clearQueryCound does not
     * reset it, so after a clear the next search still sends the last checked state.
     */
    private Boolean showzero = false;//显示零库存
    private TextView tvKtype;
    private TextView tvPtype ;
    private CheckBox chkShowZero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stockreportcound);
        getActionBar().setTitle(R.string.report_stock); // 设置标题
        getActionBar().setDisplayHomeAsUpEnabled(true);     // 回退按钮
        // initView runs after setContentView because its findViewById calls need the inflated
        // layout and would return null before it.
        initView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu_billsearch menu supplies the clear and search action buttons that
        // onOptionsItemSelected checks for.
        MenuInflater inflater = new MenuInflater(mContext) ;
        inflater.inflate(R.menu.menu_billsearch, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // 响应actionbar事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId() ;
        // 清空查询条件
        if(id == R.id.actionbutton_clearsearchcondition){
            clearQueryCound() ;
            // 查询
        }else if(id == R.id.actionbutton_search){
            // Only the stock radio button is checked by id; any other selection, including none,
            // opens the batch/expiry detail report.
            if(((RadioButton)findViewById(R.id.radiobtn_stock)).isChecked()){
                searchStock(); //查询库存
            }else{
                searchStockDetail(); //查询批号/保质期
            }
        }
        // Every item, handled here or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item) ;
    }

    private void initView() {
        tvKtype = (TextView)findViewById(R.id.textview_kfullname);
        tvKtype.setOnClickListener(this);

        tvPtype = (TextView)findViewById(R.id.textview_pfullname);
        tvPtype.setOnClickListener(this);

        chkShowZero = (CheckBox)findViewById(R.id.checkbox_showzero);
        chkShowZero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // This only records the state; nothing is queried until the search action runs.
                showzero = isChecked;
            }
        });

    }

    private void searchStock() {
        // An empty string is sent for a filter that was never picked or was cleared; the receiving
        // report reads these same three keys.
        Intent intent = new Intent();
        intent.putExtra("ktypeid", ktypeid);
        intent.putExtra("ptypeid", ptypeid);
        intent.putExtra("showzero", showzero);
        intent.setClass(mContext, StockReportActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Builds the same extras as searchStock; only the target activity differs.
     */
    private void searchStockDetail() {
        Intent intent = new Intent();
        intent.putExtra("ktypeid", ktypeid);
        intent.putExtra("ptypeid", ptypeid);
        intent.putExtra("showzero", showzero);
        intent.setClass(mContext, StorageDistributeActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views not matched here are ignored; only the two labels register this listener.
        if (id == R.id.textview_kfullname) {
            Ktype();
        } else if (id == R.id.textview_pfullname) {
            Ptype();
        }
    }

    // 清空查询条件
    private void clearQueryCound(){
        // Labels and ids are cleared together so the screen never shows a filter the next search
        // would not send; the tags set in onActivityResult are left unchanged.
        tvKtype.setText("");
        tvPtype.setText("");
        ptypeid = "";
        ktypeid = "";
    }

    // 选择仓库(3)或商品(1)后回填
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled picker leaves the earlier selection in place.
        if (resultCode == RESULT_OK) {
            // The request codes are the ones Ktype() and Ptype() use when they launch the pickers.
            // The result carries "typeid" and "name".
            if (requestCode == TO_SELECT_STOCK) {
                // The id is kept both as the label's tag and in ktypeid; the search sends only
                // ktypeid.
                tvKtype.setTag(data.getExtras().getString("typeid"));
                tvKtype.setText(data.getExtras().getString("name"));
                ktypeid =  data.getExtras().getString("typeid");
            } else if (requestCode
                    == TO_SELECT_PTYPE) {
                tvPtype.setTag(data.getExtras().getString("typeid"));
                tvPtype.setText(data.getExtras().getString("name"));
                ptypeid =  data.getExtras().getString("typeid");

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page-start call here pairs with the page-end call in onPause; both must use the same
        // page name so the Baidu statistics service can time the visit.
        StatService.onPageStart(this,"StockReportCoundp");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"StockReportCoundp");
    }

}
