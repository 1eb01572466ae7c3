/*
 * Polls the connected device through a table of command frames and shows the replies in a two-tab
 * status pager. startRefresh picks the table by protocolVersion and sends the first frame.
 * sendNextCommand sends one frame per call and arms a PollTimer, and onFrameReceived decodes each
 * valid reply into the value arrays and then sends the next frame; if no reply comes, the timer's
 * onFinish advances instead. Once the table is exhausted, the next reply redraws the tabs, shows a
 * toast or repeats the series, and copies pointCount into the activity and every control tab
 * adapter.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

/**
 * The {@link Fragment} where user can view the status.
 */
public class StatusFragment2 extends Fragment {

    /**
     * Row of frames to send next; it advances once per sendNextCommand call, even when the send is
     * skipped.
     */
    public int frameIndex;
    /**
     * Number of rows in frames, fixed when startRefresh loads a table.
     */
    public int frameCount;
    /**
     * In each row byte 0 is the command code, bytes 2 and 3 the address low and high bytes, and
     * byte 4 the control byte.
     */
    public byte[][] frames = null;
    /**
     * True while a series is in progress; a refresh click then only shows the not-connected toast,
     * and PollTimer advances only while it is set.
     */
    public boolean sending = false;
    /**
     * Set when sendNextCommand runs past the last row; onFrameReceived consumes it once to finish
     * the series.
     */
    public boolean refreshDone = false;
    /**
     * Set only when a reply arrives after sending has stopped, so the tabs redraw once at the end
     * rather than after every reply.
     */
    public boolean pendingUpdate = false;
    /**
     * Replies are ignored unless this is true; startRefresh sets it and completion clears it.
     */
    public boolean awaitingReply = false;
    public boolean enabled = true;
    public static int sdkVersion;
    /**
     * Formatted readings by slot: 2 turns, 3 percent, 4 location text, 5 and 6 temperatures, 7
     * heater, 8 humidity, 9 rail voltage; refreshViews shows slots 2 to 9.
     */
    public String[] values = new String[10];
    /**
     * Six per-board entries holding the signed 32-bit data from item number 4 replies, copied into
     * the list adapter's serialNumbers.
     */
    public String[] rawValues = new String[6];
    /**
     * Six per-board entries holding the low 16 bits of item number 3 replies, copied into the list
     * adapter's softwareVersions.
     */
    public String[] unsignedValues = new String[6];
    /**
     * Static, so it outlives the fragment; a reply replaces it with its low 16 bits, and a retry
     * series repeats until it is above 0.
     */
    public static int pointCount = 168;
    /**
     * Below 8 selects commandTableD and item number 3 for rail voltage; 8 and up selects
     * commandTableE and item number 2.
     */
    public static int protocolVersion = 8;
    /**
     * Frames are sent only while this equals 3; any other value ends the series and re-enables the
     * UI.
     */
    public static int state;
    public boolean firstStart = false;
    /**
     * Set after each reply handled while awaitingReply, whether decoded or not; a PollTimer that
     * ticks while it is set cancels itself and clears it.
     */
    public boolean timerRunning = false;
    /**
     * Copy of startRefresh's argument: it skips sending row 9, suppresses the completion toast and
     * repeats the series while pointCount is 0.
     */
    public boolean retrying = false;
    public Context context;
    public ControlPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Static selected tab, 0 for the card page and 1 for the list page, restored by onResume.
     */
    public static int pageIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public MainActivity activity = null;
    public StatusChildFragment cardFragment = null;
    public StatusPcbFragment listFragment = null;

