package apps.fakelos.com.triplex;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import apps.fakelos.com.triplex.MyClasses.ScoreTabHandlerMessages;

import com.google.gson.Gson;

public class ScoreTabHandlerActivity extends FragmentActivity {

    // The messages
    private ScoreTabHandlerMessages scoreTabHandlerMessages;

    // Gson instance
    private Gson gson = new Gson();

    // The view pager that displays the tabs
    private ViewPager viewPager;

    // The name of player
    public static String name = null;

    @Override
    public void onBackPressed(){
        // Clear arraylist with score
        TabFragment1.playerScores.clear();
        TabFragment2.playerScores.clear();
        TabFragment3.playerScores.clear();
        TabFragment4.playerScores.clear();

        Intent intent = new Intent(ScoreTabHandlerActivity.this, MainMenuActivity.class);
        // Activities above an existing MainMenuActivity in this task are removed instead of
        // stacking another menu on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the content view
        setContentView(R.layout.activity_score_tab_handler);

        // Get the name of player
        Intent intent = getIntent();
        // Kept static so ScoreAdapter can mark the player's own row. It is null when NAME is
        // absent.
        name = intent.getStringExtra("NAME");

        // Find view pager and sets its adapter
        viewPager = (ViewPager)findViewById(R.id.activity_score_tab_handler_view_pager);
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);


        // Find the tab layout that shows the tabs
        TabLayout tabLayout = (TabLayout)findViewById(R.id.activity_score_tab_handler_tab_layout);
        // The tabs take their titles from PagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Make tab selected make page be shown in view pager
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Cause method is abstract
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Called when new tab is selected
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Show page that matched up to this tab
                viewPager.setCurrentItem(tab.getPosition());

                // Tab positions must match the fragment order in PagerAdapter: 0 all, 1 red, 2
                // yellow, 3 top. A request goes out only while that tab's list is empty, so a
                // filled list is reused.
                switch (tab.getPosition()) {
                    case 0:
                        // If arraylist is empty, send SCORE_ALL
                        if (TabFragment1.playerScores.isEmpty()) {
                            scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                            scoreTabHandlerMessages.setName(name);
                            scoreTabHandlerMessages.setCommand("SCORE_ALL");
                            // WebsocketService.webSocket must already be set when a tab is
                            // selected.
                            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                        }

                        break;
                    case 1:
                        // If arraylist is empty, send SCORE_RED
                        if (TabFragment2.playerScores.isEmpty()) {
                            scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                            scoreTabHandlerMessages.setName(name);
                            scoreTabHandlerMessages.setCommand("SCORE_RED");
                            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                        }
                        break;
                    case 2:
                        // If arraylist is empty, send SCORE_YEL
                        if (TabFragment3.playerScores.isEmpty()) {
                            scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                            scoreTabHandlerMessages.setName(name);
                            scoreTabHandlerMessages.setCommand("SCORE_YEL");
                            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                        }
                        break;
                    case 3:
                        // If arraylist is empty, send SCORE_TOP
                        if (TabFragment4.playerScores.isEmpty()) {
                            scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                            // Unlike the other commands, SCORE_TOP is sent without the player
                            // name.
                            scoreTabHandlerMessages.setCommand("SCORE_TOP");
                            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

        });
    }

    /**
     * Adapter to back view pager with all fragments that are used in views
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        // Constructor
        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Return fragment instance for a  page
        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 return null. getCount keeps the pager inside that range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                 fragment = new TabFragment1();
                 break;
                case 1:
                 fragment = new TabFragment2();
                 break;
                case 2:
                 fragment = new TabFragment3();
                 break;
                case 3:
                 fragment = new TabFragment4();
                 break;
            }
            return fragment;
        }

        // Return title for fragment in a given position
        // Get the title from the strings file
        @Override
        public CharSequence getPageTitle(int position) {
            // Return the tab name
            String pageTitle = null;
            switch (position) {
                case 0:
                 pageTitle = getString(R.string.allScore);
                 break;
                case 1:
                 pageTitle = getString(R.string.redScore);
                 break;
                case 2:
                 pageTitle = getString(R.string.yellowScore);
                 break;
                case 3:
                 pageTitle = getString(R.string.top10);
                 break;
            }
            return pageTitle;
        }

        // Return the number of views available
        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle.
            return 4;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
