/*
 * Feeds a ViewPager from a list of image file paths. The list's size is the page count. A page is
 * built only when the pager asks for that position: its ImageView is decoded from the path and
 * added to the container. The page is removed again when the pager drops it, and the ImageView
 * itself serves as the page's key.
 */
package com.melsano.air.call.manager.code;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

// One full-screen page per image path, for ImageFullScreenViewActivity's ViewPager.
public class ImagePagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final ArrayList<String> mFilePaths;

    public ImagePagerAdapter(Context context, ArrayList<String> filePaths) {
        mContext = context;
        mFilePaths = filePaths;
    }

    @Override
    public int getCount() {
        return mFilePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key, so an identity check is all the
        // pager needs here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeFile(mFilePaths.get(position)));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
