/*
 * Activity base that creates a QunarLocationFacade reporting to itself and runs it only between
 * onStart and onStop. Every content view set through setContentView is wrapped in a vertical
 * layout whose first child is a hidden title bar. setTitleBar fills and shows that bar, so it
 * needs setContentView to have been called first; before that, titleBar is null.
 */
package com.lantalio.patch;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantalio.patch.view.TitleBarItem;

import qunar.sdk.location.QLocation;
import qunar.sdk.location.QunarLocationFacade;
import qunar.sdk.location.QunarLocationListener;

/**
 * Base for screens that use the device location: fixes arrive in onReceiveLocation while the
 * screen is started. The content sits below a title bar that setTitleBar fills; title bar items
 * report their clicks to onClick.
 */
public abstract class BaseLocationActivity extends AppCompatActivity implements View.OnClickListener, QunarLocationListener {
    protected QunarLocationFacade locationFacade;
    private LinearLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onStart calls startLoc; subclasses overriding
        // onCreate must call super first.
        locationFacade = new QunarLocationFacade(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        locationFacade.startLoc();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, the reverse of onStart, which starts it after
        // super.onStart.
        locationFacade.stopLoc();
        super.onStop();
    }

    /**
     * Empty by default; subclasses override it to use each fix.
     */
    @Override
    public void onReceiveLocation(QLocation location) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so layout attributes on the layout's root are dropped; the
        // wrapper gives the content its own width and height params instead.
        super.setContentView(withTitleBar(getLayoutInflater().inflate(layoutResID, null)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(withTitleBar(view));
    }

    /**
     * Each call builds a new root and a new titleBar, so setting the content again loses the bar
     * set before, and setTitleBar must be called again.
     */
    private View withTitleBar(View content) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new LinearLayout(this);
        titleBar.setVisibility(View.GONE);
        root.addView(titleBar);
        // Height 0 with weight 1 makes the content take all the height left below the title bar,
        // which only takes the height of its own children.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public void setTitleBar(String title, boolean hasBackBtn, TitleBarItem... items) {
        // Cleared first so repeated calls replace the back button, title and items rather than
        // adding to them.
        titleBar.removeAllViews();
        if (hasBackBtn) {
            TextView back = new TextView(this);
            back.setText(R.string.pub_pat_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleBar.addView(back);
        }
        TextView text = new TextView(this);
        text.setText(title);
        // Width 0 with weight 1 makes the title fill the space between the back button and the
        // items, so the items sit at the end.
        titleBar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (TitleBarItem item : items) {
            titleBar.addView(item);
        }
        titleBar.setVisibility(View.VISIBLE);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Closes the progress dialog shown under that tag. */
    public void onCloseProgress(String tag) {
        // Only a DialogFragment found under the tag is dismissed; if there is no fragment, or a
        // fragment of another kind, nothing happens. dismissAllowingStateLoss also works after the
        // state has been saved.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
