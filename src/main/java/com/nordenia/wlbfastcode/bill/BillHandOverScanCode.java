/*
 * Scanner screen that adds the hand-over menu to its options bar. Neither hand-over menu item does
 * anything extra here: both cases only break, so every selection falls through to the inherited
 * CaptureActivity handling.
 */
package com.nordenia.wlbfastcode.bill;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbmiddleware.scanner.CaptureActivity;

public class BillHandOverScanCode extends CaptureActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = new MenuInflater(
				this.getApplicationContext());
		supportMenuInflater.inflate(R.menu.menu_handoverscancode, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 处理item选择
		switch (item.getItemId()) {
		case R.id.btn_changeworkprocess:
			break;
		case R.id.btn_handover_list:
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
