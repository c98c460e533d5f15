/*
 * Shows the message passed in the starting Intent as either a confirmation screen or an error
 * screen, depending on the isConfirm extra. In confirm mode an OK menu item is offered, and
 * pressing it returns RESULT_OK to the caller and closes the screen. In error mode there is no OK
 * item, so the caller never gets an OK result from this screen.
 */
package com.nordenia.wlbfastcode.bill;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

/**
 * 批量单据提示页面
 */
public class BatchMessage extends ActivitySupportParent {

    /**
     * Read once in onCreate, and onCreateOptionsMenu uses it to decide whether the OK item exists.
     */
    private boolean isConfirm = false; // 是确认对话框还是错误对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 对话框属性设置
        isConfirm = this.getIntent().getBooleanExtra("isConfirm", false);
        setContentView(R.layout.activity_batchmessage);
        if(isConfirm)
        {
            getActionBar().setTitle(R.string.hint); // 确认对话框标题
        }
        else
        {
            getActionBar().setTitle(R.string.error); // 错误对话框标题
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // 获取传递过来的消息框
        TextView msg = (TextView) findViewById(R.id.msg);
        // Each literal two-character sequence of a backslash followed by n in the msg extra is
        // replaced with the nextrow string resource, so senders can mark line breaks with that
        // escaped pair.
        msg.setText(this.getIntent().getStringExtra("msg").replace("\\n", WlbMiddlewareApplication.getInstance().getApplicationContext().getResources().getString(R.string.nextrow))); // 更换换行标签
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isConfirm) {
            // 存在确认按钮
            MenuInflater inflater = new MenuInflater(getApplicationContext());
            inflater.inflate(R.menu.menu_batchmessage, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 确认按钮按下
        if (item.getItemId() == R.id.btn_ok) {
            this.setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name here matches the one in onPause, so each start is paired with an end.
        StatService.onPageStart(this, "BatchMessagep");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "BatchMessagep");
    }
}
