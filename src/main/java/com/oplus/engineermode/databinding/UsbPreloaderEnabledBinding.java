package com.oplus.engineermode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.oplus.engineermode.R;

/**
 * The type Usb preloader enabled binding.
 */
public final class UsbPreloaderEnabledBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Usb preloader close.
     */
    @NonNull
    public final Button usbPreloaderClose;

    /**
     * The Usb preloader open.
     */
    @NonNull
    public final Button usbPreloaderOpen;

    private UsbPreloaderEnabledBinding(@NonNull LinearLayout rootView,
            @NonNull Button usbPreloaderClose, @NonNull Button usbPreloaderOpen) {
        this.rootView = rootView;
        this.usbPreloaderClose = usbPreloaderClose;
        this.usbPreloaderOpen = usbPreloaderOpen;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate usb preloader enabled binding.
     *
     * @param inflater the inflater
     * @return the usb preloader enabled binding
     */
    @NonNull
    public static UsbPreloaderEnabledBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root gets no layout params from a container and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate usb preloader enabled binding.
     *
     * @param inflater  the inflater
     * @param parent    the parent
     * @param attachToParent the attach to parent
     * @return the usb preloader enabled binding
     */
    @NonNull
    public static UsbPreloaderEnabledBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here so the parent only supplies layout params; the layout's own
        // root, not the parent, is what bind receives.
        View root = inflater.inflate(R.layout.usb_preloader_enabled, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind usb preloader enabled binding.
     *
     * @param rootView the root view
     * @return the usb preloader enabled binding
     */
    @NonNull
    public static UsbPreloaderEnabledBinding bind(@NonNull View rootView) {
        int id;
        // id keeps the last ID tried, so breaking out reports the first missing button in lookup
        // order.
        missingId: {
            id = R.id.usb_preloader_close;
            Button usbPreloaderClose = ViewBindings.findChildViewById(rootView, id);
            if (usbPreloaderClose == null) {
                break missingId;
            }

            id = R.id.usb_preloader_open;
            Button usbPreloaderOpen = ViewBindings.findChildViewById(rootView, id);
            if (usbPreloaderOpen == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a LinearLayout.
            return new UsbPreloaderEnabledBinding((LinearLayout) rootView, usbPreloaderClose,
                    usbPreloaderOpen);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
