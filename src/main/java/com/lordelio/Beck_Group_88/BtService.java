/*
 * Owns one RFCOMM link at a time. connect stops any old link and starts a LinkThread. That thread
 * connects, records the socket, reports the device and state 3, starts a WriterThread, and then
 * reads fixed 12-byte frames until the stream fails. The socket field is shared: stop() and the
 * threads check it under the service lock, and the writer keeps running only while the socket is
 * its own link. Outgoing data goes through the single static slot pendingWrite.
 */
package com.lordelio.Beck_Group_88;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** Holds the RFCOMM link to the actuator: reads its 12-byte frames and writes the frames that
 * MainActivity.sendBytes parks in pendingWrite. Everything it learns goes to the handler:
 * 1 state change (arg1 = state), 2 frame read ("read_message"), 4 device ("device_name",
 * "device_address"), 5 toast ("toast"), 7 disable UI, 8 enable UI.
 */
public class BtService extends Service
{
  /**
   * The service record UUID passed to createRfcommSocketToServiceRecord when connecting.
   */
  public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  // 0 none, 1 listen, 2 connecting, 3 connected
  public static int state;
  // The next frame to send; the link's writer sends it and clears it.
  public static volatile byte[] pendingWrite;

  public final Handler handler;
  /**
   * Volatile, because the writer's loop condition reads it from another thread without the lock.
   */
  public volatile BluetoothSocket socket;

  public BtService()
  {
    this(null);
  }

  public BtService(Handler handler)
  {
    this.handler = handler;
  }

  public class LocalBinder extends Binder
  {
    public BtService getService()
    {
      return BtService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return new LocalBinder();
  }

  /** Opens the link to the device on a thread of its own. */
  public synchronized void connect(BluetoothDevice device)
  {
    // Ends the old link first, so two links are never current at once.
    if (socket != null)
      stop();
    setState(2);
    // Message 7 disables the UI. The LinkThread always sends 8, on failure and on success alike.
    handler.obtainMessage(7).sendToTarget();
    new LinkThread(device).start();
  }

  /** Ends the link, if any, and reports state 0. */
  public synchronized void stop()
  {
    BluetoothSocket link = socket;
    // Cleared before closing, so the reader's catch finds socket != link and reports no loss, and
    // the writer's loop ends.
    socket = null;
    // A frame parked for the old link is dropped, not sent on the next one.
    pendingWrite = null;
    if (link != null)
      close(link);
    setState(0);
  }

  private void setState(int newState)
  {
    state = newState;
    // The new state goes in arg1. arg2 is fixed at -1.
    handler.obtainMessage(1, newState, -1).sendToTarget();
  }

  private void send(int what, String key, String text, String key2, String text2)
  {
    Message msg = handler.obtainMessage(what);
    Bundle bundle = new Bundle();
    bundle.putString(key, text);
    // The second pair is optional. The connect-failure and lost-link toasts pass null for it.
    if (key2 != null)
      bundle.putString(key2, text2);
    msg.setData(bundle);
    msg.sendToTarget();
  }

  private static void close(BluetoothSocket link)
  {
    try
    {
      link.getOutputStream().close();
      link.getInputStream().close();
      link.close();
    }
    catch (IOException ignored)
    {
      // The link is gone either way.
    }
  }

  /** Connects, then reads frames until the link ends. */
  private class LinkThread extends Thread
  {
    private final BluetoothDevice device;

    LinkThread(BluetoothDevice device)
    {
      this.device = device;
    }

    @Override
    public void run()
    {
      BluetoothSocket link;
      InputStream in;
      try
      {
        link = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
        // Blocks until the link is up or fails. That is why this runs off the caller's thread.
        link.connect();
        in = link.getInputStream();
      }
      catch (IOException e)
      {
        send(5, "toast", "Unable to connect to the device", null, null);
        setState(0);
        handler.obtainMessage(8).sendToTarget();
        return;
      }
      synchronized (BtService.this)
      {
        // Under the same lock as stop(), so a stop that races with this assignment is never left
        // with a half-known socket.
        socket = link;
      }
      // Sent before state 3, so the handler knows the device when the connected state arrives.
      send(4, "device_name", device.getName(), "device_address", device.getAddress());
      handler.obtainMessage(8).sendToTarget();
      setState(3);
      // Started after socket is set, so the writer's loop condition holds from its first check.
      new WriterThread(link).start();

      byte[] frame = new byte[12];
      try
      {
        while (true)
        {
          // read may return fewer bytes than asked for. For example, reads of 5 and then 7 bytes
          // fill one frame before it is sent.
          for (int n = 0; n < frame.length; )
          {
            int read = in.read(frame, n, frame.length - n);
            if (read < 0)
              throw new IOException("link closed");
            n += read;
          }
          Message msg = handler.obtainMessage(2);
          Bundle bundle = new Bundle();
          // Cloned because the next frame overwrites the buffer while this message may still be
          // queued.
          bundle.putByteArray("read_message", frame.clone());
          msg.setData(bundle);
          msg.sendToTarget();
        }
      }
      catch (IOException e)
      {
        synchronized (BtService.this)
        {
          // A link that stop() ended is not reported as lost.
          if (socket != link)
            return;
          socket = null;
          close(link);
        }
        send(5, "toast", "Device connection was lost", null, null);
        setState(0);
      }
    }
  }

  /** Sends each parked frame while its link is the current one. */
  private class WriterThread extends Thread
  {
    private final BluetoothSocket link;

    WriterThread(BluetoothSocket link)
    {
      this.link = link;
    }

    @Override
    public void run()
    {
      try
      {
        OutputStream out = link.getOutputStream();
        // Polls about every 2 ms while idle. Once the socket changes, the thread exits at the next
        // check.
        while (socket == link)
        {
          byte[] frame = pendingWrite;
          if (frame != null)
          {
            // Cleared before the write, so the same frame is not sent twice.
            pendingWrite = null;
            out.write(frame);
            out.flush();
          }
          else
          {
            Thread.sleep(2);
          }
        }
      }
      catch (IOException | InterruptedException ignored)
      {
        // The reader reports the end of the link.
      }
    }
  }
}
