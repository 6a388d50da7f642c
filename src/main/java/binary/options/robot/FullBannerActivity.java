package binary.options.robot;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import binary.app.fragments.PromoFullFragment;

public class FullBannerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PromoFullFragment.newInstance(getIntent().getExtras())).commit();
    }
}
