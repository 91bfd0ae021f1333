/*
 * Shows a gift-packet share prompt over a translucent dark backdrop. Construction inflates the
 * layout, caches its child views and routes clicks on the share button, the decline text and the
 * outside area to this view's onClick. setShowData then fills the views from a ShareGiftPacketInfo
 * and slides the content panel up from below. Clicks go to the OnBigGiftShareClickListener set by
 * the caller, and both the decline text and the outside area report cancel.
 */
package com.lantalio.atom.share.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantalio.atom.share.R;
import com.lantalio.atom.share.comm.model.ShareGiftPacketInfo;
import com.lantalio.framework.view.listener.QOnClickListener;
import com.lantalio.tools.ViewUtils;

public class OrderSopShareBigGiftView extends LinearLayout implements View.OnClickListener {
    private LinearLayout llContent, llContentTop;
    private TextView giftPacketValue, txtNoShare, giftShareHead, giftTitle, txAmountTip, txAmountSign;
    private Button btnShareBigGift;
    private View viewOuteSide;
    private OnBigGiftShareClickListener onViewClickListener;
    private ShareGiftPacketInfo shareGiftPacketInfo;

    /**
     * Callbacks for the prompt's two outcomes; onClick reports through them only after a listener
     * has been set.
     */
    public interface OnBigGiftShareClickListener {

        public void onCancelActionClickListener();

        public void onShareActionClickListener();
    }

    public void setOnBigGiftShareClickListener(OnBigGiftShareClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    private void init() {
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        LayoutInflater.from(getContext()).inflate(R.layout.atom_share_order_sop_big_gift, this);
        giftPacketValue = (TextView) findViewById(R.id.atom_share_gift_packet_value);
        giftShareHead = (TextView) findViewById(R.id.atom_share_gift_shareHead);
        btnShareBigGift = (Button) findViewById(R.id.atom_share_btn_share_big_gift);
        txtNoShare = (TextView) findViewById(R.id.atom_share_txt_no_share);
        llContentTop = (LinearLayout) findViewById(R.id.atom_share_content_top);
        giftTitle = (TextView) findViewById(R.id.atom_share_gift_title);
        llContent = (LinearLayout) findViewById(R.id.atom_share_gift_content_layout);
        txAmountTip = (TextView) findViewById(R.id.atom_share_big_gift_amountTip);
        txAmountSign = (TextView) findViewById(R.id.atom_share_big_gift_amountSign);
        viewOuteSide = findViewById(R.id.atom_share_gift_outside);
        // setFlags replaces every paint flag, so anti-aliasing is turned back on afterwards to
        // keep the underlined decline text smooth.
        TextPaint tp = txtNoShare.getPaint();
        txtNoShare.setTextColor(getResources().getColor(R.color.atom_share_button_black_normal));
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tp.setAntiAlias(true);
        btnShareBigGift.setOnClickListener(new QOnClickListener(OrderSopShareBigGiftView.this));
        viewOuteSide.setOnClickListener(new QOnClickListener(OrderSopShareBigGiftView.this));
        txtNoShare.setOnClickListener(new QOnClickListener(OrderSopShareBigGiftView.this));
    }

    public OrderSopShareBigGiftView(Context context) {
        super(context);
        init();
    }

    public OrderSopShareBigGiftView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    /**
     * Returns false and changes no views when the info is null, though the stored info is still
     * replaced; otherwise it fills the views and returns true. A blank title, sign or tip hides
     * its view through setOrGone, while blank action texts leave the texts from the inflated
     * layout in place.
     */
    public boolean setShowData(ShareGiftPacketInfo shareGiftPacketInfo) {
        this.shareGiftPacketInfo = shareGiftPacketInfo;
        if (this.shareGiftPacketInfo == null) {
            return false;
        }
        llContent.setVisibility(View.VISIBLE);
        ViewUtils.setOrGone(giftTitle, this.shareGiftPacketInfo.title);
        ViewUtils.setOrGone(txAmountSign, this.shareGiftPacketInfo.amountSign);
        ViewUtils.setOrGone(txAmountTip, this.shareGiftPacketInfo.amountTip);
        if (!TextUtils.isEmpty(this.shareGiftPacketInfo.titleFontAndroid)) {
            // Font sizes arrive as strings in dip and are parsed with Float.valueOf, so the string
            // has to be a plain number.
            giftTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(this.shareGiftPacketInfo.titleFontAndroid));
        }
        if (!TextUtils.isEmpty(this.shareGiftPacketInfo.newDetail)) {
            // limit the width to 20 full-width commas so the detail text wraps
            int maxLength = (int) giftShareHead.getPaint().measureText("，") * 20;
            ViewGroup.LayoutParams layoutParams = giftShareHead.getLayoutParams();
            layoutParams.width = maxLength;
            giftShareHead.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(this.shareGiftPacketInfo.detailFontAndroid)) {
                giftShareHead.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(this.shareGiftPacketInfo.detailFontAndroid));
            }
            // When newDetail is blank, the detail view keeps whatever width, size and visibility
            // earlier calls or the inflated layout gave it.
            ViewUtils.setOrGone(giftShareHead, this.shareGiftPacketInfo.newDetail);
        }
        // A blank amount hides the top section instead of showing an empty value; a later call
        // with an amount makes it visible again.
        if (!TextUtils.isEmpty(this.shareGiftPacketInfo.amount)) {
            giftPacketValue.setText(this.shareGiftPacketInfo.amount);
            llContentTop.setVisibility(View.VISIBLE);
        } else {
            llContentTop.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.shareGiftPacketInfo.cancelActionTxt)) {
            txtNoShare.setText(this.shareGiftPacketInfo.cancelActionTxt);
        }
        if (!TextUtils.isEmpty(this.shareGiftPacketInfo.shareActionTxt)) {
            btnShareBigGift.setText(this.shareGiftPacketInfo.shareActionTxt);
        }
        // The Y offset runs from 1 to 0 relative to the panel's own height, so the panel starts
        // one full height lower and slides up into place over 300ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        llContent.startAnimation(animation);
        return true;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are dropped; otherwise the outside area and the decline
        // text both report the same cancel callback.
        if (onViewClickListener == null) {
            return;
        }
        if (view.equals(btnShareBigGift)) {
            onViewClickListener.onShareActionClickListener();
        } else if (view.equals(txtNoShare)) {
            onViewClickListener.onCancelActionClickListener();
        } else if (view.equals(viewOuteSide)) {
            onViewClickListener.onCancelActionClickListener();
        }
    }

}
