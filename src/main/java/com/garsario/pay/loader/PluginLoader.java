/*
 * Static helpers that keep a copy of the cha.so asset in the app's files directory and build a
 * DexClassLoader over it. extractPlugin should run before createLoader. It copies the asset when
 * the file is missing or the package manager cannot read it as an archive; otherwise it copies it
 * again when the verCode in the cha.vp asset is higher than the copy's versionCode. getSoPath
 * returns the same path that the other two methods build.
 */
package com.garsario.pay.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public final class PluginLoader {

	private static String soName = "cha.so";
	private static String propsName = "cha.vp";

	/**
	 * create the plugin ClassLoader<br/>
	 */
	public static DexClassLoader createLoader(Context ctx) {
		// The path is built by hand as data/<package>/files under the data directory, the same as
		// in getSoPath.
		String dexpath = Environment.getDataDirectory() + "/data/"
				+ ctx.getApplicationContext().getPackageName() + "/files/"
				+ soName;
		// Optimized dex output goes to the same files directory.
		String opt = Environment.getDataDirectory() + "/data/"
				+ ctx.getApplicationContext().getPackageName() + "/files/";
		ClassLoader mLoader = ClassLoader.getSystemClassLoader();
		// The parent loader is the system loader's parent rather than the system loader itself.
		ClassLoader pLoader = mLoader.getParent();
		return new DexClassLoader(dexpath, opt, null, pLoader);
	}

	/**
	 * get the plugin so path
	 */
	public static String getSoPath(Context ctx) {
		String opt = Environment.getDataDirectory() + "/data/"
				+ ctx.getApplicationContext().getPackageName() + "/files/";

		return opt + soName;
	}

	/**
	 * extract the plugin <br/>
	 * @param ctx
	 */
	public static void extractPlugin(Context ctx) {
		try {
			int BUFFER_SIZE = 1024;
			byte[] buffer = new byte[BUFFER_SIZE];
			String path = Environment.getDataDirectory() + "/data/"
					+ ctx.getApplicationContext().getPackageName() + "/files/";
			File pathFile = new File(path);
			if (!pathFile.exists())
				pathFile.mkdirs();
			// create the plugin file (attach the Dex root path)
			String chaSoPath = path + soName;
			PackageInfo pi = null;
			boolean extSucc = false ;
			try {
				// A null result or an exception marks the existing file as unusable, which forces
				// a fresh copy below.
				pi = ctx.getPackageManager().getPackageArchiveInfo(chaSoPath,
						0);
				extSucc = pi != null;// according to whether the plug-in library
									// can get information to indicate the
									// integrity of the apk
			} catch (Exception ex) {

			}
			File file = new File(chaSoPath);
			// Deleting and recreating the file replaces any earlier copy, and append=false makes
			// the stream write from the start.
			if (!file.exists() || !extSucc) {
				try {
					file.delete();
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				InputStream inputStream = ctx.getResources().getAssets()
						.open(soName);
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				FileOutputStream outStream = new FileOutputStream(chaSoPath,
						false);
				int count = -1;
				// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
				while ((count = bis.read(buffer)) != -1) {
					outStream.write(buffer, 0, count);
				}
				bis.close();
				outStream.close();
			}else{
				// re-extract when the bundled plugin has a newer version code
				try(InputStream inputStream = ctx.getResources().getAssets().open(propsName)){
					Properties props = new Properties();
					props.load(inputStream);
					// pi is non-null here because extSucc was true; with an installed versionCode
					// of 3, verCode=4 triggers a new copy, while 3 or lower keeps the file.
					int verCode = pi.versionCode;
					String verCodeStr = props.getProperty("verCode");
					// A missing verCode makes parseInt throw, which is caught below and keeps the
					// existing file.
					int propCode = Integer.parseInt(verCodeStr);
					if(propCode>verCode){
						InputStream istream = ctx.getResources().getAssets()
								.open(soName);
						BufferedInputStream buis = new BufferedInputStream(istream);
						FileOutputStream outputStream = new FileOutputStream(chaSoPath,
								false);
						int cnt = -1;
						while ((cnt = buis.read(buffer)) != -1) {
							outputStream.write(buffer, 0, cnt);
						}
						buis.close();
						outputStream.close();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
