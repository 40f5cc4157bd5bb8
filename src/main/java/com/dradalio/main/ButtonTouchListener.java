package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

/**
 *按钮监听
 **/
final class ButtonTouchListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;
	   private final View view;
	   private final int index;
	   
	   ButtonTouchListener(TheAdVirtualGoods goodsX,View viewX, int indexX) {
		   goods = goodsX;
	       view = viewX;
	       index = indexX;
	   }
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction())
			{  
	         case MotionEvent.ACTION_DOWN:
	        	 view.setBackgroundDrawable(AdDatabase.createGradientDrawable(Colors.pressedColor,128,16,0.7f,Colors.borderColor,true,goods.cornerRadii));
	             break;
	         case MotionEvent.ACTION_UP:
	        	 view.setBackgroundDrawable(AdDatabase.createGradientDrawable(Colors.normalColor,1,128,0.7f,Colors.borderColor,false,goods.cornerRadii));
	        	 goods.selectedIndex = index;
	        	 goods.delay(3);
	             break;
	         case MotionEvent.ACTION_CANCEL:
	        	 view.setBackgroundDrawable(AdDatabase.createGradientDrawable(Colors.normalColor,1,128,0.7f,Colors.borderColor,false,goods.cornerRadii));
	             break;
	         }
			return true;
		} 
}
