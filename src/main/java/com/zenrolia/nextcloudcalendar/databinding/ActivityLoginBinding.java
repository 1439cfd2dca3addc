/*
 * Binds the activity_login layout to a typed holder. inflate builds the view tree and passes it to
 * bind, which looks up the one WebView child. bind fails at once if that child is absent, so a
 * returned binding always holds a FrameLayout root and a WebView.
 */
package com.zenrolia.nextcloudcalendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrolia.nextcloudcalendar.R;

/**
 * Layout bindings for activity_login.xml
 */
public final class ActivityLoginBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final WebView webView;

    private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater size the root's layout params
        // from the parent without adding it; attaching is done separately below.
        View root = inflater.inflate(R.layout.activity_login, parent, false);

        // When attachToParent is true, parent must not be null, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        @NonNull
        WebView webView = ViewBindings.findChildViewById(rootView, R.id.webView);

        // Reports the absent view by its full resource name rather than returning a holder with a
        // null field.
        if (webView == null) {
            @Nullable String missingId = rootView.getResources().getResourceName(R.id.webView);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // rootView must be the layout's FrameLayout root; any other View type makes this cast
        // throw ClassCastException.
        return new ActivityLoginBinding((FrameLayout) rootView, webView);
    }
}
