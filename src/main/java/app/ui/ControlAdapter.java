/*
 * Shows a RecyclerView list of device parameters that the user can set, and turns each entry into
 * a float command. onBindViewHolder lays out every row for the adapter's controlType: per row it
 * chooses either a Spinner backed by a string-array or an EditText, and it turns the final row
 * into a refresh note. setParameter takes a group and a row index and maps them to an object code.
 * It reads and range-checks a typed value, or translates a spinner label itself or through
 * mapStatus, mapContactType or mapEnableState, then sends the result through MainActivity when the
 * connection state equals 3. The static firmwareVersion changes the spinner arrays, which
 * parameters are allowed and the status codes; value, objectCode, readyToSend and lastParsed are
 * fields that carry state across these calls.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogHelper;
import com.lordelio.Beck_Group_88.MainActivity;
import com.lordelio.Beck_Group_88.R;

import java.util.Arrays;

/**
 * One instance serves one parameter list. names fixes the row count, and defaultValues supplies
 * the text shown on every row except the last.
 */
public class ControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter shares one value. 167 and below select the older contact-function
     * array and status codes, 165 and up enable group 2 rows 1 to 4, and 168 and up enable groups
     * 3 and 6, the trigger-position rows and display row 0 of group 7.
     */
    public static int firmwareVersion = 168;
    public final MainActivity activity;
    public final Context context;
    /**
     * Selects the case in onBindViewHolder. Only 0 to 7 have cases; any other value leaves
     * spinnerShown false, so every row gets an EditText.
     */
    public final int controlType;
    public final String[] names;
    /**
     * Read by row index during binding, so it must hold at least names.length - 1 entries; a null
     * entry is shown as N/A.
     */
    public String[] defaultValues;
    /**
     * setParameter never sets these two flags; it only reads them to choose a confirmation toast
     * and clears each flag after showing its toast.
     */
    public boolean textChanged = false;
    public boolean spinnerChanged = false;
    /**
     * Set by a passing range check or a spinner branch in setParameter, and cleared there once the
     * send and its delayed tasks are queued.
     */
    public boolean readyToSend = false;
    /**
     * Scratch flag used only within one onBindViewHolder call: each case sets it for the current
     * row, and the spinner branch resets it to false before the next bind.
     */
    public boolean spinnerShown = false;
    /**
     * Holds the result of the most recent map call. A label that matches no case leaves it
     * untouched, so that call returns the code from the previous successful mapping.
     */
    public float lastParsed = 0;
    /**
     * Static copy of MainActivity.connectionState, refreshed at the end of every setParameter call
     * and shared by all adapters.
     */
    public static int activityState;
    public int lastPosition = 0;
    /**
     * Only chooses which TextView, default or refreshed, displays the row's defaultValues entry;
     * both show the same text.
     */
    public boolean showDefault = false;
    public boolean showRefreshed = true;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently
     * inflated row.
     */
    public View itemView;
    /**
     * objectCode and value carry the pending command from the switch in setParameter to
     * sendFloatCommand; value is reset to 0 at the end of every call.
     */
    public short objectCode;
    public float value;
    /**
     * textValue, spinnerValue and parameterName are only read here, to build the confirmation
     * toast text.
     */
    public String textValue;
    public String spinnerValue;
    public String parameterName = null;

    /**
     * Both arrays are copied with Arrays.copyOf, so later changes to the caller's arrays do not
     * reach the list. cType is unboxed into an int, so passing null throws NullPointerException.
     */
    public ControlAdapter(Integer cType, String[] names, String[] defaultValues, Context context, MainActivity activity) {
        controlType = cType;
        this.names = Arrays.copyOf(names, names.length);
        this.defaultValues = Arrays.copyOf(defaultValues, defaultValues.length);
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate this instance of the child view and get the views of this instance in a view holder
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rvadapter_item_control_child, parent, false);
        // Each holder looks up its child views once, so binding can reuse them without further
        // lookups.
        return new ControlViewHolder(itemView);
    }

    /**
     * Every row except the last shows a name, a value and one input control, chosen from
     * controlType and the row index. Listeners are attached again on every bind with the current
     * index, so a recycled holder reports the row it now shows.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int index) {

        ControlViewHolder v = (ControlViewHolder) holder;
        // Always overwritten by the firmware check below before any case runs, so the spinner
        // branch never sees 0.
        int spinnerArray = 0;
        int refreshNote = R.string.refresh_note;

        // Default array for contact-function rows: firmware up to 167 uses the 167 list, anything
        // newer the 168 list. Case 5 status rows rely on this choice.
        if (firmwareVersion <= 167) spinnerArray = R.array.spinner_contact_function_167;
        else spinnerArray = R.array.spinner_contact_function_168;

        // Here the last position that is refreshed is different because it has a text note, not parameter names
        if (index < names.length - 1) {

            // With names.length 9, rows 0 to 7 take this branch and row 8 becomes the note row.
            v.noteView.setVisibility(View.GONE);
            v.nameView.setVisibility(View.VISIBLE);
            // A null name shows as N/A rather than failing in setText.
            v.nameView.setText(names[index] != null ? names[index] : "N/A");

            if (showDefault) {

                v.refreshedView.setVisibility(View.GONE);
                v.defaultView.setVisibility(View.VISIBLE);
                v.defaultView.setText(defaultValues[index] != null ? defaultValues[index] : "N/A");

            } else {

                v.refreshedView.setVisibility(View.VISIBLE);
                v.defaultView.setVisibility(View.GONE);
                v.refreshedView.setText(defaultValues[index] != null ? defaultValues[index] : "N/A");
            }

            // Rows not named in a case fall to the EditText branch; for example controlType 1 row
            // 2 gets an EditText, matching the range-checked row 2 of group 1 in setParameter.
            switch (controlType) {

                case 0: {

                    spinnerShown = false;       // All values set via edittext.

                    break;
                }

                case 1: {

                    // Rows 5 and 6 share one array, and setParameter maps both through
                    // mapEnableState; rows 1 to 3 are typed values.
                    if (index == 0 || index == 4 || index == 5 || index == 6 || index == 7) {

                        spinnerShown = true;    // All values set via spinner.
                        if (index == 0) spinnerArray = R.array.spinner_remote_source;
                        if (index == 5 || index == 6) spinnerArray = R.array.spinner_enable;
                        if (index == 4) spinnerArray = R.array.spinner_latching_function;
                        if (index == 7) spinnerArray = R.array.spinner_stop_enable;
                    } else spinnerShown = false;    // Values set via edittext.

                    break;
                }

                case 2: {

                    // Only row 0 is a spinner; rows 1 to 4 are typed values, which setParameter
                    // accepts only from firmware 165.
                    if (index == 0) {

                        spinnerShown = true;    // All values set via spinner.
                        spinnerArray = R.array.spinner_analog_los_function;
                    } else spinnerShown = false;    // Values set via edittext.

                    break;
                }

                case 3: {

                    // Rows 0 and 2 are spinners; row 1 is typed and setParameter accepts 0.1 to 5
                    // for it.
                    if (index == 2 || index == 0) {

                        spinnerShown = true;    // All values set via spinner.
                        if (index == 2) spinnerArray = R.array.spinner_enable;
                        if (index == 0) spinnerArray = R.array.spinner_latching_function;
                    } else spinnerShown = false;    // Values set via edittext.

                    break;
                }

                case 4: {

                    // Rows 0 and 1 pick the close and open action arrays; rows 2 and 3 are typed
                    // and setParameter checks them against 1 to 100.
                    if (index == 0 || index == 1) {

                        spinnerShown = true;    // All values set via spinner.
                        if (index == 0) spinnerArray = R.array.spinner_close_action;
                        if (index == 1) spinnerArray = R.array.spinner_open_action;
                    } else spinnerShown = false;    // Values set via edittext.

                    break;
                }

                case 5: {

                    // After row 0 the rows come in threes: in 1 to 3, 4 to 6, 7 to 9 and 10 to 12
                    // the first row is a status spinner, the second a contact-type spinner and the
                    // third an EditText. For example, row 8 gets the contact-type array and row 9
                    // falls to the EditText.
                    if (index == 2 || index == 5 || index == 8 || index == 11) {

                        // In this case, set spinnerShown = true here because all values are set via spinner.
                        spinnerShown = true;
                        spinnerArray = R.array.spinner_contact_type;

                    } else if (index == 0 || index == 1 || index == 4 || index == 7 || index == 10) {

                        // Rows other than 0 keep the contact function array chosen above.
                        spinnerShown = true;
                        if (index == 0) spinnerArray = R.array.spinner_close_led_color;

                    } else spinnerShown = false;

                    break;
                }

                case 6: {

                    // Rows 0 to 2 are spinners; row 3 is typed and setParameter accepts 2 to 300
                    // for it.
                    if (index == 0 || index == 1) {

                        spinnerShown = true;        // All values set via spinner.
                        spinnerArray = R.array.spinner_off_on;      // Same values for 0 and 1.

                    } else if (index == 2) {

                        spinnerShown = true;        // All values set via spinner.
                        spinnerArray = R.array.spinner_motor_temp_latch;

                    } else spinnerShown = false;    // Values set via edittext.

                    break;
                }

                case 7: {

                    // Rows 0 and 6 are spinners; rows 1 to 5 and 7 to 9 are typed, matching the
                    // range checks of group 7 in setParameter.
                    if (index == 0) {

                        spinnerShown = true;        // All values set via spinner.
                        spinnerArray = R.array.spinner_display_value;

                    } else if (index == 6) {

                        spinnerShown = true;        // All values set via spinner.
                        spinnerArray = R.array.spinner_datetime_month;

                    } else spinnerShown = false;    // Values set via edittext.

                    break;
                }
            }

            if (spinnerShown) {

                // The array resource is loaded again on every bind, so a recycled row always gets
                // the list for its new position.
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, spinnerArray, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                v.spinner.setAdapter(adapter);
                v.spinner.setSelected(false);
                // Selecting entry 0 without animation resets a recycled spinner to its first item,
                // so it does not keep the previous row's choice.
                v.spinner.setSelection(0, false);
                v.editText.setVisibility(View.GONE);
                v.spinner.setVisibility(View.VISIBLE);
                spinnerShown = false;                       // Reset for the next bind.

            } else {

                // Only one input control is visible per row; the hidden one keeps its listeners
                // but cannot be touched.
                v.editText.setVisibility(View.VISIBLE);
                v.spinner.setVisibility(View.GONE);
            }

        } else {

            // The note row shows only the refresh note string and hides the name, both value views
            // and both inputs.
            v.noteView.setVisibility(View.VISIBLE);
            v.noteView.setText(context.getResources().getString(refreshNote));
            v.nameView.setVisibility(View.GONE);
            v.refreshedView.setVisibility(View.GONE);
            v.defaultView.setVisibility(View.GONE);
            v.editText.setVisibility(View.GONE);
            v.spinner.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind rather than only in onCreateViewHolder, so each one
        // carries this bind's index.
        v.editText.setOnEditorActionListener(new ValueEditorActionListener(this, v, index));

        v.editText.setOnFocusChangeListener(new SoftInputFocusListener(this, 4));

        v.spinner.setOnItemSelectedListener(new SpinnerListener(this, v, index));

        // The trailing 0 and 1 tell the two ClearFocusTouchListener instances apart: one is
        // attached to the spinner, the other to the whole row.
        v.spinner.setOnTouchListener(new ClearFocusTouchListener(this, v, 0));

        v.itemView.setOnTouchListener(new ClearFocusTouchListener(this, v, 1));

        v.editText.setOnTouchListener(new ViewLockTouchListener(this, 0));

        v.spinner.setOnTouchListener(new ViewLockTouchListener(this, 1));
    }

    @Override
    public int getItemCount() { return names.length; }

    /**
     * Holds one row's child views. The layout must contain every id looked up here, or the field
     * is null and binding fails on its first use.
     */
    public static class ControlViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView refreshedView;
        public final TextView defaultView;
        public final TextView noteView;
        public final EditText editText;
        public final Spinner spinner;

        public ControlViewHolder(View v) {

            super(v);
            nameView = v.findViewById(R.id.can_obj_name);
            refreshedView = v.findViewById(R.id.can_obj_refreshed_value);
            defaultView = v.findViewById(R.id.can_obj_default_value);
            editText = v.findViewById(R.id.can_obj_set_value_edittext);
            spinner = v.findViewById(R.id.can_obj_set_value_spinner);
            noteView = v.findViewById(R.id.control_refresh_note_textview);
            v.findViewById(R.id.control_rv_divider);
        }
    }

    /**
     * verticalIndex picks the parameter group and horizontalIndex the row; spinnerItem is the
     * selected label for spinner rows, while typed rows read v.editText. Failed checks put a
     * message in err, shown once as a long toast. A null spinnerItem on a spinner row throws
     * NullPointerException from the String switch.
     */
    public final void setParameter(ControlViewHolder v, int verticalIndex, int horizontalIndex, String spinnerItem) {

        int errResId;
        // Stays null when a check passes; a failing branch sets it instead of readyToSend.
        String err = null;

        switch (verticalIndex) {

            case 0: {

                switch (horizontalIndex) {

                    case 0: {

                        // Object codes run consecutively by row within this group: rows 0 to 7
                        // send 16640 to 16647.
                        objectCode = 16640;
                        value = DialogHelper.readFloat(v.editText);

                        // Bounds are inclusive: 4000 passes, while 4000.5 or -1 set err and send
                        // nothing.
                        if (value >= 0 && value <= 4000) readyToSend = true;
                        else {

                            errResId = R.string.turns_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 1: {

                        objectCode = 16641;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 4000) readyToSend = true;
                        else {

                            errResId = R.string.turns_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 2: {

                        objectCode = 16642;
                        value = DialogHelper.readFloat(v.editText);

                        // Rows 2 to 7 share the 10 to 100 bound and differ only in object code and
                        // error text.
                        if (value >= 10 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.speed_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 3: {

                        objectCode = 16643;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 10 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.speed_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 4: {

                        objectCode = 16644;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 10 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.accel_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 5: {

                        objectCode = 16645;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 10 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.accel_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 6: {

                        objectCode = 16646;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 10 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.tor_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 7: {

                        objectCode = 16647;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 10 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.tor_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    default: break;
                }

                break;
            }

            case 1: {

                switch (horizontalIndex) {

                    case 0: {

                        objectCode = 16896;

                        // value starts each call at 0 because of the reset at the end of
                        // setParameter, so a label with no case here sends 0.
                        switch (spinnerItem) {

                            case "Discrete Open/Close": value = 0;
                                break;

                            case "Modulating Analog": value = 1;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    case 1: {

                        objectCode = 16897;
                        value = DialogHelper.readFloat(v.editText);

                        // Rows 1 and 2 accept 0 to 25 inclusive, row 3 accepts 0 to 200.
                        if (value >= 0 && value <= 25) readyToSend = true;
                        else {

                            errResId = R.string.deadband_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 2: {

                        objectCode = 16898;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 25) readyToSend = true;
                        else {

                            errResId = R.string.hysteresis_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 3: {

                        objectCode = 16899;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 200) readyToSend = true;
                        else {

                            errResId = R.string.inhibit_time_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 4: {

                        objectCode = 16900;

                        // The same two labels appear in group 3 row 0 with the same codes.
                        switch (spinnerItem) {

                            case "Command Latches": value = 0;
                                break;

                            case "Command is Non-Latching": value = 1;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    case 5: {

                        // Row 5 skips to 16902 because 16901 is used by group 2 row 0.
                        objectCode = 16902;
                        value = mapEnableState(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 6: {

                        objectCode = 16903;
                        value = mapEnableState(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 7: {

                        objectCode = 16904;

                        switch (spinnerItem) {

                            case "Input Removed": value = 0;
                                break;

                            case "Input Applied": value = 1;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    default: break;
                }

                break;
            }

            case 2: {

                switch (horizontalIndex) {

                    case 0: {

                        // This row's code falls inside group 1's range; rows 1 to 4 of this group
                        // start at 16928.
                        objectCode = 16901;

                        switch (spinnerItem) {

                            case "Disabled": value = 0;
                                break;

                            case "Stop Actuator": value = 1;
                                break;

                            case "Go to Open Position": value = 2;
                                break;

                            case "Go to Close Position": value = 3;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    case 1: {

                        // Firmware before 165 gets a not-available error and no send. From 165 on,
                        // rows 1 and 3 accept 0 to 17 and rows 2 and 4 accept 0 to 21.
                        if (firmwareVersion >= 165) {

                            objectCode = 16928;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 17) readyToSend = true;
                            else {

                                errResId = R.string.demand_0_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 2: {

                        if (firmwareVersion >= 165) {

                            objectCode = 16929;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 21) readyToSend = true;
                            else {

                                errResId = R.string.demand_100_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 3: {

                        if (firmwareVersion >= 165) {

                            objectCode = 16930;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 17) readyToSend = true;
                            else {

                                errResId = R.string.fdbk_0_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 4: {

                        if (firmwareVersion >= 165) {

                            objectCode = 16931;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 21) readyToSend = true;
                            else {

                                errResId = R.string.fdbk_100_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    default: break;
                }

                break;
            }

            case 3: {

                // This check gates the whole group rather than one row, and it shows its toast
                // directly and clears readyToSend instead of setting err.
                if (firmwareVersion >= 168) {

                    switch (horizontalIndex) {

                        case 0: {

                            objectCode = 16960;

                            switch (spinnerItem) {

                                case "Command Latches": value = 0;
                                    break;

                                case "Command is Non-Latching": value = 1;
                                    break;
                            }

                            readyToSend = true;
                            break;
                        }

                        case 1: {

                            objectCode = 16961;
                            value = DialogHelper.readFloat(v.editText);

                            // The lower bound is 0.1, so 0 is rejected; 0.1 and 5 both pass.
                            if (value >= 0.1F && value <= 5) readyToSend = true;
                            else {

                                errResId = R.string.local_cmd_delay_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                            break;
                        }

                        case 2: {

                            objectCode = 16962;
                            value = mapEnableState(spinnerItem);
                            readyToSend = true;
                            break;
                        }

                        default: break;
                    }

                } else {

                    showLongToast(context.getResources().getString(R.string.parameter_not_available));
                    readyToSend = false;
                }

                break;
            }

            case 4: {

                switch (horizontalIndex) {

                    case 0: {

                        // Rows 0 and 1 each map their two labels to 0 and 1.
                        objectCode = 17152;

                        switch (spinnerItem) {

                            case "Close to Position": value = 0;
                                break;

                            case "Close to Torque": value = 1;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    case 1: {

                        objectCode = 17153;

                        switch (spinnerItem) {

                            case "Open to Position": value = 0;
                                break;

                            case "Open to Torque": value = 1;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    case 2: {

                        // Codes jump from 17153 to 17158 for rows 2 and 3, which both accept 1 to
                        // 100.
                        objectCode = 17158;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 1 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.seat_vel_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 3: {

                        objectCode = 17159;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 1 && value <= 100) readyToSend = true;
                        else {

                            errResId = R.string.seat_vel_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    default: break;
                }

                break;
            }

            case 5: {

                switch (horizontalIndex) {

                    case 0: {

                        objectCode = 17408;

                        switch (spinnerItem) {

                            // Green sends 0 and Red sends 1.
                            case "Green": value = 0;
                                break;

                            case "Red": value = 1;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    // Status and contact-type rows use 17409 to 17416 in row order (rows 1, 2, 4,
                    // 5, 7, 8, 10, 11), while the trigger rows 3, 6, 9 and 12 use 17424 to 17427.
                    case 1: {

                        objectCode = 17409;
                        // Status rows 1, 4, 7 and 10 go through mapStatus, so the code they send
                        // depends on firmwareVersion.
                        value = mapStatus(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 2: {

                        objectCode = 17410;
                        value = mapContactType(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 3: {

                        // Trigger rows need firmware 168 or later and accept 0 to 100 inclusive.
                        if (firmwareVersion >= 168) {

                            objectCode = 17424;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 100) readyToSend = true;
                            else {

                                errResId = R.string.trigger_pos_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 4: {

                        objectCode = 17411;
                        value = mapStatus(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 5: {

                        objectCode = 17412;
                        value = mapContactType(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 6: {

                        if (firmwareVersion >= 168) {

                            objectCode = 17425;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 100) readyToSend = true;
                            else {

                                errResId = R.string.trigger_pos_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 7: {

                        objectCode = 17413;
                        value = mapStatus(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 8: {

                        objectCode = 17414;
                        value = mapContactType(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 9: {

                        if (firmwareVersion >= 168) {

                            objectCode = 17426;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 100) readyToSend = true;
                            else {

                                errResId = R.string.trigger_pos_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 10: {

                        objectCode = 17415;
                        value = mapStatus(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 11: {

                        objectCode = 17416;
                        value = mapContactType(spinnerItem);
                        readyToSend = true;
                        break;
                    }

                    case 12: {

                        if (firmwareVersion >= 168) {

                            objectCode = 17427;
                            value = DialogHelper.readFloat(v.editText);

                            if (value >= 0 && value <= 100) readyToSend = true;
                            else {

                                errResId = R.string.trigger_pos_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    default: break;
                }

                break;
            }

            case 6: {

                // Like group 3, the whole group is blocked below firmware 168 by a direct toast.
                if (firmwareVersion >= 168) {

                    switch (horizontalIndex) {

                        case 0: {

                            objectCode = 17664;

                            switch (spinnerItem) {

                                // Rows 0 and 1 share the Off 0, On 1 mapping and differ only in
                                // object code.
                                case "Off": value = 0;
                                    break;

                                case "On": value = 1;
                                    break;
                            }

                            readyToSend = true;
                            break;
                        }

                        case 1: {

                            objectCode = 17665;

                            switch (spinnerItem) {

                                case "Off": value = 0;
                                    break;

                                case "On": value = 1;
                                    break;
                            }

                            readyToSend = true;
                            break;
                        }

                        case 2: {

                            objectCode = 17666;

                            switch (spinnerItem) {

                                case "Fault Latches": value = 0;
                                    break;

                                case "Fault is Non-Latching": value = 1;
                                    break;
                            }

                            readyToSend = true;
                            break;
                        }

                        case 3: {

                            objectCode = 17667;
                            value = DialogHelper.readFloat(v.editText);

                            // Accepts 2 to 300 inclusive.
                            if (value >= 2 && value <= 300) readyToSend = true;
                            else {

                                errResId = R.string.stall_time_out_of_range;
                                err = context.getResources().getString(errResId);
                            }

                            break;
                        }

                        default: break;
                    }

                } else {

                    showLongToast(context.getResources().getString(R.string.parameter_not_available));
                    readyToSend = false;
                }

                break;
            }

            case 7: {

                switch (horizontalIndex) {

                    case 0: {

                        if (firmwareVersion >= 168) {

                            // Codes do not follow the label order: Position % Open sends 0,
                            // Position Turns 1 and Torque % Limit 2.
                            objectCode = 16407;

                            switch (spinnerItem) {

                                case "Torque % Limit": value = 2;
                                    break;

                                case "Position % Open": value = 0;
                                    break;

                                case "Position Turns": value = 1;
                                    break;
                            }

                            readyToSend = true;

                        } else {

                            errResId = R.string.parameter_not_available;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 1: {

                        // Rows 1 to 4 send codes 16384 to 16387, each taking one value from 0 to
                        // 9. A fraction such as 4.5 passes the check and is sent unchanged.
                        objectCode = 16384;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 9) readyToSend = true;
                        else {

                            errResId = R.string.pin_digit_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 2: {

                        objectCode = 16385;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 9) readyToSend = true;
                        else {

                            errResId = R.string.pin_digit_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 3: {

                        objectCode = 16386;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 9) readyToSend = true;
                        else {

                            errResId = R.string.pin_digit_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 4: {

                        objectCode = 16387;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 9) readyToSend = true;
                        else {

                            errResId = R.string.pin_digit_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 5: {

                        objectCode = 16400;
                        value = DialogHelper.readFloat(v.editText);

                        // Accepts years 2020 to 2100 inclusive.
                        if (value >= 2020 && value <= 2100) readyToSend = true;
                        else {

                            errResId = R.string.year_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 6: {

                        objectCode = 16401;

                        // Months map to 1 to 12, whereas the other spinner rows in setParameter
                        // start at 0.
                        switch (spinnerItem) {

                            case "January": value = 1;
                                break;

                            case "February": value = 2;
                                break;

                            case "March": value = 3;
                                break;

                            case "April": value = 4;
                                break;

                            case "May": value = 5;
                                break;

                            case "June": value = 6;
                                break;

                            case "July": value = 7;
                                break;

                            case "August": value = 8;
                                break;

                            case "September": value = 9;
                                break;

                            case "October": value = 10;
                                break;

                            case "November": value = 11;
                                break;

                            case "December": value = 12;
                                break;
                        }

                        readyToSend = true;
                        break;
                    }

                    case 7: {

                        objectCode = 16402;
                        value = DialogHelper.readFloat(v.editText);

                        // Day, hour and minute rows check 1 to 31, 0 to 23 and 0 to 59
                        // respectively.
                        if (value >= 1 && value <= 31) readyToSend = true;
                        else {

                            errResId = R.string.day_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 8: {

                        objectCode = 16403;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 23) readyToSend = true;
                        else {

                            errResId = R.string.hour_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    case 9: {

                        objectCode = 16404;
                        value = DialogHelper.readFloat(v.editText);

                        if (value >= 0 && value <= 59) readyToSend = true;
                        else {

                            errResId = R.string.minute_out_of_range;
                            err = context.getResources().getString(errResId);
                        }

                        break;
                    }

                    default: break;
                }

                break;
            }

            default: break;
        }

        // Shown once whichever branch set err.
        if (err != null) {

            showLongToast(err);
        }

        // The connection state is read from MainActivity at call time, and nothing is sent unless
        // it equals 3.
        activityState = MainActivity.connectionState;
        if (activityState == 3) {

            if (readyToSend) {

                activity.disableUi(true);       // Manually disable interaction.
                // Sends the fixed leading 6 and byte 0 together with the object code and float
                // value chosen above.
                activity.sendFloatCommand(6,
                        objectCode,
                        (byte) 0,
                        value);

                // Typed values get a short confirmation toast and spinner choices a long one. Each
                // flag is cleared after its toast so the message does not repeat on the next send.
                if (textChanged) {

                    showShortToast(parameterName + " set to " + textValue);
                    textChanged = false;
                }

                if (spinnerChanged) {

                    showLongToast(parameterName + " set to " + spinnerValue);
                    spinnerChanged = false;
                }

                // The no-argument Handler posts to the calling thread's Looper: an ActionTask with
                // code 0 runs after 20 ms and one with code 1 after 1250 ms. readyToSend is
                // cleared between the two posts, before either task runs.
                new Handler().postDelayed(new ActionTask(this, 0), 20);
                readyToSend = false;
                new Handler().postDelayed(new ActionTask(this, 1), 1250);
            }
        }

        // Reset so the next call starts from 0 whatever branch it takes.
        value = 0;
    }

    /**
     * Codes 0 to 6 (Disable Contact to Mid-travel) are the same in both lists. For 167 and below
     * Motor Moving is 7 and Actuator Fault 10; from 168 the two trigger-position labels take 7 and
     * 8, which moves Motor Moving to 9 and Actuator Fault to 12.
     */
    public final float mapStatus(String status) {

        if (firmwareVersion <= 167) {

            switch (status) {

                case "Disable Contact": lastParsed = 0;
                    break;

                case "Close Position": lastParsed = 1;
                    break;

                case "Open Position": lastParsed = 2;
                    break;

                case "Control Monitor": lastParsed = 3;
                    break;

                case "In Remote Mode": lastParsed = 4;
                    break;

                case "Either Limit": lastParsed = 5;
                    break;

                case "Mid-travel": lastParsed = 6;
                    break;

                case "Motor Moving": lastParsed = 7;
                    break;

                case "Closing": lastParsed = 8;
                    break;

                case "Opening": lastParsed = 9;
                    break;

                case "Actuator Fault": lastParsed = 10;
                    break;
            }

        } else {

            // For 168 and up the status list differs.
            switch (status) {

                case "Disable Contact": lastParsed = 0;
                    break;

                case "Close Position": lastParsed = 1;
                    break;

                case "Open Position": lastParsed = 2;
                    break;

                case "Control Monitor": lastParsed = 3;
                    break;

                case "In Remote Mode": lastParsed = 4;
                    break;

                case "Either Limit": lastParsed = 5;
                    break;

                case "Mid-travel": lastParsed = 6;
                    break;

                case "Actuator Pos > Trigger Pos": lastParsed = 7;
                    break;

                case "Actuator Pos < Trigger Pos": lastParsed = 8;
                    break;

                case "Motor Moving": lastParsed = 9;
                    break;

                case "Closing": lastParsed = 10;
                    break;

                case "Opening": lastParsed = 11;
                    break;

                case "Actuator Fault": lastParsed = 12;
                    break;
            }
        }

        // A label absent from the active list, such as a trigger-position label with firmware 167,
        // returns lastParsed unchanged from the previous map call.
        return lastParsed;
    }

    /**
     * Normally Open maps to 0 and Normally Closed to 1; any other label returns lastParsed as the
     * previous map call left it.
     */
    public final float mapContactType(String type) {

        switch (type) {

            case "Normally Open": lastParsed = 0;
                break;

            case "Normally Closed": lastParsed = 1;
                break;
        }

        return lastParsed;
    }

    /**
     * Disabled maps to 0 and Enabled to 1; any other label returns the previous lastParsed.
     */
    public final float mapEnableState(String state) {

        switch (state) {

            case "Disabled": lastParsed = 0;
                break;

            case "Enabled": lastParsed = 1;
                break;
        }

        return lastParsed;
    }

    /**
     * Both toast helpers use the adapter's context, so they must be called on a thread with a
     * Looper, such as the UI thread.
     */
    public final void showLongToast(String text) { Toast.makeText(context, text, Toast.LENGTH_LONG).show(); }

    public final void showShortToast(String text) { Toast.makeText(context, text, Toast.LENGTH_SHORT).show(); }
}
