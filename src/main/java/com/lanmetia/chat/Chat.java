/*
 * Login screen for the chatroom. It applies the stored theme and shows email and password fields
 * with a toolbar up button. Tapping Register or Forgot Password opens that activity. The activity
 * is the click listener for all four clickable views, and onClick tells them apart by view id.
 */
package com.lanmetia.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetia.hotradio.R;
import com.lanmetia.utilities.GetThis;

public class Chat extends AppCompatActivity implements View.OnClickListener{
    GetThis gt;
    EditText loginEmail,loginPassword;
    TextView loginRules,loginForgotPassword,loginMessage;
    Button loginLogin,loginRegister,loginGoogle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gt = new GetThis(getApplicationContext());
        // The theme is applied before setContentView so that the layout is inflated with it.
        setTheme(gt.getTheme());
        setContentView(R.layout.social_chat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow reports android.R.id.home, and onOptionsItemSelected answers it by
        // finishing this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        loginEmail =  (EditText) findViewById(R.id.loginEmail);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        loginRules = (TextView) findViewById(R.id.loginRules);
        loginForgotPassword = (TextView) findViewById(R.id.loginForgotPassword);
        loginMessage = (TextView) findViewById(R.id.loginMessage);
        loginLogin = (Button) findViewById(R.id.loginLogin);
        loginRegister = (Button) findViewById(R.id.loginRegister);
        loginGoogle = (Button) findViewById(R.id.loginGoogle);

        loginForgotPassword.setOnClickListener(this);
        loginLogin.setOnClickListener(this);
        loginRegister.setOnClickListener(this);
        loginGoogle.setOnClickListener(this);

        // The chatroom name is the stored "name" value, or the app_name resource when none is
        // stored.
        loginMessage.setText("Login to Join "+ gt.getThisString("name", getResources().getString(R.string.app_name))+ " Chatroom");
    }

    @Override
    public void onClick(View v) {
            // Each handled id starts a new activity on top of this one, which stays on the back
            // stack.
            switch (v.getId()){
                case R.id.loginRegister:
                    Intent register = new Intent(this,Register.class);
                    startActivity(register);
                break;
                case R.id.loginForgotPassword:
                    Intent forgot = new Intent(this,ForgotPassword.class);
                    startActivity(forgot);
                break;
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After finishing on home, the item is still passed to the superclass, and the
        // superclass's result is returned.
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
