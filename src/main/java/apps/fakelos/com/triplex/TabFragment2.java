package apps.fakelos.com.triplex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import apps.fakelos.com.triplex.MyClasses.PlayerScores2;
import apps.fakelos.com.triplex.MyClasses.ScoreTabHandlerMessages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Scoreboard tab for the SCORE_RED ranking. It pages the same way as TabFragment1 but sends
 * SCORE_REDPREV and SCORE_REDNEXT commands.
 */
public class TabFragment2 extends Fragment
{
    private View rootView = null;
    /**
     * Static, so rows survive view recreation. The adapter wraps this same list, so rows are added
     * here and then announced with notifyDataSetChanged.
     */
    public static ArrayList<PlayerScores2> playerScores = new ArrayList<>();
    private ScoreAdapter adapter = null;
    private ListView listView = null;
    /**
     * True while a request awaits its reply. It blocks further paging requests until a list or
     * "*NULL*" arrives or the fragment resumes.
     */
    private boolean sendMessage = false;
    /**
     * Set by onScroll when an end is reached, and used only when the next touch drag starts.
     */
    private boolean sendPrev = false;
    private boolean sendNext = false;
    private boolean prevLock = false;
    private boolean nextLock = false;
    private ScoreTabHandlerMessages scoreTabHandlerMessages;
    private int firstPrev;
    private int secondPrev;
    private int firstNext;
    private int secondNext;
    private Gson gson = new Gson();
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.tab_fragment_2, container, false);
        // This is undone in onPause and redone in onResume.
        EventBus.getDefault().register(this);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar_fragment2);

        adapter = new ScoreAdapter(getActivity(), playerScores);
        listView = (ListView)rootView.findViewById(R.id.listView_fragment2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // No action on item click
                    }
                });
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // No action on item click
                    }
                });

        listView.setOnScrollListener(
                new AbsListView.OnScrollListener()
                {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                        // Case first list item is visible and going up
                        // Send request for more data
                        if(firstVisibleItem == 0 && listIsAtTop()) {sendPrev = true; sendNext = false;}
                        // Case last list item is visible and going down
                        // Send request for more data
                        else if((firstVisibleItem + visibleItemCount) == totalItemCount) {sendNext = true; sendPrev = false;}
                        // Away from both ends no request is due
                        else {sendPrev = false; sendNext = false;}
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int state)
                    {
                        // If the user starts scrolling at the first item
                        // request data from the server
                        if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
                                !sendMessage && sendPrev && !prevLock)
                        {
                            // Request for more data with given "first" and "last" values
                            // Get first and last items to check for correct request
                            firstPrev = (playerScores.get(0).getRank() - 1) / 10;
                            // Pages end on a multiple of 10. For a first rank of 21: (21 - 1) / 10 = 2,
                            // 21 - 20 = 1, 21 - 1 = 20, and 20 - 9 = 11, so ranks 11 to 20 are
                            // requested.
                            secondPrev = playerScores.get(0).getRank() - firstPrev * 10;
                            secondPrev = playerScores.get(0).getRank() - secondPrev;
                            firstPrev = secondPrev - 9;

                            // Send the request to the server
                            scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                            scoreTabHandlerMessages.setCommand("SCORE_REDPREV " + String.valueOf(firstPrev) + " " + String.valueOf(secondPrev));
                            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                            progressBar.setVisibility(View.VISIBLE);
                            sendMessage = true;
                        }
                        // If the user starts scrolling at the last item
                        // request data from the server
                        else if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL &&
                                !sendMessage && sendNext && !nextLock)
                        {
                            // Request for more data with given "first" and "last" values
                            // Get first and last items to check for correct request
                            firstNext = playerScores.get(playerScores.size() - 1).getRank() + 1;
                            // For a last rank of 30 this asks for ranks 31 to 40.
                            secondNext = playerScores.get(playerScores.size() - 1).getRank() + 10;

                            // Send the request to the server
                            scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                            scoreTabHandlerMessages.setCommand("SCORE_REDNEXT " + String.valueOf(firstNext) + " " + String.valueOf(secondNext));
                            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                            progressBar.setVisibility(View.VISIBLE);
                            sendMessage = true;
                        }
                    }
                });

        // Unlike TabFragment1, nothing is requested here when the list is empty. Rows appear only
        // once a SCORE_RED batch arrives.
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // onPause may already have unregistered, so the call is guarded.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean listIsAtTop()
    {
        // With no rows laid out, the list counts as being at the top.
        if(listView.getChildCount() == 0) return true;
        return listView.getChildAt(0).getTop() == 0;
    }

    @Subscribe
    public void onEvent(final String message)
    {
        // EventBus calls this on the posting thread, while the views and the list need the UI
        // thread.
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if(progressBar.getVisibility() == View.VISIBLE)
                        {
                            progressBar.setVisibility(View.GONE);
                        }

                            // Only JSON arrays are treated as score batches.
                            if (message != null && message.startsWith("[")) {
                                sendMessage = false;
                                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                Type listType = new TypeToken<List<PlayerScores2>>() {
                                }.getType();
                                ArrayList<PlayerScores2> list = gson.fromJson(message, listType);
                                reloadData(list);
                                list.clear();
                            } else if (message.equals("onCloseFrame")) // End the activity if the server is down
                            {
                                changeActivity();
                            }
                            else if(message.equals("*NULL*")) {sendMessage = false;}
                        }
                    });
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Replies posted while paused are lost, so the pending flag is reset here or paging would
        // stay blocked.
        sendMessage = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);}

        if(progressBar.getVisibility() == View.VISIBLE) {progressBar.setVisibility(View.GONE);}
    }

    public void reloadData(ArrayList<PlayerScores2> list) // It takes the data and insert them appropriately
    {
        // Both tabs receive every String event, so the first row's category selects this tab's
        // batches. An empty batch is skipped.
        if(!list.isEmpty() && list.get(0).getCategory().equals("SCORE_RED"))
        {
            // First data for an empty list
            if(playerScores.isEmpty())
            {
                for (int i = 0; i < list.size(); i++)
                {
                    playerScores.add(list.get(i));
                }
            }
            else if(playerScores.get(0).getRank() > list.get(0).getRank()) // Add in front of list
            {
                for(int i = 0; i < list.size(); i++)
                {
                    // Inserting at index i keeps the batch in its own order ahead of the existing
                    // rows.
                    playerScores.add(i, list.get(i));
                }
            }
            else // Add in the end of list
            {
                for (int i = 0; i < list.size(); i++)
                 {
                    playerScores.add(list.get(i));
                 }
            }

            // Update ListView
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // If the first rank is 1, no need to ask for more data this way
            if (list.get(0).getRank() == 1)
            {
                // Rank 1 has been loaded, so upward requests stop for good.
                prevLock = true;
                // A batch that also holds the last rank leaves nothing to ask for further down.
                if (list.get(0).getLastData()) {nextLock = true;}
                // Request the next 10 ranks if there are at most 10 players loaded
                if (playerScores.size() <= 10 && !nextLock)
                {
                    // With ten or fewer rows the list may not scroll, so the next page is fetched
                    // right away.
                    firstNext = playerScores.get(playerScores.size() - 1).getRank() + 1;
                    secondNext = playerScores.get(playerScores.size() - 1).getRank() + 10;

                    // Send the request to the server
                    scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                    scoreTabHandlerMessages.setCommand("SCORE_REDNEXT " + String.valueOf(firstNext) + " " + String.valueOf(secondNext));
                    WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                    progressBar.setVisibility(View.VISIBLE);
                    sendMessage = true;
                }
            }
            // If the last rank has been received, no need to ask for more data this way
            else if(list.get(0).getLastData())
            {
                // The previous page is requested only when fewer than 10 rows are loaded.
                nextLock = true;
                // Request the previous 10 ranks if fewer than 10 players are loaded
                if(playerScores.size() < 10)
                {
                    // Same rounding as the drag handler: a first rank of 21 requests ranks 11 to
                    // 20.
                    firstPrev = (playerScores.get(0).getRank() - 1) / 10;
                    secondPrev = playerScores.get(0).getRank() - firstPrev * 10;
                    secondPrev = playerScores.get(0).getRank() - secondPrev;
                    firstPrev = secondPrev - 9;

                    // Send the request to the server
                    scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                    scoreTabHandlerMessages.setCommand("SCORE_REDPREV " + String.valueOf(firstPrev) + " " + String.valueOf(secondPrev));
                    WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                    progressBar.setVisibility(View.VISIBLE);
                    sendMessage = true;
                }
            }

            // Helper that requests new data at end of list
            // Case the whole list fits on screen so the scrolling listener won't get triggered
            else if (listIsAtTop() && (playerScores.size() == listView.getLastVisiblePosition() + 1) && !nextLock)
            {
                    // Request for more data with given "first" and "last" values
                    // Get first and last items to check for correct request
                    firstNext = playerScores.get(playerScores.size() - 1).getRank() + 1;
                    // This is reached only when the batch neither starts at rank 1 nor is marked as
                    // last.
                    secondNext = playerScores.get(playerScores.size() - 1).getRank() + 10;

                    // Send the request to the server
                    scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                    scoreTabHandlerMessages.setCommand("SCORE_REDNEXT " + String.valueOf(firstNext) + " " + String.valueOf(secondNext));
                    WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                    progressBar.setVisibility(View.VISIBLE);
                    sendMessage = true;
                }

            // Where ever we add the data, if we asked for prev, then new data have been loaded
            else if (sendPrev) {sendPrev = false;}
            // Where ever we add the data, if we asked for next, then new data have been loaded
            else if (sendNext) {sendNext = false;}
        }
                list.clear();
    }

    public void showToast(final String string)
    {
        // This posts to the UI thread, so it can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void changeActivity()
    {
        Intent i = new Intent(getActivity(), MainMenuActivity.class);
        // CLEAR_TOP brings back an existing main menu instance and closes every activity above it.
        // finish then ends the host activity too.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(i);
        getActivity().finish();
    }
}
