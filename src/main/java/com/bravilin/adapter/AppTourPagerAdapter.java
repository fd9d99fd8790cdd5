/*
 * Pages a ViewPager through a list of drawable resource ids, with one page per id. instantiateItem
 * inflates the page layout, fills its image, title and description through buildView, and inserts
 * it into the pager. destroyItem removes that same view. Each page view also serves as its own key
 * object, which isViewFromObject matches by identity. Position indexes the image list and both
 * string arrays, so each array needs at least as many entries as the image list has.
 */
package com.bravilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravilin.R;

import java.util.List;

public class AppTourPagerAdapter extends PagerAdapter {

    private final List<Integer> mImagesResources;
    private final Activity mActivity;

    public AppTourPagerAdapter(Activity activity, List<Integer> imagesResources) {
        this.mImagesResources = imagesResources;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mImagesResources.size();
    }

    @Override
    public boolean isViewFromObject(View container, Object object) {
        return container == ((View) object);
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no root, so its root layout parameters are dropped and the
        // pager supplies its own when the view is added.
        View view = inflater.inflate(R.layout.win_pic_app_tour_page, null);
        buildView(view, position);
        ((ViewPager) collection).addView(view, 0);
        return view;

    }

    private void buildView(View view, int position) {
        ImageView iv = (ImageView) view.findViewById(R.id.app_tour_image);
        iv.setImageResource(mImagesResources.get(position));

        TextView title = (TextView) view.findViewById(R.id.app_tour_title);
        // The string array is read again for each page, and the entry at the page's position is
        // used, so page 2 shows the third title.
        title.setText(mActivity.getResources().getStringArray(R.array.app_tour_title)[position]);

        TextView desc = (TextView) view.findViewById(R.id.app_tour_description);
        desc.setText(mActivity.getResources().getStringArray(R.array.app_tour_description)[position]);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state across save and restore.
        return null;
    }

}
