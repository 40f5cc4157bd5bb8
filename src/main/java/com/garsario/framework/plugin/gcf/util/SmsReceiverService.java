/*
 * Runs SMS handling in a started service that keeps the device awake from the moment an SMS
 * broadcast starts it until the work is done. beginStartingService acquires a shared partial wake
 * lock and starts the service, or ends the process when the framework has no SMS listener or host.
 * onStart passes each intent and its startId to an SmsHandler running on a background
 * HandlerThread. processIncomingSms turns the intent's PDUs into SmsMessage objects and hands each
 * one to the framework's SmsListener in arrival order. finishStartingService releases the wake
 * lock once the service actually stops. The static wake lock and its guard object are shared by
 * every call in the process.
 */
package com.garsario.framework.plugin.gcf.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.SmsMessage;
import android.util.Log;

import com.garsario.framework.core.FrameworkContext;

public class SmsReceiverService extends Service
{
  /**
   * Created lazily on the first beginStartingService call and then reused for every later start.
   */
  private static PowerManager.WakeLock wakeLock;
  private static final Object lock = new Object();
  private SmsHandler handler;
  private Looper looper;
  private int resultCode;
  private Context context;

  public static void finishStartingService(Service service, int startId)
  {
    // Uses the same guard as beginStartingService, so an acquire and a release never overlap.
    synchronized (lock) {
      Log.v("SMSRecv", "SMSReceiverService: finishStartingService()");
      // stopSelfResult returns true only when startId is the latest start, so the lock stays held
      // while a newer start is still pending.
      if ((wakeLock != null) && (service.stopSelfResult(startId)))
      {
        wakeLock.release();
      }
    }
  }

  public static void beginStartingService(Context context, Intent intent)
  {
    synchronized (lock) {
      Log.v("SMSRecv", "SMSReceiverService: beginStartingService()");

      if (wakeLock == null) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SMSRecv");
        // Because the lock is not reference counted, one release undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
      }
      // The lock is acquired before the exit check, so the exit branch must release it first.
      wakeLock.acquire();
      // Without a registered listener and host the process is shut down
      if ((FrameworkContext.getInstance().getSmsListener() == null) || (FrameworkContext.getInstance().getHost() == null))
      {
        wakeLock.release();
        System.exit(0);
        Process.killProcess(Process.myPid());
      } else {
        context.startService(intent);
      }
    }
  }

  static void processIncomingSms(Intent intent)
  {
    Log.v("SMSRecv", "SMSReceiver: Intercept SMS");
    Bundle extras = intent.getExtras();
    SmsListener listener = FrameworkContext.getInstance().getSmsListener();
    if ((extras != null) && (listener != null)) {
      // The "pdus" extra holds one raw byte array per message part; each becomes its own
      // SmsMessage.
      Object[] pdus = (Object[])intent.getSerializableExtra("pdus");
      SmsMessage[] messages = null;
      // A missing or empty PDU array leaves messages null, so the listener is not called at all.
      if ((pdus != null) && (pdus.length != 0)) {
        byte[][] pduBytes = new byte[pdus.length][];
        for (int i = 0; i < pdus.length; i++) {
          pduBytes[i] = (byte[])pdus[i];
        }
        messages = new SmsMessage[pduBytes.length];
        for (int i = 0; i < pduBytes.length; i++) {
          messages[i] = SmsMessage.createFromPdu(pduBytes[i]);
        }
      }
      if (messages != null) {
        for (int i = 0; i < messages.length; i++) {
          listener.onSmsReceived(messages[i]);
        }
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Returns null because the service is only started, never bound.
    return null;
  }

  @Override
  public void onCreate() {
    // Keeps SMS handling off the main thread at low priority.
    HandlerThread thread = new HandlerThread("SMSRecv", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();

    this.context = getApplicationContext();
    this.looper = thread.getLooper();
    this.handler = new SmsHandler(this, this.looper);
  }

  @Override
  public void onDestroy() {
    Log.v("SMSRecv", "SMSReceiverService: onDestroy()");
    // Quitting the looper ends the HandlerThread that onCreate started.
    this.looper.quit();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    Log.v("SMSRecv", "SMSReceiverService: onStart()");
    // Falls back to 0 when the intent is null or has no "result" extra.
    this.resultCode = (intent != null ? intent.getIntExtra("result", 
      0) : 0);

    Message msg = this.handler.obtainMessage();
    // startId travels with the message so the handler can later pass it to finishStartingService.
    msg.arg1 = startId;
    msg.obj = intent;
    this.handler.sendMessage(msg);
  }
}
