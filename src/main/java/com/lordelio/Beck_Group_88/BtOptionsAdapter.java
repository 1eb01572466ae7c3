/*
 * Adapts three fixed option rows (connect, disconnect, nickname) to the Bluetooth screen's
 * RecyclerView. update takes the connection state and one text per row. When not connected (any
 * state other than 3), it writes state texts into rows 0 and 1. Each bind gives a row its title,
 * its text and an ActionClickListener that carries the row's position.
 */
package com.lordelio.Beck_Group_88;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActionClickListener;

/** The option rows of the Bluetooth screen: 0 connect, 1 disconnect, 2 nickname. Each row shows
 * its item beside its title; clicks go to ActionClickListener while the adapter is enabled.
 */
public class BtOptionsAdapter extends RecyclerView.Adapter<BtOptionsAdapter.OptionViewHolder>
{
  /** The fragment that owns the rows. */
  public interface BtOptionListener
  {
  }

  /**
   * The order of these titles fixes what each position means: 0 connect, 1 disconnect, 2 nickname.
   */
  private static final int[] TITLES = {R.string.bt_option_connect, R.string.bt_option_disconnect,
          R.string.bt_option_nickname};

  public boolean enabled = true;
  public final BtOptionListener listener;
  /**
   * Holds nulls until the first update. Each update replaces the array with the caller's.
   */
  public String[] items = new String[TITLES.length];

  public BtOptionsAdapter(BtOptionListener listener)
  {
    this.listener = listener;
  }

  /** Takes the connection state and the text of each row; the rows show the text. While not
   * connected the connect row shows the state and the disconnect row names no device.
   */
  public void update(int state, String[] items)
  {
    // State 3 is connected. For example, state 2 puts the connecting text in row 0, and state 0
    // puts the none text in rows 0 and 1.
    if (state != 3)
    {
      // Depends on BtConnFragment.mainActivity, which is set in the fragment's onCreate before any
      // update.
      items[0] = BtConnFragment.mainActivity.getString(state == 2 ? R.string.bt_state_connecting : R.string.bt_state_none);
      items[1] = BtConnFragment.mainActivity.getString(R.string.bt_state_none);
    }
    // Keeps the caller's array itself, not a copy, so later changes to it show on the next bind.
    this.items = items;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvadapter_item_bt_option, parent, false);
    return new OptionViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull OptionViewHolder holder, int position)
  {
    holder.title.setText(TITLES[position]);
    holder.item.setText(items[position]);
    // A new listener is made on every bind, so a recycled row view reports the position it shows
    // now.
    holder.itemView.setOnClickListener(new ActionClickListener(this, position));
  }

  @Override
  public int getItemCount()
  {
    // Always three rows, whatever the length of items.
    return TITLES.length;
  }

  public static class OptionViewHolder extends RecyclerView.ViewHolder
  {
    public final TextView title;
    public final TextView item;

    public OptionViewHolder(View view)
    {
      super(view);
      title = view.findViewById(R.id.bt_option_title);
      item = view.findViewById(R.id.bt_option_item);
    }
  }
}
