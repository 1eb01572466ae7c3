/*
 * Hosts five screens in a navigation drawer, talks to BtService, and turns its messages into
 * screen updates. In onCreate the activity binds to BtService. The service reports back through
 * uiHandler on the main looper. State changes are copied into static fields that the fragments
 * read, and the connected state opens a PIN dialog. Outgoing requests are packed into a 13-byte
 * frame with a CRC by sendCommand or sendFloatCommand and handed over by sendBytes. Incoming
 * frames are checked, decoded into an address, a parameter code and a little-endian float, and
 * either stored as display text in ControlFragment's arrays or collected into a comma-joined
 * string saved to SharedPreferences.
 */
package com.lordelio.Beck_Group_88;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;


import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.ui.DeferredActionRunnable;
import app.ui.SetupFragmentsTimer;
import app.ui.DialogButtonListener;
import app.ui.EditorDoneListener;
import app.ui.PinTextWatcher;
import app.ui.SettingsFragment;
import app.ui.StatusFragment2;
import app.ui.ControlFragment;
import app.ui.DialogClickListener2;
import app.ui.DocsPreferenceFragment;
import app.ui.MainScreenRunnable;
import app.ui.PinCancelListener;
import app.ui.DialogClickListener;
import app.ui.DialogDismissListener;
import app.ui.SoftInputFocusListener;

