package com.garsario.framework.plugin.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.garsario.framework.core.FrameworkContext;
import com.garsario.framework.plugin.gcf.util.BinarySmsMessage;
import com.garsario.framework.plugin.gcf.util.SmsListener;
import com.garsario.framework.plugin.gcf.util.TextSmsMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class AndroidMessageConnection extends BroadcastReceiver
  implements SmsListener, MessageConnection
{
  private SmsMessage lastSms;
  private MessageListener listener;
  /**
   * 0 means pending, 1 means sent and 2 means failed, and it is reset to 0 at the start of each
   * send.
   */
  private volatile int sendStatus = 0;

  private String destination = null;
  private PendingIntent sentIntent = null;

  private static boolean syncSend = false;
  /**
   * In the syncSend path the wait loop ends only once this becomes nonzero, and any value other
   * than 1 fails the send.
   */
  public static int sendResult = 0;

  public AndroidMessageConnection(String destination)
  {
    // Registering here replaces any listener set before, so the newest connection receives
    // incoming SMS.
    FrameworkContext.getInstance().setSmsListener(this);
    this.destination = destination;
  }

  private static void sendTextParts(String destination, String body, PendingIntent sent)
  {
    SmsManager smsManager = SmsManager.getDefault();
    // divideMessage splits the body into parts that each fit one SMS. Every part carries the same
    // sent intent, so onReceive fires once per part.
    ArrayList parts = smsManager.divideMessage(body);
    for (Iterator iterator = parts.iterator(); iterator.hasNext(); ) { String part = (String)iterator.next();
      smsManager.sendTextMessage(destination, null, part, sent, null);
      Log.d("WMA", "Send " + part + " to " + destination);
    }
  }

  @Override
  public final void onSmsReceived(SmsMessage sms)
  {
    // Only the latest SMS is kept, and an earlier unread one is overwritten.
    this.lastSms = sms;
    if (this.listener != null) {
      this.listener.notifyIncomingMessage(this);
    }
  }

  @Override
  public void close()
    throws IOException
  {
  }

  @Override
  public Message newMessage(String messageType, String address)
  {
    Message msg;
    if (messageType.equals("text")) {
      msg = new TextSmsMessage();
    }
    else if (messageType.equals("binary")) {
      msg = new BinarySmsMessage();
    }
    else throw new IllegalArgumentException(messageType);

    if (address != null) {
      msg.setAddress(address);
    }
    if (this.destination != null) {
      msg.setAddress(this.destination);
    }
    return msg;
  }

  @Override
  public Message newMessage(String messageType)
  {
    return newMessage(messageType, null);
  }

  @Override
  public int numberOfSegments(Message message)
  {
    if (message instanceof TextSmsMessage) {
      // A text message counts as many segments as divideMessage produces, while any other message
      // counts as one.
      return SmsManager.getDefault().divideMessage(((TextSmsMessage)message).getPayloadText()).size();
    }
    return 1;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Only the "SMS_SENT" action is handled, and getResultCode gives the code set by whoever fired
    // the sent intent.
    if (intent.getAction().equals("SMS_SENT")) {
      switch (getResultCode()) {
      // Every code but RESULT_OK marks the send as failed.
      case Activity.RESULT_OK:
        this.sendStatus = 1;
        Log.d("WMA", "Send success.");
        break;
      default:
        this.sendStatus = 2;
        Log.d("WMA", "Send fail code " + getResultCode());
      }
    }
  }

  @Override
  public Message receive()
    throws IOException, InterruptedIOException
  {
    TextSmsMessage tsms = null;
    // Returns null until an SMS arrives. lastSms is never cleared, so later calls return the same
    // message again.
    if (this.lastSms != null) {
      tsms = new TextSmsMessage();
      tsms.setAddress(this.lastSms.getDisplayOriginatingAddress());
      tsms.setPayloadText(this.lastSms.getDisplayMessageBody());
    }
    return tsms;
  }

  @Override
  public void send(Message message)
    throws IOException, InterruptedIOException
  {
    if (syncSend)
    {
      synchronized (this) {
        FrameworkContext.getInstance().getHost().getHandler().post(new SmsSendTask(this));
        while (sendResult == 0) {
          try {
            // wait releases this monitor and wakes at least every 200 ms to re-check sendResult.
            wait(200L);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        if (sendResult != 1) {
          throw new InterruptedIOException();
        }
      }

    }

    Activity activity = FrameworkContext.getInstance().getHost().getActivity();
    this.sendStatus = 0;
    // The same action and request code 0 yield a matching PendingIntent on every send.
    this.sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent("SMS_SENT"), 0);

    // The receiver is registered before sending so the result broadcast is not missed.
    activity.registerReceiver(this, new IntentFilter("SMS_SENT"));
    if ((message == null) || (!message.getAddress().startsWith("sms://"))) {
      Log.w("WMA", "Send invalid sms " + message.getAddress() + " .");
    } else {
      message.setAddress(message.getAddress().substring(6));
    }

    if ((message instanceof TextSmsMessage)) {
      TextSmsMessage tm = (TextSmsMessage)message;
      sendTextParts(tm.getAddress(), tm.getPayloadText(), this.sentIntent);
    }
    else if ((message instanceof BinarySmsMessage)) {
      BinarySmsMessage bm = (BinarySmsMessage)message;
      String addr = bm.getAddress();
      int colon = addr.indexOf(":");
      short port = 0;
      if (colon != -1) {
        // The port follows the first colon, e.g. "12345:5000" gives number 12345 and port 5000;
        // SMS ports reach 65535, which the short carries as its unsigned value.
        port = (short) Integer.parseInt(addr.substring(colon + 1));
      }
      String destination = colon == -1 ? addr : addr.substring(0, colon);
      byte data[] = bm.getPayloadData();
      PendingIntent sent = this.sentIntent;

      SmsManager smsManager = SmsManager.getDefault();
      smsManager.sendDataMessage(destination, null, port, data, sent, null);
      Log.d("WMA", "Send " + data + " to " + destination);
    }

    synchronized (this) {
      // The first result broadcast ends the loop, even for a text split into several parts.
      // onReceive does not take this monitor, so it can update sendStatus during the sleep.
      while (this.sendStatus == 0) {
        try {
          Thread.sleep(200L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    activity.unregisterReceiver(this);

    // A failure is reported as InterruptedIOException, the same type the syncSend path throws.
    if (this.sendStatus == 2) {
      throw new InterruptedIOException();
    }
  }

  @Override
  public void setMessageListener(MessageListener incomingMessageListener)
    throws IOException
  {
    // Passing null stops notifications, since onSmsReceived checks for null.
    this.listener = incomingMessageListener;
  }
}
