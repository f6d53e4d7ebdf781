/*
 * Screen that shows the signed-in user's uid as a QR code image built by TwoDimensionCodeHelper.
 */
package com.zendatra.healthy.twodimensioncode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.base.BaseActivity;

public class MineTwoDimensionCodeActivity extends BaseActivity {

    ImageView mine_tdc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_two_dimension_code);

        // Must run before generateTDW, which writes into the mine_tdc view that initViews looks
        // up.
        initViews();

        // When hasAuthor() is false no code is generated, and the image view keeps whatever its
        // layout defines.
        if (hasAuthor()) {
            generateTDW();
        }
    }

    private void generateTDW() {
        // The code's content is a fixed URL prefix with getUid() appended.
        String url = "http://qr.example/dt?uid=" + getUid();
        Bitmap bm = TwoDimensionCodeHelper.generateQRCode(url);
        mine_tdc.setImageBitmap(bm);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleName("我的二维码");
        mine_tdc = (ImageView) findViewById(R.id.mine_tdc);
    }
}
