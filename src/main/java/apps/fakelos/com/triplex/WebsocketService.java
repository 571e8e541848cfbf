/*
 * Holds the single websocket connection to the game server, opening it on its own thread as soon
 * as an instance is made. The connected socket goes in the static webSocket field, which the
 * fragments use to send commands. Incoming text messages and connection events are posted to the
 * default EventBus as plain Strings, and subscribers tell them apart by their content.
 */
package apps.fakelos.com.triplex;

import android.os.Handler;
import android.os.Looper;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WebsocketService extends Thread
{
	/**
	 * Stays null until run connects, then is shared by every class that sends commands.
	 */
	public static WebSocket  webSocket = null;
	private static EventBus myEventBus = EventBus.getDefault();


	public WebsocketService()
	{
		// The connection is opened at once on this new thread, since connecting blocks.
		start();
	}
	private static WebSocket connectSocket() throws WebSocketException, IOException
	{
		// Connection timeout in milliseconds.
		int duration = 5000;
		return  new WebSocketFactory()
		.setConnectionTimeout(duration)
		.createSocket(System.getProperty("triplex.server", "ws://203.0.113.10:8080/GameServer/GameEndpoint"))
		.addListener(new WebSocketAdapter()
		{
			@Override
			public void onCloseFrame(WebSocket websocket, final WebSocketFrame frame)
			{
				// Close and error events are posted from the main thread through a Handler.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						myEventBus.post("onCloseFrame");
					}
				});
			}

			@Override
			public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception
			{
				super.onConnected(websocket, headers);

			}

			@Override public void onError(WebSocket websocket, WebSocketException cause) throws Exception
			{
				super.onError(websocket, cause);
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						myEventBus.post("onError");
					}
				});
			}

			@Override
			public void onPongFrame(WebSocket websocket, WebSocketFrame frame)
			{
			}

			@Override
			public void onTextMessage(WebSocket websocket, String message)
			{
				// Each text message is posted unchanged from the socket's own thread, so
				// subscribers must move to the UI thread themselves.
				myEventBus.post(message);

			}

		})
		.addExtension("permessage-deflate")
		.connect();
	}

	@Override
	public void run()
	{
		try
		{
			webSocket = connectSocket();
			// Sends a ping every 2000 milliseconds to keep the connection alive.
			webSocket.setPingInterval(2000);
			webSocket.setMissingCloseFrameAllowed(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Subscribers learn of a failed connection from this String; webSocket stays null.
			myEventBus.post("failedServer");
		}
	}
}
