package com.garsario.framework.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.Platform;

import lt.resource.GRAS;

/**
 * The Android side of the J2ME platform: images, fonts and players over android.graphics and
 * android.media, files and screens of FrameworkContext's host.
 */
public final class AndroidPlatform extends Platform {
	private final Handler ui = new Handler(Looper.getMainLooper());

	@Override
	public Image createImage(byte[] data, int offset, int length) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length, o);
		return b == null ? null : new AndroidImage(b, false);
	}

	@Override
	public Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new AndroidImage(b, true);
	}

	@Override
	public Image createImage(Image src, int x, int y, int width, int height, int transform) {
		boolean turned = transform >= 4;
		Bitmap b = Bitmap.createBitmap(turned ? height : width, turned ? width : height, Bitmap.Config.ARGB_8888);
		new AndroidGraphics(new android.graphics.Canvas(b), b.getWidth(), b.getHeight())
				.drawRegion(src, x, y, width, height, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
		return new AndroidImage(b, false);
	}

	@Override
	public Font getFont(int face, int style, int size) {
		return new AndroidFont(style, size);
	}

	@Override
	public InputStream getResourceAsStream(String path) {
		return GRAS.getResourceAsStream(path);
	}

	@Override
	public void post(Runnable r) {
		ui.post(r);
	}

	@Override
	public File getFilesDir() {
		Host host = FrameworkContext.getInstance().getHost();
		return host == null ? null : host.getActivity().getFilesDir();
	}

	@Override
	public Player createPlayer(byte[] clip) {
		return new AndroidPlayer(clip);
	}

	@Override
	public void notifyDestroyed() {
		final Host host = FrameworkContext.getInstance().getHost();
		if (host != null) {
			ui.post(new Runnable() {
				public void run() {
					host.getActivity().finish();
				}
			});
		}
	}

	@Override
	public void platformRequest(String url) {
		FrameworkContext.getInstance().getHost().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
