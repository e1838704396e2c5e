/*
 * Scans one barcode with the camera and hands its text back to the calling screen. On create it
 * asks for the camera permission through Dexter. Only once permission is granted does it install
 * the result handler and start the camera. A denial or a rationale request shows an error dialog
 * instead. The first decoded result is shown, returned as the "barcode" extra with RESULT_OK, and
 * the activity finishes. The camera is stopped in onStop and onDestroy and started again in
 * onRestart.
 */
package cl.telsarel.mobile.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cl.telsarel.mobile.R;

import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeActivity extends AppCompatActivity {

    private ZXingScannerView scannerView;
    private TextView txtResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bacode_layout);

        scannerView = findViewById(R.id.zxscan);
        txtResult = findViewById(R.id.txt_result);

        // The check is asynchronous, so the scanner view stays idle until one of the listener
        // methods below runs.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // The handler must be set before startCamera so that the first decode
                        // already has somewhere to go.
                        scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
                            @Override
                            public void handleResult(Result result) {
                                txtResult.setText(result.getText());
                                Intent intent = new Intent();
                                // Callers read the scanned text under the "barcode" key; finish()
                                // then closes the screen, so each launch returns at most one code.
                                intent.putExtra("barcode",result.getText());
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        });
                        scannerView.startCamera();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                        // The camera is not started and the activity stays open, so the user sees
                        // the dialog over an empty scanner view.
                        TelsarelApp.getInstance().alert("onPermissionDenied", BarcodeActivity.this);

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {

                        // The callback's name is used as the dialog message, the same way as for a
                        // denial.
                        TelsarelApp.getInstance().alert("onPermissionRationaleShouldBeShown", BarcodeActivity.this);

                    }
                })
                .check();
    }

    @Override
    protected void onStop() {
        // Releases the camera while the screen is in the background; onRestart opens it again.
        scannerView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reopens the camera that onStop released when the screen comes back to the foreground.
        scannerView.startCamera();
    }

    @Override
    protected void onDestroy() {
        // Stops the camera on destroy as well, so it is released even if the activity ends without
        // passing through onStop.
        scannerView.stopCamera();
        super.onDestroy();
    }
}
