/*
 * Edits custom bill fields received as the serializable "data" extra and returns them under the
 * same key with RESULT_OK. List position i is bound to views whose names carry a two-digit 1-based
 * suffix, and each field's order picks its behaviour: 11 to 13 are dates set from a picker dialog,
 * 14 to 16 are numbers checked for size and decimals, and 1 to 10 get an InputTextWatcher. The OK
 * menu item validates every row and, only if all pass, copies view text back into the list and
 * finishes. The three date buttons share dateid with one dialog OK handler.
 */
package com.nordenia.wlbfastcode.bill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbfastcode.common.IDHelper;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义字段界面
 */
public class UserDefineActivity extends ActivitySupportParent  {
	
	// 保存用户自定义信息
	private ArrayList<UserDefineInfo> userdefineInfos;
	
	private Date mDate11, mDate12, mDate13;		/**< 保存日期 */
	private Button btnDate11, btnDate12, btnDate13;

	/**
	 * Which date field's dialog is open (11, 12 or 13), set by each date button and read by
	 * DialogInterfaceOnLeftClick to pick the target box; 0 until the first press.
	 */
	private int dateid = 0;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(R.string.bill_customfield);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_userdefine);
		
		// If the extra is missing or empty, the date buttons get no listeners and no row is
		// initialised.
		userdefineInfos = (ArrayList<UserDefineInfo>) getIntent().getSerializableExtra("data");

		//----------------------------日期--------------------------------
		mDate11 = new Date();
		// Each date starts as now, so a picker for a field with no stored value opens on today;
		// initWidgetWithUserInfo overwrites it from a stored value.
		mDate12 = new Date();
		mDate13 = new Date();
		btnDate11 = (Button) findViewById(R.id.btnDate11);

		btnDate12 = (Button) findViewById(R.id.btnDate12);
	
		btnDate13 = (Button) findViewById(R.id.btnDate13);

		//----------------------------日期--------------------------------
		
		if(userdefineInfos != null && userdefineInfos.size() > 0){

			//--------监听Button点击事件----
			btnDate11.setOnClickListener(new CustomFieldDate11OnClick());	   
			btnDate12.setOnClickListener(new CustomFieldDate12OnClick());	   
			btnDate13.setOnClickListener(new CustomFieldDate13OnClick());	   
			//--------监听Button点击事件----
			
			initWidgetWithUserInfo(userdefineInfos);
		}
		
	}
	
	/**
	 * Inflates the menu on a prepare call only when the menu does not yet hold its OK item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu.findItem(R.id.btn_ok) == null) {
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.menu_batchmessage, menu);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every row is checked before deciding, so all failing labels turn red together; the
		// message then follows a fixed precedence: missing required text, then a required number
		// of zero, then a number out of range or with too many decimals.
		if(item.getItemId() == R.id.btn_ok){
			
			int mustInputCount = 0; //必输列空的计数
			int mustInputNumCount = 0; //数字类型必输列为0 计数
			int dataWrongFormat = 0;   //数据类型有错误
			
			for (int i = 0 ; i < userdefineInfos.size(); i++) {
				
				UserDefineInfo info = userdefineInfos.get(i);
				EditText tempEditText = (EditText) findViewById(viewid("edtUserdefine", i));
				
				//判断必输列为空情况，并给出提示           
			  	if(!checkMustInputData(tempEditText, info , i)){					
			  		mustInputCount++;
				}
			  	
			  //判断数字类型必输列为0情况
			  	if(info.order == 14 || info.order == 15 || info.order == 16){		
			  	    
			  		 // A required 0 is also cleared from the box, so the user re-enters it.
			  		 if(mustInputNunberIsZero(tempEditText, info, i)){		//只要有一个也足够
			  			 mustInputNumCount++;
			  		 }
			  		 
			  		 if(isOverBorder(tempEditText.getText().toString().trim())){
			  			 dataWrongFormat ++;
			  			
			  		 }
			  	}
		  	   			  	 	  
			}
			
			if (mustInputCount >0) {	
				
				showAlertDiaogWithInfo(getRString(R.string.msg_form_incompleted), 
						getRString(R.string.msg_form_incompleted_red));
				
				return false;
			}else if (mustInputNumCount > 0) {
				
				showAlertDiaogWithInfo(getRString(R.string.msg_form_incompleted),
						getRString(R.string.msg_form_incompleted_red) + "\n\n注：" + getRString(R.string.msg_number_mustinput));
				
				return false;
			}else if (dataWrongFormat > 0) {										//数据类型不对的情况
				showAlertDiaogWithInfo(getRString(R.string.msg_form_wrong),
						getRString(R.string.msg_form_wrong_red) + "\n\n注：" + getRString(R.string.msg_number_suggest));
				
				return false;
			}
			
			// Reached only with all three counters at zero; preparData must run before putExtra so
			// the list carries the edited text.
			Intent intent = new Intent();
			preparData();
			intent.putExtra("data", userdefineInfos);
			setResult(RESULT_OK, intent);
			
			finish();
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	//将信息显示到dialog中
		private void showAlertDiaogWithInfo(String title, String content){
			
		   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
		   	builder.setTitle(title).setMessage(content)
			.setPositiveButton("确定", null).create().show();
			
		}
	
	/**
	 * Copies each row's current EditText text into its UserDefineInfo, in list order.
	 */
	private void preparData(){
		for (int i = 0; i < userdefineInfos.size(); i++) {
			prepraDataItem(i);
		}
	}
	
	/**
	 * Maps a 0-based list index to a view id by name: index 0 with prefix "edtUserdefine" gives
	 * "edtUserdefine01", index 10 gives "edtUserdefine11". If IDHelper.getViewID throws, -1 is
	 * returned.
	 */
	private int viewid(String prefix, int index){
		int idd = -1;
		int i = (index+1);
		
    	String idname = "";
    	if (i<10) {
    		idname = prefix+"0"+i;
		}else{
			idname = prefix+i;
		}
    	
    	try {
			idd = IDHelper.getViewID(this, idname);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
    	return idd;
	}
	
	//判断必输列字符串为空的情况
	private boolean checkMustInputData(EditText editText, UserDefineInfo info , int index ){
		
		// Returns false and turns the label red only for a visible required field whose trimmed
		// text is empty; hidden or optional fields always pass.
		boolean valid = true;
		
		if (info.visible && info.mustInput && editText.getText().toString().trim().equals("")) {
										
			TextView tempTextView = (TextView) findViewById(viewid("tvUserdefine", index));
			
			tempTextView.setTextColor(getResources().getColor(R.color.red));
			valid = false;
		}		
		
		return valid;
	}
	
	//判断数字类型必输列为0的情况
	private boolean mustInputNunberIsZero(EditText editText, UserDefineInfo info, int index){
		
		// A visible required field whose text converts to 0 through ComFunc.StringToDouble counts
		// as empty: its label turns red, its box is cleared and true is returned.
		double doublevalue = ComFunc.StringToDouble(editText.getText().toString().trim());
        boolean isZero = false;
		
		if (info.visible && info.mustInput && doublevalue == 0) {
										
			TextView tempTextView = (TextView) findViewById(viewid("tvUserdefine", index));
			
			tempTextView.setTextColor(getResources().getColor(R.color.red));
			((EditText)findViewById(viewid("edtUserdefine", index))).setText("");
			isZero = true;
		}		
		
		return isZero;
		
	}
	
	//判断输入的数字是否超出范围
	private boolean isOverBorder(String numStr){
		
		// True when the magnitude exceeds 1.0E8 or there are more than 8 decimals, e.g.
		// "100000001" or "0.123456789" (9 decimals); 1.0E8 itself passes.
		int count = numbercount(numStr);
		
		double  doublevalue = ComFunc.StringToDouble(numStr);
		
		return (doublevalue> 1.0E8 || doublevalue< -1.0E8) || (count > 8); 
	}
	
	//计算输入数据小数点的位数
	private int  numbercount(String inStr){
		String str = inStr;
		int bitPos = 0;
		int numOfBits = 0;
		// Counts digits after the point only for strings this pattern accepts: "12.345" gives 3,
		// "5." gives 0, and "12" does not match and gives 0. "0" matches with no point, so indexOf
		// is -1 and the count equals its length, 1.
		Pattern p = Pattern.compile( "(^-?([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$)" );
		Matcher m = p.matcher(str);
        boolean matches = m.matches();
		if(matches){
			bitPos = str.indexOf( "." );
			numOfBits = str.length() - bitPos - 1 ;
		}
		
		return numOfBits;
	}
	
	/**
	 * Non-empty numeric fields (order 14 to 16) are normalised through Double, so "12" is stored
	 * as "12.0" and "10000000" as "1.0E7"; initWidgetWithUserInfo turns such values back into
	 * plain text. An unparsable number throws before the assignment, so that row keeps its old
	 * value.
	 */
	private void prepraDataItem(int index){
		
		try {
			UserDefineInfo info = userdefineInfos.get(index);
			
			EditText temptext = (EditText)findViewById(viewid("edtUserdefine", index));
			
			String tempvalue = temptext.getText().toString().trim();
			
			if((info.order == 14 || info.order == 15|| info.order == 16)&& (!tempvalue.equals(""))){
				double tempintvalue = Double.parseDouble(tempvalue);
				info.value = String.valueOf(tempintvalue);
			}else {
				info.value = tempvalue;
			}				
			
			userdefineInfos.remove(index);
			userdefineInfos.add(index, info);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the first field with the given order, or null if none has it; used for the date
	 * dialog titles.
	 */
	private UserDefineInfo userinfoWithOder(int order){
		UserDefineInfo info = null;
		for (UserDefineInfo temp : userdefineInfos) {  
			if (temp.order == order) {
				info = temp;
				break;
			}
		}
		return info;
	}
	
	/**
	 * Hidden rows have their whole layout gone and get no text, value or listeners.
	 */
	private void initWidgetWithUserInfo(final ArrayList<UserDefineInfo> list){ 
		for (int i = 0; i < list.size(); i++) {
			
			UserDefineInfo info = list.get(i);
			
			if (!info.visible) {
				int layoutid = viewid("linearlayout", i);
				findViewById(layoutid).setVisibility(View.GONE);
				continue;
			}
			
			int textviewid = viewid("tvUserdefine", i);
			final TextView tempText = ((TextView) findViewById(textviewid));
			tempText.setText(info.name+":");
			
			int edttextviewid = viewid("edtUserdefine", i);
			final EditText edtTextView = ((EditText) findViewById(edttextviewid));
			
			// A null or empty value is skipped, so the field is left blank.
			if(!TextUtils.isEmpty(info.value)){
				
				switch (info.order) {
				case 11:
					mDate11 = dateFromString(info.value+"");
					break;
				case 12:
					mDate12 = dateFromString(info.value+"");
					break;
				case 13:
					mDate13 = dateFromString(info.value+"");
					break;

				default:
					break;
				}
				
				if(info.order == 14 || info.order == 15 || info.order == 16){
					// toPlainString undoes the exponent form from prepraDataItem, e.g. "1.0E7"
					// becomes "10000000". Over 8 decimals only the last character is dropped, so
					// "0.123456789" shows as "0.12345678".
					BigDecimal bigdecimal =new BigDecimal(info.value);
					String plainString = bigdecimal.toPlainString();
					if (numbercount(plainString) > 8) {
						
						 plainString = plainString.substring(0, plainString.length() - 1);
					}
					edtTextView.setText(plainString);
				}else {
					edtTextView.setText(info.value + "");
				}
			}
			
			
			Pattern pattern = Pattern.compile("^([1-9]|10)$");   //只对第1到第10个字段添加InputTextWatcher
			
			if (info.visible && pattern.matcher(info.order + "").matches()) {
				edtTextView.addTextChangedListener(new InputTextWatcher(edtTextView));
			}
			
			// The order is kept in the tag so the watcher can tell numeric fields apart;
			// DialogInterfaceOnLeftClick later replaces a date field's tag with a Date, which
			// fails the Integer check.
			if (info.mustInput || info.order == 14 || info.order == 15 || info.order == 16) {
				
				edtTextView.setTag(info.order);
				
				if(info.mustInput){
					
					edtTextView.setHint(getRString(R.string.mustinput));
				}
				
				edtTextView.addTextChangedListener(new TextWatcher(){
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {			}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {		}
					@Override
					public void afterTextChanged(Editable s) {

						if(s.toString().trim().length() > 0){
							tempText.setTextColor(getResources().getColor(R.color.black));
						}
						
						if(edtTextView.getTag()instanceof Integer){
							
							int order = (Integer) edtTextView.getTag();
							
							if((order == 14 || order == 15 || order == 16)){							
																								
								// A leading zero followed by one digit is cut back to the zero:
								// "05" leaves "0" and "-05" leaves "-0". The delete re-enters this
								// watcher, which then finds nothing to cut.
								Pattern p1=Pattern.compile( "(^0\\d$)" );
								Matcher m1 = p1.matcher(s.toString().trim());
								boolean b1 = m1.matches();
								
								Pattern p2=Pattern.compile( "(^-0\\d$)" );
								Matcher m2 = p2.matcher(s.toString().trim());
								boolean b2 = m2.matches();
								
								if ((s.toString().length() == 2 && b1) || s.toString().length() == 3 && b2) {
									int pos = s.length() - 1;
									s.delete(pos, pos + 1);
								}else if (isOverBorder(s.toString().trim())) {
									// Out-of-range text turns red while typing; the OK check
									// rejects it as well.
									edtTextView.setTextColor(getResources().getColor(R.color.red));
								}else {
									edtTextView.setTextColor(getResources().getColor(R.color.black));
								}	
							}
						}
					}
				});							
			}
		}
	}
	
	/**
	 * Parses a yyyy-MM-dd string; on a parse failure the calendar keeps its initial value, so the
	 * current time is returned.
	 */
	private Date dateFromString(String datestring){
		Calendar cd = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			cd.setTime(sdf.parse(datestring));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return new Date(cd.getTimeInMillis());
	}
	
	/**
	 * Hides the soft keyboard for the focused view's window and returns whether it was hidden.
	 */
	private boolean closekeyboardInThisActivity(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * 要在活动中调用此API
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same page name, paired with onPause.
		StatService.onPageStart(this, "UserDefineActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "UserDefineActivityp");
	}
	
	//---------------------第1个日期控件------------------
	/**		 自定义栏目第11项的日期选择
	*/
	class CustomFieldDate11OnClick implements View.OnClickListener{
		/**
		 * dateid is set before the dialog opens so the shared OK handler writes to
		 * edtUserdefine11.
		 */
		@Override
		public void onClick(View v) {
			 /////////////强制关闭键盘
			  closekeyboardInThisActivity();
			  dateid = 11;
			  LayoutInflater factory = LayoutInflater.from(mContext);
			  final View alertSetDialogView = factory.inflate(R.layout.date_select, null);
			  DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);
			  Date date = mDate11;
			  Calendar cd = Calendar.getInstance();
			  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  try {
				cd.setTime(format.parse("1989-12-30 00:00:00"));
			  } catch (ParseException e) {
				e.printStackTrace();
			  }
			  datePicker.setMinDate(cd.getTimeInMillis());
			  cd.setTime(date);
			  
			  datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DATE), 
	        		new DatePicker.OnDateChangedListener() {
			    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			    	// Each change overwrites mDate11 at once, so after Cancel the next opening
			    	// starts on the last picked day while the box text stays unchanged. Date takes
			    	// the year minus 1900 and a 0-based month, as DatePicker supplies.
			    	mDate11 = new Date(year-1900,monthOfYear,dayOfMonth);
			    }
			 });
	 		 
			  // OK sits on the negative button and Cancel on the positive one; only OK has a
			  // listener.
			  AlertDialog dlg = new AlertDialog.Builder(mContext)
					  .setTitle(userinfoWithOder(11).name+":")
					  .setView(alertSetDialogView)
					  .setNegativeButton(R.string.ok, new DialogInterfaceOnLeftClick())
					  .setPositiveButton(R.string.cancel, null)
					  .create();
			  dlg.show();			
		}	
	}
	
	 /**         日期对话框确定按钮：把选中的日期写入对应的输入框
	  *   */
	class DialogInterfaceOnLeftClick implements DialogInterface.OnClickListener{
		/**
		 * Writes the date for the field named by dateid into its box as formatted text and as a
		 * Date tag; nothing happens when dateid is 0 or the date is null.
		 */
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {		
			if(dateid == 11){
				if(mDate11 != null){
					EditText edtUserdefine11 = (EditText) findViewById(R.id.edtUserdefine11);
					edtUserdefine11.setTag(mDate11);    	
					edtUserdefine11.setText(ComFunc.DateToString(mDate11));				
				}
			}else if(dateid == 12){
				if(mDate12 != null){
					EditText edtUserdefine12 = (EditText) findViewById(R.id.edtUserdefine12);
					edtUserdefine12.setTag(mDate12);    	
					edtUserdefine12.setText(ComFunc.DateToString(mDate12));						
				}
			}else if(dateid == 13){
				if(mDate13 != null){
					EditText edtUserdefine13 = (EditText) findViewById(R.id.edtUserdefine13);
					edtUserdefine13.setTag(mDate13);    	
					edtUserdefine13.setText(ComFunc.DateToString(mDate13));						
				}
			}
		}
	}

	/**
	 * Same flow as the order-11 handler, for order 12 and mDate12.
	 */
	class CustomFieldDate12OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			 /////////////强制关闭键盘
			 closekeyboardInThisActivity();
			 dateid = 12;
			 LayoutInflater factory = LayoutInflater.from(mContext);  //通过LayoutInflater（这个和Activity是相通的）来这个Acitivity的Window添加内容的
			 final View alertSetDialogView = factory.inflate(R.layout.date_select, null);
			 DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);
			 Date date = mDate12;
			 Calendar cd = Calendar.getInstance();
			 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try {
				cd.setTime(format.parse("1989-12-30 00:00:00"));
			 } catch (ParseException e) {
				e.printStackTrace();
			 }		
			 datePicker.setMinDate(cd.getTimeInMillis());
			 cd.setTime(date);
			  
			 datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DATE), 
					 new DatePicker.OnDateChangedListener() {
			    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			    	mDate12 = new Date(year-1900,monthOfYear,dayOfMonth);
			    }
			 });
	 		 
			 AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(userinfoWithOder(12).name+":")
				.setView(alertSetDialogView)
				.setNegativeButton(R.string.ok, new DialogInterfaceOnLeftClick())
				.setPositiveButton(R.string.cancel, null)
				.create();
			 dlg.show();
		}
	}

	/**
	 * Same flow for order 13 and mDate13.
	 */
	class CustomFieldDate13OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			 /////////////强制关闭键盘
			 closekeyboardInThisActivity();
			 dateid = 13;
			 LayoutInflater factory = LayoutInflater.from(mContext);  //通过LayoutInflater（这个和Activity是相通的）来这个Acitivity的Window添加内容的
			 final View alertSetDialogView = factory.inflate(R.layout.date_select, null);
			 DatePicker datePicker = (DatePicker) alertSetDialogView.findViewById(R.id.datePicker);
			 Calendar cd = Calendar.getInstance();
			 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 try {
				cd.setTime(format.parse("1989-12-30 00:00:00"));
			 } catch (ParseException e) {
				e.printStackTrace();
			 }
			 datePicker.setMinDate(cd.getTimeInMillis());
			 
			 Date date = mDate13;
			 cd.setTime(date);    
			 datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DATE), 
					 new DatePicker.OnDateChangedListener() {
			    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			    	mDate13 = new Date(year-1900,monthOfYear,dayOfMonth);
			    }
			 });
	 		 
			 AlertDialog dlg = new AlertDialog.Builder(mContext)
				 .setTitle(userinfoWithOder(13).name+":")
				 .setView(alertSetDialogView)
				 .setNegativeButton(R.string.ok, new DialogInterfaceOnLeftClick())
				 .setPositiveButton(R.string.cancel, null)
				 .create();
			 dlg.show();					
		}		
	}
}
