// Stand-in for the map SDK (qunar.sdk.mapapi, a renderer that is not served): plain, with only the members the map screens call.
// Draws nothing: it reports the map as loaded once shown, and a tap or long press as a click at
// the map's centre.
package qunar.sdk.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QunarMapView extends View {
    private final QunarMap map = new QunarMap();
    private final QunarMapControl control = new QunarMapControl();

    public QunarMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.clickListener != null) {
                    map.clickListener.onMapClick(control.center);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (map.longClickListener != null) {
                    map.longClickListener.onMapLongClick(control.center);
                }
                return map.longClickListener != null;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (map.loadedCallback != null) {
                    map.loadedCallback.onMapLoaded();
                }
            }
        });
    }

    public QunarMap getQunarMap() {
        return map;
    }

    public QunarMapControl getQunarMapControl() {
        return control;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
