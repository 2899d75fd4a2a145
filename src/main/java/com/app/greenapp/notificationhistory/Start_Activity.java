/*
 * Shows the start screen and opens Home_Activity when the R.id.btn_start button is tapped.
 */
package com.app.greenapp.notificationhistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class Start_Activity extends AppCompatActivity {

    Button startButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_);

        startButton=findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start screen is not finished, so Back from Home_Activity returns here.
                Intent intent=new Intent(Start_Activity.this,Home_Activity.class);
                startActivity(intent);
            }
        });

    }
}
