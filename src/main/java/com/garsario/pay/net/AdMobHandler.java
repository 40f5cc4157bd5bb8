package com.garsario.pay.net;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.garsario.game101.en.R;

final class AdMobHandler extends Handler {

	private AdMobView owner = null;
	
	AdMobHandler(AdMobView owner){
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg){
		switch(msg.what){
		// Message 1 is the only one acted on; every other value is ignored.
		case 1 :
			// builds the banner overlay with its close button and attaches it to the window
			owner.container = new RelativeLayout(owner.mContext);
			RelativeLayout.LayoutParams relativeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			owner.container.setLayoutParams(relativeLp);
			
			// The close button starts invisible. Whatever reveals it does so from outside this
			// handler.
			owner.closeButton = new ImageButton(owner.mContext);
			owner.closeButton.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams ibp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The button and the banner share the top-left anchor, so the button is drawn over the
			// banner's corner.
			ibp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ibp.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
			owner.closeButton.setLayoutParams(ibp);
			owner.closeButton.setBackgroundDrawable(owner.mContext.getResources().getDrawable(R.drawable.btn_close));
			owner.closeButton.setOnClickListener(new CloseClickListener(owner));
			
			owner.adView = new AdView(owner.mContext, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
			owner.adView.setLayoutParams(params);
			owner.adView.loadAd(new AdRequest());
			
			// The listener is attached after loadAd, so a load that reports synchronously would
			// not reach it.
			owner.adView.setAdListener(new AdLoadListener(owner));
			owner.container.addView(owner.adView);
			// Added after the banner so that it sits above it in z-order.
			owner.container.addView(owner.closeButton);
			
			owner.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			
			// The overlay goes straight onto the activity window rather than into its view tree.
			// Calling this twice adds a second container and leaves the first one unreachable
			// through owner.container.
			owner.windowManager.addView(owner.container, owner.layoutParams);
			break;
		default:
			break;
		}
	}

}
