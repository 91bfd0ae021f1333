package com.lantalio.imagecache;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int pub_fresco_actualImageResource = 2130903298;
        public static final int pub_fresco_actualImageScaleType = 2130903299;
        public static final int pub_fresco_actualImageUri = 2130903300;
        public static final int pub_fresco_backgroundImage = 2130903301;
        public static final int pub_fresco_fadeDuration = 2130903302;
        public static final int pub_fresco_failureImage = 2130903303;
        public static final int pub_fresco_failureImageScaleType = 2130903304;
        public static final int pub_fresco_overlayImage = 2130903305;
        public static final int pub_fresco_placeholderImage = 2130903306;
        public static final int pub_fresco_placeholderImageScaleType = 2130903307;
        public static final int pub_fresco_pressedStateOverlayImage = 2130903308;
        public static final int pub_fresco_progressBarAutoRotateInterval = 2130903309;
        public static final int pub_fresco_progressBarImage = 2130903310;
        public static final int pub_fresco_progressBarImageScaleType = 2130903311;
        public static final int pub_fresco_retryImage = 2130903312;
        public static final int pub_fresco_retryImageScaleType = 2130903313;
        public static final int pub_fresco_roundAsCircle = 2130903314;
        public static final int pub_fresco_roundBottomLeft = 2130903315;
        public static final int pub_fresco_roundBottomRight = 2130903316;
        public static final int pub_fresco_roundTopLeft = 2130903317;
        public static final int pub_fresco_roundTopRight = 2130903318;
        public static final int pub_fresco_roundWithOverlayColor = 2130903319;
        public static final int pub_fresco_roundedCornerRadius = 2130903320;
        public static final int pub_fresco_roundingBorderColor = 2130903321;
        public static final int pub_fresco_roundingBorderPadding = 2130903322;
        public static final int pub_fresco_roundingBorderWidth = 2130903323;
        public static final int pub_fresco_viewAspectRatio = 2130903324;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] pub_fresco_GenericDraweeView = {
            R.attr.pub_fresco_actualImageResource, R.attr.pub_fresco_actualImageScaleType, R.attr.pub_fresco_actualImageUri, R.attr.pub_fresco_backgroundImage, R.attr.pub_fresco_fadeDuration, R.attr.pub_fresco_failureImage, R.attr.pub_fresco_failureImageScaleType, R.attr.pub_fresco_overlayImage, R.attr.pub_fresco_placeholderImage, R.attr.pub_fresco_placeholderImageScaleType, R.attr.pub_fresco_pressedStateOverlayImage, R.attr.pub_fresco_progressBarAutoRotateInterval, R.attr.pub_fresco_progressBarImage, R.attr.pub_fresco_progressBarImageScaleType, R.attr.pub_fresco_retryImage, R.attr.pub_fresco_retryImageScaleType, R.attr.pub_fresco_roundAsCircle, R.attr.pub_fresco_roundBottomLeft, R.attr.pub_fresco_roundBottomRight, R.attr.pub_fresco_roundTopLeft, R.attr.pub_fresco_roundTopRight, R.attr.pub_fresco_roundWithOverlayColor, R.attr.pub_fresco_roundedCornerRadius, R.attr.pub_fresco_roundingBorderColor, R.attr.pub_fresco_roundingBorderPadding, R.attr.pub_fresco_roundingBorderWidth, R.attr.pub_fresco_viewAspectRatio
        };
        public static final int pub_fresco_GenericDraweeView_pub_fresco_actualImageResource =     0;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_actualImageScaleType =    1;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_actualImageUri =          2;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_backgroundImage =         3;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_fadeDuration =            4;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_failureImage =            5;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_failureImageScaleType =   6;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_overlayImage =            7;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_placeholderImage =        8;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_placeholderImageScaleType = 9;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_pressedStateOverlayImage = 10;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_progressBarAutoRotateInterval = 11;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_progressBarImage =        12;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_progressBarImageScaleType = 13;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_retryImage =              14;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_retryImageScaleType =     15;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundAsCircle =           16;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundBottomLeft =         17;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundBottomRight =        18;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundTopLeft =            19;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundTopRight =           20;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundWithOverlayColor =   21;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundedCornerRadius =     22;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundingBorderColor =     23;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundingBorderPadding =   24;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_roundingBorderWidth =     25;
        public static final int pub_fresco_GenericDraweeView_pub_fresco_viewAspectRatio =         26;
    }
}
