/*
 * Shows a thank-you screen that fills two text fields from shared configuration and opens a web
 * link from its button. onCreateView inflates the layout, caches the host activity and its
 * fragment manager, then binds the views. The user field shows AppConfig.EMAIL upper-cased; the
 * button sends a tracking event, then fires an ACTION_VIEW intent.
 */
package binary.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import binary.options.robot.R;

import com.appsflyer.AppsFlyerLib;

import uv.app.config.AppConfig;

public class PromoThankFrag extends Fragment implements View.OnClickListener{

	View view;
	Context mContext;
	FragmentManager fm;
	TextView tvBdbUname,tvBdbPAss;
	Button imvDownApp;
	Button bt;

	@Override 
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// The layout is inflated before regsViews runs, because every findViewById there reads
		// from this view.
		view = inflater.inflate(R.layout.frag_promo_thanks, null);
		init();
		regsViews();
		return view;
	}

	public static final PromoThankFrag newInstance()
	{
		return new PromoThankFrag();
	}

	private void regsViews() {
		tvBdbUname = (TextView)view.findViewById(R.id.tvBdbUname);
		tvBdbPAss = (TextView)view.findViewById(R.id.tvBdbPAss);
		imvDownApp = (Button)view.findViewById(R.id.imvTRade2);
		imvDownApp.setOnClickListener(this);

		tvBdbPAss.setText("123456");
		// A null email is replaced with an empty string in the shared AppConfig itself, so
		// toUpperCase below never hits null and later readers see "" as well.
		if(AppConfig.EMAIL==null || AppConfig.EMAIL.equals(""))
		{
			AppConfig.EMAIL="";
		}
		tvBdbUname.setText(AppConfig.EMAIL.toUpperCase());
	}

	private void init() {
		mContext = getActivity();
		fm = getActivity().getSupportFragmentManager();
	}

	@Override
	public void onClick(View v) {
		if(v==imvDownApp)
		{
			AppsFlyerLib.sendTrackingWithEvent(getActivity().getApplicationContext(), "DOWNLOAD APP CLICKED"," Download");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Uses the configured banner link when one is set, otherwise a fixed fallback address.
			if(AppConfig.BANNER_LINK!=null && AppConfig.BANNER_LINK!="")
				intent.setData(Uri.parse(AppConfig.BANNER_LINK));
			else
				intent.setData(Uri.parse("https://goo.gl/j2szp2"));
			startActivity(intent);
		}
	}
}
