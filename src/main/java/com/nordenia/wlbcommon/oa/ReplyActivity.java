/*
 * Runs the reply screen for an OA item: the user types text, optionally attaches photos, and the
 * reply is posted to the server. Submission goes through checkData and then Reply, which is
 * reached either from the menu's submit action or, in the flat theme, from the title bar's save
 * button. The photos list is the state shared by the picker callbacks, the preview strip and the
 * upload task, and it is kept in step through onActivityResult. On a success code the server's
 * reply fields are packed into a ReplayModel, handed back to the caller with RESULT_OK, and the
 * screen finishes.
 */
package com.nordenia.wlbcommon.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.ReplayModel;
import com.nordenia.wlbcommon.task.OaAsyncTask;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.photochooser.PhotoDisplayActivity;
import com.nordenia.wlbmiddleware.photochooser.PictureActivity;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.view.HorizontalPhotoDisplay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复界面
 */
public class ReplyActivity extends ActivitySupportParent implements View.OnClickListener {

    EditText edit_context;
    HorizontalPhotoDisplay photoDisplay;
    Button selectImage;
    /**
     * Local paths of the attached images. The whole list is replaced by the picker result, a single
     * path is removed by the preview result, and the list is passed to OaAsyncTask for upload.
     */
    ArrayList<String> photos = new ArrayList<String>();

    String rec;
    String sourceid;
    String secoundReplay;
    String funcType;
    String operation;
    /**
     * When true, checkData accepts empty or whitespace-only text, so a reply can be sent with only
     * photos or with nothing at all.
     */
    boolean isAllowEmpty = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWlbMiddlewareApplication().addActivity(this);
        setContentView(R.layout.activity_reply);

