/*
 * Runs the export screen shown after a signature is made, letting the user save it to the gallery,
 * email it, share it with another app, toggle a transparent background, or open store pages of
 * related apps. Library save and email first pass through a storage permission check on API 23 and
 * above, and onRequestPermissionsResult sends a grant back to the same save or email method. The
 * Autograph instance does the cache write, sharing, emailing and static library save.
 * isAugographSaved and IsAnySelected track what has been exported and decide the button icons and
 * whether Home may leave. The transparency choice is kept in AutographBitmap's static flags and
 * the "IsTransparentSelect" preference. A separate chain, FinalizingImage, SaveImage,
 * GetDirectory, SaveImageToLibrary and copyFile, renders the image and copies it into the library
 * itself.
 */
package com.evtalor.autograph;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtalor.autograph.utills.AutographBitmap;
import com.evtalor.autograph.utills.CommonMethods;
import com.evtalor.autograph.utills.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles every click itself through onClick, so each tappable view registered in ClickListeners
 * needs a matching case there.
 */
public class ExportActivity extends Activity implements View.OnClickListener{

	/**
	 * The library button's icon switches to a tick after a successful save, and the email button's
	 * after the chooser opens.
	 */
	ImageView button_export_library,button_export_email,button_export_Transparent,button_back, button_export_home, button_export_openwith;
	/**
	 * Created in FinalizingImage.onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog progressDialog = null;
	View viewSimple;

	/**
	 * sSaveImagePath is the external PNG written by SaveImage, sSaveImagePathTemporary is the
	 * private copy made by GetDirectory, and sSaveImagePathTemporaryForEmail is the external copy
	 * made by EmailImage.
	 */
	String sSaveImagePath,sSaveImagePathTemporary,sSaveImagePathTemporaryForEmail;;
	/**
	 * One-shot flag: only the first copyFile call in this activity's life deletes the file at
	 * sSaveImagePath.
	 */
	boolean bFileDeleted = false;
	/**
	 * Set by SaveImage and handed to the media scanner by runScannerForViewingLastImageInGallery.
	 */
	File recentlySavedImage;

	Bitmap returnedBitmap;
	/**
	 * bEmailDialogOpened becomes true once the email chooser is launched and is cleared again in
	 * onResume.
	 */
	boolean bSaveInLibrary = true,bEmailDialogOpened = false;;
	/**
	 * When true SaveImage overwrites the fixed SignatureTemp.png, otherwise it picks the next free
	 * numbered name; FinalizingImage sets it to false.
	 */
	Boolean IsTempImage;
	Context context;

	/**
	 * Holds "IsTransparentSelect", written by the toggle and the resets, and
	 * "IsBackgroundImageSelection", read by SaveImage.
	 */
	SharedPreferences sp;

	SharedPreferences.Editor spe;

	/**
	 * Mirrors the transparency toggle on this screen; onRestoreInstanceState reloads it from
	 * AutographBitmap.isTransparent.
	 */
	boolean IsTransparentSelect = false;
	/**
	 * Its w and h give the size of the bitmap SaveImage renders into.
	 */
	Process_Autograph process_autograph;
	/**
	 * Created in onCreate and also finished together with this activity by the back and home
	 * buttons.
	 */
	Autograph autograph;
	RelativeLayout rl_EzyImages;
	/**
	 * Read from the "orientationp" and "orientationl" intent extras, false when an extra is
	 * absent.
	 */
	boolean landscapeBitmap,portraitBitmap;
	/**
	 * Becomes true only after a successful library save or a launched email; until then Home shows
	 * cdd instead of leaving.
	 */
	boolean IsAnySelected = false;
	Typeface obj_GeoSansLight;
	/**
	 * Shown when Home is tapped before anything was exported; its OK clears isAugographSaved.
	 */
	CustomDialogClass cdd;
	UpgradeDialog upgradeDialog;

