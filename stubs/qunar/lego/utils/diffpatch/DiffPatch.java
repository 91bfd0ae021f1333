// Stand-in for qunar.lego.utils.diffpatch.DiffPatch (the library isn't served): bspatch handed on to
// io.sigpipe:jbsdiff.
package qunar.lego.utils.diffpatch;

import android.content.Context;

import java.io.File;

import io.sigpipe.jbsdiff.ui.FileUI;

public class DiffPatch {
    /** Applies the patch to the installed APK. */
    public static void bspatch(Context context, String newPath, String patchPath) throws Exception {
        bspatch(context.getApplicationInfo().sourceDir, newPath, patchPath);
    }

    public static void bspatch(String oldPath, String newPath, String patchPath) throws Exception {
        FileUI.patch(new File(oldPath), new File(newPath), new File(patchPath));
    }
}
