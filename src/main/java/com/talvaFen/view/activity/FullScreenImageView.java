/*
 * Shows one image full screen, decoded from the file path passed as the "image" extra, and closes
 * when the close button is tapped.
 */
package com.talvaFen.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.talvaFen.R;

public class FullScreenImageView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image_view);

        String url = getIntent().getStringExtra("image");
        ImageView imgDisplay = (ImageView) findViewById(R.id.imgDisplay);
        ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        // decodeFile returns null when the file cannot be decoded, which leaves the view empty
        // instead of failing.
        imgDisplay.setImageBitmap(BitmapFactory.decodeFile(url));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
