package binary.options.robot;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import binary.app.fragments.Screen2Fragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Screen2Fragment()).commit();
    }
}