	/**
	 * Request codes carried through askForPermission to onRequestPermissionsResult so a grant
	 * resumes the right action.
	 */
	public static final int Permission_Code_SaveImage = 3;
	public static final int Permission_Code_SaveEmailImage = 4;

	TextView export_Signature, tv_Transparent, tv_Library, tv_Email,tv_OpenWith, tv_AutographVideos;
	private TextView tvAutoGraph;
	private RelativeLayout rlAutoGraphonDocu;
	private TextView tv_AutographImages;
	private RelativeLayout rlPhotoValut;
	private TextView tvPhotoValut;
	private RelativeLayout rl_EzyVideos;
	/**
	 * True while the current look of the image is already in the library; it blocks a second save
	 * with a toast and is cleared by the transparency toggle, back, home and cdd's OK.
	 */
	private  boolean isAugographSaved = false;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		context=this;
		autograph = new Autograph();
		// Both extras default to false, so a launch without them counts as neither orientation.
		portraitBitmap = getIntent().getBooleanExtra("orientationp", false);
		landscapeBitmap = getIntent().getBooleanExtra("orientationl", false);

		// The default preferences are shared with the rest of the app, which lets other screens
		// read the transparency choice.
		sp= PreferenceManager.getDefaultSharedPreferences(this);
		spe=sp.edit();

