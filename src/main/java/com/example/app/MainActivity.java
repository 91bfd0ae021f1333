/*
 * Launch screen that opens a hy-scheme page and then closes itself. onCreate runs qunarTest, which
 * stores a debug URL through HyUtils, builds the launch URI with HyUtils.generateHyScheme, starts
 * it and finishes. xiaobeiTest instead builds its URI with the local generateHyScheme and starts
 * it after a one-second delay on a Handler. crashTest inflates the layout and wires a button to
 * CrashReport's test crash.
 */
package com.example.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lantalio.atom.nbmphome.utils.HyUtils;
import com.nb.zyt.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qunarTest();
    }

    private void xiaobeiTest() {
        Handler handler=new Handler();
        Intent intent = new Intent();
        String homeUrl =generateHyScheme("https://shop.example");
        intent.setData(Uri.parse(homeUrl));
        // The Runnable captures the intent built above and starts it 1000 ms later, on the
        // Handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.startActivity(intent);
            }
        },1000);
    }

    private void qunarTest(){

        Intent qunarIntent = new Intent();
        HyUtils.saveToLocalStorage("debug_main_url", "qunaraphone://hy?url=http://shop.example");
        String homeUrl =HyUtils.generateHyScheme("http://shop.example");
        qunarIntent.setData(Uri.parse(homeUrl));

        this.startActivity(qunarIntent);
        // Finishing right after launching removes this screen, so going back from the started page
        // does not return here.
        finish();
    }

    public void crashTest(){
        setContentView(R.layout.activity_main);
        findViewById(R.id.crash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReport.testJavaCrash();
            }
        });
    }

    public static String generateHyScheme(String url) {
        String scheme = "";
        try {
            // URI.create throws IllegalArgumentException on malformed input. Only the encoding
            // exception is caught below, so such input propagates to the caller.
            URI uri = URI.create(url);
            String fragmentString = "";

            // move the fragment to the end, after the added query parameter
            if (!TextUtils.isEmpty(uri.getRawFragment())) {
                fragmentString = String.format("#%s", uri.getRawFragment());
                url = url.replace(fragmentString, "");
            }

            JSONObject jsonLeft = new JSONObject();
            jsonLeft.put("style", "text");
            jsonLeft.put("text", "");
            JSONObject jsonColor = new JSONObject();
            jsonColor.put("backgroundColor", "#F0F3F5");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("left", jsonLeft);
            jsonObject.put("color", jsonColor);

            // Guarantees a query separator so loadview=hold lands in the query. A URL that already
            // has a query simply gains "&loadview=hold".
            if (!url.contains("?")) {
                url = url + "?";
            }
            url = url + "&loadview=hold" + fragmentString;

            String jsonString = URLEncoder
                    .encode(jsonObject.toString(), "utf-8");

            // The whole page URL, fragment included, is encoded as one parameter value, so its own
            // ?, & and # cannot split the outer link.
            scheme = "appdemo://hy/url?url=" + URLEncoder.encode(url, "utf-8")
                    + "&type=navibar-normal" + "&navigation=" + jsonString
                    + "&name=" + "nb_imall_index";
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, scheme keeps its initial empty string and that is what the method
            // returns.
            e.printStackTrace();
        }
        return scheme;
    }
}
