/*
 * Activity that builds its list of payment buttons in code from a ChargeRule passed in the
 * launching intent's extras. Each charge type from getChargeTypes becomes a button: type 0 a
 * PayPal CheckoutButton, and type 1 an image button wired to FortumoTouchListener and
 * FortumoClickListener unless the closeSMS extra is true. Other types add nothing. Buttons stack
 * vertically in list order, and the layout becomes the content view once every type has been
 * handled.
 */
package com.garsario.pay.chargelib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garsario.game101.en.R;
import com.garsario.pay.chargelib.rule.ChargeRule;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;

import java.util.ArrayList;

public class ChargeListActivity extends Activity
{

    public ChargeListActivity()
    {
        extras = null;
    }

    /**
     * Each button gets a fresh params object with 10-pixel top and bottom margins; -1 is passed
     * for left and right.
     */
    private static LinearLayout.LayoutParams createButtonParams()
    {
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(-1, 10, -1, 10);
        return layoutparams;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Only logs the returned ChargeResult string extra; the result is not otherwise used here.
        Log.d("ChargeListActivity", intent.getStringExtra("ChargeResult"));
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Intent intent = getIntent();
        extras = intent.getExtras();
        LinearLayout linearlayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setPadding(-1, 10, -1, 10);
        linearlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearlayout.setLayoutParams(layoutparams);
        // The extras must carry a ChargeRule under chargeRule; closeSMS may be absent, and
        // Bundle.getBoolean then returns false.
        ChargeRule chargerule = (ChargeRule)extras.get("chargeRule");
        boolean closeSms = extras.getBoolean("closeSMS");
        ArrayList chargeTypes = chargerule.getChargeTypes();
        int i = 0;
        // The loop exits only through the return below once the index passes the last type, so an
        // empty type list shows an empty layout.
        do
        {
            if(i >= chargeTypes.size())
            {
                setContentView(linearlayout);
                return;
            }
            View view;
            // Elements are cast to Integer, so the list must hold Integer values.
            switch(((Integer)chargeTypes.get(i)).intValue())
            {
            default:
                view = null;
                break;

            case 1:
                if(!closeSms)
                {
                    ImageButton imagebutton = new ImageButton(this);
                    imagebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.fortumo));
                    imagebutton.setTag("BUTTON_FORTUMO");
                    imagebutton.setLayoutParams(createButtonParams());
                    imagebutton.setOnTouchListener(new FortumoTouchListener(this));
                    imagebutton.setOnClickListener(new FortumoClickListener(this));
                    view = imagebutton;
                } else
                {
                    view = null;
                }
                break;

            case 0:
                CheckoutButton checkoutbutton = PayPal.getInstance().getCheckoutButton(this, 2, 0);
                view = checkoutbutton;
                checkoutbutton.setLayoutParams(createButtonParams());
                checkoutbutton.setTag("BUTTON_PAYPAL");
                checkoutbutton.setOnClickListener(new PayPalClickListener(this));
                break;
            }
            // A null view comes from an unknown type or a hidden Fortumo button and is skipped.
            if(view != null)
                linearlayout.addView(view);
            i++;
        } while(true);
    }

    /**
     * Set in onCreate from the launching intent and null until then.
     */
    private Bundle extras;
}
