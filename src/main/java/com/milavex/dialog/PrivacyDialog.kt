/*
 * Shows a full-screen dialog that cannot be cancelled, with its text taken from a string resource
 * and four character ranges turned into colored links. Two of the links open WebActivity on
 * /fwxy.html and two open it on /ysxy.html, each passing a title and a url as extras. Tapping
 * agreeTv dismisses the dialog and then notifies the SureClickListener, if one is set.
 */
package com.milavex.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.milavex.Utils.URLs
import com.milavex.baby.R
import com.milavex.base.WebActivity
import android.widget.TextView

/**
 * A null context fails the non-null assertion with a NullPointerException before the dialog is
 * built.
 */
class PrivacyDialog(context: Context?) : Dialog(context!!, R.style.PrivacyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        // MATCH_PARENT for both width and height makes the window fill the screen, and writing
        // params back applies the change.
        window?.let {
            val params = it.attributes
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        // With both set to false, neither the back key nor a touch outside dismisses the dialog,
        // so agreeTv is the shown way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val content = context.resources.getString(R.string.privacy_agree)
        // Each ClickableSpan builds its url from a new URLs().PageIP plus a page path.
        val serviceAgreementSpan =  object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(getContext(), WebActivity::class.java)
                intent.putExtra("title","服务协议")
                intent.putExtra("url",URLs().PageIP + "/fwxy.html")
                getContext().startActivity(intent)
            }

            // Replaces the default ClickableSpan look with the paint's link color and no
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        val privacyUsageSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(getContext(), WebActivity::class.java)
                intent.putExtra("title","隐私政策")
                intent.putExtra("url",URLs().PageIP + "/ysxy.html")
                getContext().startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        // A second instance is needed because setting a span that is already attached only moves
        // it to the new range.
        val serviceAgreementSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(getContext(), WebActivity::class.java)
                intent.putExtra("title","服务协议")
                intent.putExtra("url",URLs().PageIP + "/fwxy.html")
                getContext().startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        val privacyUsageSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(getContext(), WebActivity::class.java)
                intent.putExtra("title","隐私政策")
                intent.putExtra("url",URLs().PageIP + "/ysxy.html")
                getContext().startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }
        val contentSpan = SpannableString(content)
        val span1 = ForegroundColorSpan(Color.parseColor("#615bc7"))
        val span2 = ForegroundColorSpan(Color.parseColor("#615bc7"))
        val span3 = ForegroundColorSpan(Color.parseColor("#615bc7"))
        val span4 = ForegroundColorSpan(Color.parseColor("#615bc7"))
        // These are hard-coded character offsets into R.string.privacy_agree, so they must change
        // whenever that text does. setSpan throws IndexOutOfBoundsException if the string is
        // shorter than the highest end offset, 154.
        contentSpan.setSpan(serviceAgreementSpan, 46, 53, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        contentSpan.setSpan(privacyUsageSpan, 58, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        contentSpan.setSpan(serviceAgreementSpan1, 141, 147, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        contentSpan.setSpan(privacyUsageSpan1, 148, 154, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // The color spans cover the same four ranges as the click spans, again with one instance
        // per range.
        contentSpan.setSpan(span1, 46, 53, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        contentSpan.setSpan(span2, 58, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        contentSpan.setSpan(span3, 141, 147, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        contentSpan.setSpan(span4, 148, 154, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val contentTv = findViewById<TextView>(R.id.contentTv)!!
        val agreeTv = findViewById<TextView>(R.id.agreeTv)!!
        contentTv.text = contentSpan
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // onClick would never fire.
        contentTv.movementMethod = LinkMovementMethod.getInstance()
        // dismiss() runs before the callback. With no listener set, the tap only closes the
        // dialog.
        agreeTv.setOnClickListener {
            dismiss()
            listener?.sureClick()
        }
    }

    /**
     * Read only when agreeTv is tapped, so it can be set at any time before that tap.
     */
    var listener: SureClickListener? = null

    fun setDialogListener(listener: SureClickListener) {
        this.listener = listener
    }

    interface SureClickListener {
        fun sureClick()
    }

}
