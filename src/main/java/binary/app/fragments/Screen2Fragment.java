/*
 * Collects a phone number, has an access code sent to it by SMS, and checks the code the user
 * types before moving on. The flow runs onClick, then confirmNumberDialog, then SendSMS, then
 * openCodeDialog, then SmsVerifyTask, then PromoActivity. The code, phone and verified flag travel
 * through static AppConfig fields, and two background tasks read them. The XTRADE_PREF preferences
 * keep an "isopen" flag so a code dialog that was still pending reopens when the view is rebuilt.
 */
package binary.app.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import binary.options.robot.PromoActivity;
import binary.options.robot.R;
import binary.options.robot.WebViewActivity;

import com.appsflyer.AppsFlyerLib;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONObject;

import uv.app.config.CustomPD;
import uv.app.config.AppConfig;

public class Screen2Fragment extends Fragment implements View.OnClickListener{

	View view;
	Button btCont;
	EditText etPhone;
	TextView tvEzSkip,tvETSkip;
	Button btET;
	EditText etCode;
	Context mContext;
	FragmentManager fm;
	ImageView imvProfPic;
	String webUrl,locale;
	/**
	 * Server text shown above the code entry field; it is saved under "codemsg" so a restored
	 * dialog can show it again.
	 */
	String msgCodeVer="";
	String strCode,strNumber;
	String CountryID="";


	private final String SEND_SMS = "https://api.sms-service.example/services/sms_send.php";
	private final String SMS_VERIFIED_URL = "https://api.sms-service.example/services/binary_sms_verified.php";


	public Screen2Fragment() {

	}


	@Override
	public void onResume() {
		super.onResume();
		// Asks for the soft keyboard each time the screen resumes so the phone field can be typed
		// into straight away.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etPhone, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_screen2, null);
		fm = getActivity().getSupportFragmentManager();
		etCode = (EditText)view.findViewById(R.id.etcode12);
		etPhone = (EditText)view.findViewById(R.id.etNumber);
		btCont = (Button)view.findViewById(R.id.btCOntinue);
		btCont.setOnClickListener(this);
		mContext = getActivity();

		// Prefills the dialling code from the SIM country; it is left empty when no country
		// matches.
		etCode.setText(getCountryZipCode());

		SharedPreferences sharedPref = getActivity().getSharedPreferences("XTRADE_PREF", Context.MODE_PRIVATE);

		// reopen the code dialog if it was still pending when the screen was left
		boolean flag = sharedPref.getBoolean("isopen",false);
		if(flag)
		{
			// Restores the pending code, phone and message, falling back to the current
			// AppConfig.PHONE if no phone was stored.
			AppConfig.CODE = sharedPref.getString(AppConfig.KEY_CODE, "000");
			AppConfig.PHONE = sharedPref.getString(AppConfig.KEY_PHONE, AppConfig.PHONE);
			msgCodeVer = sharedPref.getString("codemsg", "000");
			openCodeDialog();
		}else{
			// nextInt(10000 - 999 + 1) + 999 yields a value from 999 to 10000 inclusive;
			// saveFirstPref then records it as not pending with "00" as the stored code.
			AppConfig.CODE = String.valueOf(randInt(999, 10000));
			saveFirstPref(false,"00");
		}
		return view;
	}

	String getCountryZipCode(){
		String CountryZipCode="";

		TelephonyManager manager = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		AppConfig.COUNTRY = CountryID= manager.getSimCountryIso().toUpperCase();
		// Each entry is split at commas, with the dialling code first and the ISO country second;
		// for example, "44,GB" matches SIM ISO "gb" upper-cased to "GB" and returns "44".
		String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
		for(int i=0;i<rl.length;i++){
			String[] g=rl[i].split(",");
			if(g[1].trim().equals(CountryID.trim())){
				CountryZipCode=g[0];
				break;
			}
		}
		return CountryZipCode;

	}

