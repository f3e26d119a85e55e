/*
 * Hosts the sign-in page: it reads the URL extra and adds an SsoFragment for it into the container
 * layout. Every finish reports a cancel code to SsoListenerManager.
 */
package com.cynonex.utils.sso;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cynonex.gwn.R;

public class SsoActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity);

        final Intent intent = getIntent();
        // With no intent there is nothing to load, so the activity closes and still reports the
        // cancel through finish.
        if (null == intent) {
            finish();
            return;
        }

        final SsoFragment ssoFragment = SsoFragment.newInstance(intent.getStringExtra(SsoFragment.KEY_URL));

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container_layout, ssoFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // Runs even after the fragment has reported success. SsoUtilsFeature ignores calls after
        // the first, so this cancel only counts when no result arrived earlier.
        SsoListenerManager.onFetchSsoUrl(ErrorCode.CANCELED);
        super.finish();
    }
}
