package com.garsario.pay.chargelib;

import android.view.MotionEvent;
import android.view.View;

import com.garsario.game101.en.R;

final class FortumoTouchListener
    implements android.view.View.OnTouchListener
{

    FortumoTouchListener(ChargeListActivity chargelistactivity)
    {
        activity = chargelistactivity;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() == 0)
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.fortumo_ck));
        else
        if(motionevent.getAction() == 1 || motionevent.getAction() == 3)
            view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.fortumo));
        return false;
    }

    private ChargeListActivity activity;
}
