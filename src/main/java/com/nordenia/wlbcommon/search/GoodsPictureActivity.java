/*
 * Shows the pictures of one product as swipeable pages, with a row of dots marking the current
 * page. onCreate reads the product id and starts an HTTP request. The request's success callback
 * fills the shared list with picture names and posts a message to handleResult, which wires up the
 * ViewPager, MyPagerAdapter and the page listener. The list and picAmount are shared by the
 * callback, the handler and the listener, so the pager is set up only after the list is complete.
 */
package com.nordenia.wlbcommon.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品图片，横向滑动
 */
public class GoodsPictureActivity extends ActivitySupport
{

    ViewPager view_pager; //图片滑动的ViewPager
    LinearLayout indicator;//图片滑动点容器
    FrameLayout pager_layout;//图片滑动区域

    /**
     * Product id sent as PTypeID; it stays empty when the intent carries no "typeid" extra.
     */
    private String typeid = "";
    /**
     * Set from list.size() in the handler; the page listener loops over this many indicator dots.
     */
    int picAmount = 0;//图片的张数
    /**
     * One map per picture, with the file name under "name"; the HTTP callback fills it and
     * MyPagerAdapter reads it.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodspicture);
        getActionBar().setTitle(R.string.goodspicture);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("typeid"))
        {
            typeid = getIntent().getStringExtra("typeid");
        } else
        {
            typeid = "";
        }
        getData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onPause uses the same page name, so the statistics SDK can pair the start and end of the
        // visit.
        StatService.onPageStart(this, "GoodsPictureActivityp");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        StatService.onPageEnd(this, "GoodsPictureActivityp");
    }

    /**
     * 获取数据并显示
     */
    private List<? extends Map<String, ?>> getData()
    {
        // Requests FuncType=GetPTypePic and shows the R.string.loading message; the process
        // listener below appends the product id. The call is asynchronous, so the list returned at
        // the end is normally still empty and is filled later by the success callback.
        HttpUtils.httpGetObject(
                mContext,
                new String[]{
                        "FuncType"},
                new String[]{
                        "GetPTypePic"},
                R.string.loading,
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>()
                {

                    @Override
                    public void doHttpSucess(JSONObject obj)
                    {
                        try
                        {
                            // A count of "0" shows the no-picture text and returns before any
                            // message is sent, so the pager is never set up. A missing count key
                            // is only logged, and the URL loop still runs.
                            if (obj.getString("count").equals("0"))
                            {
                                TextView noPicture = (TextView) findViewById(R.id.noPicture);
                                noPicture.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }
                        // Reads the keys URL1, URL2 and so on, up to the total number of keys in
                        // the object, which includes count. For a reply holding count and
                        // URL1..URL3 (4 keys), it tries URL1..URL4. URL4 throws JSONException,
                        // which is logged, and its map is not added, leaving 3 entries.
                        for (int i = 1; i <= obj.length(); i++)
                        {
                            Map map = new HashMap<String, Object>();
                            try
                            {
                                map.put("name", obj.getString("URL" + i));
                                list.add(map);
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                        }
                        handleResult.sendEmptyMessage(1);
                    }

                }, new HttpAsyncTaskBase.OnHttpProcessListener()
                {
                    @Override
                    public boolean doHttpProcess(List<NameValuePair> nameValuePairs)
                    {
                        // Adds the product id to the request parameters before the request is
                        // sent.
                        nameValuePairs.add(new BasicNameValuePair("PTypeID", typeid));
                        return true;
                    }
                }, new HttpAsyncTaskBase.OnHttpErroListener()
                {
                    @Override
                    public void doHttpError()
                    {
                        ToastUtil.showMessage(mContext, R.string.connect_error);
                    }
                }, false);

        return list;
    }

    /**
     * 图片滚动监听器
     */
    class MyOnpageChangelistener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
            // Redraws the surrounding frame on every scroll step; the field is null until the
            // handler has set it.
            if (pager_layout != null)
            {
                pager_layout.invalidate();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
         */
        @Override
        public void onPageSelected(int index)
        {
            // Dot i of the indicator stands for page i, matching the order in which MyPagerAdapter
            // adds the dots; the selected page gets dot2_w and all others get dot1_w.
            for (int i = 0; i < picAmount; i++)
            {
                View v = indicator.getChildAt(i);
                if (i == index)
                {
                    ((ImageView) v).setImageResource(R.drawable.dot2_w);
                } else
                {
                    ((ImageView) v).setImageResource(R.drawable.dot1_w);
                }
            }
        }
    }

    /**
     * 绑定Handler，获取返回结果
     */
    private Handler handleResult = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the looper of the thread that created the activity, so touching views here
            // is allowed. An empty list, for example when every URL key failed, shows the
            // no-picture text instead of the pager.
            picAmount = list.size();
            if (picAmount == 0)
            {
                TextView noPicture = (TextView) findViewById(R.id.noPicture);
                noPicture.setVisibility(View.VISIBLE);
            } else
            {
                pager_layout = (FrameLayout) findViewById(R.id.pager_layout);
                view_pager = (ViewPager) findViewById(R.id.view_pager);
                indicator = (LinearLayout) findViewById(R.id.indicator);
                view_pager.setAdapter(new MyPagerAdapter(mContext, list, view_pager, indicator));
                view_pager.setOnPageChangeListener(new MyOnpageChangelistener());
                // Keeping every page alive means each page is built only once, so instantiateItem,
                // which also appends an indicator dot, adds exactly picAmount dots.
                view_pager.setOffscreenPageLimit(picAmount);
                view_pager.setPageMargin(10); //设置page间的间距
                // Touches anywhere in the surrounding frame, including outside the pager's own
                // bounds, are forwarded to the pager so they also swipe it.
                pager_layout.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return view_pager.dispatchTouchEvent(event);
                    }
                });
            }
        }
    };

}
