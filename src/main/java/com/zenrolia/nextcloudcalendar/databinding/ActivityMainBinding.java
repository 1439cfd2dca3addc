/*
 * Binds the activity_main layout to a typed holder. inflate builds the view tree and passes it to
 * bind, which looks up the floating action button and four text views by ID in a fixed order. The
 * root and those views are kept in final fields. The lookup stops at the first absent child and
 * throws a NullPointerException naming that ID, so a caller gets either a fully filled binding or
 * none. Callers then reach each view through the public fields instead of repeated lookups.
 */
package com.zenrolia.nextcloudcalendar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrolia.nextcloudcalendar.R;

/**
 * Layout bindings for activity_main.xml
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final TextView todayCalendar;

    @NonNull
    public final TextView todayLabel;

    @NonNull
    public final TextView tomorrowCalendar;

    @NonNull
    public final TextView tomorrowLabel;

    /**
     * Private so that instances come only from bind, after every view has been checked.
     */
    private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionButton fab,
            @NonNull TextView todayCalendar, @NonNull TextView todayLabel,
            @NonNull TextView tomorrowCalendar, @NonNull TextView tomorrowLabel) {
        this.rootView = rootView;
        this.fab = fab;
        this.todayCalendar = todayCalendar;
        this.todayLabel = todayLabel;
        this.tomorrowCalendar = tomorrowCalendar;
        this.tomorrowLabel = tomorrowLabel;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating without a parent, so the root gets no layout params from a
        // container and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only for layout params; attach stays false here because attaching is
        // handled by the branch below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);

        // A true attachToParent needs a non-null parent; with the single-argument overload it is
        // always false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The ID of the first missing child view is reported after leaving the block
        int id;
        // Each lookup below either stores its view or records its ID and breaks out. The checks
        // run in the order fab, todayCalendar, todayLabel, tomorrowCalendar, tomorrowLabel. If
        // both fab and todayLabel are absent, the error names fab.
        missingId: {
            @NonNull
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, R.id.fab);
            if (fab == null) {
                id = R.id.fab;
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

            // Reached only when all five lookups succeeded. rootView must be a FrameLayout, or
            // this cast throws ClassCastException.
            return new ActivityMainBinding((FrameLayout) rootView, fab, todayCalendar, todayLabel,
                    tomorrowCalendar, tomorrowLabel);
        }
        // This is reached only through a break, so id is always set. Example message: "Missing
        // required view with ID: com.zenrolia.nextcloudcalendar:id/fab".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
