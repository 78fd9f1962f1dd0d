/*
 * Shows and edits the streaming settings: HTTP port, username and password, flash torch, and which
 * camera to use. Its state lives mostly in static fields of HttpServer and StreamFragment, which
 * the dialogs read to prefill and write on confirm; port and credentials also go to the
 * SharedPreferences file named by MainActivity.packageName. onCreateView inflates the layout,
 * registers this fragment as click listener and caches the flash and camera views. onStart then
 * sets their visibility and labels, so it depends on onCreateView having filled those fields
 * first. onClick dispatches on the clicked view id to a dialog or to a direct camera parameter
 * change.
 */
package com.norsano.camerastream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Implementing View.OnClickListener lets one onClick handle every row registered in onCreateView,
 * told apart by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener{

	/**
	 * Keys in the shared preferences file; KEY_PORT holds an int, the other two hold strings.
	 */
	public static final String KEY_PORT = "port";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	
	/**
	 * Kept as fields because onStart and onClick update these views after onCreateView returns.
	 */
	LinearLayout linearLayoutFlash;
	TextView textViewFlashValue;
	TextView textViewCameraValue;
	TableLayout tableLayout;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.settings_fragment, container, false);
		
		LinearLayout linearLayoutPort = v.findViewById(R.id.linearLayoutPort);
		linearLayoutPort.setOnClickListener(this);
		
		TextView textViewPort = v.findViewById(R.id.textViewPort);
		// Prefixing with an empty string turns the int into text; passing the int straight to
		// setText would be read as a string resource id.
		textViewPort.setText(""+HttpServer.portNumber);
		
		LinearLayout linearLayoutAuth = v.findViewById(R.id.linearLayoutAuth);
		linearLayoutAuth.setOnClickListener(this);
		
		linearLayoutFlash = v.findViewById(R.id.linearLayoutFlash);
		linearLayoutFlash.setOnClickListener(this);
		
		textViewFlashValue = v.findViewById(R.id.textViewFlashValue);
		textViewFlashValue.setOnClickListener(this);
		
		LinearLayout linearLayoutCamera = v.findViewById(R.id.linearLayoutCamera);
		linearLayoutCamera.setOnClickListener(this);
		
		//If one camera, hide camera settings
		if(android.hardware.Camera.getNumberOfCameras() <= 1){
			// A device reporting zero or one camera has nothing to switch to, so the camera row is
			// removed from the layout.
			linearLayoutCamera.setVisibility(View.GONE);
		}
		
		textViewCameraValue = v.findViewById(R.id.textViewCameraValue);
		
		return v;
		
	}

	
	@Override
	public void onClick(View v) {
		// Ids not listed below fall through the switch with no effect.
		switch(v.getId()){
			case R.id.linearLayoutPort:
			case R.id.textViewPort:
				//prompts port changer dialog
				AlertDialog.Builder portDialog = new AlertDialog.Builder(getActivity());
				portDialog.setTitle(R.string.dialog_port_title);
	
				// Set an EditText view to get user input
				final EditText input = new EditText(getActivity());
				input.setMaxLines(1);
				// The number keyboard limits typed characters but not length or emptiness, so the
				// OK handler still parses and range-checks the text.
				input.setInputType(InputType.TYPE_CLASS_NUMBER); 
				input.setText(""+HttpServer.portNumber);
				portDialog.setView(input);
	
				portDialog.setPositiveButton(R.string.dialog_port_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						try {
							int port = Integer.parseInt(value);
							// Valid TCP ports are 1 to 65535; for example "8080" is accepted,
							// while "0" or "70000" returns here and the old port stays, with
							// nothing saved.
							if (port < 1 || port > 65535) {
								return;
							}
							HttpServer.portNumber = port;
						} catch (NumberFormatException e) {
							// empty or out-of-range input keeps the current port
							return;
						}
						// The port and auth dialogs all use this same preferences file, named by
						// MainActivity.packageName.
						SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(MainActivity.packageName, Context.MODE_PRIVATE);
						// Only reached with a valid port, so the stored value always matches
						// HttpServer.portNumber.
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(KEY_PORT, HttpServer.portNumber);
						editor.commit();
						// The label is found through the activity's view hierarchy so the settings
						// row shows the new port once the dialog closes.
						TextView textViewPort = getActivity().findViewById(R.id.textViewPort);
						textViewPort.setText(""+HttpServer.portNumber);
					}
				});
	
				portDialog.setNegativeButton(R.string.dialog_port_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled
					}
				});
	
				portDialog.show();
				break;
			case R.id.linearLayoutAuth:
				//prompts auth changer dialog
				AlertDialog.Builder authDialog = new AlertDialog.Builder(getActivity());
				authDialog.setTitle(R.string.dialog_auth_title);

				// Set EditText views to get user input
				View authDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.auth_dialog, null);
				final EditText editTextUsername = authDialogView.findViewById(R.id.editTextUsername);
				// Both fields are prefilled from the current HttpServer values, so pressing OK
				// unchanged rewrites the same credentials.
				editTextUsername.setText(HttpServer.username);
				final EditText editTextPassword = authDialogView.findViewById(R.id.editTextPassword);
				editTextPassword.setText(HttpServer.password);
				authDialog.setView(authDialogView);

				authDialog.setPositiveButton(R.string.dialog_auth_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(MainActivity.packageName, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Empty fields are saved as empty strings, unlike the reset button, which
						// removes the keys entirely.
						HttpServer.username = editTextUsername.getText().toString();
						editor.putString(KEY_USERNAME, HttpServer.username);
						HttpServer.password = editTextPassword.getText().toString();
						editor.putString(KEY_PASSWORD, HttpServer.password);
						editor.commit();
					}
				});
				
				authDialog.setNeutralButton(R.string.dialog_auth_reset, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(MainActivity.packageName, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Reset clears both the stored keys and the in-memory values, keeping the
						// preferences and HttpServer in step.
						editor.remove(KEY_USERNAME);
						HttpServer.username = "";
						editor.remove(KEY_PASSWORD);
						HttpServer.password = "";
						editor.commit();
					}
				});

				authDialog.setNegativeButton(R.string.dialog_auth_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled
					}
				});

				authDialog.show();
				break;
			case R.id.linearLayoutFlash:
			case R.id.textViewFlashValue:
				// Reads the parameters of the camera held in StreamFragment.camera, so that camera
				// must already be open when the flash row is clicked.
				Camera.Parameters params = StreamFragment.camera.getParameters();
				List<String> flashModes = params.getSupportedFlashModes();
				// Only devices listing torch mode get toggled; otherwise the parameters are
				// written back unchanged below.
				if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
					if(params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)){
						//flash is on
						//set flash off
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						textViewFlashValue.setText(getActivity().getApplicationContext().getString(R.string.title_settings_flash_off));
					}else{
						//flash is off
						//set flash on
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						textViewFlashValue.setText(getActivity().getApplicationContext().getString(R.string.title_settings_flash_on));
					}
				}
				// Applied after either branch; nothing changes on the camera until setParameters
				// is called with the edited parameters.
				StreamFragment.camera.setParameters(params);
				break;
			case R.id.linearLayoutCamera:
			case R.id.textViewCameraValue:
				//prompts camera changer dialog
				AlertDialog.Builder cameraDialog = new AlertDialog.Builder(getActivity());
				cameraDialog.setTitle(R.string.title_settings_camera);

				// Radio buttons to pick back or front camera
				View cameraDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.camera_dialog, null);
				final RadioButton radioButtonBack = cameraDialogView.findViewById(R.id.radioBack);
				final RadioButton radioButtonFront = cameraDialogView.findViewById(R.id.radioFront);
				// Any camNumber but the back camera checks the front button.
				if(StreamFragment.camNumber == Camera.CameraInfo.CAMERA_FACING_BACK){
					radioButtonBack.setChecked(true);
				}else{
					radioButtonFront.setChecked(true);
				}
				cameraDialog.setView(cameraDialogView);

				// Only a confirm button is set, reusing the port dialog's OK text; leaving the
				// dialog any other way keeps the current camera.
				cameraDialog.setPositiveButton(R.string.dialog_port_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(radioButtonBack.isChecked()){
							// The preview restarts only when the choice differs from the current
							// camera and a stream fragment exists; camNumber is set before
							// StartPreview is called.
							if(StreamFragment.camNumber!=Camera.CameraInfo.CAMERA_FACING_BACK){
								MainActivity ma = (MainActivity) getActivity();
								if(ma.streamFragment != null){
									StreamFragment.camNumber = Camera.CameraInfo.CAMERA_FACING_BACK;
									ma.streamFragment.StartPreview();
								}
							}
							// Set again unconditionally so the choice is kept even with no stream
							// fragment; e.g. camNumber 1 and Back chosen: 439 is true, camNumber
							// becomes 0, the preview restarts, then this line keeps 0 and the
							// label reads Back.
							StreamFragment.camNumber = Camera.CameraInfo.CAMERA_FACING_BACK;
							textViewCameraValue.setText(getActivity().getApplicationContext().getString(R.string.title_settings_camera_back));
						}else{
							if(StreamFragment.camNumber!=Camera.CameraInfo.CAMERA_FACING_FRONT){
								MainActivity ma = (MainActivity) getActivity();
								if(ma.streamFragment != null){
									StreamFragment.camNumber = Camera.CameraInfo.CAMERA_FACING_FRONT;
									ma.streamFragment.StartPreview();
								}
							}
							StreamFragment.camNumber = Camera.CameraInfo.CAMERA_FACING_FRONT;
							textViewCameraValue.setText(getActivity().getApplicationContext().getString(R.string.title_settings_camera_front));
						}
					}
				});

				cameraDialog.show();
				break;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Flash option only supported for devices with this capabilities
		if (getActivity().getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ) {
			linearLayoutFlash.setVisibility(View.VISIBLE);
		}else{
			linearLayoutFlash.setVisibility(View.GONE);
		}
		//flash value always shows off on start
	    textViewFlashValue.setText(getActivity().getApplicationContext().getString(R.string.title_settings_flash_off));
	    //gets current camNumber set in Stream Fragment
	    if(StreamFragment.camNumber==Camera.CameraInfo.CAMERA_FACING_BACK){
	    	textViewCameraValue.setText(getActivity().getApplicationContext().getString(R.string.title_settings_camera_back));
	    }else{
	    	textViewCameraValue.setText(getActivity().getApplicationContext().getString(R.string.title_settings_camera_front));
	    }
		
		
	}

	/**
	 * These lifecycle overrides only call super; the settings live in static fields and
	 * preferences, so nothing is saved or restored here.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
}
