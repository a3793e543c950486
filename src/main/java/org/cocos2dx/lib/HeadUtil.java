/*
 * Lets Lua pick an image from the gallery, then shrinks it to a size, saves it under the app files
 * directory and passes the saved path back to Lua. setActivity must run first, since it sets the
 * activity and the base write path. openLocalPicByClub stores the file name prefix, Lua callback
 * and target size in static fields, then starts a pick request with code 100. onResultCallback
 * handles only that code, decodes, scales and rotates the picture, writes it, and queues the Lua
 * call on the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class HeadUtil {
	private static Activity mainActivity = null;
	/**
	 * Request code that onResultCallback checks before handling a result.
	 */
	private static int OPEN_LOCALPIC = 100;
	/**
	 * Lua function handle; zero means no result or cancel is reported.
	 */
	private static int callback = 0;

	/**
	 * Target edge length in pixels, taken from the width part of the resolution string.
	 */
	private static int picSize = 0;
	private static String resName = "";
	private static String writePath_ = "";

	public HeadUtil() {
	}

	public static void setActivity(Activity a) {
		mainActivity = a;
		// Output goes to usericon/ under this path, so setActivity must precede any pick.
		writePath_ = a.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Request and result codes are ignored; Lua always receives the string "cancle" when a
	 * callback is set.
	 */
	public static void onCancleCallback(int requestCode, int resultCode,
										Intent data) {
		if (HeadUtil.callback != 0) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback,
							"cancle");
				}
			});
		}
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Any EXIF orientation other than 90, 180 or 270, or a failure to read the file, yields 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("readPictureDegree: degree-origin------->" + degree);
		return degree;
	}

	public static void onResultCallback(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == HeadUtil.OPEN_LOCALPIC) {
			System.out
					.println("resultCode-############----------------------"
							+ Integer.toString(resultCode));
			Uri selectedImage = data.getData();
			if (null == selectedImage) {
				System.out.println("=============== Error: selectedImage");
				return;
			}
			// Resolves the content Uri to a file path through the DATA column of the first row.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = HeadUtil.mainActivity.getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			if (null == cursor) {
				System.out.println("=============== Error: cursor");
				return;
			}
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (null == picturePath) {
				System.out.println("=============== picturePath: null");
				return;
			}
			System.out.println("picture Path = " + picturePath);
			// The suffix includes the dot, e.g. ".png", and is reused both for the output name and
			// to choose the format.
			String surfix = picturePath.substring(
					picturePath.lastIndexOf("."), picturePath.length());// 后缀
			Bitmap orgBitmap;

			System.out.println("surfix = " + surfix);
			String writePath = writePath_ + "usericon/";
			orgBitmap = BitmapFactory.decodeFile(picturePath);
			System.out.println("decodeFile Done");
			// An undecodable file ends the request without calling Lua.
			if (null == orgBitmap) {
				try {
					Thread.sleep(100);
					System.out.println("image is not in right form");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return;
			}
			Bitmap calcBitmap = null;
			int nwidth = orgBitmap.getWidth();
			int nheight = orgBitmap.getHeight();
			// Each axis is scaled on its own, e.g. 800x600 with picSize 200 gives sW 0.25 and sH
			// 0.333, so the result is 200x200 and the aspect ratio is not kept.
			if (nwidth > picSize || nheight > picSize) {
				// 计算缩放比例
				float sH = picSize / (float) nheight;
				float sW = picSize / (float) nwidth;
				Matrix matrix = new Matrix();

				matrix.postScale(sW, sH);// 长和宽放大缩小的比例

				// 计算旋转角度 并旋转
				int degree = readPictureDegree(picturePath);
				// EXIF rotation is applied only on this scaling path; images already within
				// picSize are saved unrotated.
				matrix.postRotate(degree);

				// 得到新的图片
				calcBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, nwidth,
						nheight, matrix, true);
			} else {
				calcBitmap = orgBitmap;
			}

			try {
				final String cachePath;
				File file = new File(writePath);
				file.mkdir();
				String timeStamp = String.valueOf(System
						.currentTimeMillis() / 1000);
				// For example usericon/head_1234567890.png, with the timestamp in whole seconds.
				cachePath = writePath + resName + "_"
						+ timeStamp + surfix;
				System.out.println("cachePath = " + cachePath);

				File bFile = new File(cachePath);
				bFile.createNewFile();
				FileOutputStream stream = new FileOutputStream(bFile);
				// JPEG is the default, so any suffix other than .png is written as JPEG while
				// keeping its own suffix; quality 70 has no effect on PNG.
				Bitmap.CompressFormat comFormat = Bitmap.CompressFormat.JPEG;
				if (surfix.equalsIgnoreCase(".jpg")
						|| surfix.equalsIgnoreCase(".jpeg")) {
					comFormat = Bitmap.CompressFormat.JPEG;
				} else if (surfix.equalsIgnoreCase(".png")) {
					comFormat = Bitmap.CompressFormat.PNG;
				}
				 
				if (calcBitmap.compress(comFormat, 70, stream)) {
					stream.flush();
					stream.close();
					if (HeadUtil.callback != 0) {
						// The saved path reaches Lua only when compress succeeds, and queueEvent
						// runs the call on the GL thread.
						Cocos2dxGLSurfaceView.getInstance().queueEvent(
								new Runnable() {
									public void run() {
										Cocos2dxLuaJavaBridge
												.callLuaFunctionWithString(
														callback, cachePath);
									}
								});
					}
				} else {
					System.out.println("can't compress bmp");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (calcBitmap != null) {
					calcBitmap.recycle();
				}
				// When no scaling took place both names refer to one bitmap, so this check stops
				// it from being recycled twice.
				if (calcBitmap != orgBitmap && orgBitmap != null) {
					orgBitmap.recycle();
				}
			}
		}
	}

	public static void openLocalPic(String resolution, String resname,
			int callbackNum) {
		System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
		openLocalPicByClub(resolution, resname, callbackNum);
	}

	public static void openLocalPicByClub(String resolution, String resname,
			int callbackNum) {
		resName = resname;
		HeadUtil.callback = callbackNum;

		String str[] = resolution.split("x");
		// Only the part before the first "x" is used, e.g. "256x128" gives picSize 256; a
		// non-numeric value makes parseInt throw.
		picSize = Integer.parseInt(str[0]);
		System.out.println("&&**************************"
				+ Integer.toString(picSize));
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mainActivity.startActivityForResult(intent, OPEN_LOCALPIC);
	}
}
