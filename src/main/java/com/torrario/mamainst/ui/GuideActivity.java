/*
 * Shows the first-launch guide as a swipeable pager of full-screen images, and reveals the enter
 * button only on the last page. The anonymous PagerAdapter creates one ImageView per picture on
 * demand and removes it when the pager discards it, and the page listener toggles the button.
 * Clicking the button stores false under the guide flag, opens MainActivity and closes this
 * screen.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.utils.Preference;

/**
 * 首次启动的引导页：最后一页的按钮进入主界面
 */
public class GuideActivity extends BaseActivity {

    /**
     * Page order follows this array, and its length sets both the page count and the index of the
     * page that shows the button.
     */
    private static final int[] GUIDE_PICTURES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    private Button btnEnter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        btnEnter = (Button) findViewById(R.id.btn_guide_enter);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GUIDE_PICTURES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the ImageView itself, because instantiateItem returns the
                // same view it adds to the container.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(GUIDE_PICTURES[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view added in instantiateItem so that pages the pager drops do not
                // pile up in the container.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pictures, the button is visible only at position 2 and hidden on
                // every other selected page.
                btnEnter.setVisibility(position == GUIDE_PICTURES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false under this key before leaving, so the preference records that the
                // guide was completed.
                Preference.putBoolean("is_need_display_guild_page", false);
                // finish() follows so that Back from MainActivity does not return to the guide.
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
