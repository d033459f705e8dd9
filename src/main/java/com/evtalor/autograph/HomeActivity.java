/*
 * Home screen that opens one of three signature activities: manual, automatic or camera scan.
 * onCreate must bind the views in initialize before setTypeFace and clickListeners use those
 * fields, or they would dereference null. A typeface loaded from assets is applied to the four
 * labels, and the activity itself handles the clicks, choosing the target by view id.
 */
package com.evtalor.autograph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.autograph.Customcamera.CameraActivity;

public class HomeActivity extends Activity implements View.OnClickListener {

    ///Layouts//
    LinearLayout manualSignature, autoSignature, scanSignature;
    TextView tv_manual_Signature, tv_auto_Signature, tv_scan_Signature,tv_autoGraphPlus;
    /**
     * Created once in onCreate from an asset font and shared by all four labels.
     */
    Typeface objGeoSansLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homescreen);
        initialize();
        // Loaded after initialize and before setTypeFace, which reads this field.
        objGeoSansLight = Typeface.createFromAsset(getAssets(), "fonts/GeosansLight.ttf");
        setTypeFace();
        clickListeners();
    }

    public void initialize() {
        manualSignature = findViewById(R.id.manualsignature);
        autoSignature = findViewById(R.id.autoSignature);
        scanSignature = findViewById(R.id.scansignature);
        tv_manual_Signature = findViewById(R.id.tv_manualAutograph);
        tv_auto_Signature = findViewById(R.id.tv_autoSignature);
        tv_scan_Signature = findViewById(R.id.tv_scanSignature);
        tv_autoGraphPlus = findViewById(R.id.tv_autoGraphPlus);

    }

    public void setTypeFace() {
        tv_manual_Signature.setTypeface(objGeoSansLight);
        tv_auto_Signature.setTypeface(objGeoSansLight);
        tv_scan_Signature.setTypeface(objGeoSansLight);
        tv_autoGraphPlus.setTypeface(objGeoSansLight);
    }

    public void clickListeners() {
        // All three layouts share this activity's onClick, which tells them apart by id.
        manualSignature.setOnClickListener(this);
        autoSignature.setOnClickListener(this);
        scanSignature.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case starts a new activity on top of this one; a view id without a case does
        // nothing.
        switch (v.getId())

        {
            case R.id.manualsignature: {
                Intent intent = new Intent(HomeActivity.this, Autograph.class);
                startActivity(intent);
            }
            break;
            case R.id.autoSignature: {
                Intent intent = new Intent(HomeActivity.this, AutoSignature.class);
                startActivity(intent);
            }
            break;
            case R.id.scansignature: {
                Intent intent = new Intent(HomeActivity.this, CameraActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.ivRateUs: {
                //open play store
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.evtalor.autograph"));
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }
}
