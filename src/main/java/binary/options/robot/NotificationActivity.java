package binary.options.robot;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import binary.app.fragments.NotifListFrag;

public class NotificationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NotifListFrag()).commit();
    }
}
