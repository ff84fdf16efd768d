/*
 * Shows a three-page intro pager, each page an image with a text, and a row of indicator dots
 * under it. initActivity builds two parallel lists, wraps them in SliderAdapter, creates one dot
 * per page and adds a page listener. The listener highlights the dot of the selected page and
 * starts DelayTask on the last page. DelayTask sleeps 250 ms on a background thread, and its
 * onPostExecute calls only super.
 */
package com.galveto.key.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.key.R;
import com.galveto.key.utility.BaseActivity;

import java.util.ArrayList;

public class SliderActivity extends BaseActivity {
    ViewPager viewPager;
    /**
     * images and desc are read together by position, so they must keep equal length; the page
     * count comes from images alone.
     */
    ArrayList<Integer> images;
    ArrayList<String> desc;
    private LinearLayout linearDots;
    private int dotsCount;
    /**
     * One dot per adapter page, indexed by page position; it is filled by setUiPageViewController
     * after the adapter exists, so the counts match.
     */
    private ImageView[] imgDots;
    SliderAdapter sliderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_slider);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    public void initActivity() {
        viewPager = (ViewPager) findViewById(R.id.vpOneTime);
        linearDots = (LinearLayout) findViewById(R.id.linearDots);
        images = new ArrayList<>();
        desc = new ArrayList<>();
        images.add(R.mipmap.slider_1);
        images.add(R.mipmap.slider_2);
        images.add(R.mipmap.slider_3);

        desc.add(getString(R.string.slider1));
        desc.add(getString(R.string.slider2));
        desc.add(getString(R.string.slider3));


        sliderAdapter = new SliderAdapter(getApplicationContext(), images, desc);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(sliderAdapter);
        setUiPageViewController();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With three pages, index 2 is the last one, which is where DelayTask starts.
                if (i == 2) new DelayTask().execute();
                try {
                    // Every dot is reset to the plain image and then the selected one is
                    // highlighted; any exception from the indexing is caught and ignored.
                    for (int j = 0; j < dotsCount; j++) {
                        imgDots[j].setBackgroundResource(R.mipmap.nokta_1);
                    }
                    imgDots[i].setBackgroundResource(R.mipmap.nokta_2);
                } catch (Exception ex) {

                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void setUiPageViewController() {
        dotsCount = sliderAdapter.getCount();
        imgDots = new ImageView[dotsCount];
        // One LayoutParams instance with 30-pixel side margins is shared by all dots.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 0, 30, 0);
        for (int i = 0; i < dotsCount; i++) {
            imgDots[i] = new ImageView(this);
            imgDots[i].setBackgroundResource(R.mipmap.nokta_1);
            imgDots[i].setLayoutParams(lp);
            linearDots.addView(imgDots[i]);
        }
        // The first dot starts highlighted, matching page 0, which is shown before any selection
        // event fires.
        imgDots[0].setBackgroundResource(R.mipmap.nokta_2);

    }

    private class DelayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Sleeps 250 ms off the main thread; an interruption only prints a stack trace.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Each page's view doubles as its key: instantiateItem adds it and returns it,
     * isViewFromObject compares by identity, and destroyItem removes the same view.
     */
    private class SliderAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * These fields are overwritten on each instantiateItem call, so they refer only to the
         * most recently built page.
         */
        ImageView imgItem;
        TextView txtTitle;
        ArrayList<Integer> images;
        ArrayList<String> desc;

        public SliderAdapter(Context contexts, ArrayList<Integer> images, ArrayList<String> desc) {
            this.images = images;
            this.desc = desc;
            this.context = contexts;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater comes from the application context given at construction, not from the
            // activity.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.row_one_time, container, false);
            imgItem = (ImageView) view.findViewById(R.id.imgItem);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            imgItem.setImageResource(images.get(position));
            txtTitle.setText(desc.get(position));

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return (view == obj);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }


}
