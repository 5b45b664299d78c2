/*
 * Lets the user pick a security question from a spinner and type an answer, then stores both in
 * preferences under "securityQue" and "securityAns" and closes. The Done button is the only way to
 * save; Back or the toolbar up arrow leave without changing anything.
 */
package com.bridetia.photogallery.Classes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.bridetia.photogallery.ModelUtils.SecurityQuestions;
import com.bridetia.photogallery.ModelUtils.PreferenceHelper;
import com.bridetia.photogallery.R;

public class SecurityQueChangeActivity extends AppCompatActivity {
    LinearLayout btnDone;
    EditText answerEditText;
    MaterialSpinner questionSpinner;

    Activity activity=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_security_que_layout);

        setupToolbar();
        setupViews();
        // Listeners are attached after setupViews, because they use the fields it assigns.
        setupListeners();

    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = (TextView) myToolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText("Security Question");

    }

    private void setupViews() {
        btnDone= (LinearLayout) findViewById(R.id.btnDone);
        answerEditText=(EditText)findViewById(R.id.editText);
        questionSpinner=(MaterialSpinner)findViewById(R.id.spinner);
        // The spinner is filled from SecurityQuestions.getQuestions(), so its selected index also
        // indexes that list when saving.
        questionSpinner.setItems(SecurityQuestions.getQuestions());
    }

    private void setupListeners() {

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused; a blank-looking answer made of spaces is saved
                // as typed.
                if(answerEditText.getText().toString().equals("")){
                    Toast.makeText(activity, "Please write your answer", Toast.LENGTH_SHORT).show();
                }else{
                    saveSecurityQuestion();
                }
            }
        });

    }

    public void saveSecurityQuestion(){
        Toast.makeText(activity, "Security question changed successfully", Toast.LENGTH_SHORT).show();
        // The question text itself is stored, not its index, read from the same list that filled
        // the spinner.
        PreferenceHelper.setValue(activity,"securityQue",SecurityQuestions.getQuestions().get(questionSpinner.getSelectedIndex()));
        PreferenceHelper.setValue(activity,"securityAns",answerEditText.getText().toString());
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