    /**
     * The system calls this when creating the fragment. Within it, perform the
     * basic application startup logic. When the fragment is paused or stopped,
     * state is retained and restored when fragment is resumed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle marks a fresh start, so onViewCreated opens page 1 once and the saved tab
        // resets to 0.
        if (savedInstanceState == null) {
            firstStart = true;
            pageIndex = 0;
        }
        context = getContext();
        activity = (MainActivity)getActivity(); // we will be changing this object

        sdkVersion = android.os.Build.VERSION.SDK_INT;

        // The retained instance keeps the arrays and flags through configuration changes while the
        // view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true); // for use of options items

    }

    /**
     * Removes the page change listeners when the fragment's view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.clearOnPageChangeListeners();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Sends frames[frameIndex] and arms a PollTimer; startRefresh calls it first, then each
     * handled reply or timer expiry does. Past the last row it only clears sending and sets
     * refreshDone, and onFrameReceived finishes the series on its next call.
     */
    public final void sendNextCommand() {

        if (state == 3) {
            if (frameIndex < frameCount) {                                      // current command code is lower than command code count
                sending = true;
                byte cmdCode = frames[frameIndex][0];
                byte addr1 = frames[frameIndex][2];
                byte addr2 = frames[frameIndex][3];
                // Little-endian address from bytes 2 and 3: low 0x30 and high 0x40 give 256 * 64 +
                // 48 = 0x4030.
                short addr = (short)(256 * addr2 + addr1);
                byte cntrl = frames[frameIndex][4];
                // During a retry series row 9 is not sent, but the timer is still armed and the
                // index still advances.
                if (frameIndex != 9 || !retrying) {
                    activity.sendCommand(cmdCode, addr, cntrl);
                }
                if (state == 3) {
                    // A 400 ms run with 100 ms ticks, or 1000 ms with 200 ms ticks on API 25 and
                    // below.
                    int runTime = 400;
                    int tickInt = 100;
                    if (sdkVersion <= android.os.Build.VERSION_CODES.N_MR1) {
                        runTime = 1000;
                        tickInt = 200;
                    }
                    new PollTimer(this, runTime, tickInt).start();
                }
                frameIndex += 1;
            } else {
                sending = false;
                refreshDone = true;
            }
        } else {
            sending = false;
            activity.enableUi(true);
        }
    }

    /**
     * Starts sending the series of commands that poll the device for its current state.
     */
    public void startRefresh(boolean useDefault) {
        // true starts a retry series, as used when a finished series left pointCount at 0.
        retrying = useDefault;
        awaitingReply = true; // Wait for first reply and process upon receiving it
        activity.controlFragment.sending = true; // locally block user control changes while updating

        activity = (MainActivity) getActivity();
        // The table choice depends on the protocolVersion from the previous series, starting from
        // the static default of 8.
        if (protocolVersion < 8)
            frames = activity.commandTableD;
        else frames = activity.commandTableE;
        frameIndex = 0;
        frameCount = frames.length;
        sendNextCommand();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_status, container, false);
        pagerAdapter = new ControlPagerAdapter(getChildFragmentManager(), getContext(), 1);
        viewPager = (ViewPager) view.findViewById(R.id.status_view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.status_tabs);
        tabLayout.setupWithViewPager(viewPager);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                // Page 0 hides the pcb_columns header and page 1 shows it; the choice is saved in
                // pageIndex for onResume.
                if (i == 0) {
                    getView().findViewById(R.id.pcb_columns).setVisibility(View.GONE);
                    pageIndex = 0;
                }
                else {
                    getView().findViewById(R.id.pcb_columns).setVisibility(View.VISIBLE);
                    pageIndex = 1;
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        return view;


    }

