package binary.options.robot;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import binary.app.fragments.PromoFragment;

public class PromoActivity extends FragmentActivity implements PromoFragment.UpdatePromo {
    PromoFragment promo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            show(getIntent().getBooleanExtra("mobile", false));
    }

    @Override
    public void update(boolean flag) {
        promo.dismiss();
        show(flag);
    }

    void show(boolean flag) {
        promo = PromoFragment.newInstance(flag);
        promo.show(getSupportFragmentManager(), "promo");
    }
}
