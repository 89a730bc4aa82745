package example.smartbar;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hosts MainActivity.ScanFragment, which starts a scan and shows its result in a toast.
 */
public class ScanActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainActivity.ScanFragment())
                    .commit();
        }
    }
}