    /**
     * Wires the refresh button to ClickHandler code 2, which falls to its default branch and calls
     * startRefresh(false) when connected.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((FloatingActionButton) view.findViewById(R.id.fab_status_refresh))
                .setOnClickListener(new ClickHandler(this, 2));
        if (firstStart) {
            viewPager.setCurrentItem(1);
            firstStart = false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        /*----- Force updating of pcb position if screen was scrolled left/right by user
                and then top-bottom without returning to pcb card panel (index 0) -----*/
        if (pageIndex == 0) {
            // Selecting 1 then 0 makes onPageSelected run for page 0 even if it was already
            // current, which hides pcb_columns again.
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);
        }
        else
            viewPager.setCurrentItem(pageIndex);
        if (cardFragment != null && listFragment != null)
            refreshViews();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Parses a reply frame and stores the reported values.
     * @param bytes The received frame as raw data
     */
    public void onFrameReceived(byte[] bytes) {

        if (!awaitingReply) return;
        // Bytes 7 to 10 are read twice, as a little-endian float and as an int; the frame must
        // hold at least 12 bytes, since byte 11 carries the CRC.
        float fltData = ByteBuffer.wrap(bytes, 7, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        int intData = ByteBuffer.wrap(bytes, 7, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // CRC from activity.crc8 with length 11, compared with byte 11 below.
        byte calculatedCRC = activity.crc8(bytes,11);

        // Get destination ID, cmdID, and item ID
        byte destID = bytes[0];
        // The command ID is the 8 bits of byte 1 followed by the top 3 bits of byte 2: 0xB0 and
        // 0xC0 give 176 << 3 | 6 = 1414.
        int cmdID = ((255 & bytes[1]) << 3) | ((224 & bytes[2]) >> 5);
        // The item ID takes byte 5 as high and byte 4 as low: 0x10 and 0x18 give 4096 + 24 = 4120.
        int itmID = 256 * bytes[5] + (bytes[4] & 0xFF);
        byte itmNum = bytes[6];

        // Process data
        if (destID == 90 && calculatedCRC == bytes[11] && (64 & bytes[3]) == 64) {
            // Reached only for frames whose byte 0 is 90, whose CRC matches and whose byte 3 has
            // bit 0x40 set; other frames store nothing and do not advance the series.
            if (cmdID == 1414) {
                if (itmID == 4120) {
                    if (itmNum == 3) {
                        // Keeps the low 16 bits: 65704 (0x100A8) becomes 168.
                        pointCount = 0xffff & intData;
                        unsignedValues[0] = Integer.toString(pointCount);
                    }
                    else if (itmNum == 4) {
                        rawValues[0] = Integer.toString(intData);
                    }
                }
                else if (itmID == 9217) {   // internal temperature
                    if (itmNum == 2)
                        values[5] = String.format(Locale.getDefault(), context.getResources().getString(R.string.format_float_1), fltData);
                }
                else if (itmID == 9218) {   // humidity
                    if (itmNum == 2)
                        values[8] = String.format(Locale.getDefault(), context.getResources().getString(R.string.format_float_0), fltData);
                }
                else if (itmID == 8455) {   // position in turns
                    if (itmNum == 0) {
                        // Nonzero counts are scaled and offset: 19466669 / 194666.69 is about 100,
                        // minus 48 gives 52.0. Zero skips both steps, and results below zero clamp
                        // to 0.
                        float degrees = intData;
                        if (intData != 0) {
                            degrees = degrees / 194666.69f;
                            degrees -= 48.0f;
                        }
                        if (degrees < 0) degrees = 0;
                        values[2] = String.format(Locale.getDefault(),
                                context.getResources().getString(R.string.format_float_1), degrees);
                    }
                }
                else if (itmID == 16640) {
                    if (itmNum == 0)
                        values[0] = String.format(Locale.getDefault(), context.getResources().getString(R.string.format_float_1), fltData);
                }
                else if (itmID == 16641) {
                    if (itmNum == 0)
                        values[1] = String.format(Locale.getDefault(), context.getResources().getString(R.string.format_float_1), fltData);
                }
                else if (itmID == 8965) {  // motor temperature
                    if (itmNum == 2)
                        values[6] = String.format(Locale.getDefault(), context.getResources().getString(R.string.format_float_1), fltData);
                }
                else if (itmID == 9731) {   // location status
                    if (itmNum == 0) {
                        // Byte 7 as 8 binary digits, where the last digit is bit 0 and the one
                        // before it bit 1. Bit 1 wins when both are set, so 0x03 gives Close, 0x01
                        // Open and 0x00 Mid.
                        String bitState = String.format("%8s",
                                Integer.toBinaryString(255 & bytes[7])).replace(' ', '0');
                        String tempState = "Mid";
                        if (bitState.charAt(bitState.length() - 1) == '1')
                            tempState = "Open";
                        if (bitState.charAt(bitState.length() - 2) == '1')
                            tempState = "Close";
                        values[4] = tempState;
                    }
                }
                else if (itmID == 9765) {   // position percent
                    if (itmNum == 1)
                        values[3] = String.format(Locale.getDefault(), context.getResources().getString(R.string.format_float_1), fltData);
                }
                else if (itmID == 11008) {  // Heater active status
                    if (itmNum == 0) {
                        // Tests bit 6 of byte 10: length - 7 is index 1 of the 8 digits, so 0x40
                        // gives On.
                        String bitState = String.format("%8s",
                                Integer.toBinaryString(255 & bytes[10])).replace(' ', '0');
                        String tempState = "Off";
                        if (bitState.charAt(bitState.length() - 7) == '1')
                            tempState = "On";
                        values[7] = tempState;
                    }
                }
            }
            if (cmdID == 1423 && itmID == 4120) {
                if (itmNum == 3)
                    unsignedValues[1] = Integer.toString(0xffff & intData);
                else if (itmNum == 4)
                    rawValues[1] = Integer.toString(intData);
            }
            else if (cmdID == 1428) {
                if (itmID == 4120) {
                    if (itmNum == 3) {
                        protocolVersion = 0xffff & intData;
                        unsignedValues[2] = Integer.toString(protocolVersion);
                    }
                    else if (itmNum == 4) {
                        rawValues[2] = Integer.toString(intData);
                    }
                }
                else if (itmID == 8964) {   // rail voltage
                    // && binds before ||, so item number 3 is used below version 8 and item number
                    // 2 from version 8 on.
                    if (protocolVersion < 8 && itmNum == 3 || protocolVersion >= 8 && itmNum == 2)
                        values[9] = String.format(Locale.getDefault(), context.getResources().getString(R.string.format_float_1), fltData);
                }
            }
            else if (cmdID == 1433 && itmID == 4120) {
                if (itmNum == 3) {
                    unsignedValues[3] = Integer.toString(0xffff & intData);
                }
                else if (itmNum == 4) {
                    rawValues[3] = Integer.toString(intData);
                }
            }
            else if (cmdID == 1438 && itmID == 4120) {
                if (itmNum == 3) {
                    unsignedValues[4] = Integer.toString(0xffff & intData);
                }
                else if (itmNum == 4) {
                    rawValues[4] = Integer.toString(intData);
                }
            }
            else if (cmdID == 1449 && itmID == 4120) {
                if (itmNum == 3) {
                    unsignedValues[5] = Integer.toString(0xffff & intData);
                }
                else if (itmNum == 4) {
                    rawValues[5] = Integer.toString(intData);
                }
            }


            /*========== Start the next command -----*/
            if (sending) sendNextCommand();
            /*========== Flag end of series -----*/
            if (!sending) pendingUpdate = true;
            // The next frame has just been sent if the series was active; once sending is false,
            // this block redraws the tabs.
            if (pendingUpdate) {
            /*========== Enable UI and post completion message -----*/
                refreshViews();
                // refreshDone means a reply arrived after the last row, so the series ends and
                // later replies are dropped.
                if (refreshDone) {
                    refreshDone = false;
                    awaitingReply = false;
                    // A normal series shows the completion toast; a retry ends once pointCount is
                    // above 0, and otherwise starts another retry series, which sets awaitingReply
                    // again.
                    if (!retrying) {
                        String refreshMessage = context
                                .getResources().getString(R.string.refresh_complete);
                        Toast.makeText(context, refreshMessage, Toast.LENGTH_LONG).show();
                    }
                    else if (pointCount > 0) {
                            retrying = false;
                    }
                    else {
                            startRefresh(true);
                    }
                    // Runs in each branch, including right after a new retry series starts,
                    // copying pointCount to the activity, every control tab adapter and the
                    // settings fragment.
                    activity.defaultStatus = pointCount;
                    activity.controlFragment.firmwareVersion = pointCount;
                    activity.controlFragment.limitsTab.adapter.firmwareVersion = pointCount;
                    activity.controlFragment.remoteTab.adapter.firmwareVersion = pointCount;
                    activity.controlFragment.analogTab.adapter.firmwareVersion = pointCount;
                    activity.controlFragment.localTab.adapter.firmwareVersion = pointCount;
                    activity.controlFragment.torTab.adapter.firmwareVersion = pointCount;
                    activity.controlFragment.indicatorsTab.adapter.firmwareVersion = pointCount;
                    activity.controlFragment.alarmTab.adapter.firmwareVersion = pointCount;
                    activity.controlFragment.systemTab.adapter.firmwareVersion = pointCount;
                    activity.settingsFragment.modeCode = activity.defaultStatus;
                    activity.enableUi(true);
                }
                pendingUpdate = false; // to prevent refreshviews from running unnecessarily
            }
        }
        timerRunning = true;
    }


    /**
     * Displays the stored values in the status tabs.
     */

    public final void refreshViews() {

        // The child fragments are fetched from the pager once, position 0 as the card view and 1
        // as the list, and then cached.
        if (cardFragment == null)
            cardFragment = (StatusChildFragment) pagerAdapter.instantiateItem(viewPager, 0);
        if (listFragment == null)
            listFragment = (StatusPcbFragment) pagerAdapter.instantiateItem(viewPager, 1);

        // Empty slots show N/A; the percent and degree Celsius suffixes are added only to values
        // that are present.
        cardFragment.positionTurns.setText(values[2] == null ? "N/A" : values[2]);
        cardFragment.positionPercent.setText(values[3] == null ? "N/A" : values[3] + "%");
        cardFragment.locStatus.setText(values[4] == null ? "N/A" : values[4]);
        cardFragment.internalTemp.setText(values[5] == null ? "N/A" : values[5] + "\u2103");
        cardFragment.motorTemp.setText(values[6] == null ? "N/A" : values[6] + "\u2103");
        cardFragment.heaterStatus.setText(values[7] == null ? "N/A" : values[7]);
        cardFragment.humidity.setText(values[8] == null ? "N/A" : values[8] + "%");
        cardFragment.railVoltage.setText(values[9] == null ? "N/A" : values[9]);

        // keep the list's scroll position while its data is replaced
        listFragment.savedState = new Bundle();
        // The scroll state is saved before the adapter is set again and restored after it.
        RecyclerView.LayoutManager manager = listFragment.recyclerView.getLayoutManager();
        listFragment.recyclerState = manager.onSaveInstanceState();
        listFragment.savedState.putParcelable("key_recycler_state", listFragment.recyclerState);
        // Arrays.copyOf sizes each array to names.length - 1 entries, dropping extra entries or
        // padding with null.
        listFragment.adapter.serialNumbers = Arrays.copyOf(rawValues, listFragment.adapter.names.length - 1);
        listFragment.adapter.softwareVersions = Arrays.copyOf(unsignedValues, listFragment.adapter.names.length - 1);
        listFragment.adapter.notifyDataSetChanged();
        listFragment.recyclerView.setAdapter(listFragment.adapter);
        if (listFragment.savedState != null) {
            listFragment.recyclerState = listFragment.savedState.getParcelable("key_recycler_state");
            listFragment.recyclerView.getLayoutManager().onRestoreInstanceState(listFragment.recyclerState);
        }
        listFragment.recyclerView.setLayoutManager(listFragment.layoutManager);
    }

}
