/*
 * Shows one saved history image. The file path arrives as the imgPath extra, is decoded into a
 * Bitmap and set on iv_history_img. backEnabled is cleared on create and set back on destroy.
 */
package app.brabeLix.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.brabeLix.BaseActivity;
import app.brabeLix.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class HistoryImageViewActivity extends BaseActivity {
    @BindView(R.id.iv_history_img)
    ScaleImageView iv_history_img;

    private String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_image_view);
        ButterKnife.bind(this);
        setupTitleBar(this, R.string.menu_history, true, false);

        imagePath = this.getIntent().getStringExtra("imgPath");
        // decodeFile returns null for a path it cannot decode, which leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        iv_history_img.setImageBitmap(bitmap);
        backEnabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        backEnabled = true;
    }
}