/** Hosts the navigation drawer and relays frames between BtService and the fragments.
 */

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
  // Tied to the toolbar by the toggle built in onCreate, and locked closed at the end of onCreate.
  public DrawerLayout drawerLayout;
  public Toolbar toolbar;

  // connectionState holds arg1 of the last state message, 0 to 3. Only 3 turns the icon green,
  // opens the PIN dialog and enables the settings config category. sdkVersion is recorded once in
  // onCreate.
  public static int connectionState, sdkVersion;
  // deviceName and deviceAddress come from message 4 and are set to null on state 0. preferenceKey
  // names the preference that collected readings are saved under. savedTitle is written in onPause
  // and read back in onCreate when the activity is recreated.
  public static String deviceName, deviceAddress, preferenceKey, savedTitle;
  // Put back to this same start value whenever the state drops to 0.
  public static int defaultStatus = 0x000000A8;

  // The editor is fetched again from preferences before each write. preferences is loaded at the
  // start of onCreate, so it exists before any message can arrive.
  public static SharedPreferences.Editor editor;
  public static SharedPreferences preferences;
  // Set by the service connection, cleared on disconnect and in onDestroy. sendBytes synchronizes
  // on it, so it must be non-null whenever a frame is sent.
  public static BtService btService;
  // On recreation these are looked up by tag in onCreate. disableUi, enableUi, updateFragments and
  // onNavigationItemSelected dereference every one of them.
  public ControlFragment controlFragment;
  public BtConnFragment btConnectFragment;
  public SettingsFragment settingsFragment;
  public StatusFragment2 statusFragment;
  public DocsPreferenceFragment documentationFragment;

  // Byte 0 of most table rows; rows of commandTableD and commandTableE also start with 15, 20, 25,
  // 30 or 41.
  private static final byte ENTER = 0x06; //First byte of every command row
  // serviceBound becomes true only after bindService succeeds and guards unbindService.
  // showingLaunch lets onResume start the launch timer once. skipRefresh makes the first
  // connection after a fresh launch keep the value arrays. darkTheme is read in onCreate and
  // defaults to true.
  public boolean serviceBound, showingLaunch = false, skipRefresh = false,
          darkTheme = false;

  // Shared by sendCommand and sendFloatCommand, which write bytes 0 to 12; byte 13 stays 0. The
  // field itself goes to sendBytes, so each call overwrites the previous frame's contents.
  public final byte[] commandBuffer = new byte[14];

  // Five-byte rows. Read low byte first, bytes 2 and 3 of a row give the parameter codes that
  // uiHandler switches on, e.g. 0x00,0x41 is 0x4100 = 16640, which fills limitsValues[0]. This
  // table has no 0x4220 to 0x4223 rows (analog slots 1 to 4) and no 0x45 rows.
  public byte[][]
          commandTableA = {
          {ENTER,(byte)0x40,0x00,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x08,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x08,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x10,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x11,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x12,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x13,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x14,(byte)0x40,0x00}};

  // Same as commandTableA plus rows with low bytes 0x20 to 0x23 over 0x42, which match the codes
  // 16928 to 16931 that fill analogValues 1 to 4.
  public byte[][]
          commandTableB = {
          {ENTER,(byte)0x40,0x00,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x08,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x20,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x21,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x22,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x23,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x08,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x10,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x11,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x12,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x13,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x14,(byte)0x40,0x00}};

  // Extends commandTableB with more 0x42 rows, 0x44 rows with low bytes 0x10 to 0x13
  // (indicatorValues 3, 6, 9, 12), 0x45 rows (alarm codes 17664 to 17667) and 0x4017, the code
  // that fills systemValues[0].
  public byte[][]
          commandTableC = {
          {ENTER,(byte)0x40,0x00,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x08,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x20,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x21,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x22,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x23,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x40,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x41,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x42,(byte)0x42,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x43,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x10,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x04,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x11,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x05,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x06,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x12,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x08,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x13,(byte)0x44,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x45,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x45,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x45,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x45,0x00},
          {ENTER,(byte)0x40,0x17,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x00,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x03,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x10,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x11,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x12,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x13,(byte)0x40,0x00},
          {ENTER,(byte)0x40,0x14,(byte)0x40,0x00}};

  // Float defaults for one variant. The three default arrays start with the same fourteen values.
  public float[]
          defaultValuesA = {
          2025, 2000, 50, 50, 50, 50, 10, 10, 0, 1, 0.5f, 0, 0, 0,
          0, 1, 0, 0, 0, 40, 40, 0, 1, 0, 2, 0, 0, 0, 3, 0, 0,
          0, 0, 0};

  public float[]
          defaultValuesB = {
          2025, 2000, 50, 50, 50, 50, 10, 10, 0, 1, 0.5f, 0, 0, 0,
          0, 1, 0, 4, 20, 4, 20, 0, 0, 40, 40, 0, 1, 0, 2, 0, 0,
          0, 3, 0, 0, 0, 0, 0};

  public float[]
          defaultValuesC = {
          2025, 2000, 50, 50, 50, 50, 10, 10, 0, 1, 0.5f, 0, 0, 0,
          0, 1, 0, 4, 20, 4, 20, 0, 0.5f, 1, 0, 0, 40, 40, 0, 1, 0,
          50, 2, 0, 50, 0, 0, 50, 3, 0, 50, 1, 1, 0, 5, 0, 0, 0,
          0, 0};

  // Rows here vary byte 0 and byte 4 as well as the code bytes. commandTableD and commandTableE
  // differ only in the tenth row, which ends in 0x03 here.
  public byte[][]
          commandTableD = {
          {ENTER,(byte)0x40,0x00,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x21,0x00},
          {ENTER,(byte)0x40,0x25,(byte)0x26,0x01},
          {ENTER,(byte)0x40,0x03,(byte)0x26,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x24,0x02},
          {ENTER,(byte)0x40,0x05,(byte)0x23,0x02},
          {ENTER,(byte)0x40,0x00,(byte)0x2B,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x24,0x02},
          {20,(byte)0x40,0x04,(byte)0x23,0x03},
          {ENTER,(byte)0x40,0x18,(byte)0x10,0x03},
          {ENTER,(byte)0x40,0x18,(byte)0x10,0x04},
          {15,(byte)0x40,0x18,(byte)0x10,0x03},
          {15,(byte)0x40,0x18,(byte)0x10,0x04},
          {20,(byte)0x40,0x18,(byte)0x10,0x03},
          {20,(byte)0x40,0x18,(byte)0x10,0x04},
          {25,(byte)0x40,0x18,(byte)0x10,0x03},
          {25,(byte)0x40,0x18,(byte)0x10,0x04},
          {30,(byte)0x40,0x18,(byte)0x10,0x03},
          {30,(byte)0x40,0x18,(byte)0x10,0x04},
          {41,(byte)0x40,0x18,(byte)0x10,0x03},
          {41,(byte)0x40,0x18,(byte)0x10,0x04}};

  // Matches commandTableD row for row except the tenth, which ends in 0x02.
  public byte[][]
          commandTableE = {
          {ENTER,(byte)0x40,0x00,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x41,0x00},
          {ENTER,(byte)0x40,0x07,(byte)0x21,0x00},
          {ENTER,(byte)0x40,0x25,(byte)0x26,0x01},
          {ENTER,(byte)0x40,0x03,(byte)0x26,0x00},
          {ENTER,(byte)0x40,0x01,(byte)0x24,0x02},
          {ENTER,(byte)0x40,0x05,(byte)0x23,0x02},
          {ENTER,(byte)0x40,0x00,(byte)0x2B,0x00},
          {ENTER,(byte)0x40,0x02,(byte)0x24,0x02},
          {20,(byte)0x40,0x04,(byte)0x23,0x02},
          {ENTER,(byte)0x40,0x18,(byte)0x10,0x03},
          {ENTER,(byte)0x40,0x18,(byte)0x10,0x04},
          {15,(byte)0x40,0x18,(byte)0x10,0x03},
          {15,(byte)0x40,0x18,(byte)0x10,0x04},
          {20,(byte)0x40,0x18,(byte)0x10,0x03},
          {20,(byte)0x40,0x18,(byte)0x10,0x04},
          {25,(byte)0x40,0x18,(byte)0x10,0x03},
          {25,(byte)0x40,0x18,(byte)0x10,0x04},
          {30,(byte)0x40,0x18,(byte)0x10,0x03},
          {30,(byte)0x40,0x18,(byte)0x10,0x04},
          {41,(byte)0x40,0x18,(byte)0x10,0x03},
          {41,(byte)0x40,0x18,(byte)0x10,0x04}};

  // Passed to bindService in onCreate and to unbindService in onDestroy.
  public final ServiceConnection serviceConnection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name,
                                   IBinder service)
    {
      // The binder must be a BtService.LocalBinder, otherwise this cast throws ClassCastException.
      BtService.LocalBinder btBinder = (BtService.LocalBinder) service;
      btService = btBinder.getService();
      btService=new BtService(uiHandler);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // The platform calls this when the connection is lost, not after unbindService. Until a new
      // connection sets the field again, sendBytes cannot run.
      btService = null;
    }
  };

  /**Hands a frame to BtService for sending, or shows a toast when not connected.
   *
   * @param bytes Frame to send
   */
  public void sendBytes(byte[] bytes)
  {
    // Reads BtService.state while holding the service object's monitor. Synchronizing on a null
    // btService throws NullPointerException.
    int connection=0;
    synchronized (btService) {
      connection = BtService.state;
    }
    // Only state 3 queues the frame, and it is queued by reference. A later write into the same
    // array changes the pending frame.
    if (connection == 3) {
      BtService.pendingWrite = bytes;
    } else {
      String toastText = getString(R.string.not_connected);
      Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
    }
  }

  // Formats one float with a string resource in the device's default locale, so the decimal
  // separator follows the locale, e.g. a comma where that locale uses one.
  private static String formatValue(Context context, int formatId, float value)
  {
    return String.format(Locale.getDefault(), context.getResources().getString(formatId), value);
  }

  /** Handles BtService Messages
   *
   * Divides up the inbound messages and does the matching action on the UI thread.
   */

  public final Handler uiHandler=new Handler(Looper.getMainLooper())
  {
    // Runs on the main looper, so it can touch views and fragments directly for messages that
    // BtService posts.
    @Override
    public void handleMessage(Message msg)
    {
      // msg.what selects the action: 1 is a state change with the new state in arg1, 2 is a frame
      // under "read_message", 4 is name and address, 5 is a toast text, 7 and 8 disable and enable
      // the UI with the progress bar. Any other code is ignored.
      switch(msg.what)
      {
        case 1: // connection state changed
          switch(msg.arg1)
          {
            // Device info and fragments are updated first, which also opens the PIN dialog. Only
            // then are the value arrays replaced.
            case 3:
            {
              connectionState = 3;
              updateDeviceInfo(MainActivity.this);
              updateFragments();
              // Fresh arrays sized to the highest slot each frame case writes, e.g. indicator
              // slots 0 to 12 need 13 entries. Values and previous copies both start all null, so
              // the first finished read counts as a change and gets drawn.
              if (!skipRefresh)
              {
                ControlFragment control = controlFragment;
                control.limitsValues = new String[8];
                control.limitsPrevious = new String[8];
                control.remoteValues = new String[8];
                control.remotePrevious = new String[8];
                control.analogValues = new String[5];
                control.analogPrevious = new String[5];
                control.localValues = new String[3];
                control.localPrevious = new String[3];
                control.torValues = new String[4];
                control.torPrevious = new String[4];
                control.indicatorValues = new String[13];
                control.indicatorPrevious = new String[13];
                control.alarmValues = new String[4];
                control.alarmPrevious = new String[4];
                control.systemValues = new String[10];
                control.systemPrevious = new String[10];
                control.applyTabValues();
                StatusFragment2 status = statusFragment;
                status.values = new String[10];
                status.rawValues = new String[6];
                status.unsignedValues = new String[6];
                status.refreshViews();
              }
              // Cleared here, so only the first connection after a fresh launch skips the reset.
              skipRefresh = false;
              updateBluetoothIcon();
              break;
            }
            // States 2 and 1 only update the fragments; device info and the toolbar icon are left
            // alone.
            case 2:
            {
              connectionState = 2;
              updateFragments();
              break;
            }
            case 1:
            {
              connectionState = 1;
              updateFragments();
              break;
            }
            // The name and address are cleared before updateDeviceInfo runs, so the connection
            // screen gets nulls while the name prefix keeps its last value.
            case 0:
              connectionState = 0;
              deviceName = null;
              deviceAddress = null;
              updateDeviceInfo(MainActivity.this);
              updateFragments();
              defaultStatus = 0x000000A8;
              updateBluetoothIcon();
              break;
          }
          break;

        case 2: // frame received
        {
          // The buffer must hold at least 12 bytes. The float, the CRC and byte 11 are read before
          // the frame is checked, so a shorter array throws here.
          byte[] readValuesBuffer = msg.getData().getByteArray("read_message");
          ControlFragment control = controlFragment;
          // While ControlFragment is sending, frames are not parsed and ready is not set. They
          // only reach statusFragment.
          if(!control.sending)
          {
            // Bytes 7 to 10 as a little-endian float, e.g. 00 00 80 3F gives 1.0f.
            float fNumber = ByteBuffer.wrap(readValuesBuffer,7,4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            // CRC recomputed over bytes 0 to 10 with the same crc8 the senders use, for comparison
            // with byte 11.
            byte crcValue = control.activity.crc8(readValuesBuffer, 11);
            // Reverses the address split done in sendCommand. Bytes 0xB0 and 0xC8 give 176 << 3 =
            // 1408, plus 0xC8 >> 5 = 6, so 1414, the only address the value switch accepts.
            int commandAddress= (readValuesBuffer[1] & 0xff) << 3 | (readValuesBuffer[2] & 0xff) >> 5;
            // Byte 4 is masked and byte 5 enters signed, so this equals the little-endian short
            // that sendCommand splits, e.g. 17152 = 0x43 * 256 +
            // 0x00.
            int commandValue= readValuesBuffer[5] * 256 + (readValuesBuffer[4] & 0xff);
            // Byte 6 is the position the senders fill from their byte argument.
            byte commandData= readValuesBuffer[6];

            // A frame is accepted only with start byte 0x5A, a matching CRC and bit 0x40 of byte 3
            // set. sendCommand sets that bit and sendFloatCommand sets 0x20 instead. Rejected
            // frames skip everything below but still set ready.
            if(readValuesBuffer[0]==(byte)0x5a&&crcValue==readValuesBuffer[11]&&(readValuesBuffer[3]&0x40)==64)
            {
              // Only address 1414 with data byte 0 updates displayed values. Any other accepted
              // frame still drives the read sequence and reading collection below.
              if(commandAddress==1414&&commandData==0)
              {
                Context context = control.context;
                // Each code fills one slot. Coded settings turn exact float values into text, and
                // any other value gives null. Numbers go through formatValue. For example, 16401 =
                // 0x4011 with 3.0f puts "March" in systemValues[6].
                switch (commandValue)
                {
                  case 17152:
                    control.torValues[0] = fNumber == 0.0f ? "Close to Position"
                            : fNumber == 1.0f ? "Close to Torque" : null;
                    break;
                  case 17153:
                    control.torValues[1] = fNumber == 0.0f ? "Open to Position"
                            : fNumber == 1.0f ? "Open to Torque" : null;
                    break;
                  case 17158:
                    control.torValues[2] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 17159:
                    control.torValues[3] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  // systemValues slot 0 comes from 0x4017, slots 1 to 4 from 0x4000 to 0x4003, and
                  // slots 5 to 9 from 0x4010 to 0x4014, where 0x4011 is shown as a month name.
                  case 16384:
                    control.systemValues[1] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16385:
                    control.systemValues[2] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16386:
                    control.systemValues[3] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16387:
                    control.systemValues[4] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16400:
                    control.systemValues[5] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16401:
                    control.systemValues[6] = fNumber == 1.0f ? "January"
                            : fNumber == 2.0f ? "February"
                            : fNumber == 3.0f ? "March"
                            : fNumber == 4.0f ? "April"
                            : fNumber == 5.0f ? "May"
                            : fNumber == 6.0f ? "June"
                            : fNumber == 7.0f ? "July"
                            : fNumber == 8.0f ? "August"
                            : fNumber == 9.0f ? "September"
                            : fNumber == 10.0f ? "October"
                            : fNumber == 11.0f ? "November"
                            : fNumber == 12.0f ? "December" : null;
                    break;
                  case 16402:
                    control.systemValues[7] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16403:
                    control.systemValues[8] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16404:
                    control.systemValues[9] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16407:
                    control.systemValues[0] = fNumber == 0.0f ? "Position % Open"
                            : fNumber == 1.0f ? "Position Turns"
                            : fNumber == 2.0f ? "Torque % of Limit" : null;
                    break;
                  case 16896:
                    control.remoteValues[0] = fNumber == 0.0f ? "Discrete Open/Close"
                            : fNumber == 1.0f ? "Modulating Analog" : null;
                    break;
                  case 16897:
                    control.remoteValues[1] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16898:
                    control.remoteValues[2] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16899:
                    control.remoteValues[3] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16900:
                    control.remoteValues[4] = fNumber == 0.0f ? "Command Latches"
                            : fNumber == 1.0f ? "Command is Non-Latching" : null;
                    break;
                  // Code 0x4205 fills analogValues[0], while analog slots 1 to 4 come from 0x4220
                  // to 0x4223.
                  case 16901:
                    control.analogValues[0] = fNumber == 0.0f ? "Disabled"
                            : fNumber == 1.0f ? "Stop Actuator"
                            : fNumber == 2.0f ? "Go to Open Position"
                            : fNumber == 3.0f ? "Go to Close Position" : null;
                    break;
                  case 16902:
                    control.remoteValues[5] = fNumber == 0.0f ? "Disabled"
                            : fNumber == 1.0f ? "Enabled" : null;
                    break;
                  case 16903:
                    control.remoteValues[6] = fNumber == 0.0f ? "Disabled"
                            : fNumber == 1.0f ? "Enabled" : null;
                    break;
                  case 16904:
                    control.remoteValues[7] = fNumber == 0.0f ? "Input Removed"
                            : fNumber == 1.0f ? "Input Applied" : null;
                    break;
                  case 17664:
                    control.alarmValues[0] = fNumber == 0.0f ? "Off"
                            : fNumber == 1.0f ? "On" : null;
                    break;
                  case 17665:
                    control.alarmValues[1] = fNumber == 0.0f ? "Off"
                            : fNumber == 1.0f ? "On" : null;
                    break;
                  case 17666:
                    control.alarmValues[2] = fNumber == 0.0f ? "Fault Latches"
                            : fNumber == 1.0f ? "Fault is Non-Latching" : null;
                    break;
                  case 17667:
                    control.alarmValues[3] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16640:
                    control.limitsValues[0] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16641:
                    control.limitsValues[1] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16642:
                    control.limitsValues[2] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16643:
                    control.limitsValues[3] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16644:
                    control.limitsValues[4] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16645:
                    control.limitsValues[5] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16646:
                    control.limitsValues[6] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16647:
                    control.limitsValues[7] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 16928:
                    control.analogValues[1] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16929:
                    control.analogValues[2] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16930:
                    control.analogValues[3] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16931:
                    control.analogValues[4] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16960:
                    control.localValues[0] = fNumber == 0.0f ? "Command Latches"
                            : fNumber == 1.0f ? "Command is Non-Latching" : null;
                    break;
                  case 16961:
                    control.localValues[1] = formatValue(context, R.string.format_float_1, fNumber);
                    break;
                  case 16962:
                    control.localValues[2] = fNumber == 0.0f ? "Disabled"
                            : fNumber == 1.0f ? "Enabled" : null;
                    break;
                  // indicatorValues[0] holds a colour. After it, each indicator takes three slots:
                  // source, mode, then a number, e.g. 17409, 17410 and 17424 fill slots 1, 2 and
                  // 3.
                  case 17408:
                    control.indicatorValues[0] = fNumber == 0.0f ? "Green"
                            : fNumber == 1.0f ? "Red" : null;
                    break;
                  case 17409:
                    control.indicatorValues[1] = control.indicatorSourceText(fNumber);
                    break;
                  case 17410:
                    control.indicatorValues[2] = control.indicatorModeText(fNumber);
                    break;
                  case 17411:
                    control.indicatorValues[4] = control.indicatorSourceText(fNumber);
                    break;
                  case 17412:
                    control.indicatorValues[5] = control.indicatorModeText(fNumber);
                    break;
                  case 17413:
                    control.indicatorValues[7] = control.indicatorSourceText(fNumber);
                    break;
                  case 17414:
                    control.indicatorValues[8] = control.indicatorModeText(fNumber);
                    break;
                  case 17415:
                    control.indicatorValues[10] = control.indicatorSourceText(fNumber);
                    break;
                  case 17416:
                    control.indicatorValues[11] = control.indicatorModeText(fNumber);
                    break;
                  case 17424:
                    control.indicatorValues[3] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 17425:
                    control.indicatorValues[6] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 17426:
                    control.indicatorValues[9] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  case 17427:
                    control.indicatorValues[12] = formatValue(context, R.string.format_float_0, fNumber);
                    break;
                  // Unknown codes leave every array untouched.
                  default:
                    break;
                }
              }

              // While a read sequence runs, each accepted frame triggers the next request, so
              // requests go out one reply at a time.
              if (control.running) {
                control.sendNextCommand();
              }
              // A read counts as complete only when the sequence has ended and readings are not
              // being collected.
              if (!control.running && !control.fromActivity) {
                control.readComplete = true;
              }
              // Runs before the compare block, which may call applyTabValues.
              control.ensureTabFragments();
              // A silent read clears refreshRequested and skips the compare-and-repaint block, so
              // it shows no toast.
              boolean silent = control.silentRead;
              if (silent) {
                control.refreshRequested = false;
              }
              // Runs once per finished non-silent read. readComplete is cleared at the end, so the
              // next repaint needs another finished sequence.
              if (control.readComplete && !silent)
              {
                control.valuesLoaded = true;
                // Keep a copy of each changed value set so unchanged refreshes can be detected
                boolean limitsChanged = false;
                if (!Arrays.equals(control.limitsValues, control.limitsPrevious)) {
                  control.limitsPrevious = Arrays.copyOf(control.limitsValues, control.limitsValues.length);
                  limitsChanged = true;
                }
                boolean remoteChanged = false;
                if (!Arrays.equals(control.remoteValues, control.remotePrevious)) {
                  control.remotePrevious = Arrays.copyOf(control.remoteValues, control.remoteValues.length);
                  remoteChanged = true;
                }
                boolean analogChanged = false;
                if (!Arrays.equals(control.analogValues, control.analogPrevious)) {
                  control.analogPrevious = Arrays.copyOf(control.analogValues, control.analogValues.length);
                  analogChanged = true;
                }
                boolean localChanged = false;
                if (!Arrays.equals(control.localValues, control.localPrevious)) {
                  control.localPrevious = Arrays.copyOf(control.localValues, control.localValues.length);
                  localChanged = true;
                }
                boolean torChanged = false;
                if (!Arrays.equals(control.torValues, control.torPrevious)) {
                  control.torPrevious = Arrays.copyOf(control.torValues, control.torValues.length);
                  torChanged = true;
                }
                boolean indicatorChanged = false;
                if (!Arrays.equals(control.indicatorValues, control.indicatorPrevious)) {
                  control.indicatorPrevious = Arrays.copyOf(control.indicatorValues, control.indicatorValues.length);
                  indicatorChanged = true;
                }
                boolean alarmChanged = false;
                if (!Arrays.equals(control.alarmValues, control.alarmPrevious)) {
                  control.alarmPrevious = Arrays.copyOf(control.alarmValues, control.alarmValues.length);
                  alarmChanged = true;
                }
                boolean systemChanged = false;
                if (!Arrays.equals(control.systemValues, control.systemPrevious)) {
                  control.systemPrevious = Arrays.copyOf(control.systemValues, control.systemValues.length);
                  systemChanged = true;
                }
                // If a refresh was asked for and no group changed, a short toast says so and the
                // tabs are repainted only when the static redrawUnchanged is set. Any change, or a
                // read nobody asked for, repaints all tabs.
                if (control.refreshRequested && !limitsChanged && !remoteChanged && !analogChanged
                        && !localChanged && !torChanged && !indicatorChanged && !alarmChanged && !systemChanged)
                {
                  String noChanges = control.context.getResources().getString(R.string.refresh_no_changes);
                  Toast.makeText(control.getActivity(), noChanges, Toast.LENGTH_SHORT).show();
                  if (ControlFragment.redrawUnchanged) {
                    control.applyTabValues();
                  }
                }
                else
                {
                  control.applyTabValues();
                }
                control.updateHeaderVisibility();
                // A requested refresh always ends with the long completion toast, so when nothing
                // changed both toasts appear. Clearing sending lets later frames be parsed again.
                if (control.refreshRequested)
                {
                  String complete = control.context.getResources().getString(R.string.refresh_complete);
                  Toast.makeText(control.context, complete, Toast.LENGTH_LONG).show();
                  control.refreshRequested = false;
                  control.sending = false;
                }
                control.readComplete = false;
              }
              // Every accepted frame's float is added, including frames whose address is not 1414.
              // readings needs room for each frame of the sequence, or the index goes out of
              // bounds.
              if (control.fromActivity)
              {
                float[] values = control.readings;
                int index = control.readingIndex;
                values[index] = fNumber;
                control.readingIndex = index + 1;
                // When the sequence has ended, the collected values are joined and saved as one
                // string.
                if (!control.running)
                {
                  MainActivity activity = control.activity;
                  float[] saved = control.readings;
                  StringBuilder builder = new StringBuilder();
                  // Joins with ", " and no trailing separator. StringBuilder.append(float) uses
                  // Float.toString, so {2025.0, 50.0} becomes "2025.0, 50.0" whatever the locale.
                  for (int i = 0; i < saved.length; i++) {
                    if (i != saved.length - 1) {
                      builder.append(saved[i]);
                      builder.append(", ");
                    } else {
                      builder.append(saved[i]);
                    }
                  }
                  // apply updates the in-memory preferences at once and writes to disk in the
                  // background.
                  editor = preferences.edit();
                  editor.putString(preferenceKey, builder.toString());
                  editor.apply();
                  // A Handler built with no arguments binds to the current thread's looper, which
                  // here is the main one. The two runnables run after 50 ms and 1250 ms.
                  new Handler().postDelayed(new DeferredActionRunnable(builder, 0), 50L);
                  new Handler().postDelayed(new MainScreenRunnable(activity, 1), 1250L);
                  Toast.makeText(activity,
                          activity.getResources().getString(R.string.setting_save_complete),
                          Toast.LENGTH_LONG).show();
                  // Cleared so later frames are no longer added to readings.
                  control.fromActivity = false;
                }
              }
            }
            // Set for every frame that arrives while not sending, accepted or not.
            control.ready = true;
          }
          // statusFragment gets every frame, including rejected ones and those that arrive while
          // sending.
          statusFragment.onFrameReceived(readValuesBuffer);
          break;
        }

        case 4: // device name
          // The service supplies both strings in the message bundle under these keys.
          deviceName = msg.getData().getString("device_name");
          deviceAddress = msg.getData().getString("device_address");
          updateDeviceInfo(MainActivity.this);
          break;

        case 5: // toast
          String responseString = msg.getData().getString("toast");
          Toast.makeText(MainActivity.this, responseString, Toast.LENGTH_SHORT).show();
          break;

        // Both calls pass true, so the progress bar is shown and hidden as well.
        case 7:
          disableUi(true);
          break;

        case 8:
          enableUi(true);
          break;
      }
    }
  };

  // Static, but reads the activity's btConnectFragment, which must exist. It copies the static
  // name and address into BtConnFragment (the name into a static field, the address into the
  // instance) and into SettingsFragment.nicknameKey.
  public static void updateDeviceInfo(MainActivity context)
  {
    BtConnFragment f = context.btConnectFragment;
    String name = deviceName, address = deviceAddress;

    BtConnFragment.deviceName = name;
    f.deviceAddress = address;
    int pos;

    SettingsFragment.nicknameKey = deviceName;

    // A null name leaves deviceNamePrefix unchanged. Otherwise the prefix runs from the first 'S'
    // to the end, e.g. "AB-S12" gives "S12"; a name without an 'S' is taken whole.
    if(SettingsFragment.nicknameKey!=null)
    {
      // indexOf is case-sensitive, so only an uppercase S starts the prefix.
      pos = SettingsFragment.nicknameKey.indexOf("S");
      if(pos<0) pos = 0;
      SettingsFragment.deviceNamePrefix = SettingsFragment.nicknameKey.substring(pos);
    }
  }

  /** Passes the connection state to the fragments and asks for the PIN once connected.
   */

  public void updateFragments()
  {
    // The state is pushed into the fragments' static fields before any branch, so the calls below
    // see the new value.
    StatusFragment2.state = connectionState;
    // The status frame counters start again from zero whenever the link is not in state 3.
    if (connectionState != 3)
    {
      statusFragment.frameIndex = 0;
      statusFragment.frameCount = 0;
    }

    ControlFragment.mode = connectionState;

    BtConnFragment connFragment = btConnectFragment;
    BtConnFragment.connectionState = connectionState;
    // Each state 3 message enables the UI and builds a new PIN dialog.
    if (connectionState == 3)
    {
      // Reaches the activity through BtConnFragment's static mainActivity, which must already be
      // set.
      MainActivity activity = BtConnFragment.mainActivity;
      activity.enableUi(true);
      EditText pinText = new EditText(BtConnFragment.mainActivity);
      // At most six characters, a phone keypad, and a send action on the keyboard that
      // EditorDoneListener receives.
      pinText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
      pinText.setInputType(InputType.TYPE_CLASS_PHONE);
      pinText.setImeOptions(EditorInfo.IME_ACTION_SEND);
      pinText.setFocusable(true);
      LinearLayout layout = new LinearLayout(BtConnFragment.mainActivity);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.addView(pinText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
      layout.setGravity(Gravity.CENTER);
      pinText.setGravity(Gravity.CENTER_HORIZONTAL);
      pinText.setEms(4);
      AlertDialog.Builder builder;
      // The dialog theme follows the connection fragment's darkTheme flag, not the activity's.
      if (connFragment.darkTheme)
      {
        builder = new AlertDialog.Builder(new ContextThemeWrapper(BtConnFragment.mainActivity,
                R.style.DialogThemeDark));
      }
      else
      {
        builder = new AlertDialog.Builder(new ContextThemeWrapper(BtConnFragment.mainActivity,
                R.style.DialogThemeLight));
      }
      builder.setTitle(connFragment.context.getResources().getString(R.string.pin_dialog_title));
      String message = connFragment.context.getResources().getString(R.string.enter_pin);
      builder.setMessage(message);
      builder.setView(layout);
      // The builder needs listeners for the buttons to exist. The real ones are attached after
      // show, because getButton returns null before that. A listener set directly on a Button
      // replaces the dialog's default handling, so the dialog stays open unless that listener
      // closes it.
      builder.setPositiveButton("Send", DialogClickListener.noopMainFirst);
      builder.setNegativeButton("Cancel", DialogClickListener.noopMainSecond);
      AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(false);
      Window window = dialog.getWindow();
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      // show must come before the message view is looked up and before getButton.
      dialog.show();
      ((TextView) dialog.getWindow().findViewById(android.R.id.message)).setTextSize(16f);
      // Send starts disabled; PinTextWatcher receives the dialog and the field.
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
      pinText.addTextChangedListener(new PinTextWatcher(connFragment, dialog, pinText));
      // Touching outside is disabled, but the back key can still cancel the dialog, which then
      // reaches PinCancelListener.
      dialog.setOnCancelListener(new PinCancelListener(connFragment));
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogButtonListener(connFragment, pinText, dialog, 2));
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogDismissListener(dialog, 1));
      pinText.setOnEditorActionListener(new EditorDoneListener(dialog));
      pinText.setOnFocusChangeListener(new SoftInputFocusListener(dialog, 0));
      // Focus is requested after the focus listener is attached, so that listener sees this first
      // focus gain.
      pinText.requestFocus();
      connFragment.refreshDisplay();
    }
    else
    {
      // When not connected, the device list adapter is refreshed with the new state and set on the
      // list again.
      connFragment.optionsAdapter.update(connectionState, connFragment.deviceItems);
      BtConnFragment.deviceList.setAdapter(connFragment.optionsAdapter);
    }

    // This runs after enableUi, so the config category ends enabled only in state 3.
    settingsFragment.configCategory.setEnabled(connectionState == 3);
  }

  /**Initiates MainActivity
   *
   * @param savedInstanceState Bundle for configuration changes
   */

  @SuppressLint({"NewApi", "CutPasteId"})
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme must be applied before super.onCreate and setContentView so the first inflation
    // uses it.
    final String themeKey = getResources().getString(R.string.key_dark_theme);
    final String appThemeToggledKey = getResources().getString(R.string.key_app_theme_toggled);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Flag set before a theme change; it is read here and cleared below, so it affects only the
    // next start.
    boolean appTheme = preferences.getBoolean(appThemeToggledKey, false);
    darkTheme = preferences.getBoolean(themeKey, true);
    setTheme(darkTheme ? R.style.AppThemeDark : R.style.AppThemeLight);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    sdkVersion = Build.VERSION.SDK_INT;

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // On a fresh start a launch logo covers the container, the toolbar is hidden and orientation
    // is locked. onResume later starts the timer because showingLaunch is set.
    if (savedInstanceState == null) {
      FrameLayout frameLayout = findViewById(R.id.main_fragment_container);
      frameLayout.setForeground(AppCompatResources.getDrawable(this, R.drawable.launch_logo));
      showingLaunch = true;

      skipRefresh = true;

      toolbar.setVisibility(View.GONE);

      lockOrientation(true);
    } else {
      // On recreation the fragments are found by tag. The tags equal the menu item id names that
      // onNavigationItemSelected compares against.
      statusFragment = (StatusFragment2) getSupportFragmentManager().findFragmentByTag("nav_status");
      controlFragment = (ControlFragment) getSupportFragmentManager().findFragmentByTag("nav_control");
      documentationFragment = (DocsPreferenceFragment) getSupportFragmentManager().findFragmentByTag("nav_documentation");
      btConnectFragment = (BtConnFragment) getSupportFragmentManager().findFragmentByTag("nav_bt_conn");
      settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("nav_settings");
    }

    // Attaches the navigation drawer to the toolbar
    drawerLayout = findViewById(R.id.activity_main_nav_drawer);
    // Any change in drawer state, including a drag that has just started, hides the soft keyboard.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar,
            R.string.nav_drawer_open, R.string.nav_drawer_close) {
      @Override
      public void onDrawerStateChanged(int newState)
      {
        hideKeyboard();
      }
    };

    drawerLayout.addDrawerListener(toggle);
    toggle.syncState();

    drawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.fade_dark));

    NavigationView navView = findViewById(R.id.nav_view);
    navView.setNavigationItemSelectedListener(this);

    // Opens the settings page after a theme change, otherwise the bluetooth connection page
    boolean fromSettings = appTheme;
    // After a theme change the settings screen is selected and the flag is reset, so later starts
    // open the default screen.
    if(fromSettings)
    {
      setTitle(getText(R.string.nav_drawer_main_settings));
      drawerLayout.closeDrawer(Gravity.START);
      navView.setCheckedItem(R.id.nav_settings);
      editor = preferences.edit();
      editor.putBoolean(appThemeToggledKey, false);
      editor.apply();
    }
    else if(savedInstanceState == null)
    {
      setTitle(getText(R.string.nav_drawer_menu_bluetooth_connection));
      drawerLayout.closeDrawer(Gravity.START);
      navView.setCheckedItem(R.id.nav_bt_conn);
    }
    else
    {
      setTitle(savedTitle);
      drawerLayout.closeDrawer(Gravity.START);
    }

    // Binds to BtService or shows a toast
    boolean bound = bindService(new Intent(this, BtService.class),
            serviceConnection, BIND_AUTO_CREATE);
    // serviceBound is set only on success, so onDestroy unbinds only a binding that exists.
    if (bound)
    {
      serviceBound = true;
    }
    else
    {
      String text = getString(R.string.bt_service_bind_fail);
      Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
    // The drawer starts locked closed.
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

  }

  // Builds a read-style frame with bit 0x40 in byte 3 and zeros where the float goes, then passes
  // commandBuffer to sendBytes.
  @SuppressWarnings("SameParameterValue")
  public void sendCommand(int i,short s,byte b)
  {
    // The short is split low byte first, e.g. 0x4100 gives bytes 0x00 then 0x41.
    byte[] valueBytes= ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(s).array();

    // After the 1536 offset the address must be 0 to 2047: byte 1 keeps bits 3 to 10 and byte 2
    // keeps bits 0 to 2. For i = 0, 1536 gives byte 1 = 0xC0 and byte 2 = 0x08, which uiHandler
    // decodes back to 1536.
    int add = i+1536;

    // The address is split over bytes 1 and 2
    commandBuffer[0] = (byte) '\u005A';
    commandBuffer[1] = (byte)((add>>3)&((0x0FF)));
    // The cast keeps the low byte, so the three low address bits land in bits 5 to 7 and 0x08
    // fills bit 3.
    commandBuffer[2] = (byte)((add<<5)|0x08);
    commandBuffer[3] = (byte)0x40;
    commandBuffer[4] = valueBytes[0];
    commandBuffer[5] = valueBytes[1];
    commandBuffer[6] = b;
    commandBuffer[7] = 0x00;
    commandBuffer[8] = 0x00;
    commandBuffer[9] = 0x00;
    commandBuffer[10] = 0x00;
    // Byte 11 must be written after bytes 0 to 10 are final, because the receiver checks it over
    // exactly those bytes.
    commandBuffer[11] = crc8(commandBuffer,11);//CRC over the first 11 bytes
    commandBuffer[12] =(byte) 0xAA;

    sendBytes(commandBuffer);
  }

  // Same layout as sendCommand, but byte 3 is 0x20, bytes 7 to 10 carry the float and byte 12 is
  // 0x00.
  public void sendFloatCommand(int address, short s, byte b, float number)
  {
    byte[] valueBytes= ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(s).array();
    // Little-endian float bytes, e.g. 1.0f gives 00 00 80 3F in bytes 7 to 10.
    byte[] fBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(number).array();

    // Same address offset and 0 to 2047 range as sendCommand.
    address = address+1536;

    commandBuffer[0] = (byte) '\u005A';
    commandBuffer[1] = (byte)((address>>3)&((0x0FF)));
    commandBuffer[2] = (byte)((address<<5)|0x08);
    commandBuffer[3] = (byte)0x20;
    commandBuffer[4] = valueBytes[0];
    commandBuffer[5] = valueBytes[1];
    commandBuffer[6] = b;
    commandBuffer[7] = fBytes[0];
    commandBuffer[8] = fBytes[1];
    commandBuffer[9] = fBytes[2];
    commandBuffer[10] = fBytes[3];
    commandBuffer[11] = crc8(commandBuffer,11);//CRC over the first 11 bytes
    commandBuffer[12] = 0x00;

    sendBytes(commandBuffer);
  }

  // Bitwise CRC-8, most significant bit first, polynomial 0x1D, start value 0 and no final XOR.
  // For {0x01} with range 1, seven shifts give 0x80 and the eighth gives 0x100 ^ 0x1D, so 0x1D.
  // range must not exceed the array length.
  public byte crc8(byte[] BytesToCheck, int range) {
    byte crcVal = 0x00;
    int i, j;

    for (i = 0; i < range; i++) {
      // The compound ^= narrows the int result back to a byte.
      crcVal ^= BytesToCheck[i] & 0xFF;

      for (j = 0; j < 8; j++) {
        // The byte is sign-extended when promoted, but the mask still tests only bit 7. The cast
        // after the shift keeps the low eight bits.
        if ((crcVal & 0x80) != 0) {
          crcVal = (byte) ((crcVal << 1) ^ 0x1D);
        } else {
          crcVal = (byte) (crcVal << 1);
        }
      }
    }

    return crcVal;
  }

  // Green only in state 3, yellow for any other state. The drawable is set as the view's
  // background.
  public final void updateBluetoothIcon()
  {
    ImageView icon = this.findViewById(R.id.toolbar_bluetooth_icon);
    Drawable bluetoothIcon;
    if(connectionState == 3)
      bluetoothIcon = AppCompatResources.getDrawable(this, R.drawable.ic_bluetooth_connected_green_24dp);
    else
      bluetoothIcon = AppCompatResources.getDrawable(this, R.drawable.ic_bluetooth_disconnected_yellow_24dp);
    icon.setBackground(bluetoothIcon);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main_overflow, menu);
    // Returning true makes the overflow menu display.
    return true;
  }

  // Shows the screen whose fragment tag matches the picked item's id name, hides the others.
  @Override
  public boolean onNavigationItemSelected(MenuItem item)
  {
    // The resource entry name of the item id, e.g. R.id.nav_status gives "nav_status", the tag
    // used in onCreate.
    String tag = getResources().getResourceEntryName(item.getItemId());
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // All five fragments must be non-null; a null entry throws at getTag.
    for (Fragment fragment : new Fragment[]{btConnectFragment, statusFragment, controlFragment,
            documentationFragment, settingsFragment})
    {
      if (tag.equals(fragment.getTag()))
        transaction.show(fragment);
      else
        transaction.hide(fragment);
    }
    transaction.commit();
    // onPause saves this title for the next recreation.
    setTitle(item.getTitle());
    drawerLayout.closeDrawer(Gravity.START);
    return true;
  }

  @Override
  public void onBackPressed() {
    // Back closes an open drawer first; otherwise it asks before leaving.
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.exit_confirm));
      // The exit dialog cannot be cancelled, so only Yes or No closes it.
      builder.setCancelable(false);
      builder.setPositiveButton("Yes", new DialogClickListener2(this,1));
      builder.setNegativeButton("No", DialogClickListener.cancelNoop);
      AlertDialog ab = builder.create();
      ab.show();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Starts the launch timer with 1250 and 250 ms only on the first resume after a fresh start.
    if (showingLaunch) {
      new SetupFragmentsTimer(this, 1250L, 250L).start();
      showingLaunch = false;
    }
    // Refreshed on every resume, since the state may have changed while the activity was paused.
    updateBluetoothIcon();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stored in a static so onCreate can restore it after recreation.
    savedTitle = getTitle().toString();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Unbinding a connection that is not bound throws IllegalArgumentException, hence the flag.
    if(serviceBound)
    {
      unbindService(serviceConnection);
      serviceBound = false;
    }

    // Cleared so no later sendBytes uses a service from this activity.
    btService = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  // The argument only decides whether the progress bar appears. Orientation is fixed to the
  // current one and the container is dimmed to 0.2 alpha.
  public void disableUi(boolean showProgressBar) {
    lockOrientation(true);
    findViewById(R.id.main_fragment_container).setAlpha(0.2f);
    if (showProgressBar) {
      findViewById(R.id.main_progress_bar).setVisibility(View.VISIBLE);
    }

    statusFragment.enabled = false;

    // firstLoad is set before ensureTabFragments, and the tab fields are used only after that
    // call.
    controlFragment.firstLoad = false;
    controlFragment.ensureTabFragments();

    controlFragment.limitsTab.disableControls();
    controlFragment.remoteTab.disableControls();
    controlFragment.analogTab.disableControls();
    controlFragment.localTab.disableControls();
    controlFragment.torTab.disableControls();
    controlFragment.indicatorsTab.disableControls();
    controlFragment.alarmTab.disableControls();
    controlFragment.systemTab.disableControls();

    // Documentation and all three settings categories are disabled along with the tabs.
    documentationFragment.docCategory.setEnabled(false);

    btConnectFragment.optionsAdapter.enabled = false;

    settingsFragment.configCategory.setEnabled(false);
    settingsFragment.customizeCategory.setEnabled(false);
    settingsFragment.aboutCategory.setEnabled(false);
  }
  // Reverses disableUi step by step, with orientation unlocked last. It enables the config
  // category whatever the connection state.
  public void enableUi(boolean showProgressBar)
  {
    statusFragment.enabled = true;

    controlFragment.firstLoad = true;
    controlFragment.ensureTabFragments();

    controlFragment.limitsTab.enableControls();
    controlFragment.remoteTab.enableControls();
    controlFragment.analogTab.enableControls();
    controlFragment.localTab.enableControls();
    controlFragment.torTab.enableControls();
    controlFragment.indicatorsTab.enableControls();
    controlFragment.alarmTab.enableControls();
    controlFragment.systemTab.enableControls();

    documentationFragment.docCategory.setEnabled(true);

    btConnectFragment.optionsAdapter.enabled = true;

    settingsFragment.configCategory.setEnabled(true);

    settingsFragment.customizeCategory.setEnabled(true);
    settingsFragment.aboutCategory.setEnabled(true);

    if (showProgressBar) {
      findViewById(R.id.main_progress_bar).setVisibility(View.GONE);
    }

    findViewById(R.id.main_fragment_container).setAlpha(1f);

    lockOrientation(false);
  }

  public final void lockOrientation(boolean lock) {
    final Configuration config = getResources().getConfiguration();

    int orientation = config.orientation;
    // Locking keeps the current orientation but allows its 180-degree flip, e.g. landscape gives
    // SENSOR_LANDSCAPE; any other orientation gives SENSOR_PORTRAIT. Unlocking allows all four
    // directions.
    int o = lock ?
            (orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) :
            ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    setRequestedOrientation(o);
  }

  public void hideKeyboard()
  {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    View view = this.getCurrentFocus();
    // With nothing focused, a detached View is created so the next calls have an object. Its
    // window token is null.
    if (view == null)
      view = new View(getApplicationContext());
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    view.clearFocus();
  }
}
