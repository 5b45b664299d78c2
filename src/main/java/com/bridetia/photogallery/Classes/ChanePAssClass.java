/*
 * Changes the PIN in two stages on one PinView. It first runs in authenticate mode and asks for
 * the old PIN; once onPinUnlocked fires, it switches the same view to setup mode.
 * onPinSetupComplete then shows a toast and closes the screen, while the other callbacks take no
 * action. Back, the home arrow and a tap on the dot area all leave through onBackPressed.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetia.photogallery.PrivateLockModule.PinView;
import com.bridetia.photogallery.PrivateLockModule.PinCallback;
import com.bridetia.photogallery.PrivateLockModule.PinModeListener;
import com.bridetia.photogallery.R;

public class ChanePAssClass extends AppCompatActivity implements PinCallback, PinModeListener {
    PinView pinView;
    RelativeLayout dotLayout;
    ImageView[] pinDots;
    /**
     * Ten view ids in keypad order with pin0 last, so pinDots[9] holds the view for R.id.pin0.
     */
    int[] pinIds = new int[]{R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4, R.id.pin5,
            R.id.pin6, R.id.pin7, R.id.pin8, R.id.pin9, R.id.pin0};
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change_layout);
        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed before the getSupportActionBar calls below, so that they
        // configure this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText("Change password");
    }

    private void setupViews() {

        pinView = (PinView) findViewById(R.id.pinView);
        pinView.setMessage(getResources().getString(R.string.old_pin));
        pinView.setModeAuthenticate(this);

        dotLayout = (RelativeLayout) findViewById(R.id.relDot);
        pinDots = new ImageView[10];
        // The bound of 10 matches the length of both pinIds and pinDots.
        for (int i = 0; i < 10; i++) {
            pinDots[i] = (ImageView) findViewById(pinIds[i]);
        }

        dotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }


    // Old PIN accepted: switch the view to entering the new PIN
    @Override
    public void onPinUnlocked() {
        pinView.setModeSetup(this);
        pinView.reset();
    }

    /**
     * Failures, entered PINs, mismatches and cancel are left empty; only unlock and setup
     * completion move the screen on.
     */
    @Override
    public void onPinFailed() {

    }

    @Override
    public void onPinEntered(String s) {

    }

    @Override
    public void onPinMismatch(String s) {

    }

    @Override
    public void onPinSetupComplete(String s) {
        Toast.makeText(activity, "Password changed successfully", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onAuthenticationCancel() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no break or return after onBackPressed, so the home case also reaches the
        // superclass call and returns its result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
