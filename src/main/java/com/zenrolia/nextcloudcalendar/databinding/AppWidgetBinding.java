/*
 * Binds the app_widget layout to a typed holder. inflate builds the view tree and passes it to
 * bind. bind treats the LinearLayout root itself as the background view, then looks up five text
 * views by ID in a fixed order. All are kept in final fields so a caller reads them directly. The
 * first absent text view ends the lookup with a NullPointerException naming its ID, so no partly
 * filled binding is ever returned.
 */
package com.zenrolia.nextcloudcalendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrolia.nextcloudcalendar.R;

/**
 * Layout bindings for app_widget.xml
 */
public final class AppWidgetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * This is the same object as rootView, because bind assigns the root itself here instead of
     * looking up a child.
     */
    @NonNull
    public final LinearLayout background;

    @NonNull
    public final TextView lastUpdate;

    @NonNull
    public final TextView todayCalendar;

    @NonNull
    public final TextView todayLabel;

    @NonNull
    public final TextView tomorrowCalendar;

    @NonNull
    public final TextView tomorrowLabel;

    /**
     * Private so that instances are built only by bind after its checks pass.
     */
    private AppWidgetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
            @NonNull TextView lastUpdate, @NonNull TextView todayCalendar,
            @NonNull TextView todayLabel, @NonNull TextView tomorrowCalendar,
            @NonNull TextView tomorrowLabel) {
        this.rootView = rootView;
        this.background = background;
        this.lastUpdate = lastUpdate;
        this.todayCalendar = todayCalendar;
        this.todayLabel = todayLabel;
        this.tomorrowCalendar = tomorrowCalendar;
        this.tomorrowLabel = tomorrowLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppWidgetBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching, so the root's layout params come from the
        // layout file alone.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppWidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here; the parent only supplies layout params, and attaching
        // happens in the branch below.
        View root = inflater.inflate(R.layout.app_widget, parent, false);

        // A true attachToParent requires a non-null parent, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AppWidgetBinding bind(@NonNull View rootView) {
        // The ID of the first missing child view is reported after leaving the block
        int id;
        missingId: {
            // The root is the background, so it needs no ID check and can never be the reported
            // missing view. A root that is not a LinearLayout throws ClassCastException here.
            @NonNull
            LinearLayout background = (LinearLayout) rootView;

            @NonNull
            TextView lastUpdate = ViewBindings.findChildViewById(rootView, R.id.lastUpdate);
            // The lookups run in the order lastUpdate, todayCalendar, todayLabel,
            // tomorrowCalendar, tomorrowLabel. Only the first absent one is recorded: if
            // lastUpdate and tomorrowLabel are both absent, the error names lastUpdate.
            if (lastUpdate == null) {
                id = R.id.lastUpdate;
                break missingId;
            }

            @NonNull
            TextView todayCalendar = ViewBindings.findChildViewById(rootView, R.id.todayCalendar);
            if (todayCalendar == null) {
                id = R.id.todayCalendar;
                break missingId;
            }

            @NonNull
            TextView todayLabel = ViewBindings.findChildViewById(rootView, R.id.todayLabel);
            if (todayLabel == null) {
                id = R.id.todayLabel;
                break missingId;
            }

            @NonNull
            TextView tomorrowCalendar = ViewBindings.findChildViewById(rootView, R.id.tomorrowCalendar);
            if (tomorrowCalendar == null) {
                id = R.id.tomorrowCalendar;
                break missingId;
            }

            @NonNull
            TextView tomorrowLabel = ViewBindings.findChildViewById(rootView, R.id.tomorrowLabel);
            if (tomorrowLabel == null) {
                id = R.id.tomorrowLabel;
                break missingId;
            }

            // Reached only when all five text views were found; rootView and background are passed
            // as the same object.
            return new AppWidgetBinding((LinearLayout) rootView, background, lastUpdate,
                    todayCalendar, todayLabel, tomorrowCalendar, tomorrowLabel);
        }
        // This point is reached only through a break, so id always holds the first absent view's
        // ID. getResourceName turns it into a full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