		// Initialize must run first, because ClickListeners and ApplyFontsToText use the views and
		// font it looks up.
		Initialize();
		ClickListeners();
		ApplyFontsToText();
	}

	public void Initialize(){
		cdd=new CustomDialogClass(this);
		cdd.setListner(new CustomDialogClass.DialogListner() {
			@Override
			public void onOKClick() {
				 // Clearing the flag lets the next library tap save again instead of reporting
				 // that the image is already saved.
				 isAugographSaved = false;

			}

			@Override
			public void onCancelClick() {
			}

		});
		upgradeDialog=new UpgradeDialog(ExportActivity.this);
		// A plain View with no content; SaveImage draws it onto the canvas after the signature.
		viewSimple=new View(this);
		// Loaded once from the app assets and applied to all labels by ApplyFontsToText.
		obj_GeoSansLight=Typeface.createFromAsset(getAssets(), "fonts/GeosansLight.ttf");
		export_Signature=findViewById(R.id.tv_main_topbar);
		tv_Transparent=findViewById(R.id.tv_save_Transparent);
		tv_Library=findViewById(R.id.tv_library);
		tv_Email=findViewById(R.id.tv_email);
		tv_OpenWith = findViewById(R.id.tv_openwith);
		tv_AutographVideos=findViewById(R.id.tv_ezyvideo);
		tv_AutographImages=findViewById(R.id.tv_ezyimg);
		tvAutoGraph = findViewById(R.id.tvAutoGraph);
		tvPhotoValut = findViewById(R.id.tvPhotoValut);

		button_export_library = findViewById(R.id.button_export_library);
		button_export_email = findViewById(R.id.button_export_email);
		button_export_Transparent = findViewById(R.id.button_export_Transparent);
		button_back = findViewById(R.id.button_back);
        button_export_home = findViewById(R.id.button_export_home);
		button_export_openwith = findViewById(R.id.button_export_openwith);
		rl_EzyImages = findViewById(R.id.rlezyimages);
		rl_EzyVideos = findViewById(R.id.rlezyvideos);
		rlAutoGraphonDocu = findViewById(R.id.rlAutoGraphonDocu);
		rlPhotoValut = findViewById(R.id.rlPhotoValut);


	}

	public void ClickListeners(){
		button_export_library.setOnClickListener(this); 
		button_export_email.setOnClickListener(this);
		button_export_Transparent.setOnClickListener(this);
		button_back.setOnClickListener(this);
        button_export_home.setOnClickListener(this);
		rl_EzyImages.setOnClickListener(this);
		rl_EzyVideos.setOnClickListener(this);
        rlAutoGraphonDocu.setOnClickListener(this);
        rlPhotoValut.setOnClickListener(this);
        button_export_openwith.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.button_back:
				// Clears the static export flags and the stored transparency choice, so the next
				// export session starts opaque and unsaved.
				isAugographSaved = false;
				AutographBitmap.isEmail=false;
				AutographBitmap.isTransparent=false;
				AutographBitmap.isAddLoad=false;
				spe.putBoolean("IsTransparentSelect", false);
				spe.commit();

				// The Autograph instance is finished before this activity.
				autograph.finish();
				finish();
				break;
			case R.id.button_export_library:
                // Runtime permission applies only from API 23; older versions grant it at install
                // time, so the save runs directly.
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
                    askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Permission_Code_SaveImage);
                }else {
                    saveImageToLibrary();
                }

				break;
			case R.id.button_export_email:
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
					askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Permission_Code_SaveEmailImage);
				}else {
					emailAutograph();
				}

				break;
            case R.id.button_export_home:
                // Leaving is allowed only once something was exported; otherwise cdd asks the user
                // first.
                if(IsAnySelected){
                    Intent i=new Intent(this, HomeActivity.class);
                    // CLEAR_TOP removes the activities stacked above an existing HomeActivity
                    // instead of adding another copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
					isAugographSaved = false;
                    AutographBitmap.isEmail = false;
                    AutographBitmap.isTransparent=false;
                    autograph.finish();
                    finish();
                }else{
                    cdd.show();
                }
                break;
			case R.id.button_export_openwith:
				// The image is shared only if writing it to the cache succeeded.
				if(autograph.saveInCache()){
					autograph.shareImageOpenWith();
				}
				break;
			case R.id.rlAutoGraphonDocu:
				// A store page opens only when Wi-Fi or mobile data is connected; otherwise a
				// network error toast is shown.
				if(checkNetworkStatus()){
					CommonMethods.gotoTheLink(this, "https://play.google.com/store/apps/details?id=com.evtalor.filelink");
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
				}

				break;

			case R.id.rlPhotoValut:
				if(checkNetworkStatus()){
					CommonMethods.gotoTheLink(this, "https://play.google.com/store/apps/details?id=evtalor.ezy.photo.vault");
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.rlezyimages:
				if(checkNetworkStatus()){
					// The lite flavour links to the lite listing of the companion app.
					if (CommonMethods.isAutographLite(context)) {
						Log.i("TAGFlavour", "AutographLTE");
						CommonMethods.PlayStoreLinkEzyWaterMarkPhotoLite(this);
					}else {
						CommonMethods.PlayStoreLinkEzyWaterMarkPhoto(this);
					}
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.rlezyvideos:
				if(checkNetworkStatus()){
					if (CommonMethods.isAutographLite(context)) {
						Log.i("TAGFlavour", "AutographLTE");
						CommonMethods.PlayStoreLinkEzyWaterMarkVideoLite(this);
					}else {
						CommonMethods.PlayStoreLinkEzyWaterMarkVideo(this);
					}
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.button_export_Transparent:
				// In the lite flavour the toggle is locked and the upgrade dialog is shown
				// instead.
				if (CommonMethods.isAutographLite(context)) {
					Log.i("TAGFlavour", "AutographLTE");
					showUpgradeDialogue();
				}else {
					// Both branches clear isAugographSaved and reset the library icon from the
					// tick, because an image saved with the old transparency no longer matches;
					// commit writes the preference synchronously.
					if(!IsTransparentSelect){
						AutographBitmap.isTransparent = true;
						isAugographSaved = false;
						IsTransparentSelect = true;
						spe.putBoolean("IsTransparentSelect", IsTransparentSelect);
						spe.commit();
						button_export_Transparent.setImageResource(R.drawable.ic_transparent_on);
						button_export_library.setImageResource(R.drawable.selectexport);

					}else{
						AutographBitmap.isTransparent = false;
						isAugographSaved = false;
						IsTransparentSelect = false;
						spe.putBoolean("IsTransparentSelect", IsTransparentSelect);
						spe.commit();
						button_export_Transparent.setImageResource(R.drawable.ic_transpaent_off);
						button_export_library.setImageResource(R.drawable.selectexport);
					}
				}
					break;
		}
	}

	private void askForPermission(String permission, int requesCode) {
		// When permission is missing, both rationale branches make the same request and the result
		// arrives in onRequestPermissionsResult; when it is already granted, the action runs at
		// once, e.g. code 3 calls saveImageToLibrary.
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				ActivityCompat.requestPermissions(this, new String[]{permission}, requesCode);
			else
				ActivityCompat.requestPermissions(this, new String[]{permission}, requesCode);
		} else {
			switch (requesCode) {
				case Permission_Code_SaveImage:
						saveImageToLibrary();
					break;
				case Permission_Code_SaveEmailImage:
					emailAutograph();
					break;
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case Permission_Code_SaveImage:{
				// grantResults can be empty when the request is interrupted, which falls through
				// to the denial handling.
				if (grantResults.length > 0 &&  grantResults[0] == PackageManager.PERMISSION_GRANTED )
					saveImageToLibrary();
				else if (permissions.length > 0) {
					// After a permanent denial no rationale is offered, so only the settings
					// dialog can lead to a grant; an ordinary denial only shows a toast.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]))
						Permission_Required();
					else
						Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case Permission_Code_SaveEmailImage:{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
					emailAutograph();
				}
				else if (permissions.length > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]))
						Permission_Required();
					else
						Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	}

	public void Permission_Required(){
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.Permissions_Required))
				.setMessage(getResources().getString(R.string.ID_CAMERA_AUTHORIZATION_FAILURE_REASON))
				.setPositiveButton(getResources().getString(R.string.SETTINGS), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The package URI opens this app's own details page in system settings.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				})
				.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setCancelable(false)
				.create()
				.show();
	}



	private void showUpgradeDialogue() {

		upgradeDialog.show();

	}

	public void ApplyFontsToText(){

		export_Signature.setTypeface(obj_GeoSansLight);
		tv_Transparent.setTypeface(obj_GeoSansLight);
		tv_Library.setTypeface(obj_GeoSansLight);
		tv_Email.setTypeface(obj_GeoSansLight);
		tv_OpenWith.setTypeface(obj_GeoSansLight);
		tv_AutographVideos.setTypeface(obj_GeoSansLight);
		tv_AutographImages.setTypeface(obj_GeoSansLight);
		tvAutoGraph.setTypeface(obj_GeoSansLight);
		tvPhotoValut.setTypeface(obj_GeoSansLight);
	}
	/**
	 * Renders and saves on a worker thread behind a modal progress dialog, then copies on the UI
	 * thread; onPostExecute needs sSaveImagePath from SaveImage, and SaveImageToLibrary needs
	 * sSaveImagePathTemporary from GetDirectory.
	 */
	class FinalizingImage extends AsyncTask<Void, Void, Void>{

		@Override 
		protected void onPreExecute() {
			super.onPreExecute();


			progressDialog = new ProgressDialog(ExportActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.GEN_IMAGE));
			progressDialog.setIndeterminate(true);
			// Not cancellable, so the user cannot dismiss the dialog while the image is being
			// written.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				IsTempImage =false;
				SaveImage();
				runScannerForViewingLastImageInGallery();
			}
			catch(Exception e){
				Log.e("Error: ",e.getMessage());
			}
			return null;
		}
		@Override 
		protected void onPostExecute(Void result) {
			GetDirectory();
			SaveImageToLibrary();
			progressDialog.dismiss();
		}
	}

	/**
	 * Replaces destFile with a byte copy of sourceFile, moving src.size() bytes from position 0
	 * through file channels.
	 */
	public void copyFile(File sourceFile, File destFile) throws IOException {
		if(destFile.exists())
			destFile.delete();

		destFile.createNewFile();

		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(sourceFile).getChannel();
			dst = new FileOutputStream(destFile).getChannel();
			dst.transferFrom(src, 0, src.size());
		}
		finally {
			if(src != null)
				src.close();

			if(dst != null)
				dst.close();
		}

		// The first successful copy removes the originally saved image
		if(!bFileDeleted){
			bFileDeleted = true;
			File fImage = new File(sSaveImagePath);
			if(fImage.exists()){
				fImage.delete();
			}
		}
	}

	private void SaveImageToLibrary(){
        // Above API 28 a MediaStore entry under DCIM/Autograph is inserted, named "Autograph" plus
        // the current year_month_day_hour_minute_second and ".jpg".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            String fileName = "Autograph"+new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date())+".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DISPLAY_NAME,fileName);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM+ "/Autograph");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Toast.makeText(context.getApplicationContext(),context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();
        }else {
            File fDirectory = CommonMethods.getFileDirect();
            if (!fDirectory.exists()) {
                fDirectory.mkdir();
            }
            if (fDirectory.exists()) {

                // Finds the first unused name: if Signature1.png and Signature2.png exist, the
                // loop stops at Signature3.png.
                int number = 1;
                File fSignature = new File(fDirectory, "Signature" + number + ".png");

                while (fSignature.exists()) {
                    number++;
                    fSignature = new File(fDirectory, "Signature" + number + ".png");
                }

                File fImage = new File(sSaveImagePathTemporary);

                try {
                    copyFile(fImage, fSignature);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.SAVE_LIBRARY_SUCCES), Toast.LENGTH_SHORT).show();
            }
        }
    }

	File fDirectoryForEmail;
	File fTempSignatureForEmail;

	private void EmailImage() {
		try{
			if(checkNetworkStatus()){
				// The email copy goes to shared external storage so that a file URI can reach the
				// mail app.
				fDirectoryForEmail = new File(Environment.getExternalStorageDirectory()+ "/Autograph");

				if(!fDirectoryForEmail.exists()){
					fDirectoryForEmail.mkdir();
				} 
				fTempSignatureForEmail = new File(fDirectoryForEmail,"TempSignatureForExport.png");

				File fImage = new File(sSaveImagePathTemporary);

				try {
					copyFile(fImage, fTempSignatureForEmail);
					sSaveImagePathTemporaryForEmail = fTempSignatureForEmail.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}


				// If copyFile failed, this path is still the one kept from an earlier successful
				// call.
				Uri uri = Uri.parse("file://" + new File(sSaveImagePathTemporaryForEmail));

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("png/image");      
				// An empty recipient leaves the To field for the user to fill.
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_body_text));            
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);


				// Replaces the "png/image" type set above, so the chooser lists apps that handle
				// message/rfc822.
				emailIntent.setType("message/rfc822");

				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));        
				button_export_email.setImageResource(R.drawable.tick_export);


				Log.d("EXPORT_LOG", "Email Image");
				// Counts as an export once the chooser is launched, whether or not the mail is
				// actually sent.
				IsAnySelected=true;
				bEmailDialogOpened = true;
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			Log.e("EXPORT_LOG", "EmailImage() :"+e.getMessage());
		}
	}

	/** Returns true if internet available */
	public boolean checkNetworkStatus(){
		// Stays false when either NetworkInfo is missing, because the null call throws and is
		// caught here.
		boolean result = false;
		try{
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mMobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mWifiInfo.isConnected() || mMobileInfo.isConnected()) {
				result = true;
			}
		}catch(Exception e){
			Log.e("EXPORT_LOG", "Exception while checking network status.");
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Deletes the external email copy whenever the screen comes back into view, e.g. after
		// returning from the mail chooser.
		fDirectoryForEmail = new File(Environment.getExternalStorageDirectory()+ "/Autograph");
		
		fTempSignatureForEmail = new File(fDirectoryForEmail,"TempSignatureForExport.png");
		if(fTempSignatureForEmail.exists()){
			fTempSignatureForEmail.delete();
		}

		if(bEmailDialogOpened){
			bEmailDialogOpened = false;
		}
		Log.d("ExportLog", "resume");
	}
	File fDirectory;
	File fTempSignature;

	public void GetDirectory(){

		// Builds the path /data/data/<package>/Autograph under the system data directory; mkdir
		// creates only the last folder.
		fDirectory = new File(Environment.getDataDirectory()+ File.separator+"data"+File.separator+getPackageName()+File.separator+"Autograph");

		if(!fDirectory.exists()){ 
			fDirectory.mkdir();
		}

		fTempSignature = new File(fDirectory,"TempSignatureForExport.png");
		File fImage = new File(sSaveImagePath);
		try {
			Log.d("EXPORT_LOG", "fTempSignature: "+fTempSignature);
			// Copies SaveImage's output here; the temporary path is set only when the copy
			// succeeds.
			copyFile(fImage, fTempSignature);
			sSaveImagePathTemporary = fTempSignature.getAbsolutePath();
			Log.d("EXPORT_LOG", "sSaveImagePathTemporary: "+sSaveImagePathTemporary);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void SaveImage() {
		//Grab all the views which we want to store into the file and get them in bitmap format.
		if(IsTransparentSelect){
			if(sp.getBoolean("IsBackgroundImageSelection", false)){
				returnedBitmap = Bitmap.createBitmap(process_autograph.w, process_autograph.h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(returnedBitmap);

				canvas.drawBitmap(Constant.bitmap,  0, 150,Constant.mBitmapPaint);
				viewSimple.draw(canvas);
			}else{
				returnedBitmap = Bitmap.createBitmap(process_autograph.w, process_autograph.h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(returnedBitmap);

				canvas.drawBitmap(Constant.bitmap,  0, 0,Constant.mBitmapPaint);
				viewSimple.draw(canvas);
			}

		}else{
			if(sp.getBoolean("IsBackgroundImageSelection", false)){
				returnedBitmap = Bitmap.createBitmap(process_autograph.w, process_autograph.h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(returnedBitmap);
				// The background drawable draws within its own bounds, while the branch below
				// draws its bitmap at the origin.
				Constant.drawable.draw(canvas);

				canvas.drawBitmap(Constant.bitmap,  0, 150,Constant.mBitmapPaint);
				viewSimple.draw(canvas);


			}else{
				returnedBitmap = Bitmap.createBitmap(process_autograph.w, process_autograph.h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(returnedBitmap);
				Bitmap bitmap = ((BitmapDrawable) Constant.drawable).getBitmap();
				canvas.drawBitmap(bitmap, 0, 0, Constant.mBitmapPaint);

				canvas.drawBitmap(Constant.bitmap,  0, 0,Constant.mBitmapPaint);
				viewSimple.draw(canvas);

			}
		}

		File sddir = new File(Environment.getExternalStorageDirectory()+ "/Autograph");
		if(!sddir.exists()){
			Log.d("AutographFolder", "not exist");
			sddir.mkdir();
			Log.d("AutographFolder", "Created");
		}
		if(sddir.exists()){
			String signatureFileName = "";

			// A temporary image reuses one fixed name; any other image takes the next free
			// SignatureN.png, e.g. Signature4.png when 1 to 3 exist.
			if(IsTempImage){
				signatureFileName = "SignatureTemp.png";
				recentlySavedImage = new File(sddir,signatureFileName);
			}
			else{
				int number = 1;
				signatureFileName = "Signature"+number+".png";
				recentlySavedImage = new File(sddir,signatureFileName);
				while (recentlySavedImage.exists())
				{
					number++;
					signatureFileName = "Signature"+number+".png";
					recentlySavedImage = new File(sddir,signatureFileName);
				}
			}

			try {
				FileOutputStream out = new FileOutputStream(recentlySavedImage);
				// PNG is lossless, so the quality value 90 has no effect on the output.
				returnedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				// The path is updated only after the write succeeds; on failure the earlier value
				// is kept.
				sSaveImagePath = recentlySavedImage.getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.d("AutographFolder", "exist");
		}

	}

	public void runScannerForViewingLastImageInGallery(){
		try{
			// Asks the media scanner to index the new file so the gallery can show it; any failure
			// is only logged.
			Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(recentlySavedImage);
			mediaScannerIntent.setData(contentUri);
			sendBroadcast(mediaScannerIntent);
		}catch(Exception e){
			Log.e("EXPORT_LOG", "runScannerForViewingLastImageInGallery() :"+e.getMessage());
		}
	}

	/**
	 * Make bitmap transparent
	 * */  
	public static Bitmap makeTransparent(Bitmap src) {                      
		// Returns a fully transparent bitmap of the same size: the source pixels copied in are
		// then overwritten with Color.alpha(Color.TRANSPARENT), which is 0, e.g. a 2 by 3 source
		// gives six zero pixels.
		int width = src.getWidth();  
		int height = src.getHeight();  
		Bitmap transparentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
		// create an array to store pixel data  
		int[] pixels = new int[transparentBitmap.getHeight() * transparentBitmap.getWidth()];  
		// get pixel data from original image  
		src.getPixels(pixels, 0, transparentBitmap.getWidth(), 0, 0, transparentBitmap.getWidth(), transparentBitmap.getHeight());  
		transparentBitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
		// turn alpha and color of the pixel data to zero  
		for(int pixel=0; pixel<transparentBitmap.getHeight() * transparentBitmap.getWidth(); pixel++)  
		{  
			pixels[pixel] = Color.alpha(Color.TRANSPARENT);  
		}  
		// set the new pixel data  
		transparentBitmap.setPixels(pixels, 0, transparentBitmap.getWidth(), 0, 0, transparentBitmap.getWidth(), transparentBitmap.getHeight());  
		return transparentBitmap;  
	}  

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the saved flag goes into the bundle; transparency is restored from the static
		// AutographBitmap flag.
		outState.putBoolean("isAugographSaved", isAugographSaved);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved tick comes from the bundle; the transparency icon and toggle from the static flag.
		isAugographSaved = savedInstanceState.getBoolean("isAugographSaved");
		IsTransparentSelect = AutographBitmap.isTransparent;
		// A recreated layout starts with its default icons, so the tick and the transparency icon
		// are set again here to match the restored state.
		if(isAugographSaved){
			button_export_library.setImageResource(R.drawable.tick_export);
		}
		if(AutographBitmap.isTransparent){
			button_export_Transparent.setImageResource(R.drawable.ic_transparent_on);
		}else{
			button_export_Transparent.setImageResource(R.drawable.ic_transpaent_off);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Performs the same flag and preference reset as the on-screen back button.
		isAugographSaved = false;
		AutographBitmap.isEmail=false;
		AutographBitmap.isTransparent=false;
		AutographBitmap.isAddLoad=false;
		spe.putBoolean("IsTransparentSelect", false);
		spe.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("ExportLog", "pause");
	}

	@Override
	protected void onStart() {

		super.onStart();
		Log.d("ExportLog", "start");
	}

    public void emailAutograph() {
        // Short-circuit order matters: EmailImage runs only after a successful cache write, and
        // its result is stored in AutographBitmap.isEmail; if the cache write fails, isEmail keeps
        // its old value.
        if (autograph.saveInCache() && (AutographBitmap.isEmail = autograph.EmailImage(true))) {
            IsAnySelected=true;
        }
    }

	private void saveImageToLibrary() {
		// Saves at most once per look: after a success, further taps only show a toast until a
		// reset clears isAugographSaved.
		if (!isAugographSaved) {
			success = Autograph.SaveImage();
			isSaved = true;
           // isSaved is set even when the save fails, but isAugographSaved copies the result, so a
           // failed save can be retried.
           isAugographSaved = success;
			if (success) {
				button_export_library.setImageResource(R.drawable.tick_export);
				IsAnySelected = true;
			}
		} else {
			Toast.makeText(this, "Image already saved", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * success holds the result of the last Autograph.SaveImage call; isSaved records that a save
	 * was attempted.
	 */
	boolean success;
	boolean isSaved = false;





}
