package com.dradalio.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.io.File;

/**
 *sqlite数据库操作类
 **/
class AdDatabase {

    private SQLiteDatabase database;
    private Context context;
    AdDatabase() {
	}
    public AdDatabase(Context context) {
        this.context = context;
         this.database = context.openOrCreateDatabase("JuZiAD.db",Context.MODE_PRIVATE, null);
         createTable();
    }
    public AdDatabase(Context context, File file) {
        this.context = context;
         this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
         createTable();
    }

	//取出颜色的RGB分量并限制在0~255，返回不透明颜色
	public static int clampColor(int color,int alpha,int red,int green)
	{
		int r = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int b = (color) & 0xff;
		if (r<0) r = 0;
		if (g<0) g = 0;
		if (b<0) b = 0;
		if (r>255) r=255;
		if (g>255) g=255;
		if (b>255) b=255;
		return Color.argb(255, r, g, b);
	}
	
	/**
	 *圆角变色
	 **/
	public static GradientDrawable createRoundedDrawable(int baseColor,
			float strokeWidth, int borderColor,float [] cornerRadii) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(baseColor);
		gd.setCornerRadii(cornerRadii);
		if (strokeWidth > 0)
			gd.setStroke((int) strokeWidth, borderColor);
		gd.setGradientRadius(50);
		
		return gd;
	}
	/*
	 * 渐变颜色；基色，起始减量，增量范围，描边宽度，描边颜色，方向，圆角数组
	 * */
	public static GradientDrawable createGradientDrawable(int baseColor,int arc,int arcd,
			float strokeWidth, int borderColor,boolean topDown,float [] cornerRadii) {
		int ncount = 100;	
		int [] colors=new int[ncount];
		int length=colors.length;
		int r = ((baseColor >> 16) & 0xff)-arc;
		int g = ((baseColor >> 8) & 0xff)-arc;
		int b = (baseColor & 0xff)-arc;
		if (r<0) r = 0;
		if (g<0) g = 0;
		if (b<0) b = 0;
		int step =(arc+arcd)/ncount;
		if(step<=0) step=1;
		for(int i=0;i<length;i++)
		{
			r=r+step;
			g=g+step;
			b=b+step;
			if (r>255) r=255;
			if (g>255) g=255;
			if (b>255) b=255;
			colors[i]=Color.argb(255, r, g, b);
		}
		GradientDrawable.Orientation go=GradientDrawable.Orientation.BOTTOM_TOP;
		if (topDown)		go=GradientDrawable.Orientation.TOP_BOTTOM;
		GradientDrawable gd = new GradientDrawable(go, colors);
		gd.setCornerRadii(cornerRadii);
		if (strokeWidth > 0)
			gd.setStroke((int) strokeWidth, borderColor);
		gd.setGradientRadius(50);
		
		return gd;
	}
	
    /**
     *创建数据表
     **/
     private  void createTable() {
             try {
                    String sql = "CREATE TABLE IF NOT EXISTS detailAD (adID VARCHAR,adLength INTEGER,adPicture BLOB,isfinish int);";
                     this.database.execSQL(sql);
             } catch (Exception e) {
                     e.printStackTrace();
               }
    }
     
     
     /**
      * 关闭数据库连接
      */
     public boolean close(){
             if(database != null)
             {
                     this.database.close();
             }
             return false;
     }
     
     /**
      * 删除广告信息
      * @param adID
      */
     public boolean deleteAd(String adID){
             try {
            	 String sql="delete from detailAD where adID=?";
                 this.database.execSQL(sql, new Object[]{String.valueOf(adID)});
                 return true;
             }catch (Exception e) {
                     e.printStackTrace();
             }
             return false;
     }
     /**
      * 保存广告信息
      */
     public boolean saveAd(String adID,Integer adLength,byte[] adPicture,int isfinish){
             try{
                     ContentValues values=new ContentValues();  
                     values.put("adID", adID);
                     values.put("adLength", adLength);
                     values.put("adPicture", adPicture);
                     values.put("isfinish", isfinish);
                     this.database.insert("detailAD", null, values);
                     return true;
             }catch (Exception e) {
                     e.printStackTrace();
             }
             return false;
     }
     /**
      * 查询广告图片
      * @param adID
      */
     public byte[] getPicture(String adID){
             Cursor cursor = null;
             byte[] picture = null;
             try{
            	 String sql="select adPicture from detailAD where adID=?";
                 cursor = this.database.rawQuery(sql, new String[]{String.valueOf(adID)});
                 if(cursor != null && cursor.moveToFirst()){
                         picture = cursor.getBlob(cursor.getColumnIndex("adPicture"));
                 }
                 cursor.close();
                 return picture;
             }catch(Exception e){
                     if(cursor != null){
                             cursor.close();
                     }
                     e.printStackTrace();
             }
             return null;
     }
     /**
      * 查询广告长度
      * @param adID
      */
     public Integer getLength(String adID){
             Cursor cursor = null;
             int length = 0;
             try{
            	 String sql="select adLength from detailAD where adID=?";
                 cursor = this.database.rawQuery(sql, new String[]{String.valueOf(adID)});
                 if(cursor != null && cursor.moveToFirst()){
                         length = cursor.getInt(cursor.getColumnIndex("adLength"));
                 }
                 cursor.close();
                 return length;
             }catch(Exception e){
                     if(cursor != null){
                             cursor.close();
                     }
                     e.printStackTrace();
             }
             return null;
     }
     /**
      * 查询广告完成情况
      * @param adID
      */
     public Integer getFinish(String adID){
             Cursor cursor = null;
             int finish = 0;
             try{
            	 String sql="select isfinish from detailAD where adID=?";
                 cursor = this.database.rawQuery(sql, new String[]{String.valueOf(adID)});
                 if(cursor != null && cursor.moveToFirst()){
                         finish = cursor.getInt(cursor.getColumnIndex("isfinish"));
                 }
                 cursor.close();
                 return finish;
             }catch(Exception e){
                     if(cursor != null){
                             cursor.close();
                     }
                     e.printStackTrace();
             }
             return null;
     }
}
