/*
 * Shows the settings screen and keeps each option in PreferenceHelper as a string under a fixed
 * key. The three switches store "1" or "0", and the two dialogs store the text of the chosen radio
 * button for the grid layout and for the slideshow interval. onCreate loads every stored value
 * into the views before it attaches listeners, and each listener then writes its new value back at
 * once, so the screen has no save step. The dialog methods and the PIN and question methods take a
 * View, the click-handler signature. Each dialog reads the stored value to preselect a button and,
 * when a choice is made, also refreshes the matching label on this screen.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridetia.photogallery.ModelUtils.DialogUtils;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

public class SettingsClass extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners below can pass it as the Context for
     * preferences and dialogs.
     */
    private Activity activity = this;

    private SwitchCompat vibrateSwitch;
    private SwitchCompat brightnessSwitch;
    private SwitchCompat playVideoSwitch;
    /**
     * Package-private labels that onCreate fills and the two dialogs overwrite after a choice.
     */
    TextView intervalLabel;
    TextView thumbnailLabel;

    /**
     * Installs the layout's toolbar as the action bar, replaces the up arrow with a custom back
     * icon and writes the title into the toolbar's own TextView rather than the action bar title.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText("Setting");
    }

    /**
     * Opens the grid-layout dialog. Unlike the interval dialog it has no OK button: tapping any of
     * the four buttons saves and closes at once.
     */
    public void SetThumbnail(View view) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.set_thumbnail_dialog);
        dialog.show();
        final RadioGroup group = dialog.findViewById(R.id.rbTgroup);
        String data=PreferenceHelper.getValue(this.activity, "gridColumn");
        // Maps the stored text back to its button, so the stored text must equal one of these
        // strings exactly; any other value, such as nothing saved yet, leaves the group with no
        // button checked.
        switch (data){
            case "2 in portrait(4 in landscape)":
                group.check(R.id.rbt2);
                break;
            case "3 in portrait(5 in landscape)":
                group.check(R.id.rbt3);
                break;
            case "1(List)":
                group.check(R.id.rbt1);
                break;
            case "4 in portrait(6 in landscape)":
                group.check(R.id.rbt4);
                break;
            default: break;
        }
        // A RadioButton checks itself before its click listener runs, so the group's checked id
        // already points at the tapped button here. The four listeners are identical, and each
        // stores the button's visible text as the preference value.
        dialog.findViewById(R.id.rbt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radiobtn=group.findViewById(group.getCheckedRadioButtonId());
                PreferenceHelper.setValue(activity,"gridColumn", String.valueOf(radiobtn.getText()));
                // The label shows exactly the text that was stored, the same value onCreate shows
                // on the next visit.
                thumbnailLabel.setText(String.valueOf(radiobtn.getText()));
                DialogUtils.dismiss(dialog);
            }
        });
        dialog.findViewById(R.id.rbt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radiobtn=group.findViewById(group.getCheckedRadioButtonId());
                PreferenceHelper.setValue(activity,"gridColumn", String.valueOf(radiobtn.getText()));
                thumbnailLabel.setText(String.valueOf(radiobtn.getText()));
                DialogUtils.dismiss(dialog);
            }
        });
        dialog.findViewById(R.id.rbt3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radiobtn=group.findViewById(group.getCheckedRadioButtonId());
                PreferenceHelper.setValue(activity,"gridColumn", String.valueOf(radiobtn.getText()));
                thumbnailLabel.setText(String.valueOf(radiobtn.getText()));
                DialogUtils.dismiss(dialog);
            }
        });
        dialog.findViewById(R.id.rbt4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radiobtn=group.findViewById(group.getCheckedRadioButtonId());
                PreferenceHelper.setValue(activity,"gridColumn", String.valueOf(radiobtn.getText()));
                thumbnailLabel.setText(String.valueOf(radiobtn.getText()));
                DialogUtils.dismiss(dialog);
            }
        });
        // Cancel closes without writing, so both the preference and the label keep their old
        // value.
        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
            }
        });

    }


    /**
     * Opens the PIN change screen; this activity stays below it, so going back returns here.
     */
    public void btnChangePin(View view) {
        startActivity(new Intent(activity, ChanePAssClass.class));
    }

    public void btnChangeQuestion(View view) {
        startActivity(new Intent(activity, SecurityQueChangeActivity.class));
    }

    /**
     * Opens the slideshow interval dialog. Here tapping a radio button only moves the selection;
     * nothing is stored until txtOk is tapped.
     */
    public void btnChangeSlideDelay(View view) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.slide_interval_dialog);
        dialog.show();
        final RadioGroup group = dialog.findViewById(R.id.rbgroup);
        String data=PreferenceHelper.getValue(this.activity, "slideintervalTime");
        // Stored text "1" to "10" selects rb1 to rb10. The slideshow parses this same value with
        // Integer.parseInt, so it must stay plain digits.
        switch (data){
            case "5":
                group.check(R.id.rb5);
                break;
                case "1":
                    group.check(R.id.rb1);
                break;
                case "2":
                    group.check(R.id.rb2);
                break;
                case "3":
                    group.check(R.id.rb3);
                break;
                case "4":
                    group.check(R.id.rb4);
                break;
                case "6":
                    group.check(R.id.rb6);
                break;
                case "7":
                    group.check(R.id.rb7);
                break;
                case "8":
                    group.check(R.id.rb8);
                break;
                case "9":
                    group.check(R.id.rb9);
                break;
                case "10":
                    group.check(R.id.rb10);
                break;
            default: break;
        }
        dialog.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radiobtn=group.findViewById(group.getCheckedRadioButtonId());
                PreferenceHelper.setValue(activity,"slideintervalTime", String.valueOf(radiobtn.getText()));
                // Reads the value back from preferences rather than using the button text, so a
                // chosen "7" shows as "7seconds", with no space, the same format onCreate uses.
                intervalLabel.setText(PreferenceHelper.getValue(activity,"slideintervalTime")+"seconds");
                DialogUtils.dismiss(dialog);
            }
        });
        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismiss(dialog);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.setting_layout);
        vibrateSwitch = (SwitchCompat) findViewById(R.id.switchVibrate);
        intervalLabel = findViewById(R.id.txtintervaltime);
        thumbnailLabel = findViewById(R.id.txtSecondThumbnail);

         brightnessSwitch = (SwitchCompat) findViewById(R.id.ScMaxbrightness);
        playVideoSwitch = (SwitchCompat) findViewById(R.id.switchplayvideo);

        // Fills both labels from preferences so the screen opens showing the saved state.
        intervalLabel.setText(PreferenceHelper.getValue(activity,"slideintervalTime")+"seconds");
        thumbnailLabel.setText(PreferenceHelper.getValue(activity,"gridColumn"));

        // The switch is set before its listener is attached, so restoring the saved state cannot
        // write a value back. Any stored value other than "1" shows the switch as off.
        if(PreferenceHelper.getValue(activity,"vibrate").equals("1")){
            vibrateSwitch.setChecked(true);
        }else{
            vibrateSwitch.setChecked(false);
        }
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes on every toggle, so the choice holds even if the screen is left by any
                // route.
                if (isChecked) { PreferenceHelper.setValue(activity,"vibrate","1"); }
                else { PreferenceHelper.setValue(activity,"vibrate","0"); }
            }
        });

        // Same pattern as the vibrate switch, under the "brightness" key.
        if(PreferenceHelper.getValue(activity,"brightness").equals("1")){
            brightnessSwitch.setChecked(true);
        }else{
            brightnessSwitch.setChecked(false);
        }
        brightnessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) { PreferenceHelper.setValue(activity,"brightness","1"); }
                else { PreferenceHelper.setValue(activity,"brightness","0"); }
            }
        });

        // Same pattern again, under the "PlayVideoImd" key.
        if(PreferenceHelper.getValue(activity,"PlayVideoImd").equals("1")){
            playVideoSwitch.setChecked(true);
        }else{
            playVideoSwitch.setChecked(false);
        }
        playVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) { PreferenceHelper.setValue(activity,"PlayVideoImd","1"); }
                else { PreferenceHelper.setValue(activity,"PlayVideoImd","0"); }
            }
        });

        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back icon arrives as android.R.id.home and is handled as a back press; the
        // call still passes to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
