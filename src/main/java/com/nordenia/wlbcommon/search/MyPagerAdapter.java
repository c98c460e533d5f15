/*
 * Supplies one ImageView per picture name to a ViewPager and adds a matching dot to an indicator
 * layout for each page it builds. Image URLs are built from the picture name and loaded through
 * AsyncImageLoader. Once loaded, each image is set on whichever pager child still carries that URL
 * as its tag. The nested PictureAdapter does the same tag-based loading for the rows of a
 * ListView, reading "picpath" instead of "name".
 */
package com.nordenia.wlbcommon.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.util.ImageTools;

import java.util.List;
import java.util.Map;

class MyPagerAdapter extends PagerAdapter
{
    /**
     * Shared by all pages; its callback finds the target view by tag rather than holding a
     * reference to it.
     */
    AsyncImageLoader loader;
    Context mContext;
    ViewPager mPager;
    List<? extends Map<String, ?>> mList;
    /**
     * Indicator container; only the four-argument constructor sets it, and instantiateItem adds a
     * dot to it for every page.
     */
    LinearLayout mLayout;

    public MyPagerAdapter()
    {

    }

    public MyPagerAdapter(Context context, List<? extends Map<String, ?>> list, ViewPager pager)
    {
        this.mContext = context;
        this.mList = list;
        this.mPager = pager;
        loader = new AsyncImageLoader(true);
    }

    public MyPagerAdapter(Context context, List<? extends Map<String, ?>> list, ViewPager pager, LinearLayout layout)
    {
        this.mContext = context;
        this.mList = list;
        this.mPager = pager;
        mLayout = layout;
        loader = new AsyncImageLoader(true);
    }

    @Override
    public int getCount()
    {
        // The page count follows the list size at the moment the pager asks, so the list must be
        // complete before the adapter is attached.
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        // instantiateItem returns the ImageView itself as the page key, so a view belongs to a
        // page exactly when it is that same object.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView imgView = new ImageView(mContext);

        // For a name such as a.jpg this gives Pics/PTypeImages/a.jpg, a relative path that is
        // turned into a full server address below.
        String picpath =   "Pics/PTypeImages/" + "" + mList.get(position).get("name");
        if ("".equals(picpath))
        {
            imgView.setImageResource(R.drawable.message_placeholder_picture);
        } else
        {
            picpath = ImageTools.getServerImageUrl(picpath, mContext);
            // The tag lets the callback find this view again: for a loaded URL it looks up the
            // pager child with the same tag, and sets the drawable only if that view is still in
            // the pager.
            imgView.setTag(picpath);
            Drawable cacheDrawable = loader.loadDrawable(picpath, new AsyncImageLoader.ImageCallback()
            {
                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl)
                {
                    ImageView imageViewByTag = (ImageView) mPager.findViewWithTag(imageUrl);
                    if (imageDrawable != null && imageViewByTag != null)
                    {
                        imageViewByTag.setImageDrawable(imageDrawable);
                    }
                }
            });
            // Sets whatever loadDrawable returned right away; the callback fills the view later,
            // when the image arrives.
            imgView.setImageDrawable(cacheDrawable);
        }
        container.addView(imgView, position);
        // Every page adds one dot, dot1_w by default and dot2_w for position 0, so the first page
        // starts out marked as selected before any page change is reported.
        ImageView img = new ImageView(mContext);
        img.setImageResource(R.drawable.dot1_w);
        if (position == 0)
        {
            img.setImageResource(R.drawable.dot2_w);
        }
        // The dot's index equals the page position, which the activity's page listener relies on
        // when it recolors the dots.
        mLayout.addView(img, position);
        return imgView;
    }

    /**
     * ListView adapter kept alongside the pager adapter; it loads each row's image by tag through
     * mListView, which only the three-argument constructor sets.
     */
    @Deprecated
    class PictureAdapter extends BaseAdapter
    {
        AsyncImageLoader loader;
        Context mContext;
        ListView mListView;
        List<? extends Map<String, ?>> mList;

        public PictureAdapter()
        {

        }

        public PictureAdapter(Context context, List<? extends Map<String, ?>> list)
        {
            this.mContext = context;
            this.mList = list;

            loader = new AsyncImageLoader(true);
        }

        public PictureAdapter(Context context, List<? extends Map<String, ?>> list, ListView listView)
        {
            this.mContext = context;
            this.mList = list;
            mListView = listView;
            loader = new AsyncImageLoader(true);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount()
        {
            return mList.size();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Map<String, Object> getItem(int position)
        {
            return (Map<String, Object>) mList.get(position);
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A row view is inflated only when no convertView is given; the image is set for the
            // current item on new and recycled row views alike.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_imageview_listview, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                // The holder is stored on the row view, so a recycled view gives it back in the
                // else branch without another findViewById.
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            String picpath = "" + getItem(position).get("picpath");
            if ("".equals(picpath))
            {
                holder.path = picpath;
                holder.img.setTag(holder.path);
                holder.img.setImageResource(R.drawable.message_placeholder_picture);
            } else
            {
                holder.path = ImageTools.getServerImageUrl(picpath, mContext);
                holder.img.setTag(holder.path);
                Drawable cacheDrawable = loader.loadDrawable(holder.path, new AsyncImageLoader.ImageCallback()
                {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl)
                    {
                        ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
                        if (imageDrawable != null && imageViewByTag != null)
                        {
                            imageViewByTag.setImageDrawable(imageDrawable);
                        }
                    }
                });
                holder.img.setImageDrawable(cacheDrawable);
            }
            return convertView;
        }

        class ViewHolder
        {
            ImageView img;
            String path;
        }
    }
}
