package com.dradalio.main;

final class GoodsHintRunnable implements Runnable {
	private TheAdVirtualGoods goods;
	   private final String message;
	   
	   GoodsHintRunnable(TheAdVirtualGoods goodsX,String messageX) {
		   goods = goodsX;
	       message = messageX;
	   }
	   
	   @Override
	   public final void run() {
		   goods.showHintBox(message);
	   }
	}
