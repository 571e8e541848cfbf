package apps.fakelos.com.triplex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import apps.fakelos.com.triplex.MyClasses.OnlinePlayers;

import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;

/**
 * Adapter for list view
 */
public class AvailableAdapter  extends ArrayAdapter<OnlinePlayers>{

    private int displayWidth;
    private WindowManager mWinMgr;
    private Activity activity;
    private ArrayList<OnlinePlayers> itemPlayerOnline;
    private LayoutInflater layoutInflater;
    private int size;

    /**
     * Holder for the list items.
     */
    static class ViewHolder{
        AutoResizeTextView nameText;
        AutoResizeTextView statusText;
    }

    /**
     * Constructor
     * @param context The current context.
     * @param itemPlayerOnline The objects to represent in the ListView.
     */
    public AvailableAdapter(Context context, ArrayList<OnlinePlayers> itemPlayerOnline) {
        // Resource id 0 is passed because getView inflates its own layout. The same list is kept
        // in itemPlayerOnline, so getCount, getItem and the base adapter all read one list.
        super(context, 0, itemPlayerOnline);
        // Cache the LayoutInflate to avoid asking for a new one each time.
        activity = (Activity) context;
        this.itemPlayerOnline = itemPlayerOnline;
        layoutInflater = LayoutInflater.from(context);
        mWinMgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        displayWidth = mWinMgr.getDefaultDisplay().getWidth();
        // Integer division runs before rounding, so Math.round has nothing to round. For example,
        // a 1080 px wide display gives 1080/20 = 54.
        size = Math.round(displayWidth/20);
    }

    /**
     * Returns the number of items in the adapter's data set.
     * @return The number of items in the adapter's data set.
     */
    @Override
    public int getCount() {
        return itemPlayerOnline.size();
    }

    /**
     * Returns the item at the specified position in the data set.
     * @param position Index position.
     * @return The item at the specified position in the data set.
     */
    @Override
    public OnlinePlayers getItem(int position) {
        return itemPlayerOnline.get(position);
    }

    /**
     * Returns the row ID for the item at the specified position.
     * @param position The position index of the item whose row ID you want.
     * @return The row ID of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The row id is only the position, so ids follow the order of the list, not the player.
        return position;
    }

    /**
     * Get the view to represent in the listview.
     * @param position The position of the item in the data set.
     * @param convertView An old view to reuse, if possible.
     * @param parent The parent view group of the view.
     * @return A view corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // Check if there is an old view to reuse.
        // If convertView is null, this means that there are no old views we are reusing.
        // We need to create new instances of the view.
        // If convertView isn't null, this means that it's an old view we can reuse.
        ViewHolder holder;
        // Views are reused only when they carry a ViewHolder tag, which this branch always sets.
        if(convertView == null) {
            // Inflate the layout
            convertView = layoutInflater.inflate(R.layout.online_item, null);

            // Creates view holder
            holder = new ViewHolder();

            // Get the text views
            holder.nameText = (AutoResizeTextView) convertView.findViewById(R.id.textView_Opponent_Name);
            holder.statusText = (AutoResizeTextView) convertView.findViewById(R.id.textView_Opponent_Online);

            // Avoid creating a new view each time - keep it in the tag
            convertView.setTag(holder);

        }  else {
            // Holder has the references to the text views already, so just get it
            holder = (ViewHolder) convertView.getTag();
        }

        // Float of size
        final float textSize = Math.round(size);

        // Set name text and size
        holder.nameText.setText(itemPlayerOnline.get(position).getName());
        // Both texts use one size derived from the display width, so rows scale with the screen.
        holder.nameText.setTextSize(textSize);

        //  Set status size
        holder.statusText.setTextSize(textSize);

        // If player is online and available
        if ((itemPlayerOnline.get(position).getOnline() == 1) && (itemPlayerOnline.get(position).getAvailable() == 1)) {

            // Name color
            holder.nameText.setTextColor(Color.GREEN);

            // status color
            holder.statusText.setTextColor(Color.GREEN);

            // status text
            holder.statusText.setText(activity.getString(R.string.available));
        }

        // If player is online but not available
        else if ((itemPlayerOnline.get(position).getOnline() == 1) && (itemPlayerOnline.get(position).getAvailable() != 1)) {

            // Name color
            holder.nameText.setTextColor(Color.CYAN);

            // Status color
            holder.statusText.setTextColor(Color.CYAN);

            // Status text
            holder.statusText.setText(activity.getString(R.string.busy));
        }

        // If player is offline
        else {

            // Name color
            holder.nameText.setTextColor(Color.GRAY);

            // Status color
            holder.statusText.setTextColor(Color.GRAY);

            // Status text
            holder.statusText.setText(activity.getString(R.string.offline));
        }

        return convertView;
    }
}
