/*
 * Shows one saved photo, read from the file path in the launching Intent's data and decoded to fit
 * within 1440 by 1440 pixels.
 */
package com.selrodex.bracescamera;

import android.os.Bundle;
import android.widget.ImageView;

import com.selrodex.bracescamera.bitmap.BitmapLoader;

/** Shows the saved photo, whose path is the Intent's data. */
public class SaveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_save);
        ImageView ivsave = (ImageView) findViewById(R.id.ivsave);
        // A file that does not decode gives null, which leaves the view empty.
        ivsave.setImageBitmap(BitmapLoader.load(this, new int[]{1440, 1440}, getIntent().getData().getPath()));
    }
}
