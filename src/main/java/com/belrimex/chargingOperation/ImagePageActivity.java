/*
 * Shows each url or path in the "picurlList" extra as one full-screen page of a ViewPager, loading
 * it through the base class's image loader, and opens at the "selectPos" index. Tapping any page
 * finishes the activity.
 */
package com.belrimex.chargingOperation;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrimex.base.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen viewer of the pictures in "picurlList", opened at "selectPos"; a tap closes it.
 */
public class ImagePageActivity extends BaseActivity {

    private ViewPager vp_image;
    private ArrayList<String> picurlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepage);
        // Callers must pass this list: getCount reads its size without a null check.
        picurlList = getIntent().getStringArrayListExtra("picurlList");
        vp_image = (ViewPager) findViewById(R.id.vp_image);
        vp_image.setAdapter(new ImagePagerAdapter());
        // false skips the scroll animation; ViewPager clamps an index past the end to the last
        // page.
        vp_image.setCurrentItem(getIntent().getIntExtra("selectPos", 0), false);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picurlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object of each page is the ImageView returned by instantiateItem, so
            // comparing identities is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getImageLoader().displayImage(picurlList.get(position), imageView, getImageLoaderOptions());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed once they leave the range ViewPager keeps, so only a few
            // ImageViews exist at any time.
            container.removeView((View) object);
        }
    }
}
