/*
 * Gets an avatar image from the camera or gallery, optionally passes it through the system crop
 * activity, saves it as a JPEG under the app's external files directory and hands its absolute
 * path to native code on the GL thread. The show methods store gameUid and index in static fields
 * and start an activity, and the results only reach this class when the host activity forwards
 * them to onPhotoActivityResult, which dispatches on the request code. Camera and cropping
 * requests take two steps: the first result starts the crop with a new request code, and the
 * second result is saved. The file name is gameUid_index.jpg, and croppedImagePath carries the
 * crop output path from startPhotoZoom to saveImg.
 */
package com.selranex.zombie.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoPicker {
	private static final String TAG = PhotoPicker.class.getName();
	public static final int TAKE_PICTURE = 72000;
	public static final int CHOOSE_PICTURE = 72001;
	public static final int CLIP_TAKEN_PICTURE = 72002;
	public static final int HANDLER_SHOW_TOAST = 71001;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	public static final int CHOOSE_PICTURE_WITHOUT_CROP=72004;
	public static final int CLIP_CHOOSED_PICTURE=720003;
	
	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_GET_APKCODE = 66666;
	public static final int HANDLER_GET_SUBSCRIBERID = 77777;
	public static final int HANDLER_RESET_FRONTIMAGE = 99999;

	
 /**
  * Both stay -1 until a show method runs, which would name the file -1_-1.jpg; uid 1005 with index
  * 2 gives 1005_2.jpg.
  */
 static private 	int gameUid=-1;
	static private int index =-1;
	/**
	 * Only startPhotoZoom sets this, for gallery crops on KitKat and later, and nothing clears it
	 * afterwards.
	 */
	private String croppedImagePath=null;
	private static PhotoPicker instance = null;


	//单例
	public static PhotoPicker getInstance() {
		if (null == instance) {
			instance = new PhotoPicker();
		}
		return instance;
	}


		//判断sdcard是否被挂载
	public boolean checkSDCardAvailable() {
		// savePhotoToSDCard writes nothing and returns an empty path unless this reports the
		// storage as mounted.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onPhotoActivityResult","resultCode:"+resultCode+",requestCode:"+requestCode);
		// A cancelled or failed picker, camera or crop result is dropped here without any callback.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
            case CHOOSE_PICTURE_WITHOUT_CROP:
    			if (data==null) return;
    			Uri uri=data.getData();
    			if (uri==null) return;
    			saveImgByUri(uri);
       			break;
            // The camera wrote its photo to image.jpg through EXTRA_OUTPUT, so the returned intent
            // is ignored and that file is cropped instead.
            case TAKE_PICTURE://拍照
            	//拍照后裁剪
            	startPhotoZoom(Uri.fromFile(new File(GameContext.getGameActivity().getExternalFilesDir(null) + File.separator + "image.jpg")), CLIP_TAKEN_PICTURE);
            	break;
            case CHOOSE_PICTURE://选择图片
                if (data != null) {
                    uri = data.getData();
                    Log.d("onPhotoActivityResult", "Uri: " + uri);
                    if (uri != null) {
					     	startPhotoZoom(uri, CLIP_CHOOSED_PICTURE);
                    }
                }
                break;
				case CLIP_CHOOSED_PICTURE:
					// Below KitKat the crop result carries the bitmap in its extras, so saveImg
					// handles it.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						//4.4以下系统使用这个方法处理图片
						saveImg(data);
						return;
					}
					//4.4及以上系统使用这个方法处理图片
    	        	uri=data==null?null:data.getData();
    	        	if (uri==null) {
    	        		saveImg(data);
    	        		return;
    	        	}
    	        	saveImgByUri(uri);
					break;
				
			case CLIP_TAKEN_PICTURE://裁剪图片
					if (data == null) return;
				    saveImg(data);
					break;
					
		}
		return;
	}


		
	/**
	 * Prefers a "data" bitmap in the extras and writes it as gameUid_index.jpg, otherwise uses the
	 * crop output file if it exists; native code is notified only when a file exists.
	 */
	public void saveImg(Intent data)
	{
		 Bundle extras = data==null?null:data.getExtras();
		 File fileObj=null;
		 Log.d(TAG, "进入裁剪完图片之后保存图片");
		 if (extras != null && extras.getParcelable("data") != null) {
			 Bitmap photo = data.getParcelableExtra("data");
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			 // The trailing separator does no harm, because savePhotoToSDCard joins the folder and
			 // name with new File(path, name).
			 final String picPath= savePhotoToSDCard(photo, GameContext.getGameActivity().getExternalFilesDir(null)+File.separator, gameUid+"_"+index);
			 fileObj=new File(picPath);
		 }
		 else if (this.croppedImagePath != null) {
			 File file=new File(this.croppedImagePath);
			 if (file.exists()) fileObj=file;
		 }
		 if (fileObj != null && fileObj.exists()) {
			 final String absolutePath=fileObj.getAbsolutePath();
			 // The path is handed to native code on the GL thread, not on the thread that
			 // delivered the result.
			 GameContext.getGameActivity().runOnGLThread(new Runnable() {		
		            @Override
		            public void run() {
		            	Native.nativeSendHeadImgUrl(absolutePath);
		            }
		        });
		 }	 
	}
	
	/**
	 * Loads the full-size bitmap from the content resolver, so uncropped picks keep their original
	 * dimensions; any exception is logged and native code is never called.
	 */
	public void saveImgByUri(Uri uri)
	{

		try {
			Bitmap bm = MediaStore.Images.Media.getBitmap(GameContext.getGameActivity().getContentResolver(), uri);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bm.compress(Bitmap.CompressFormat.JPEG, 0, baos);
			final String picPath = savePhotoToSDCard(bm, GameContext.getGameActivity().getExternalFilesDir(null).getAbsolutePath(), gameUid+"_"+index);
			File fileObj=new File(picPath);
			Log.d("saveImg","saveImg Width:"+bm.getWidth()+"Height:"+bm.getHeight());
				 if (fileObj.exists()) {
					 final String absolutePath=fileObj.getAbsolutePath();
					 GameContext.getGameActivity().runOnGLThread(new Runnable() {		
				            @Override
				            public void run() {
				            	Native.nativeSendHeadImgUrl(absolutePath);
				            }
				        });
				 }	
		}catch (Exception e) {
			Log.e(TAG,"saveImgByUri failed",e);
		}
	}



		// 保存用户头像到SDCard
	public String savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
        // An empty result names no existing file, so callers checking exists() skip the native
        // callback.
        String resultPath ="";
        if (checkSDCardAvailable()) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // An earlier image with the same uid and index is overwritten.
            File photoFile = new File(path, photoName + ".jpg");
			resultPath = photoFile.getAbsolutePath();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                // On a write failure the file is deleted but its path is still returned, so a
                // caller's exists() check fails.
                photoFile.delete();
                e.printStackTrace();
            } catch (IOException e) {
                photoFile.delete();
                e.printStackTrace();
            } finally {
                try {
                    // If opening the file failed the stream is still null, and the resulting
                    // exception is caught and ignored below.
                    fileOutputStream.close();
                } catch (Throwable e) {
                    // 关闭失败时忽略
                }
            }
        }
		return resultPath;
    }



	public void showCameraPicker(int gUid,int i)
	{
		// Devices without a camera go straight to the gallery picker with the same uid and index.
		if(GameContext.getGameActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			Log.d(TAG,"添加相机权限之后，如果支持相机功能");
			gameUid=gUid;
			index=i;
			//支持相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //action is capture
            // Full-size output goes to image.jpg, the file the TAKE_PICTURE branch later crops.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GameContext.getGameActivity().getExternalFilesDir(null) + File.separator, "image.jpg")));
            // 指定调用相机拍照后照片的储存路径

			GameContext.getGameActivity().startActivityForResult(intent,TAKE_PICTURE);
		}
		else
		{
			showGalleryPicker(gUid,i);
		}

	}

	public void showGalleryPicker(int gUid,int i)
	{
		gameUid=gUid;
		index=i;
		Intent intent=null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//4.4及以上系统使用这个方法处理图片
            Log.v("showGalleryPicker", "SDK_INT0:"+Build.VERSION.SDK_INT);
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}else{
			//4.4以下系统使用这个方法处理图片
            Log.v("showGalleryPicker", "SDK_INT1:"+Build.VERSION.SDK_INT);
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		intent.setType(IMAGE_UNSPECIFIED);
		GameContext.getGameActivity().startActivityForResult(intent,  CHOOSE_PICTURE);
	}

	public void showGalleryPickerWithoutCrop(int gUid,int i)
	{
		gameUid=gUid;
		index=i;
		Intent intent= null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}else{
			intent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		intent.setType(IMAGE_UNSPECIFIED);
		// This request code skips the crop step and saves the chosen image at its full size.
		GameContext.getGameActivity().startActivityForResult(intent,  CHOOSE_PICTURE_WITHOUT_CROP);

	}



	/**
	 * Requests a 1:1 crop scaled to 90 by 90 pixels; the result comes back under actionResult,
	 * which decides the branch taken in onPhotoActivityResult.
	 */
	public void startPhotoZoom(Uri uri, int actionResult) {
		  Intent intent = new Intent("com.android.camera.action.CROP");
		  intent.setDataAndType(uri, "image/*");//设置uri和类型
		  // Only gallery crops on KitKat and later also ask for an output file and record its
		  // path, giving saveImg a fallback when no bitmap is returned; every branch still
		  // requests return-data.
		  if(actionResult==CLIP_CHOOSED_PICTURE  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		  {
			  intent.putExtra("return-data", true);
			  File file =new File(GameContext.getGameActivity().getExternalFilesDir(null), "image.jpg");
			  Uri imageUri = Uri.fromFile(file);
			  intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			  intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			  croppedImagePath=file.getAbsolutePath();
		  }
		  else intent.putExtra("return-data", true);
		  intent.putExtra("crop", "true");//设置允许裁剪

		  intent.putExtra("aspectX", 1);//设置横轴宽高比，宽和高
		  intent.putExtra("aspectY", 1);//设置纵轴宽高比
		  intent.putExtra("outputX", 90);//设置横轴输出宽度
		  intent.putExtra("outputY", 90);//设置纵轴输出宽度
		  intent.putExtra("scale", true);
		  // Not every device offers this crop action, and if it is missing the failure is logged
		  // and the flow ends without any callback.
		  try{
			  GameContext.getGameActivity().startActivityForResult(intent, actionResult);
		  }catch(Throwable e)	{
			  Log.e(TAG,"startPhotoZoom:startActivityForResult",e);
		  }

	}
	
}
