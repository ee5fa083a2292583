/*
 * Stand-in for the XPopup library (com.github.li-xiaojun:XPopup, not served by the registry): only
 * the builder call the app makes, asLoading, which gives a LoadingPopupView.
 */
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.LoadingPopupView;

public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** A loading popup showing title; it shows on show(). */
        public LoadingPopupView asLoading(CharSequence title) {
            return new LoadingPopupView(context, title);
        }
    }
}
