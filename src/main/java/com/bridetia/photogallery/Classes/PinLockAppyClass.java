/*
 * Runs a two-step setup screen: the PinView in setup mode collects the PIN and reports back
 * through the PinModeListener callbacks, and only onPinSetupComplete moves the screen on, by
 * swapping the PIN pad for the security layout. The OK button then saves the chosen question text,
 * the answer and a oneTime flag through PreferenceHelper. After that it opens PrivateFolderClass
 * and closes itself. The other listener callbacks do nothing here.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.ModelUtils.SecurityQuestions;
import com.bridetia.photogallery.PrivateLockModule.PinModeListener;
import com.bridetia.photogallery.PrivateLockModule.PinView;
import com.bridetia.photogallery.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

/**
 * The first visit to the private folder: a new PIN typed twice, then a security question and its
 * answer. Then the private folder opens, unlocked this once.
 */
public class PinLockAppyClass extends AppCompatActivity implements PinModeListener {
    PinView pinView;
    LinearLayout securityLayout;
    MaterialSpinner questionSpinner;
    EditText answerEditText;
    /**
     * Inside the anonymous click listener, this would mean the listener, so the Toasts,
     * preferences and Intent use this field as their Context.
     */
    Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_lock_apply_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText("Private");

        pinView = (PinView) findViewById(R.id.pinView);
        // Passing this makes the activity the listener, so the step change in onPinSetupComplete
        // depends on this call.
        pinView.setModeSetup(this);

        securityLayout = (LinearLayout) findViewById(R.id.layoutSecurity);
        questionSpinner = (MaterialSpinner) findViewById(R.id.spinner);
        questionSpinner.setItems(SecurityQuestions.getQuestions());
        answerEditText = (EditText) findViewById(R.id.edtAns);
        findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer shows a Toast and leaves every preference unchanged.
                if (answerEditText.getText().toString().equals("")) {
                    Toast.makeText(activity, "Please write your answer", Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner's items come from the same getQuestions list, so the selected
                    // index picks out the matching question text, which is stored rather than the
                    // index.
                    PreferenceHelper.setValue(activity, "securityQue", SecurityQuestions.getQuestions().get(questionSpinner.getSelectedIndex()));
                    PreferenceHelper.setValue(activity, "securityAns", answerEditText.getText().toString());
                    PreferenceHelper.setValue(activity, "oneTime", "1");
                    Intent intent = new Intent(activity, PrivateFolderClass.class);
                    intent.putExtra("frompinlock", true);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from the private
                    // folder does not return to setup.
                    finish();
                }
            }
        });
    }

    @Override
    public void onPinEntered(String pin) {
    }

    @Override
    public void onPinMismatch(String pin) {
    }

    /** The PinView has stored the PIN; the security question comes next. */
    @Override
    public void onPinSetupComplete(String pin) {
        pinView.setVisibility(View.GONE);
        securityLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAuthenticationCancel() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