	@Override
	public void onClick(View v) {

		if(v==btCont)
		{
			strCode = etCode.getText().toString().trim();
			strNumber = etPhone.getText().toString().trim();
			// This length rule for code 44 runs before the leading zero is stripped, so
			// "0770090012" (10 digits) passes here.
			if(strCode.equals("44"))
			{
				if(strNumber.length() < 10)
				{
					showDialogMsg("Invalid Phone Number length");
					return;
				}
			}
			
			// If either field is empty, the tap does nothing and no message appears.
			if(!strCode.equals("") && !strNumber.equals(""))
			{
				if(strNumber.startsWith("0"))
				{
					strNumber = strNumber.substring(1);
				}
					
				// Example: code "44" plus "07700900123" loses its leading zero and becomes
				// "447700900123", 12 characters, which passes the 11 to 15 check.
				AppConfig.PHONE = strCode+strNumber;

				if(AppConfig.PHONE.length()>=11 && AppConfig.PHONE.length() <=15)
					confirmNumberDialog("                 " + AppConfig.PHONE + "\n  \n An SMS with your access code will be sent to the number. \n");
				else
					showDialogMsg("Invalid Phone Number length");

			}
		}
	}

	void startWeb()
	{
		getActivity().startActivity(new Intent(getActivity(),WebViewActivity.class));
		getActivity().finish();
	}
	public int randInt(int min, int max) {
		SecureRandom rand = new SecureRandom();
		return rand.nextInt((max - min) + 1) + min;

	}

