/*
 * Touch listener that swaps the Fortumo button's background to the pressed image on touch down and
 * back to the normal image on touch up or cancel.
 */
package com.garsario.pay.chargelib;

import android.view.MotionEvent;
import android.view.View;

import com.garsario.game101.en.R;

final class FortumoTouchListener
    implements View.OnTouchListener
{

    FortumoTouchListener(ChargeListActivity chargelistactivity)
    {
        activity = chargelistactivity;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.fortumo_ck));
        else
        if(motionevent.getAction() == MotionEvent.ACTION_UP || motionevent.getAction() == MotionEvent.ACTION_CANCEL)
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.fortumo));
        // Returning false leaves the event unconsumed, so the button's click listener still fires.
        return false;
    }

    private ChargeListActivity activity;
}
