/*
 * Shows a paged ranking list whose rows, tagged "SCORE_YEL", are loaded ten ranks at a time over
 * the shared websocket and merged into the static playerScores list behind a ScoreAdapter. The
 * scroll listener records which edge of the list was reached and, when a touch scroll starts,
 * sends a request for the previous or next block. Replies arrive as Strings through EventBus and
 * are handled on the UI thread by onEvent, which passes JSON arrays to reloadData. The flag
 * sendMessage allows one request at a time, and prevLock and nextLock stop requests once rank 1 or
 * the last block is loaded.
 */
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabFragment3 extends Fragment
{
	View rootView =null;
	private ScoreAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Static, so every instance and every adapter built over it share one list, and blocks loaded
	 * earlier stay after the view is rebuilt; reloadData keeps it in ascending rank order.
	 */
	public static ArrayList<PlayerScores2> playerScores = new ArrayList<PlayerScores2>();
	private ProgressBar progressBar;
	/**
	 * True while a request is outstanding; an array reply, a "*NULL*" reply or onResume clear it.
	 */
	private boolean sendMessage = false;//Stop spamming server
	private ScoreTabHandlerMessages scoreTabHandlerMessages;
	/**
	 * Set only by onScroll: sendPrev when the list sits at its very top, sendNext when the last
	 * row is visible.
	 */
	private boolean sendPrev = false;
	private boolean sendNext = false;
	private int firstPrev;
	private int secondPrev;
	private int firstNext;
	private int secondNext;
	/**
	 * prevLock is set once a block starting at rank 1 arrives, and nextLock once a block flagged
	 * as last data arrives; neither is ever reset.
	 */
	private boolean prevLock = false;
	private boolean nextLock = false;
	private Gson gson = new Gson();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.tab_fragment_3, container, false);
		// Registered here as well as in onResume, which checks isRegistered first because EventBus
		// throws when the same subscriber registers twice.
		EventBus.getDefault().register(this);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_fragment3);
		adapter = new ScoreAdapter(getActivity() , playerScores);
		listView = (ListView) rootView.findViewById(R.id.listView_fragment3);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// onScroll fires many times during a scroll, so it only records which edge is
				// reached, and onScrollStateChanged decides whether to send.
				if (firstVisibleItem == 0 && listIsAtTop())
				{
					sendPrev = true;
					sendNext = false;
				}
				else if ((firstVisibleItem + visibleItemCount == totalItemCount))
				{
					sendNext = true;
					sendPrev = false;
				}
				else
				{
					sendPrev = false;
					sendNext = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// A request goes out only when a touch-driven scroll begins, using the edge
				// recorded by the latest onScroll call.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{

					if (!sendMessage && sendPrev && !prevLock)
					{
						// Finds the block of ten just before the first loaded rank, e.g. first
						// rank 25 gives pagesBefore 2, placeInPage 5, secondPrev 20, firstPrev 11,
						// so ranks 11 to 20 are requested.
						int pagesBefore = (playerScores.get(0).getRank()-1)/10;
						int placeInPage = playerScores.get(0).getRank() - (pagesBefore*10);
						secondPrev = playerScores.get(0).getRank() - placeInPage;
						firstPrev = secondPrev-9;

						scoreTabHandlerMessages = new ScoreTabHandlerMessages();
						scoreTabHandlerMessages.setCommand("SCORE_YELPREV "+firstPrev+" "+secondPrev);
						WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));

						progressBar.setVisibility(View.VISIBLE);
						sendMessage = true;

					}
					else
					{
						if (!sendMessage && sendNext && !nextLock)
						{
							// The next block follows the last loaded rank, e.g. last rank 20 asks
							// for ranks 21 to 30.
							firstNext = playerScores.get(playerScores.size() - 1).getRank() + 1;
							secondNext = playerScores.get(playerScores.size() - 1).getRank() + 10;
							scoreTabHandlerMessages = new ScoreTabHandlerMessages();
							scoreTabHandlerMessages.setCommand("SCORE_YELNEXT "+firstNext+" "+secondNext);
							WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));

							progressBar.setVisibility(View.VISIBLE);
							sendMessage = true;
						}
					}


				}
			}
		});

		return rootView;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this) == true)
		{
			EventBus.getDefault().unregister(this);
		}
	}



	@Subscribe
	public void  onEvent(final String message)
	{

		// EventBus calls this on the posting thread, which for text messages is the socket's
		// thread, so all view changes move to the UI thread.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(progressBar.getVisibility() == View.VISIBLE)
				{
					progressBar.setVisibility(View.GONE);
				}

				// A JSON array holds a block of scores; any other String is a control word from
				// WebsocketService or the server.
				if(message != null && message.startsWith("["))
				{
					sendMessage = false;
					ArrayList<PlayerScores2> newScores;

					Gson gson = new GsonBuilder()
					.setPrettyPrinting()
					.create();

					// The TypeToken keeps the generic element type so Gson builds PlayerScores2
					// objects rather than plain maps.
					newScores = gson.fromJson(message,new TypeToken<List<PlayerScores2>>(){}.getType());
					reloadData(newScores);
					newScores.clear();
				}
				else if(message.equals("onCloseFrame"))
				{
					changeActivity();
				}
				else if (message.equals("*NULL*"))
				{
					// This reply frees the request gate without adding any rows.
					sendMessage = false;
				}
			}
		});
	}


	@Override
	public void onPause()
	{
		super.onPause();
		if (EventBus.getDefault().isRegistered(this) == true)
		{
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Replies that came while unregistered were never delivered, so the gate is reopened here
		// to let scrolling send again.
		sendMessage = false;
		if (EventBus.getDefault().isRegistered(this) == false)
		{
			EventBus.getDefault().register(this);
		}

		if(progressBar.getVisibility() == View.VISIBLE)
		{
			progressBar.setVisibility(View.GONE);
		}

	}

	private boolean listIsAtTop()
	{
		// An empty list counts as being at the top.
		if(listView.getChildCount() == 0)
		{
			return true;
		}
		else
		{
			return listView.getChildAt(0).getTop() == 0;
		}
	}
	public void reloadData(ArrayList<PlayerScores2> newScores)
	{

		// Every subscribed fragment receives the same Strings, so only blocks whose first row is
		// tagged "SCORE_YEL" are merged here.
		if (!newScores.isEmpty() && newScores.get(0).getCategory().equals("SCORE_YEL"))
		{
			if (playerScores.isEmpty())
			{
				//add all to empty TabFragment3.playerScores
				for(int i=0;i<newScores.size();i++)
				{
					playerScores.add(newScores.get(i));
				}
			}
			else if (playerScores.get(0).getRank() > newScores.get(0).getRank())
			{
				//earlier ranks go in front
				for(int i=0;i<newScores.size();i++)
				{
					// An earlier block is inserted at the front in order, e.g. a list holding 21
					// to 30 plus a reply of 11 to 20 puts 11 at index 0 and 20 at index 9.
					playerScores.add(i,newScores.get(i));
				}
			}
			else
			{
				// A block with a first rank not below the current first rank is appended at the
				// end.
				for(int i=0;i<newScores.size();i++)
				{
					playerScores.add(newScores.get(i));
				}
			}



			//load them to adapter and notify update data
			if (listView.getAdapter() == null)
			{
				listView.setAdapter(adapter);
			}
			else
			{
				// The adapter wraps the same playerScores object, so notifying it is enough to
				// show the merged rows.
				adapter.notifyDataSetChanged();
			}

			// A block starting at rank 1 means nothing lies before it.
			if(newScores.get(0).getRank() == 1)
			{
				prevLock = true;
				if (newScores.get(0).getLastData())
				{
					nextLock = true;
				}
				// With at most one block loaded, the next block is asked for at once, so the list
				// grows without the user needing to scroll.
				if (playerScores.size()<=10 && !nextLock)
				{
					firstNext = playerScores.get(playerScores.size() - 1).getRank() + 1;
					secondNext = playerScores.get(playerScores.size() - 1).getRank() + 10;
					scoreTabHandlerMessages = new ScoreTabHandlerMessages();
					scoreTabHandlerMessages.setCommand("SCORE_YELNEXT "+firstNext+" "+secondNext);
					WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
					progressBar.setVisibility(View.VISIBLE);
					sendMessage = true;
				}
			}
			else if(newScores.get(0).getLastData())
			{
				// A last-data block means nothing lies after it, and with fewer than ten rows
				// loaded the block before it is requested at once.
				nextLock = true;
				if (playerScores.size() < 10)
				{
					int pagesBefore = (playerScores.get(0).getRank()-1)/10;
					int placeInPage = playerScores.get(0).getRank() - (pagesBefore*10);
					secondPrev = playerScores.get(0).getRank() - placeInPage;
					firstPrev = secondPrev-9;
					scoreTabHandlerMessages = new ScoreTabHandlerMessages();
					scoreTabHandlerMessages.setCommand("SCORE_YELPREV "+firstPrev+" "+secondPrev);
					WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
					progressBar.setVisibility(View.VISIBLE);
					sendMessage = true;
				}
			}
			else if(listIsAtTop() && (playerScores.size() == listView.getLastVisiblePosition()+1) && (!nextLock))
			{
				// The loaded rows all fit on screen with none below, so no scroll could reach the
				// bottom edge; the next block is requested directly.
				firstNext = playerScores.get(playerScores.size()-1).getRank()+1;
				secondNext = playerScores.get(playerScores.size()-1).getRank()+10;
				scoreTabHandlerMessages = new ScoreTabHandlerMessages();
				scoreTabHandlerMessages.setCommand("SCORE_YELNEXT "+firstNext+" "+secondNext);
				WebsocketService.webSocket.sendText(gson.toJson(scoreTabHandlerMessages));
				progressBar.setVisibility(View.VISIBLE);
				sendMessage = true;
			}
			else if(sendPrev)
			{
				// Clears the edge flag so the same edge must be reached again before another
				// request.
				sendPrev = false;
			}
			else if (sendNext)
			{
				sendNext = false;
			}
		}

		newScores.clear();
	}


	private void changeActivity()
	{
		// Used when the server closes the socket: the main menu is brought forward with the
		// activities above it cleared, and this activity ends.
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		// Clear the activities above the main menu
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		getActivity().finish();

	}

	public void showToast(final String toast)
	{
		// Posted to the UI thread because a toast has to be shown from there.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
