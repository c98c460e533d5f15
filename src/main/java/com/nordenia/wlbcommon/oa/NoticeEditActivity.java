/*
 * Lets a user create a new notice or edit an existing one, then save it to the server or delete
 * it. onCreate reads the intent extras to choose insert mode (rec missing or "0") or edit mode; in
 * edit mode the passed NoticeModel fills the form and the announcement types are fetched. The
 * chosen priority and announcement type are kept as list indexes in the tags of their text views,
 * and getJSONString turns those indexes back into the values sent. Photo paths and receiver codes
 * come back through onActivityResult, keyed by request code. Saving and deleting
 * both end with RESULT_OK and a "mode" extra that tells the caller what happened.
 */
package com.nordenia.wlbcommon.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.task.OaAsyncTask;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.photochooser.PhotoDisplayActivity;
import com.nordenia.wlbmiddleware.photochooser.PictureActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.HorizontalPhotoDisplay;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知新增和修改Activity
 */
public class NoticeEditActivity extends ActivitySupportParent implements View.OnClickListener {

    HorizontalPhotoDisplay photoDisplay;                                  //照片展示控件
    EditText edit_title;                                                       //标题
    EditText edit_context;                                                    //通知内容
    Button selectImage;                                                           //选择照片
    LinearLayout ll_announcementtype;                             //公告类型
    TextView textview_announcementtype;                               //公告类型
    TextView textview_prioritytype;                                            //优先级
    TextView textview_sendto;                                                   //发送给
    Button btn_delete;                                                              //删除
    /**
     * Photo paths used by the preview strip, the chooser, the single-photo viewer and the upload;
     * onActivityResult replaces or shrinks this list.
     */
    ArrayList<String> photos = new ArrayList<>();                         //照片
    /**
     * Set in setInitView, true only when rec is "0"; it decides whether a successful save reports
     * "insert" or "edit".
     */
    Boolean isInsert = true;                                                           //是否是新增模式
    /**
     * Set to "0" when the intent has no rec extra; also sent as the key when saving and deleting.
     */
    String rec;                                                                  //主键
    String sourceid;                                                             //来源id
    NoticeModel noticeModel;                                                 //通知实体
    String userCodes = "";                                                       //接收人编码
    String userNames = "";                                                      //接收人名称
    /**
     * priorityName and priorityType are parallel lists: one index gives both the label shown and
     * the value sent.
     */
    private List<String> priorityName;                                    //优先级名称
    private List<String> priorityType;                                     //优先级类型
    /**
     * Filled from the server reply; announcementName and announcementId stay aligned by index, and
     * the announcement text view's tag indexes both.
     */
    private List<String> announcementName;                         //公告类型名称
    private List<Integer> announcementId;                            //公告类型id
    /**
     * Set in setInitView from two server config values; when false, the type row is hidden, no
     * types are fetched and 0 is sent as the type.
     */
    Boolean showAnnouncement = true;                                 //是否显示公告类型


    /**
     * Order matters: setInitView must run first because it sets rec, isInsert and
     * showAnnouncement. iniParams must come before loadNoticeDetail, which looks up values in
     * priorityType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_notice_edit);

        if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
            initBOTitleBar();
        } else {
            getActionBar().setTitle(R.string.noticetitle);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setInitView();
        iniParams();
        if (!isInsert) {
            // noticeModel is assigned before getAnnouncementData because that method's reply
            // callback reads noticeModel.announcementid to preselect the type.
            noticeModel = (NoticeModel) getIntent().getSerializableExtra("detail");
            getAnnouncementData(false);
            loadNoticeDetail();
        }
    }

    /**
     * 初始化扁平主题头部View
     */
    private void initBOTitleBar() {

        FlatTitleWithScan(R.string.noticetitle);

        // Under the flat theme the scan button becomes the save button and runs the same
        // check-then-submit path as the action_submit menu item.
        getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_save_flattheme);

        getScanButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeybord();
                if (checkData()) {
                    sumbitNotice();
                }
            }
        });

    }

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(mContext);
        // The inflated menu_reply supplies the action_submit item that onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.menu_reply, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单项点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Submit goes ahead only when checkData passes; otherwise false is returned without
        // calling the parent. For home, a pending exit dialog also returns false and skips the
        // parent; otherwise the keyboard is closed and the parent handles the item.
        int itemId = item.getItemId();
        if (itemId == R.id.action_submit) {
            closeKeybord();
            if (!checkData()) {
                return result;
            }
            sumbitNotice();
        } else if (itemId == android.R.id.home) {
            if (shouldShowExitDialog()) {
                showExitDialog();
                return result;
            }
            closeKeybord();
        }

        result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * 是否显示返回时提示对话框(已编辑的情况)
     *
     * @return
     */
    private boolean shouldShowExitDialog() {

        // True only in insert mode with unsaved input. For example, rec "0" with an empty title
        // and content "hi" gives true. When rec is anything other than "0" the result is false, so
        // leaving an edit never asks.
        return "0".equals(rec) && (edit_title.getText().toString().trim().length() != 0 ||
                edit_context.getText().toString().trim().length() != 0 ||
                photos.size() != 0);
    }

    /**
     * 显示返回时提示对话框(已编辑的情况)
     */
    private void showExitDialog() {

        // The dialog cannot be cancelled, so the user must choose: OK closes the keyboard and
        // finishes, Cancel only dismisses.
        AlertDialog dlg = new AlertDialog.Builder(mContext)
                .setTitle(R.string.exit_hint_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        closeKeybord();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }

                })
                .show();
        dlg.show();
    }

    /**
     * 将通知上传
     */
    private void sumbitNotice() {
        // OaAsyncTask gets the current photo paths and the form JSON under the "SaveNotice"
        // action; any exception while building or starting it is only printed.
        try {
            OaAsyncTask asyncTask = new OaAsyncTask(mContext,
                    "SaveNotice",
                    this.photos,
                    this.getJSONString(),
                    new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                        @Override
                        public void doHttpSucess(JSONObject result) {
                            try {
                                // A non-zero code shows the server message and keeps the form
                                // open. Code 0 returns RESULT_OK with "mode" set to "insert" or
                                // "edit" and closes the screen.
                                if (result.getInt("code") != 0) {
                                    ToastUtil.showMessage(mContext, result.getString("message"));
                                } else {
                                    ToastUtil.showMessage(mContext, R.string.submit_success);
                                    Intent intent = new Intent();
                                    intent.putExtra("mode", isInsert ? "insert" : "edit");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            asyncTask.execute(new Integer[]{1000});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化优先级
     */
    private void iniParams() {
        // Three fixed priorities. Their order must match priorityType because the two lists share
        // indexes, and index 0 is the default tag set in setInitView.
        priorityName = new ArrayList<>();
        priorityName.add("普通");
        priorityName.add("置顶");
        priorityName.add("精华");

        priorityType = new ArrayList<>();
        priorityType.add("ordinary");
        priorityType.add("top");
        priorityType.add("essence");

        // Left empty here; only getAnnouncementData fills these lists.
        announcementName = new ArrayList<>();
        announcementId = new ArrayList<>();
    }

    /**
     * 显示通知内容
     */
    private void loadNoticeDetail() {
        edit_title.setText(noticeModel.title);
        edit_context.setText(noticeModel.context);

        // Maps the stored priority to its index. For example, "top" gives 1, so the label "置顶" is
        // shown and tag 1 later sends "top" again. An unknown value gives -1 and leaves the
        // default tag 0, which sends "ordinary".
        int index = priorityType.indexOf(noticeModel.prioritytype);
        if (index >= 0) {
            textview_prioritytype.setText(priorityName.get(index));
            textview_prioritytype.setTag(index);
        }

        // Receiver codes and names are kept so CheckUserActivity opens with the current selection
        // and the codes can be submitted as noticerid.
        userCodes = noticeModel.noticerid;
        userNames = noticeModel.noticername;
        if (userCodes.equals("")) {
            textview_sendto.setText(getResources().getString(R.string.notice_edit_defaultsendto));
        } else {
            textview_sendto.setText(userNames);
        }

        //显示通知图片
        if (!"".equals(noticeModel.imagename)) {
            // Replaces the photos list with entries built from the model's image path and names,
            // so a later save sends these entries.
            photos = CommonUtil.getImageUrlList(mContext, noticeModel.imagepath, noticeModel.imagename);
            photoDisplay.setmPaths(photos);
        }

        //通知无回复或当前用户为管理员时可以删除
        if (noticeModel.replaycount == 0 || WlbMiddlewareApplication.ISMANAGER) {
            btn_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取公告类型数据
     *
     * @param showDialog 是否显示公告类型选择框
     */
    private void getAnnouncementData(final boolean showDialog) {
        // Does nothing when showAnnouncement is false, so neither the preselection nor the dialog
        // happens in that case.
        if (showAnnouncement) {
            HttpUtils.httpGetArray(mContext, new String[]{"FuncType"}, new String[]{"GetAnnouncementtype"},
                    -1, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
                        @Override
                        public void doHttpSucess(JSONArray result) {
                            // Both lists are cleared before refilling so repeated calls do not
                            // pile up entries.
                            announcementName.clear();
                            announcementId.clear();
                            for (int i = 0; i < result.length(); i++) {
                                try {
                                    JSONObject jsonObject = result.getJSONObject(i);
                                    announcementName.add(jsonObject.getString("name"));
                                    announcementId.add(jsonObject.getInt("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // showDialog false is the edit-mode preload: it looks up
                            // noticeModel.announcementid in announcementId and stores that index
                            // as the tag. true comes from a user tap: with no types a message is
                            // shown, otherwise a single-choice dialog opens with the current tag
                            // checked.
                            if (!showDialog) {
                                int i = announcementId.indexOf(noticeModel.announcementid);
                                if (i >= 0) {
                                    textview_announcementtype.setText(announcementName.get(i));
                                    textview_announcementtype.setTag(i);
                                }
                            } else if (announcementName.size() == 0) {
                                ToastUtil.showMessage(mContext, R.string.EditNotice_msg_notexsitannouncement);
                            } else {
                                AlertDialog dlg = new AlertDialog.Builder(mContext)
                                        .setTitle(R.string.notice_edit_announcementtype)
                                        .setSingleChoiceItems(announcementName.toArray(new CharSequence[announcementName.size()]),
                                                (int) textview_announcementtype.getTag(), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                        textview_announcementtype.setTag(whichButton);
                                                        textview_announcementtype.setText(announcementName.get(whichButton));
                                                    }
                                                }
                                        ).create();

                                dlg.show();
                            }
                        }
                    },
                    null,
                    new HttpAsyncTaskBase.OnHttpErroListener() {
                        @Override
                        public void doHttpError() {
                            ToastUtil.showMessage(mContext, R.string.connect_error);
                        }
                    }, false);
        }
    }

    /**
     * 初始化控件
     */
    private void setInitView() {

        // Missing extras default to "0", and rec "0" means insert mode.
        rec = getIntent().hasExtra("rec") ? getIntent().getStringExtra("rec") : "0";
        sourceid = getIntent().hasExtra("sourceid") ? getIntent().getStringExtra("sourceid") : "0";
        isInsert = rec.equals("0");
        // Both server config values must match for the announcement type to be used; otherwise its
        // row is hidden below.
        showAnnouncement = getServerConfigByInteger("Version2") == 3680 && getServerConfigByFloat("CMGMVersion") >= 14.8;

        edit_title = (EditText) findViewById(R.id.edit_title);
        edit_title.addTextChangedListener(new InputTextWatcher(edit_title));
        edit_context = (EditText) findViewById(R.id.edit_context);
        edit_context.addTextChangedListener(new InputTextWatcher(edit_context));
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        ll_announcementtype = (LinearLayout) findViewById(R.id.ll_announcementtype);
        textview_announcementtype = (TextView) findViewById(R.id.textview_announcementtype);
        textview_announcementtype.setOnClickListener(this);
        // Tag 0 is the default selected index; the dialog uses it for its initial check, and
        // getJSONString uses it until the user picks a type.
        textview_announcementtype.setTag(0);
        if (!showAnnouncement) {
            ll_announcementtype.setVisibility(View.GONE);
        }

        textview_sendto = (TextView) findViewById(R.id.textview_sendto);
        textview_sendto.setOnClickListener(this);

        textview_prioritytype = (TextView) findViewById(R.id.textview_prioritytype);
        textview_prioritytype.setOnClickListener(this);
        textview_prioritytype.setTag(0);

        photoDisplay = (HorizontalPhotoDisplay) findViewById(R.id.hp);
        // Tapping a photo opens PictureActivity with the path stored in the view's tag; its result
        // removes that path.
        photoDisplay.setOnImageClick(new HorizontalPhotoDisplay.OnImgClick() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PictureActivity.class);
                intent.putExtra("path", v.getTag().toString());
                startActivityForResult(intent, WlbMiddlewareApplication.REQUESTCODE_DELETEPIC);
            }
        });

        selectImage = (Button) findViewById(R.id.tochoosepic);
        selectImage.setOnClickListener(this);

    }

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tochoosepic) {
            Intent intent = new Intent();
            intent.setClass(mContext, PhotoDisplayActivity.class);
            intent.putStringArrayListExtra("paths", photos);
            startActivityForResult(intent, WlbMiddlewareApplication.REQUESTCODE_TO_PHOTOCHOOSE);
        } else if (v.getId() == R.id.textview_prioritytype) {   //优先级对话框
            // The tag holds the checked index; picking an item stores the new index and shows its
            // label.
            AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.notice_edit_prioritytype)
                    .setSingleChoiceItems(priorityName.toArray(new CharSequence[priorityName.size()]),
                            (int) textview_prioritytype.getTag(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    textview_prioritytype.setTag(whichButton);
                                    textview_prioritytype.setText(priorityName.get(whichButton));
                                }
                            }
                    ).create();

            dlg.show();
        } else if (v.getId() == R.id.textview_announcementtype) {   //公告类型对话框
            // Types are fetched on every tap. In insert mode the lists stay empty until this runs,
            // and while they are empty checkData rejects submission if showAnnouncement is true.
            getAnnouncementData(true);
        } else if (v.getId() == R.id.textview_sendto) {
            Intent intent = new Intent();
            intent.putExtra("usercodes", userCodes);
            intent.putExtra("type", "notice");
            intent.setClass(mContext, CheckUserActivity.class);
            startActivityForResult(intent, TO_SELECTUSER);
        } else if (v.getId() == R.id.btn_delete) {   //删除
            // Delete runs only after the user confirms; the dialog cannot be dismissed without a
            // choice.
            AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.delete_hint_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            deleteNotice();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
            dlg.show();
        }
    }

    /**
     * 删除通知
     */
    private void deleteNotice() {
        // Posts DeleteNotice with noticerec and sourceid added by the process listener. Code 0
        // shows the server message if it is non-empty (otherwise a default text), returns "mode"
        // "delete" with the deleted rec, and closes. Any other code shows the message or a failure
        // text and keeps the screen open.
        HttpUtils.httpPostObject(mContext, new String[]{"FuncType"}, new String[]{"DeleteNotice"},
                R.string.deleteing, 0,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                    @Override
                    public void doHttpSucess(JSONObject result) {
                        try {
                            if (result.getInt("code") == 0) {
                                if (result.getString("message").compareTo("") != 0) {
                                    ToastUtil.showMessage(mContext, result.getString("message"));
                                } else {
                                    ToastUtil.showMessage(mContext, R.string.delete_success);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("mode", "delete");
                                intent.putExtra("deleterec",rec);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                if (result.getString("message").compareTo("") != 0) {
                                    ToastUtil.showMessage(mContext, result.getString("message"));
                                } else {
                                    ToastUtil.showMessage(mContext, R.string.delete_fail);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ,
                new HttpAsyncTaskBase.OnHttpProcessListener() {
                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
                        nameValuePairs.add(new BasicNameValuePair("noticerec", rec));
                        nameValuePairs.add(new BasicNameValuePair("sourceid", sourceid));
                        return true;
                    }
                }, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so photos and receivers stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == WlbMiddlewareApplication.REQUESTCODE_TO_PHOTOCHOOSE) {        //照片选择
                // The chooser's list replaces the whole photos list instead of being added to it.
                photos = data.getStringArrayListExtra("photos");
                photoDisplay.setmPaths(photos);
            } else if (requestCode == TO_SELECTUSER) {     //选择接收人返回
                userCodes = data.getStringExtra("usercodes");
                userNames = data.getStringExtra("usernames");
                // An empty code string shows the default receiver label instead of names.
                if (userCodes.equals("")) {
                    textview_sendto.setText(getResources().getString(R.string.notice_edit_defaultsendto));
                } else {
                    textview_sendto.setText(userNames);
                }
            } else if (requestCode == WlbMiddlewareApplication.REQUESTCODE_DELETEPIC) {     //照片编辑返回
                String path = data.getStringExtra("path");
                // Removes the first entry equal to the returned path; if none matches, the list is
                // unchanged.
                photos.remove(path);
                photoDisplay.setmPaths(photos);
            }
        }
    }

    /**
     * 将相关数据转为JSONObject对象
     *
     * @return JSONObject对象
     */
    private JSONObject getJSONString() {
        // Builds the save payload. For example, priority tag 1 sends "top". The announcement id is
        // sent only when types are enabled and loaded, otherwise 0. Text fields are trimmed to
        // match checkData. A JSONException is printed and the partly filled object is returned.
        JSONObject notice = new JSONObject();
        try {
            notice.put("rec", rec);
            notice.put("sourceid", sourceid);
            notice.put("title", edit_title.getText().toString().trim());
            notice.put("comment", edit_context.getText().toString().trim());
            notice.put("noticerid", userCodes);
            notice.put("prioritytype", priorityType.get((int) textview_prioritytype.getTag()));
            if (showAnnouncement && announcementId.size() > 0) {
                notice.put("announcementtype", announcementId.get((int) textview_announcementtype.getTag()));
            } else {
                notice.put("announcementtype", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notice;
    }

    /**
     * 验证标题、内容、公告类型和网络状态
     *
     * @return 验证结果
     */
    private boolean checkData() {
        boolean flag = false;

        String title = edit_title.getText().toString().trim();
        String context = edit_context.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty title, empty content, missing
        // announcement type (only when enabled), then no network. Only input that passes all of
        // them returns true.
        if (title.length() == 0) {
            Toast.makeText(mContext, R.string.SendNotice_msg_wrongnulltitle, Toast.LENGTH_LONG).show();
            edit_title.setFocusable(true);
        } else if (context.length() == 0) {
            Toast.makeText(mContext, R.string.SendNotice_msg_wrongnullcontent, Toast.LENGTH_LONG).show();
            edit_context.setFocusable(true);
        } else if (showAnnouncement && (announcementId.size() == 0 || textview_announcementtype.getText().equals(""))) {
            Toast.makeText(mContext, R.string.SendNotice_msg_wrongnullannouncement, Toast.LENGTH_LONG).show();
        } else if (WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
            flag = true;
        } else {
            ToastUtil.showMessage(mContext, R.string.network_error);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        // The photo cache is cleared before the parent's teardown runs.
        photoDisplay.clearCache();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is caught under the same rule as the home button, so both ways out ask before new
        // input is discarded.
        if (keyCode == KeyEvent.KEYCODE_BACK && shouldShowExitDialog()) {
            showExitDialog();
            //已弹出提示框，不再交给系统处理返回键
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name so the statistics pair
        // up.
        StatService.onPageStart(NoticeEditActivity.this, "NoticeEditActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(NoticeEditActivity.this, "NoticeEditActivityp");
    }

}
