/*
 * Listener for click and long-click on a RecyclerView item, given the list, the item's view and
 * its position.
 */
package app.callback;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerItemListener {
    public void onItemClick(RecyclerView list, View view, int position);
    public void onItemLongClick(RecyclerView list, View view, int position);
}
