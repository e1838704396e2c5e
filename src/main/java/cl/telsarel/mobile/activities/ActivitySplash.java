/*
 * Shows a splash screen with the installed version name, then after Config.SPLASH_TIME
 * milliseconds decides where the user goes. When TelsarelApp holds a stored domain, it may start
 * loading the thermal-printer logo through Picasso and cache its bitmap in the app, and it
 * initializes the domain in parallel. Once that succeeds, it opens the main screen after initLogin
 * if the app reports a context, or the login screen if it does not. With no domain it goes
 * straight to login. Both exits hide the progress bar and finish this activity, so Back never
 * lands on the splash again.
 */
package cl.telsarel.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cl.telsarel.mobile.Config;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;
import cl.telsarel.mobile.models.Domain;
import cl.telsarel.mobile.models.IdName;
import cl.telsarel.mobile.models.Rut;
import cl.telsarel.mobile.rpc.BaseCallback;
import cl.telsarel.mobile.services.AuthenticationService;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ActivitySplash extends AppCompatActivity {

    /**
     * These start at 0 and the empty string, and they keep those values unless the launching
     * intent carries the "nid" extra.
     */
    long  id = 0L;
    String url = "";
    private ProgressBar progressBar;
    private ImageView imageViewLogoPrinter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);

        imageViewLogoPrinter = findViewById(R.id.imageViewLogoPrinter);
        // Both extras are read only when "nid" is present, so id and url are replaced together or
        // not at all.
        if (getIntent().hasExtra("nid")) {
            id = getIntent().getLongExtra("nid", 0L);
            url = getIntent().getStringExtra("external_link");
        }

        String version = "";
        // If the package lookup throws, version stays empty and the label reads just "ver. ".
        try {
            PackageInfo packageInfo = getBaseContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        TextView versionTxt = findViewById(R.id.version_txt);
        versionTxt.setText("ver. "+version);

        // The Handler is created on the main thread, so the routing below runs on the UI thread
        // once the delay ends, which is 1000 ms with the current Config.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Domain domain = TelsarelApp.getInstance().getDomain();
                if(domain != null){
                    // The logo fetch is asynchronous and is not awaited: initDomain below starts
                    // at once whether the logo loads, fails or is skipped.
                    String logoUrl = domain.getLogoThermalPrinter();
                    // Only load a custom logo, not the default one
                    if(logoUrl != null && !logoUrl.isEmpty() && !logoUrl.equals("http://www.store.example/Images/logo2.png")) {
                        Picasso.with(getApplicationContext()).load(logoUrl).into(imageViewLogoPrinter, new Callback() {
                            @Override
                            public void onSuccess() {
                                // When Picasso reports success it has already set the drawable on
                                // the ImageView, so the bitmap is read back from there and handed
                                // to TelsarelApp. onError does nothing, so no logo is cached on
                                // failure.
                                Bitmap bmpLogo = ((BitmapDrawable) imageViewLogoPrinter.getDrawable()).getBitmap();
                                TelsarelApp.getInstance().setLogoThermalPrinter(bmpLogo);
                            }
                            @Override
                            public void onError() {

                            }
                        });
                    }
                    // Only the success path is overridden here, so navigation happens only after
                    // the domain initializes successfully.
                    TelsarelApp.getInstance().initDomain(domain, new BaseCallback<Integer>(ActivitySplash.this) {
                        @Override
                        public void onSuccess(Integer rs) {

                            // A null context from TelsarelApp sends the user to log in. Otherwise
                            // initLogin must succeed first, and only then does the main screen
                            // open.
                            if(TelsarelApp.getInstance().getContext() == null) {
                                showLogin();
                            }else{
                                TelsarelApp.getInstance().initLogin(new BaseCallback<Integer>(getContext()) {
                                    @Override
                                    public void onSuccess(Integer rs) {
                                        showPos();
                                    }
                                });
                            }
                        }
                    });
                }else{
                    showLogin();
                }

            }
        }, Config.SPLASH_TIME);

    }

    private void loginParaTesting(){
        Domain domain = new Domain();
        domain.setId(1);
        domain.setLicense(new IdName(1, "Empresarial"));
        domain.setRut(new Rut("2-7"));

        SharedPreferences preferences = TelsarelApp.getInstance().getSharedPreferences("telsarel", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("domain", new Gson().toJson(domain));
        edit.commit();

        TelsarelApp.getInstance().initDomain(TelsarelApp.getInstance().getDomain(), new BaseCallback<Integer>(this) {
            @Override
            public void onSuccess(Integer rs) {
                TelsarelApp.getInstance().getAuthenticationService().login("administrador", "YOUR_PASSWORD", 1, new BaseCallback<AuthenticationService.LoginRsDto>(ActivitySplash.this) {
                    @Override
                    public void onSuccess(AuthenticationService.LoginRsDto rs) {
                        TelsarelApp.getInstance().onLogin(rs, new BaseCallback<Integer>(ActivitySplash.this ) {
                            @Override
                            public void onSuccess(Integer rs) {
                                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });
                    }
                });
            }
        });

    }
    /**
     * finish() right after startActivity removes the splash from the back stack. showPos below
     * does the same.
     */
    private void showLogin(){
        progressBar.setVisibility(View.GONE);
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
    private void showPos(){
        progressBar.setVisibility(View.GONE);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }



}