        // The caller may pass a "title" extra; when it is absent the bar falls back to "回复".
        String title;
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        } else {
            title = "回复";
        }

        if (WlbMiddlewareApplication.THEMES.equals("flattheme")) { //压扁风格
            initBOTitleBar(title);

        } else { //传统风格
            getActionBar().setTitle(title);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setInitView();
    }

    private void initBOTitleBar(String title) {
        // In the flat theme the scan button is repurposed as a save button and runs the same
        // check-then-Reply path as the menu's action_submit.
        FlatTitleWithScan(title);
        getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_save_flattheme);
        getScanButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeybord();
                if (checkData()) {
                    Reply();
                }
            }
        });
    }

    private void setInitView() {
        edit_context = (EditText) findViewById(R.id.edit_context);

        photoDisplay = (HorizontalPhotoDisplay) findViewById(R.id.hp);
        // Tapping a thumbnail opens PictureActivity with that thumbnail's tag as the path. If that
        // activity returns RESULT_OK with a path, onActivityResult removes it from photos.
        photoDisplay.setOnImageClick(new HorizontalPhotoDisplay.OnImgClick() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PictureActivity.class);
                String path = view.getTag().toString();
                intent.putExtra("path", path);
                startActivityForResult(intent, WlbMiddlewareApplication.REQUESTCODE_DELETEPIC);
            }
        });

        selectImage = (Button) findViewById(R.id.tochoosepic);
        selectImage.setOnClickListener(this);

        funcType = getIntent().getStringExtra("funcType");
        rec = getIntent().getStringExtra("rec");
        // sourceid, secoundReplay and operation fall back to "" when the extra is missing. rec and
        // funcType are read without a default, so they are null if the caller omits them.
        sourceid = getIntent().hasExtra("sourceid") ? getIntent().getStringExtra("sourceid") : "";
        isAllowEmpty = getIntent().getBooleanExtra("isAllowEmpty", false);
        secoundReplay = getIntent().hasExtra("secoundReplay") ? getIntent().getStringExtra("secoundReplay") : "";
        operation = getIntent().hasExtra("operation") ? getIntent().getStringExtra("operation") : "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(mContext);
        inflater.inflate(R.menu.menu_reply, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_submit:
                closeKeybord();
                // When validation fails, false is returned without calling super, and checkData
                // has already shown the reason. On success, control falls through to super after
                // Reply has started.
                if (checkData()) {
                    Log.v("photos-----------------", photos.toString());
                    Reply();
                } else {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the upload of photos and the JSON from getJSONString under funcType. The activity
     * stays open until the listener sees code 0; on any other code only the server message is
     * toasted.
     */
    private void Reply() {
        try {

            OaAsyncTask asyncTask = new OaAsyncTask(mContext, funcType, photos, getJSONString(),
                    new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
                        @Override
                        public void doHttpSucess(JSONObject result) {
                            try {
                                // The server message is shown before the code is checked, so both
                                // successes and failures are reported to the user.
                                ToastUtil.showMessage(mContext, result.getString("message"));
                                if (result.getInt("code") == 0) {
                                    ReplayModel replyModel = new ReplayModel();
                                    replyModel.id = result.getString("rec");
                                    replyModel.sourceid = result.getString("sourceid");
                                    // With username "A" and secondaryusername "B" the author reads
                                    // "A 回复 B". With an empty secondaryusername it is just "A".
                                    if (result.getString("secondaryusername").equals(""))// 把回复姓名改变显示
                                        replyModel.author = result.getString("username");
                                    else
                                        replyModel.author = result.getString("username") + " 回复 " + result.getString("secondaryusername");
                                    replyModel.authorid = result.getString("replayid");
                                    replyModel.context = result.getString("content");
                                    // replaytime is taken as epoch milliseconds and formatted for
                                    // display.
                                    replyModel.date = CommonUtil.DateTimeToNoticeString("", new Date(result.getLong("replaytime")));
                                    replyModel.haspicture = result.getBoolean("haspicture");
                                    replyModel.picpath = result.getString("picpath");
                                    replyModel.picname = result.getString("picname");
                                    Log.i("公告回复++++++++++", "haspic:" + result.getBoolean("haspicture") + " picpath:" + result.getString("picpath") + "picname:" + result.getString("picname"));
                                    /**
                                     * 把个人图片的url传入数据列表中
                                     */
                                    String userpicpath = result.getString("userpicpath");
                                    String userpicname = result.getString("userpicname");
                                    // The avatar URL is built only when both parts are non-empty.
                                    // The file name is URL-encoded as UTF-8 and appended to the
                                    // path, and the result is resolved through ImageTools.
                                    // Otherwise the URL is "".
                                    if (!userpicpath.equals("") && !userpicname.equals("")) {
                                        replyModel.authorpicurl = ImageTools.getServerImageUrl(userpicpath + URLEncoder.encode(userpicname, "UTF-8"), mContext);
                                    } else {
                                        replyModel.authorpicurl = "";
                                    }
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("reply", replyModel);
                                    intent.putExtras(bundle);
                                    // Returns the new reply to the caller as the Serializable
                                    // extra "reply". A JSONException from any missing field above
                                    // skips this, so the screen stays open.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            asyncTask.execute(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from the values read in setInitView plus the trimmed text, so
     * leading and trailing whitespace is never sent.
     */
    private JSONObject getJSONString() {
        JSONObject notice = new JSONObject();
        try {
            notice.put("rec", rec);
            notice.put("sourceid", sourceid);
            notice.put("secoundreplay", secoundReplay);
            notice.put("operation", operation);
            notice.put("content", edit_context.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notice;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tochoosepic) {

            Intent intent = new Intent();
            intent.setClass(mContext, PhotoDisplayActivity.class);

            // Passes the current selection to the picker so it opens with these paths already
            // chosen. The picker's result replaces the list.
            intent.putStringArrayListExtra("paths", photos);
            startActivityForResult(intent, WlbMiddlewareApplication.REQUESTCODE_TO_PHOTOCHOOSE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, so cancelling either screen leaves photos
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == WlbMiddlewareApplication.REQUESTCODE_TO_PHOTOCHOOSE) {
                // The returned list replaces photos entirely rather than being merged with it. The
                // preview strip is refreshed from the same extra.
                photos = data.getStringArrayListExtra("photos");
                photoDisplay.setmPaths(data.getStringArrayListExtra("photos"));

            } else if (requestCode == WlbMiddlewareApplication.REQUESTCODE_DELETEPIC) {
                String path = data.getStringExtra("path");
                // Removes the first entry equal to the returned path. If the path is not in the
                // list, photos stays as it was.
                photos.remove(path);
                photoDisplay.setmPaths(photos);
            }
        }
    }

    /**
     * The network check runs first, so with no connection only the network toast appears, even
     * when the text is empty.
     */
    private boolean checkData() {
        if (!WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
            ToastUtil.showMessage(mContext, R.string.network_error);
            return false;
        }

        String context = edit_context.getText().toString().trim();
        // The text is trimmed before the length check, so input of only spaces counts as empty.
        if (!isAllowEmpty && context.length() == 0) {
            Toast.makeText(mContext, R.string.SendNotice_msg_wrongnullcontent, Toast.LENGTH_LONG).show();
            edit_context.setFocusable(true);
            return false;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly: a non-cancelable dialog asks first. OK finishes without
        // submitting, and Cancel keeps the draft. false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.exit_hint_message)
                    .setCancelable(false)
                    .setPositiveButton(
                            R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            }).show();
            dlg.show();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and is closed in onPause under the same tag, so the two tags
        // must stay identical.
        StatService.onPageStart(this, "ReplyActivityp");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "ReplyActivityp");
    }
}//end ReplyActivity
