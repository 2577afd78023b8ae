/*
 * Plays a story as a slideshow that advances by itself. It takes the story name from the
 * "namestory" extra and builds one PagerFragment for each picture path that Contains_Photo returns
 * for that name. A Timer then moves the ViewPager forward every two seconds on the UI thread until
 * it passes the end of the list. Separately, a Handler counts seconds while the screen is resumed,
 * and onDestroy cancels the timer.
 */
package com.bramerel.designlabfoto.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.bramerel.designlabfoto.PagerFragment;
import com.bramerel.designlabfoto.R;
import com.bramerel.designlabfoto.adapter.ViewPagerAdapter;
import com.bramerel.designlabfoto.common.Contains_Photo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayStoryActivity extends AppCompatActivity {

    private String nameStory = "";
    private int size = 0;
    private ArrayList<String> listImage = new ArrayList<>();
    private ViewPager pager;
    private ViewPagerAdapter adapter;
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_story);
        pager = findViewById(R.id.pagerMore);

        nameStory = getIntent().getStringExtra("namestory");
        listImage = Contains_Photo.getListPicture(PlayStoryActivity.this,nameStory);

        setupViewPager(pager);

    }

    private void setupViewPager(final ViewPager viewPager ){
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // This local page holds the picture count and hides the field page that RemindTask uses.
        int page = Contains_Photo.getListPicture(PlayStoryActivity.this,nameStory).size();
        Log.e("PAGE",page+"");
        if (page >0) {
            for (int i = 0 ; i< page ; i++){
                PagerFragment pagerMore = new PagerFragment();
                pagerMore.setLink(Contains_Photo.getListPicture(PlayStoryActivity.this,nameStory).get(i));
                adapter.addFragment(pagerMore);
            }
            viewPager.setAdapter(adapter);
            // Keeps every page in memory so that none are rebuilt as the slideshow moves.
            viewPager.setOffscreenPageLimit(page);
            // The timer starts only when there are pictures; an empty story shows an empty pager
            // and schedules nothing.
            pageSwitcher(2);
        }
    }


    public void pageSwitcher(int seconds) {
        timer = new Timer();
        // Delay 0, so the first tick runs at once and selects page 0.
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
    }

    class RemindTask extends TimerTask {

        @Override
        public void run() {

            // As the TimerTask run on a seperate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            runOnUiThread(new Runnable() {
                public void run() {

                    // Uses the field page, not the local in setupViewPager. With 3 pictures the
                    // ticks select 0, 1, 2 and 3; on the next tick page is 4, which is more than
                    // 3, so the timer is cancelled.
                    if (page > listImage.size()) {
                        timer.cancel();
                    } else {
                        pager.setCurrentItem(page++);
                    }
                }
            });

        }
    }
    /**
     * Index of the next page to select; RemindTask increments it on the UI thread.
     */
    int page = 0;

    int count = 0;
    private Handler handler = new Handler();
    /**
     * This counts seconds while the screen is in front. It reschedules itself every 1000 ms, is
     * posted once in onResume and removed in onStop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            count++;
            handler.postDelayed(runnable, 1000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Removing the callback first keeps repeated resumes from queuing a second copy of the
        // counter.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slideshow's timer stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
