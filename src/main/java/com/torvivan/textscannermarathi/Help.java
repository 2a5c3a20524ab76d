/*
 * Shows the guide as SliderAdapter slides in a ViewPager; the next button closes it, first opening
 * GoogleSign when the launch asked for that with vall 11.
 */
package com.torvivan.textscannermarathi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public class Help extends AppCompatActivity {
    ViewPager viewPager;
    SliderAdapter sliderAdapter;
    Button next;
    int vall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Without the extra, vall is 0 and the button only closes the guide; LaunchTest's first
        // run arrives with 11 and goes on to sign-in.
        vall = getIntent().getIntExtra("vall", 0);

        viewPager = findViewById(R.id.viewpager);
        sliderAdapter = new SliderAdapter(this);
        viewPager.setAdapter(sliderAdapter);

        next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vall == 11) {
                    startActivity(new Intent(Help.this, GoogleSign.class));
                }
                finish();
            }
        });
    }
}
