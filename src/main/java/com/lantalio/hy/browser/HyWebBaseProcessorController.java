package com.lantalio.hy.browser;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Picks the processor of a page by its key: the navibar type of its scheme.
 */
public class HyWebBaseProcessorController {

    private static final HyWebBaseProcessorController INSTANCE = new HyWebBaseProcessorController();

    public static HyWebBaseProcessorController getInstance() {
        return INSTANCE;
    }

    public static String buildProcessorKey(Uri uri) {
        String type = uri.getQueryParameter("type");
        return TextUtils.isEmpty(type) ? HyWebBaseProcessor.NAVIBAR_NORMAL : type;
    }

    public IHyWebBaseProcessor getHyWebBaseProcessor(String processorKey) {
        return new HyWebBaseProcessor(TextUtils.isEmpty(processorKey) ? HyWebBaseProcessor.NAVIBAR_NORMAL : processorKey);
    }
}
