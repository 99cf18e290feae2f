/*
 * Checks the QR code screen in both directions. decode reads the drawn bitmap back with ZXing to
 * prove the code holds the app name followed by the user id. scan clicks the scan button, builds
 * the scan screen from the started intent and types a result into it. It then passes that screen's
 * result back to the QR screen, which reports what was read in a toast.
 */
package com.drabenia.etang.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyQrCodeActivityTest {

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels copies the bitmap row by row with a stride equal to its width, which is the
        // layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The binarizer turns the pixels into black and white for the reader, and decode throws if
        // no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Scans with the scan screen the QR screen opens, handed this text, and passes its result back. */
    private static void scan(MyQrCodeActivity qr, String text) {
        click(qr, R.id.tv_scan);
        Intent open = shadowOf(qr).getNextStartedActivity();
        // The scan screen is built from the intent the QR screen started, so it gets the same
        // extras the app would send.
        SelfCaptureActivity capture = Robolectric.buildActivity(SelfCaptureActivity.class, open).setup().get();
        type(capture, R.id.et_result, text);
        click(capture, R.id.tv_confirm);
        // receiveResult hands the scan screen's result code and intent to the QR screen as the
        // system would.
        shadowOf(qr).receiveResult(open, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void myCodeHoldsTheUserAndAScanShowsWhatWasRead() throws Exception {
        String userid = TestSupport.loggedIn();
        MyQrCodeActivity qr = Robolectric.buildActivity(MyQrCodeActivity.class).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // The code's text is the app name followed directly by the user id, with no separator.
        assertEquals(qr.getString(R.string.app_name) + userid, decode(code));
        // A new user is shown at level 1.
        assertEquals("LV1 新手", ((TextView) qr.findViewById(R.id.tv_level)).getText().toString());

        // The camera permission is granted on the application before either scan is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan(qr, "etang-1024");
        assertEquals("解析结果:etang-1024", lastToast());
        // An empty result counts as a failed parse and gets its own toast.
        scan(qr, "");
        assertEquals("解析二维码失败", lastToast());
    }
}
