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
 * Scoreboard tab for the SCORE_ALL ranking. It loads ranks over the websocket ten at a time and
 * extends the list up or down when the user drags past either end.
 */
public class TabFragment1 extends Fragment
{

    private View rootView = null;
    /**
     * Static, so the loaded rows outlive this fragment's view, and a recreated view reuses them
     * without a new SCORE_ALL request. The adapter wraps this same list, so rows are added here
     * and then announced with notifyDataSetChanged.
     */
    public static ArrayList<PlayerScores2> playerScores = new ArrayList<>();
    private ScoreAdapter adapter = null;
    private ListView listView = null;
    /**
     * True while a request awaits its reply. No further paging request is sent until a list or
     * "*NULL*" arrives or the fragment resumes.
     */
    private boolean sendMessage = false;
    /**
     * Set by onScroll when an end of the list is reached, but acted on only when the next touch
     * drag starts.
     */
    private boolean sendPrev = false;
    private boolean sendNext = false;
    private boolean prevLock = false; // Means this board has the first rank (1st) and cannot be asked for more
    private boolean nextLock = false; // Means this board has the last rank and cannot be asked for more
    private ScoreTabHandlerMessages scoreTabHandlerMessages;
    /**
     * Inclusive rank bounds of the last previous and next page requests.
     */
    private int firstPrev;
    private int secondPrev;
    private int firstNext;
    private int secondNext;
    private Gson gson = new Gson();
    private ProgressBar progressBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.tab_fragment_1, container, false);
        // This is undone in onPause and redone in onResume, so events arrive only while the
        // fragment is in the foreground.
        EventBus.getDefault().register(this);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar_fragment1);

        adapter = new ScoreAdapter(getActivity(), playerScores);
        listView = (ListView)rootView.findViewById(R.id.listView_fragment1);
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

        listView.setOnScrollListener(
                new AbsListView.OnScrollListener()
                {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                    {
                        // Case first list item is visible and going up
                        // Send request for more data
                        if(firstVisibleItem == 0 && listIsAtTop()) {
                            sendPrev = true; sendNext = false;}
                        // Case last list item is visible and going down
                        // Send request for more data
                        else if((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            sendNext = true; sendPrev = false;}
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
                            scoreTabHandlerMessages.setCommand("SCORE_ALLPREV " + String.valueOf(firstPrev) + " " + String.valueOf(secondPrev));
                            // The progress bar stays visible until the next event reaches onEvent.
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
                            scoreTabHandlerMessages.setCommand("SCORE_ALLNEXT " + String.valueOf(firstNext) + " " + String.valueOf(secondNext));
                            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                            progressBar.setVisibility(View.VISIBLE);
                            sendMessage = true;

                        }
                    }
                });

        // If there are no data, send the server a message to get data
        if(playerScores.isEmpty())
        {
            // Request for new data
            scoreTabHandlerMessages = new ScoreTabHandlerMessages();
            // Only this first request carries the player name.
            scoreTabHandlerMessages.setName(ScoreTabHandlerActivity.name);
            scoreTabHandlerMessages.setCommand("SCORE_ALL");
            WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
            sendMessage = true;
        }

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
        // A first row scrolled partly out of view has a negative top, so only exactly 0 counts.
        return listView.getChildAt(0).getTop() == 0;
    }

    @Subscribe
    public void onEvent(final String message)
    {
        // EventBus calls this on the posting thread. The views and the shared list are touched
        // only on the UI thread.
        getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if(progressBar.getVisibility() == View.VISIBLE)
                        {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Only JSON arrays are parsed as score batches, and any such reply clears
                        // the pending-request flag.
                        if (message != null && message.startsWith("["))
                        {
                            sendMessage = false;
                            Gson gson = new GsonBuilder().setPrettyPrinting().create();
                            Type listType = new TypeToken<List<PlayerScores2>>() {}.getType();
                            ArrayList<PlayerScores2> list = gson.fromJson(message, listType);
                            reloadData(list);
                            list.clear();
                        }
                        else if (message.equals("onCloseFrame")) // End the activity if the server is down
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

        // A reply posted while paused is lost because the fragment is unregistered. The flag is
        // reset here so paging does not stay blocked.
        sendMessage = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);}

        if(progressBar.getVisibility() == View.VISIBLE) {progressBar.setVisibility(View.GONE);}
    }

    public void reloadData(ArrayList<PlayerScores2> list)
    {
        // Both tabs receive every String event, so the first row's category decides whether the
        // batch belongs to this tab. An empty batch is skipped.
        if(!list.isEmpty() && list.get(0).getCategory().equals("SCORE_ALL"))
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
                // Inserting at index i keeps the batch in its own order ahead of the existing
                // rows.
                for(int i = 0; i < list.size(); i++)
                {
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
            if(list.get(0).getRank() == 1)
            {
                // Rank 1 has been loaded, so upward requests stop for good.
                prevLock = true;
                // A batch that also holds the last rank leaves nothing to ask for further down.
                if(list.get(0).getLastData()) {nextLock = true;}
                // Request the next 10 ranks if there are at most 10 players loaded
                if(playerScores.size() <= 10 && !nextLock)
                {
                    // With ten or fewer rows the list may not scroll at all, so the next page is
                    // fetched without waiting for a drag.
                    firstNext = playerScores.get(playerScores.size() - 1).getRank() + 1;
                    secondNext = playerScores.get(playerScores.size() - 1).getRank() + 10;

                    // Send the request to the server
                    scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                    scoreTabHandlerMessages.setCommand("SCORE_ALLNEXT " + String.valueOf(firstNext) + " " + String.valueOf(secondNext));
                    WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
                    progressBar.setVisibility(View.VISIBLE);
                    sendMessage = true;
                }
            }
            // If the last rank has been received, no need to ask for more data this way
            else if(list.get(0).getLastData())
            {
                // The last rank has been loaded, so downward requests stop for good.
                nextLock = true;
                // Request the previous 10 ranks if there are at most 10 players loaded
                if(playerScores.size() <= 10)
                {
                    // Same rounding as the drag handler: a first rank of 21 requests ranks 11 to
                    // 20.
                    firstPrev = (playerScores.get(0).getRank() - 1) / 10;
                    secondPrev = playerScores.get(0).getRank() - firstPrev * 10;
                    secondPrev = playerScores.get(0).getRank() - secondPrev;
                    firstPrev = secondPrev - 9;

                    // Send the request to the server
                    scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                    scoreTabHandlerMessages.setCommand("SCORE_ALLPREV " + String.valueOf(firstPrev) + " " + String.valueOf(secondPrev));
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
                // This runs only when the batch neither starts at rank 1 nor is marked as last.
                secondNext = playerScores.get(playerScores.size() - 1).getRank() + 10;

                // Send the request to the server
                scoreTabHandlerMessages = new ScoreTabHandlerMessages();
                scoreTabHandlerMessages.setCommand("SCORE_ALLNEXT " + String.valueOf(firstNext) + " " + String.valueOf(secondNext));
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

    /**
     * This posts to the UI thread, so it can be called from any thread.
     */
    public void showToast(final String string)
    {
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
