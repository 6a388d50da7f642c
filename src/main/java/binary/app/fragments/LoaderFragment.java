/*
 * Shows a loading screen whose progress bar a worker thread fills, then greets the user in a
 * popup. onCreateView stores the activity as mContext, finds the bar and starts the thread. When
 * the thread's loop ends, it calls handler, which posts openBdbCodeDialog to the main looper. The
 * dialog reads the user's names from AppConfig and writes empty strings back when they are
 * missing. Its buttons finish the host activity, so the popup is the last thing this screen shows.
 */
package binary.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import binary.options.robot.PromoActivity;
import binary.options.robot.R;

import uv.app.config.AppConfig;

public class LoaderFragment extends Fragment {
	View view;
	ProgressBar pb;
	Context mContext;
	FragmentManager fm;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_loader, null);
		mContext = getActivity();
		fm = getActivity().getSupportFragmentManager();
		try {
			// A failed lookup or cast is only printed, and pb is left unset.
			pb = (ProgressBar) view.findViewById(R.id.progBar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Advances the progress bar by 5 every 500 ms, then shows the popup
		Thread t = new Thread() {
			@Override
			public void run() {
				// The bar reaches 100 after twenty passes, about ten seconds in all. An
				// InterruptedException skips the increment for that pass, so an interrupt only
				// delays the loop and never ends it.
				int jumpTime = 0;
				while (jumpTime < 100) {
					try {
						sleep(500);
						jumpTime += 5;
						pb.setProgress(jumpTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Always true once the loop exits, since the value climbs in steps of 5 from 0 and
				// stops at the first value not below 100.
				if (jumpTime == 100) {
					handler();
				}
			}
		};
		t.start();
		return view;
	}

	void handler() {
		// Building and showing a dialog touches views, so the work is posted to the main looper
		// instead of running on the worker thread; the 2000 ms delay adds a pause after the bar
		// fills.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception while building or showing the popup is only printed, and the
					// loading screen stays as it is.
					openBdbCodeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2000);
	}

	void openBdbCodeDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_bdb_popup, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		alertDialog.setView(layout);
		alertDialog.setTitle(null);
		// Back presses and outside touches won't close the popup, so only its buttons end it; the
		// lines below center the window and clear FLAG_DIM_BEHIND so the screen behind is not
		// darkened.
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		Button btCross = (Button) layout.findViewById(R.id.btCrossPopup);
		// INVISIBLE keeps the button's space in the layout; it still gets a click listener below.
		btCross.setVisibility(View.INVISIBLE);
		Button btClaim = (Button) layout.findViewById(R.id.btBdbPopClaimBonus);
		TextView tvFName = (TextView) layout.findViewById(R.id.tvBdbFnamepop);
		LinearLayout layout1 = (LinearLayout) layout
				.findViewById(R.id.llPopFrame);
		ImageView imvBdbPopText = (ImageView) layout
				.findViewById(R.id.imvBdbPopText);
		String fname = "";
		String lname = "";
		// Missing names are stored back into AppConfig as "". With FNAME "ann" and LNAME null, the text
		// reads "ANN " with a trailing space.
		if (AppConfig.FNAME != null && !AppConfig.FNAME.equals("")) {
			fname = AppConfig.FNAME.toUpperCase();
		} else {
			AppConfig.FNAME = "";
		}
		if (AppConfig.LNAME != null && !AppConfig.LNAME.equals("")) {
			lname = AppConfig.LNAME.toUpperCase();
		} else {
			AppConfig.LNAME = "";
		}
		tvFName.setText(fname + " " + lname);
		btCross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Closes the host activity and opens PromoActivity in its place.
				getActivity().finish();
				getActivity().startActivity(
						new Intent(getActivity(), PromoActivity.class));
			}
		});
		btClaim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Claiming only closes the dialog and the host activity; no other screen is
				// started from here.
				getActivity().finish();
			}
		});

		alertDialog.show();
	}
}
