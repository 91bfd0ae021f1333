/*
 * openPhotoAlbum starts this activity for a result from the web view's context, which must be an
 * Activity for the cast to work. The caller then reads selectedList in its own onActivityResult
 * under the requestCode it passed. onCreate opens the system picker, and onActivityResult copies
 * the chosen images and finishes, answering with RESULT_CANCELED when nothing came back.
 */
package com.lantalio.hy.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lantalio.hy.context.IHyWebView;
import com.lantalio.hy.plugin.JSResponse;
import com.lantalio.hy.plugin.photo.utils.QWebUtil;
import com.lantalio.hy.util.LogUtil;
import com.lantalio.hy.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lets the user pick photos from the album (the system's image picker) and gives back, in the
 * result extra "selectedList", the photos already chosen followed by the picked ones (copied into
 * the container's files), up to "maxCount" in all.
 */
public class MultiPhotoChooserActivity extends Activity {

    /**
     * Request code of the inner picker call. It is independent of the requestCode the caller
     * passes to openPhotoAlbum.
     */
    private static final int PICK = 1;

    public static void openPhotoAlbum(IHyWebView hyWebView, ArrayList<String> selectedList, int maxCount,
                                      int requestCode, JSResponse jsResponse) {
        Intent intent = new Intent(hyWebView.getContext(), MultiPhotoChooserActivity.class);
        intent.putStringArrayListExtra("selectedList", selectedList);
        intent.putExtra("maxCount", maxCount);
        ((Activity) hyWebView.getContext()).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is opened only on first creation. A recreated activity waits for the pending
        // picker result instead of opening a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no data, ends with RESULT_CANCELED and no list,
        // so the caller keeps its previous selection.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>();
        // A multiple selection arrives as ClipData. A single pick may arrive only through getData,
        // which is read only when there is no clip, so an image is never counted twice.
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            picked.add(clip.getItemAt(i).getUri());
        }
        if (clip == null && data.getData() != null) {
            picked.add(data.getData());
        }
        ArrayList<String> selected = new ArrayList<>(getIntent().getStringArrayListExtra("selectedList"));
        // If the caller gave no maxCount, the limit is 9.
        int maxCount = getIntent().getIntExtra("maxCount", 9);
        File dir = new File(PathUtil.getInstance().getHyPath(), "HyPhoto");
        dir.mkdirs();
        for (Uri uri : picked) {
            // The already chosen photos count toward the limit. With 7 chosen, maxCount 9 and 4
            // picked, only the first 2 are copied, giving 9; with 9 already chosen, nothing is
            // copied.
            if (selected.size() >= maxCount) {
                break;
            }
            // Each copy gets a random UUID name ending in .jpg, whatever the source format, so
            // repeated picks of the same image never overwrite each other.
            File file = new File(dir, UUID.randomUUID() + ".jpg");
            try {
                QWebUtil.copy(getContentResolver().openInputStream(uri), new FileOutputStream(file));
                selected.add(file.getAbsolutePath());
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        // The result lists the earlier paths first, then the new copies in pick order.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedList", selected));
        finish();
    }
}
