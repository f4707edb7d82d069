/*
 * Abstract binding for the app_calendar_field_item layout, which shows one week. It holds three
 * parallel sets of views: seven buttons, seven labels and seven icons, one of each per weekday
 * from Monday to Sunday. A concrete subclass supplies the views through the constructor and
 * implements setItem to push a CalendarWeekViewModel into them. The static inflate methods create
 * the view tree and its binding together.
 */
package com.prilavik.one.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.viewmodels.CalendarWeekViewModel;

/**
 * Exposes every weekday view as a public final field, so callers can reach a day's button, label
 * or icon directly without looking it up.
 */
public abstract class CalendarFieldItemBinding extends ViewDataBinding {

    public final Button mondayButton;

    public final Button tuesdayButton;

    public final Button wednesdayButton;

    public final Button thursdayButton;

    public final Button fridayButton;

    public final Button saturdayButton;

    public final Button sundayButton;

    public final TextView mondayLabel;

    public final TextView tuesdayLabel;

    public final TextView wednesdayLabel;

    public final TextView thursdayLabel;

    public final TextView fridayLabel;

    public final TextView saturdayLabel;

    public final TextView sundayLabel;

    public final ImageView mondayIcon;

    public final ImageView tuesdayIcon;

    public final ImageView wednesdayIcon;

    public final ImageView thursdayIcon;

    public final ImageView fridayIcon;

    public final ImageView saturdayIcon;

    public final ImageView sundayIcon;
    /**
     * Protected and without a getter; it stays null until a subclass's setItem stores a value.
     */
    protected CalendarWeekViewModel item;
    /**
     * Arguments are positional: buttons, then labels, then icons, each in Monday-to-Sunday order.
     * Passing two views of the same type in swapped order compiles without error but pairs the
     * wrong day with the wrong field.
     */
    protected CalendarFieldItemBinding(Object bindingComponent, View root, int localFieldCount
        , Button mondayButton
        , Button tuesdayButton
        , Button wednesdayButton
        , Button thursdayButton
        , Button fridayButton
        , Button saturdayButton
        , Button sundayButton
        , TextView mondayLabel
        , TextView tuesdayLabel
        , TextView wednesdayLabel
        , TextView thursdayLabel
        , TextView fridayLabel
        , TextView saturdayLabel
        , TextView sundayLabel
        , ImageView mondayIcon
        , ImageView tuesdayIcon
        , ImageView wednesdayIcon
        , ImageView thursdayIcon
        , ImageView fridayIcon
        , ImageView saturdayIcon
        , ImageView sundayIcon
        ) {
        // Passes localFieldCount on so that the base class can size its tracking of observable
        // fields.
        super(bindingComponent, root, localFieldCount);
        this.mondayButton = mondayButton;
        this.tuesdayButton = tuesdayButton;
        this.wednesdayButton = wednesdayButton;
        this.thursdayButton = thursdayButton;
        this.fridayButton = fridayButton;
        this.saturdayButton = saturdayButton;
        this.sundayButton = sundayButton;
        this.mondayLabel = mondayLabel;
        this.tuesdayLabel = tuesdayLabel;
        this.wednesdayLabel = wednesdayLabel;
        this.thursdayLabel = thursdayLabel;
        this.fridayLabel = fridayLabel;
        this.saturdayLabel = saturdayLabel;
        this.sundayLabel = sundayLabel;
        this.mondayIcon = mondayIcon;
        this.tuesdayIcon = tuesdayIcon;
        this.wednesdayIcon = wednesdayIcon;
        this.thursdayIcon = thursdayIcon;
        this.fridayIcon = fridayIcon;
        this.saturdayIcon = saturdayIcon;
        this.sundayIcon = sundayIcon;
    }

    /**
     * Each subclass decides how the week model maps onto the twenty-one views.
     */
    public abstract void setItem( CalendarWeekViewModel item);



    /**
     * Uses the application's default binding component, so callers don't need to supply one.
     */
    public static CalendarFieldItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CalendarFieldItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        // inflateInternal returns the binding generated for this layout; the cast throws
        // ClassCastException if that binding is not a CalendarFieldItemBinding.
        return (CalendarFieldItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.app_calendar_field_item, parent, attachToParent, bindingComponent);
    }


}
