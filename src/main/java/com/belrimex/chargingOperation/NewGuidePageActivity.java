/*
 * Shows the images in IMAGES as ViewPager pages and reveals the start button on the last page
 * only. Pressing it clears the first-open preference so the guide is skipped from then on, opens
 * the login screen and finishes, so Back does not return here.
 */
package com.belrimex.chargingOperation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belrimex.base.BaseActivity;
import com.belrimex.util.PreferencesUtils;

/**
 * Guide pages shown on first launch, each a placeholder image of one colour; the button on the
 * last page leads to the login.
 */
public class NewGuidePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both the page count and the button's page come from this array's length, so adding an image
     * adds a page and moves the button to the new last page.
     */
    private static final int[] IMAGES = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

    private ViewPager vp_guide;
    private Button btn_experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newguidepage);
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        btn_experience = (Button) findViewById(R.id.btn_experience);
        btn_experience.setOnClickListener(this);
        vp_guide.setAdapter(new GuideAdapter());
        // onPageSelected runs only when the page changes, never for the opening page, so the
        // layout's own visibility setting decides what page 0 shows.
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The button shows on the last page only.
                btn_experience.setVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_experience:
                // StartActivity.ChooseStart skips the guide once this flag is false.
                PreferencesUtils.putBoolean(this, "isfirstopensoft", false);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(NewGuidePageActivity.this);
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(IMAGES[position]);
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A removed page is built again by instantiateItem when the user swipes back to it.
            container.removeView((View) object);
        }
    }
}