	void confirmNumberDialog(String msg)
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("Is This Your Correct Number?");
		ab.setMessage(msg);

		ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg1) {
				di.dismiss();
				// Only confirming the number starts the SMS request; "Edit" just closes the dialog
				// so the fields can be changed.
				new SendSMS().execute();
			}
		});

		ab.setNegativeButton("Edit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		ab.show();
	}

	void showDialogMsg(String msg){

		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("SMS");
		ab.setMessage(msg);
		ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int arg1) {
				di.dismiss();
			}
		});
		ab.show();
	}


	void openCodeDialog()
	{
		// Marks the dialog as pending together with the expected code before showing it, so
		// leaving the screen and returning reopens it through onCreateView.
		saveFirstPref(true,AppConfig.CODE);

		LayoutInflater layoutInflater  = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This local view and etCode shadow the fragment fields of the same names; the dialog
		// reads only its own inflated controls.
		View view = layoutInflater.inflate(R.layout.frag_dialog_smscode, null);

		final EditText etCode = (EditText)view.findViewById(R.id.etSmsCode);
		final TextView tvMsg = (TextView)view.findViewById(R.id.tvCodeMsg);
		final Button btSubmit = (Button)view.findViewById(R.id.btSubmit);
		final Button btDismiss = (Button)view.findViewById(R.id.btDimiss);
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setView(view);
		alertDialog.setTitle(null);
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		// Clears the dim flag so the screen behind the dialog stays undimmed.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		tvMsg.setText(msgCodeVer);

		btDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing leaves "isopen" set to true, so the dialog appears again the next
				// time the view is created.
				alertDialog.dismiss();

			}
		});
		btSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String code = etCode.getText().toString().trim();
				// The typed code is compared with AppConfig.CODE, which is either the locally
				// drawn number or the one SendSMS stored for response id 2.
				if(AppConfig.CODE.equals(code))
				{
					alertDialog.dismiss();
					// VERIFIED must be 1 before the task runs, because SmsVerifyTask sends it and
					// also checks it when deciding to proceed.
					AppConfig.VERIFIED = 1; 
					new SmsVerifyTask().execute();
				}else
				{
					showDialogMsg("Code doesn't matched");
				}

			}
		});



		alertDialog.show();

	}

	private void saveFirstPref(boolean flag,String code) {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("XTRADE_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(AppConfig.KEY_FNAME,AppConfig.FNAME);
		editor.putString(AppConfig.KEY_LNAME,AppConfig.LNAME);
		editor.putString(AppConfig.KEY_EMAIL,AppConfig.EMAIL);
		// Stores 3 as the verified value while a code is outstanding; savePref later overwrites it
		// with AppConfig.VERIFIED.
		editor.putInt(AppConfig.KEY_VERIFIED,3);
		editor.putString(AppConfig.KEY_PHONE,AppConfig.PHONE);
		editor.putString(AppConfig.KEY_COUNTRY,AppConfig.COUNTRY);
		editor.putString(AppConfig.KEY_CODE, code);
		editor.putString("codemsg", msgCodeVer);
		editor.putBoolean("isopen",flag);
		editor.putInt("flag",1);
		editor.putInt("uid", AppConfig.UID);
		// commit writes synchronously, so the pending state is on disk before the dialog is shown.
		editor.commit();
	}

	private void savePref() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("XTRADE_PREF", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(AppConfig.KEY_FNAME,AppConfig.FNAME);
		editor.putString(AppConfig.KEY_LNAME,AppConfig.LNAME);
		editor.putString(AppConfig.KEY_EMAIL,AppConfig.EMAIL);
		editor.putInt(AppConfig.KEY_VERIFIED,AppConfig.VERIFIED);
		editor.putString(AppConfig.KEY_PHONE,AppConfig.PHONE);
		editor.putString(AppConfig.KEY_COUNTRY,AppConfig.COUNTRY);
		// A completed verification clears "isopen" so the code dialog is not restored again.
		editor.putBoolean("isopen",false);
		editor.putInt("flag",1);
		editor.putInt("uid", AppConfig.UID);
		editor.commit();
	}

	class SmsVerifyTask extends AsyncTask<String, String, String>{
		CustomPD pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new CustomPD(mContext);
			pd.show();

		}

		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected String doInBackground(String... params) {

			String result="";
			try{

				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("uid", String.valueOf(AppConfig.UID));
				hm.put(AppConfig.KEY_VERIFIED, String.valueOf(AppConfig.VERIFIED));
				hm.put(AppConfig.KEY_CODE, AppConfig.CODE);
				hm.put(AppConfig.KEY_PHONE, AppConfig.PHONE);

				result = AppConfig.performPostApi(SMS_VERIFIED_URL, hm);

			} catch (Exception e) {
				// A network failure only shows a retry message here; result stays "", which
				// JSONObject rejects, and onPostExecute swallows that error.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialogMsg("Your Internet connection is slow . Please check & retry again");

					}
				});
			}

			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("tag12", "RESULT"+result);
			pd.dismiss();
			if(result!=null)
			{
				try {

					JSONObject jObj = new JSONObject(result);
					String msg = jObj.getString("message");
					
					// Continues only when the local code matched and the server answers id 1; any
					// other response shows the server message instead.
					if(AppConfig.VERIFIED == 1 && jObj.getInt("id") == 1)
					{
						AppsFlyerLib.sendTrackingWithEvent(getActivity().getApplicationContext(), "MOBILE NUMBER VERIFIED", AppConfig.PHONE);
						// Preferences are saved before this activity finishes, so the verified
						// state survives the switch to PromoActivity.
						savePref();
						Intent intent = new Intent(getActivity(),PromoActivity.class);
						intent.putExtra("mobile",true);
						startActivity(intent);
						getActivity().finish();
					}else
						showDialogMsg(msg);
					

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	class SendSMS extends AsyncTask<String, String, String>{
		CustomPD pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd=new CustomPD(mContext);
			pd.show();

		}

		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		protected String doInBackground(String... params) {

			String result="";
			try{

				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("uid", String.valueOf(AppConfig.UID));
				hm.put(AppConfig.KEY_RECEIVER, AppConfig.PHONE);
				hm.put(AppConfig.KEY_CODE, AppConfig.CODE);

				result = AppConfig.performPostApi(SEND_SMS, hm);

			} catch (Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialogMsg("Your Internet connection is slow . Please check & retry again");

					}
				});
			}

			return result;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// the response can carry the access code, so it is not logged
			Log.d("tag12", "RESULT received");
			if(result!=null)
			{
				try {

					JSONObject jObj = new JSONObject(result);
					int id = jObj.getInt("id");
					String msg = jObj.getString("message");
					
					// Response id -1 shows the server message; id 2 replaces the local code with
					// the server's "code" before opening the dialog; id 1 keeps the local code;
					// any other id does nothing.
					if(id == -1)
						showDialogMsg(msg);
					if(id == 2)
					{
						AppConfig.CODE = jObj.getString("code");
						msgCodeVer  = msg;
						openCodeDialog();
					}

					if(id == 1)
					{
						msgCodeVer  = msg;
						openCodeDialog();
					}	

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
