/*
 * Shows a single ranking list whose rows are tagged "SCORE_TOP" and arrive as JSON arrays through
 * EventBus. Unlike the paged tab, it sends no requests of its own: each matching reply replaces
 * the whole static playerScores list and installs a new ScoreAdapter on the list view.
 * Registration with EventBus follows onResume and onPause, and a close message from the socket
 * returns to the main menu.
 */
package apps.fakelos.com.triplex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import apps.fakelos.com.triplex.MyClasses.PlayerScores2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabFragment4 extends Fragment
{
	private View rootView =null;
	private ScoreAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Static, so the rows survive the fragment's view being rebuilt and are seen by any adapter
	 * built over the list.
	 */
	public static ArrayList<PlayerScores2> playerScores = new ArrayList<PlayerScores2>();
	Gson gson = new Gson();
	private ProgressBar progressBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.tab_fragment_4, container, false);
		// Registered here as well as in onResume, which checks isRegistered first because EventBus
		// throws on a second registration.
		EventBus.getDefault().register(this);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_fragment4);
		adapter = new ScoreAdapter(getActivity() , playerScores);
		listView = (ListView) rootView.findViewById(R.id.listView_fragment4);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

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

		// EventBus delivers on the posting thread, the socket's thread for text messages, so the
		// view work moves to the UI thread.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Any incoming String ends the loading state, whatever it holds.
				if(progressBar.getVisibility() == View.VISIBLE)
				{
					progressBar.setVisibility(View.GONE);
				}

				if(message != null && message.startsWith("["))
				{
					ArrayList<PlayerScores2> newScores;

					Gson gson = new GsonBuilder()
					.setPrettyPrinting()
					.create();

					// The TypeToken gives Gson the element type so each array entry becomes a
					// PlayerScores2.
					newScores = gson.fromJson(message,new TypeToken<List<PlayerScores2>>(){}.getType());
					reloadData(newScores);
					newScores.clear();
				}
				else if(message.equals("onCloseFrame"))
				{
					// Sent by WebsocketService when the server closes the socket.
					changeActivity();
				}
				else if (message.equals("*NULL*"))
				{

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
		if (EventBus.getDefault().isRegistered(this) == false)
		{
			EventBus.getDefault().register(this);
		}

		if(progressBar.getVisibility() == View.VISIBLE)
		{
			progressBar.setVisibility(View.GONE);
		}

	}

	public void reloadData(ArrayList<PlayerScores2> newScores)
	{
		// Every subscriber receives the same Strings, so only blocks whose first row is tagged
		// "SCORE_TOP" are used; an empty array changes nothing.
		if (!newScores.isEmpty() && newScores.get(0).getCategory().equals("SCORE_TOP"))
		{
			// The new block replaces the old rows rather than being merged with them.
			playerScores.clear();
			for(int i=0;i<newScores.size();i++)
			{
				playerScores.add(newScores.get(i));
			}

			// A fresh adapter over the same list is set on the view, so the new rows are shown.
			adapter = new ScoreAdapter(getActivity() , playerScores);
			listView = (ListView) rootView.findViewById(R.id.listView_fragment4);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

				}
			});
		}

		newScores.clear();
	}

	private void changeActivity()
	{
		// Clears the activities above the main menu before this activity finishes.
		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
		// Clear the activities above the main menu
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		getActivity().finish();

	}

	public void showToast(final String toast)
	{
		// Toasts must be shown from the UI thread.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
