/*
 * Binds PCB rows into a RecyclerView. Each position except the last shows a board name, serial
 * number and software version, using N/A for any null entry. The last position shows only the
 * refresh note. The item count is names.length, so the names array supplies that extra row.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.util.Arrays;

/**** PCB STATUS LIST ADAPTER ****/
public class PcbAdapter extends RecyclerView.Adapter<PcbAdapter.PcbViewHolder> {
    public final Context context;
    public final String[] names;
    public String[] serialNumbers;
    public String[] softwareVersions;

    @NonNull
    @Override
    public PcbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvadapter_item_status_child_pcb, parent, false);
        return new PcbViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(@NonNull final PcbViewHolder holder, final int position) {
        // With 7 names, positions 0 to 5 are data rows and position 6 is the note. serialNumbers
        // and softwareVersions therefore need at least names.length - 1 entries, as the 6-entry
        // arrays in StatusPcbFragment have.
        if (position < names.length-1) {
            // Visibility is set both ways in each branch because a recycled holder may last have
            // shown the other kind of row.
            holder.refreshNote.setVisibility(View.GONE);
            holder.pcbName.setVisibility(View.VISIBLE);
            holder.serialNumber.setVisibility(View.VISIBLE);
            holder.softwareVersion.setVisibility(View.VISIBLE);
            holder.pcbName.setText((names[position] == null) ? "N/A" : names[position]);
            holder.serialNumber.setText((serialNumbers[position] == null) ? "N/A" : serialNumbers[position]);
            holder.softwareVersion.setText((softwareVersions[position] == null) ? "N/A" : softwareVersions[position]);
        } else {
            holder.refreshNote.setVisibility(View.VISIBLE);
            holder.refreshNote.setText(context.getResources().getString(R.string.refresh_note));
            holder.pcbName.setVisibility(View.GONE);
            holder.serialNumber.setVisibility(View.GONE);
            holder.softwareVersion.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {return names.length;}

    /**
     * Copies all three arrays, so later writes to the caller's arrays are not seen unless these
     * fields are replaced.
     */
    public PcbAdapter(Integer tabNumber, String[] names,
                      final String[] serialNumbers, final String[] softwareVersions,
                      Context context, MainActivity activity) {
        this.names = Arrays.copyOf(names, names.length);
        this.serialNumbers = Arrays.copyOf(serialNumbers, serialNumbers.length);
        this.softwareVersions = Arrays.copyOf(softwareVersions, softwareVersions.length);
        this.context = context;
    }

    public static class PcbViewHolder extends RecyclerView.ViewHolder {
        public final TextView pcbName;
        public final TextView serialNumber;
        public final TextView softwareVersion;
        public final TextView refreshNote;
        /**
         * Looks up the row's text views once per inflated row, so binding only sets text and
         * visibility.
         */
        public PcbViewHolder(final View view) {
            super(view);
            // assign views and variables to viewholder
            pcbName = view.findViewById(R.id.pcb_name);
            serialNumber = view.findViewById(R.id.pcb_serial_number);
            softwareVersion = view.findViewById(R.id.pcb_software_ver);
            refreshNote = view.findViewById(R.id.pcb_refresh_note_textview);
            view.findViewById(R.id.pcb_rv_divider);
        }
    }
}
