/*
 * Displays one animated image full screen. start puts its address into the intent, and onCreate
 * reads it back and hands it to Glide.
 */
package com.draromex.showlib.gif;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draromex.utillib.activity.BaseActivity;

/**
 * Shows the GIF at the address it is started with.
 */
public class GifActivity extends BaseActivity {
    private static final String EXTRA_CONTENT = "content";

    public static void start(Context context, String content) {
        Intent starter = new Intent(context, GifActivity.class);
        starter.putExtra(EXTRA_CONTENT, content);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        // FIT_CENTER shows the whole image at its own aspect ratio inside the screen.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        // Glide.with(this) ties the load to this activity's lifecycle, so it stops when the screen
        // goes.
        Glide.with(this).asGif().load(getIntent().getStringExtra(EXTRA_CONTENT)).into(imageView);
    }
}
