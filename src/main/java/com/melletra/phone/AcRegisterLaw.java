/*
 * Shows the registration terms by loading Constants.REG_LAW_URL into a WebView, inside the help
 * screen's layout under a terms title. The back image closes the screen.
 */
package com.melletra.phone;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.Constants;

public class AcRegisterLaw extends BaseActivity {
    private TextView label_title;
    private WebView contentWebView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        
        // Calls the base widget setup directly, since this class does not override initWidget.
        super.initWidget();    
        label_title = (TextView)findViewById(R.id.label_title);

        contentWebView = (WebView) findViewById(R.id.content);
        label_title.setText(getResources().getString(R.string.label_reg_law));
        
        contentWebView.getSettings().setRenderPriority(
                WebSettings.RenderPriority.HIGH);
        // LOAD_DEFAULT uses cached copies according to the HTTP cache headers and fetches from the
        // network otherwise.
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        contentWebView.loadUrl(Constants.REG_LAW_URL);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The back image in the shared title bar closes this screen.
            case R.id.img_back:
               finish();
               break;
            default:
                break;
        }
    }
}
