/*
 * Binds one week from a CalendarWeekViewModel onto seven day cells, each made of a label, a button
 * and an icon. setItem and the fourteen LiveData change callbacks only set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits, reads the week's
 * CalendarDayViewModel objects, re-registers the LiveData that changed and writes only the
 * matching views. A day's enabled value drives its button and label together, its checked value
 * drives its icon, and its CalendarDay supplies the button text and the label text. Day text is
 * refreshed only when the item is set or everything is invalidated, because CalendarDay itself is
 * not observed.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.prilavik.one.trackers.models.CalendarDay;
import com.prilavik.one.trackers.viewmodels.CalendarDayViewModel;
import com.prilavik.one.trackers.viewmodels.CalendarWeekViewModel;
import com.prilavik.one.utils.ViewUtils;

public class CalendarDayBinding extends CalendarFieldItemBinding {

    /**
     * Both are null, so mapBindings gets no included layouts and no extra lookups by view id when
     * it fills the 22-slot array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Bits 0x1 to 0x2000 each stand for one observed LiveData (see the markDirty methods), 0x4000
     * means a new item was set and 0x8000 means a full invalidate. Every mask tested in
     * executeBindings contains 0xc000, so setting the item or invalidating refreshes every view.
     * The field starts at -1L (all bits set), but the constructor's invalidateAll replaces that
     * with 0x8000.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings fills a 22-slot array from root: slot 0 is the root layout and the other 21 are
     * the day views handed to the private constructor.
     */
    public CalendarDayBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes,
                sViewsWithIds));
    }

    /**
     * Slots come in groups of three per day from Sunday to Saturday: label at 1+3k, button at 2+3k
     * and icon at 3+3k, so Wednesday (k=3) uses label 10, button 11 and icon 12. The 14 passed to
     * super is the number of observed local fields, matching ids 0 to 13 in onFieldChange.
     */
    private CalendarDayBinding(DataBindingComponent bindingComponent, View root,
                               Object[] bindings) {
        super(bindingComponent, root, 14
                , (Button) bindings[2]
                , (Button) bindings[5]
                , (Button) bindings[8]
                , (Button) bindings[11]
                , (Button) bindings[14]
                , (Button) bindings[17]
                , (Button) bindings[20]
                , (TextView) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[7]
                , (TextView) bindings[10]
                , (TextView) bindings[13]
                , (TextView) bindings[16]
                , (TextView) bindings[19]
                , (ImageView) bindings[3]
                , (ImageView) bindings[6]
                , (ImageView) bindings[9]
                , (ImageView) bindings[12]
                , (ImageView) bindings[15]
                , (ImageView) bindings[18]
                , (ImageView) bindings[21]
        );
        // Each view's tag is reset to null once mapBindings has placed it in the array.
        this.sundayButton.setTag(null);
        this.mondayButton.setTag(null);
        this.tuesdayButton.setTag(null);
        this.wednesdayButton.setTag(null);
        this.thursdayButton.setTag(null);
        this.fridayButton.setTag(null);
        this.saturdayButton.setTag(null);
        this.sundayLabel.setTag(null);
        this.mondayLabel.setTag(null);
        this.tuesdayLabel.setTag(null);
        this.wednesdayLabel.setTag(null);
        this.thursdayLabel.setTag(null);
        this.fridayLabel.setTag(null);
        this.saturdayLabel.setTag(null);
        this.sundayIcon.setTag(null);
        this.mondayIcon.setTag(null);
        this.tuesdayIcon.setTag(null);
        this.wednesdayIcon.setTag(null);
        this.thursdayIcon.setTag(null);
        this.fridayIcon.setTag(null);
        this.saturdayIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag links the root view to this binding.
        setRootTag(root);
        // Queues the first full pass, so the views are filled even if setItem is never called:
        // with a null item every button and label is disabled, every button shows the text "0" and
        // every label gets null.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, so any pending LiveData bits are dropped; that loses nothing
     * because 0x8000 is in every mask and makes the next pass re-read every value.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8000L;
        }
        this.requestRebind();
    }

    /**
     * True while any bit is set, including right after construction until the first
     * executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * localFieldId is the id given to updateLiveDataRegistration, and each id routes to the
     * markDirty method for its bit. The result tells the base class whether the change needs a
     * rebind; ids outside 0 to 13 return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return markDirty0((LiveData<Boolean>) object, fieldId);
            case 1 :
                return markDirty1((LiveData<Boolean>) object, fieldId);
            case 2 :
                return markDirty2((LiveData<Boolean>) object, fieldId);
            case 3 :
                return markDirty3((LiveData<Boolean>) object, fieldId);
            case 4 :
                return markDirty4((LiveData<Boolean>) object, fieldId);
            case 5 :
                return markDirty5((LiveData<Boolean>) object, fieldId);
            case 6 :
                return markDirty6((LiveData<Boolean>) object, fieldId);
            case 7 :
                return markDirty7((LiveData<Boolean>) object, fieldId);
            case 8 :
                return markDirty8((LiveData<Boolean>) object, fieldId);
            case 9 :
                return markDirty9((LiveData<Boolean>) object, fieldId);
            case 10 :
                return markDirty10((LiveData<Boolean>) object, fieldId);
            case 11 :
                return markDirty11((LiveData<Boolean>) object, fieldId);
            case 12 :
                return markDirty12((LiveData<Boolean>) object, fieldId);
            case 13 :
                return markDirty13((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Field 0, bit 0x1: Sunday's checked LiveData. Only a dependencyId of 0 counts as a change;
     * any other id returns false and leaves mDirtyFlags untouched.
     */
    private boolean markDirty0(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 1, bit 0x2: Wednesday's checked LiveData, which drives wednesdayIcon.
     */
    private boolean markDirty1(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 2, bit 0x4: Tuesday's enabled LiveData, used for tuesdayButton and tuesdayLabel.
     */
    private boolean markDirty2(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 3, bit 0x8: Wednesday's enabled LiveData.
     */
    private boolean markDirty3(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 4, bit 0x10: Tuesday's checked LiveData.
     */
    private boolean markDirty4(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 5, bit 0x20: Friday's checked LiveData.
     */
    private boolean markDirty5(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 6, bit 0x40: Thursday's enabled LiveData.
     */
    private boolean markDirty6(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 7, bit 0x80: Friday's enabled LiveData.
     */
    private boolean markDirty7(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 8, bit 0x100: Sunday's enabled LiveData.
     */
    private boolean markDirty8(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 9, bit 0x200: Monday's checked LiveData.
     */
    private boolean markDirty9(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 10, bit 0x400: Thursday's checked LiveData.
     */
    private boolean markDirty10(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 11, bit 0x800: Saturday's enabled LiveData.
     */
    private boolean markDirty11(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 12, bit 0x1000: Monday's enabled LiveData.
     */
    private boolean markDirty12(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field 13, bit 0x2000: Saturday's checked LiveData. Field ids do not follow weekday order, so
     * any new observed value needs an unused id and bit kept in step across onFieldChange, its
     * markDirty method and the masks in executeBindings.
     */
    private boolean markDirty13(LiveData<Boolean> dataSource, int dependencyId) {
        if (dependencyId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Only variable id 65 is accepted, and it is routed to setItem; any other id returns false. A
     * non-null value of another type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 65) {
            setItem((CalendarWeekViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x4000, which every mask contains, so a new week re-reads all seven days, moves all
     * fourteen LiveData registrations to the new week's objects and rewrites every view. Passing
     * null is allowed and gives the same empty state as the first pass.
     */
    @Override
    public void setItem(@Nullable CalendarWeekViewModel Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    /**
     * Works in two phases: first it reads into locals every value whose bit is set, then it writes
     * only the views whose masks match. Each write is guarded by the same mask as its read, so a
     * local left at its null or false default is never written to a view.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives while this
        // method runs sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CalendarWeekViewModel item = this.item;
        Boolean itemSundayChecked = null;
        Boolean itemMondayChecked = null;
        Boolean itemTuesdayChecked = null;
        Boolean itemWednesdayChecked = null;
        Boolean itemThursdayChecked = null;
        Boolean itemFridayChecked = null;
        Boolean itemSaturdayChecked = null;
        // canTrack values are unboxed with null treated as false, so a missing day or LiveData
        // value disables its button and label. Checked values stay boxed and can reach
        // setGoneUnlessTrue as null.
        boolean itemSundayCanTrack = false;
        boolean itemMondayCanTrack = false;
        boolean itemTuesdayCanTrack = false;
        boolean itemWednesdayCanTrack = false;
        boolean itemThursdayCanTrack = false;
        boolean itemFridayCanTrack = false;
        boolean itemSaturdayCanTrack = false;
        String itemSundayDayOfMonth = null;
        String itemMondayDayOfMonth = null;
        String itemTuesdayDayOfMonth = null;
        String itemWednesdayDayOfMonth = null;
        String itemThursdayDayOfMonth = null;
        String itemFridayDayOfMonth = null;
        String itemSaturdayDayOfMonth = null;
        String itemSundayWeekDay = null;
        String itemMondayWeekDay = null;
        String itemTuesdayWeekDay = null;
        String itemWednesdayWeekDay = null;
        String itemThursdayWeekDay = null;
        String itemFridayWeekDay = null;
        String itemSaturdayWeekDay = null;
        CalendarDayViewModel itemSunday = null;
        CalendarDayViewModel itemMonday = null;
        CalendarDayViewModel itemTuesday = null;
        CalendarDayViewModel itemWednesday = null;
        CalendarDayViewModel itemThursday = null;
        CalendarDayViewModel itemFriday = null;
        CalendarDayViewModel itemSaturday = null;

        // 0xffff covers all sixteen bits, so any pending change enters the read phase.
        if ((dirtyFlags & 0xffffL) != 0) {

            // Wednesday is read when bit 0x2 (checked), bit 0x8 (enabled) or either high bit is
            // set. Each day block fetches its CalendarDayViewModel once and shares it among its
            // sub-steps.
            if ((dirtyFlags & 0xc00aL) != 0) {
                if (item != null) {
                    // read item.wednesday
                    itemWednesday = item.getWednesday();
                }
                if ((dirtyFlags & 0xc002L) != 0) {
                    LiveData<Boolean> itemWednesdayCheckedData = null;
                    if (itemWednesday != null) {
                        // read item.wednesday.checked
                        itemWednesdayCheckedData = itemWednesday.getChecked();
                    }
                    // Called even when the LiveData is null: it replaces whatever field 1 observed
                    // before, so a day switched to another object or to null stops feeding the old
                    // source into this binding.
                    updateLiveDataRegistration(1, itemWednesdayCheckedData);
                    if (itemWednesdayCheckedData != null) {
                        itemWednesdayChecked = itemWednesdayCheckedData.getValue();
                    }
                }
                if ((dirtyFlags & 0xc008L) != 0) {
                    LiveData<Boolean> itemWednesdayCanTrackData = null;
                    if (itemWednesday != null) {
                        // read item.wednesday.enabled
                        itemWednesdayCanTrackData = itemWednesday.getEnabled();
                    }
                    updateLiveDataRegistration(3, itemWednesdayCanTrackData);
                    itemWednesdayCanTrack = safeUnbox(itemWednesdayCanTrackData != null ? itemWednesdayCanTrackData.getValue() : null);
                }
                // Day text comes only from this 0xc000 step. CalendarDay is read directly and not
                // observed, so changing it inside a CalendarDayViewModel is not shown until
                // setItem or invalidateAll runs.
                if ((dirtyFlags & 0xc000L) != 0) {
                    CalendarDay itemWednesdayDay = null;
                    if (itemWednesday != null) {
                        // read item.wednesday.calendarDay
                        itemWednesdayDay = itemWednesday.getCalendarDay();
                    }
                    // Stays 0 when the day or its CalendarDay is null, so the button text becomes
                    // "0" while the weekday label gets null; a CalendarDay whose day of month is
                    // 14 gives "14".
                    int dayOfMonth = 0;
                    if (itemWednesdayDay != null) {
                        dayOfMonth = itemWednesdayDay.getDayOfMonth();
                        itemWednesdayWeekDay = itemWednesdayDay.getWeekDay();
                    }
                    itemWednesdayDayOfMonth = String.valueOf(dayOfMonth);
                }
            }
            // Within a day block the sub-steps do not depend on each other, so their order varies
            // between days without changing the result.
            if ((dirtyFlags & 0xc0a0L) != 0) {
                if (item != null) {
                    // read item.friday
                    itemFriday = item.getFriday();
                }
                if ((dirtyFlags & 0xc000L) != 0) {
                    CalendarDay itemFridayDay = null;
                    if (itemFriday != null) {
                        // read item.friday.calendarDay
                        itemFridayDay = itemFriday.getCalendarDay();
                    }
                    int dayOfMonth = 0;
                    if (itemFridayDay != null) {
                        itemFridayWeekDay = itemFridayDay.getWeekDay();
                        dayOfMonth = itemFridayDay.getDayOfMonth();
                    }
                    itemFridayDayOfMonth = String.valueOf(dayOfMonth);
                }
                if ((dirtyFlags & 0xc020L) != 0) {
                    LiveData<Boolean> itemFridayCheckedData = null;
                    if (itemFriday != null) {
                        // read item.friday.checked
                        itemFridayCheckedData = itemFriday.getChecked();
                    }
                    updateLiveDataRegistration(5, itemFridayCheckedData);
                    if (itemFridayCheckedData != null) {
                        itemFridayChecked = itemFridayCheckedData.getValue();
                    }
                }
                if ((dirtyFlags & 0xc080L) != 0) {
                    LiveData<Boolean> itemFridayCanTrackData = null;
                    if (itemFriday != null) {
                        // read item.friday.enabled
                        itemFridayCanTrackData = itemFriday.getEnabled();
                    }
                    updateLiveDataRegistration(7, itemFridayCanTrackData);
                    itemFridayCanTrack = safeUnbox(itemFridayCanTrackData != null ? itemFridayCanTrackData.getValue() : null);
                }
            }
            // Example: if only Monday's checked LiveData changed, dirtyFlags is 0x200. Mask 0xd200
            // lets this block run and 0xc200 re-reads the checked value, while 0xd000 and 0xc000
            // skip the enabled and text steps; in the write phase only mondayIcon is updated.
            if ((dirtyFlags & 0xd200L) != 0) {
                if (item != null) {
                    // read item.monday
                    itemMonday = item.getMonday();
                }
                if ((dirtyFlags & 0xc200L) != 0) {
                    LiveData<Boolean> itemMondayCheckedData = null;
                    if (itemMonday != null) {
                        // read item.monday.checked
                        itemMondayCheckedData = itemMonday.getChecked();
                    }
                    updateLiveDataRegistration(9, itemMondayCheckedData);
                    if (itemMondayCheckedData != null) {
                        itemMondayChecked = itemMondayCheckedData.getValue();
                    }
                }
                if ((dirtyFlags & 0xd000L) != 0) {
                    LiveData<Boolean> itemMondayCanTrackData = null;
                    if (itemMonday != null) {
                        // read item.monday.enabled
                        itemMondayCanTrackData = itemMonday.getEnabled();
                    }
                    updateLiveDataRegistration(12, itemMondayCanTrackData);
                    itemMondayCanTrack = safeUnbox(itemMondayCanTrackData != null ? itemMondayCanTrackData.getValue() : null);
                }
                if ((dirtyFlags & 0xc000L) != 0) {
                    CalendarDay itemMondayDay = null;
                    if (itemMonday != null) {
                        // read item.monday.calendarDay
                        itemMondayDay = itemMonday.getCalendarDay();
                    }
                    int dayOfMonth = 0;
                    if (itemMondayDay != null) {
                        dayOfMonth = itemMondayDay.getDayOfMonth();
                        itemMondayWeekDay = itemMondayDay.getWeekDay();
                    }
                    itemMondayDayOfMonth = String.valueOf(dayOfMonth);
                }
            }
            // Tuesday's enabled LiveData is field 2 (bit 0x4) and its checked LiveData is field 4
            // (bit 0x10), hence the mask 0xc014.
            if ((dirtyFlags & 0xc014L) != 0) {
                if (item != null) {
                    // read item.tuesday
                    itemTuesday = item.getTuesday();
                }
                if ((dirtyFlags & 0xc004L) != 0) {
                    LiveData<Boolean> itemTuesdayCanTrackData = null;
                    if (itemTuesday != null) {
                        // read item.tuesday.enabled
                        itemTuesdayCanTrackData = itemTuesday.getEnabled();
                    }
                    updateLiveDataRegistration(2, itemTuesdayCanTrackData);
                    itemTuesdayCanTrack = safeUnbox(itemTuesdayCanTrackData != null ? itemTuesdayCanTrackData.getValue() : null);
                }
                if ((dirtyFlags & 0xc010L) != 0) {
                    LiveData<Boolean> itemTuesdayCheckedData = null;
                    if (itemTuesday != null) {
                        // read item.tuesday.checked
                        itemTuesdayCheckedData = itemTuesday.getChecked();
                    }
                    updateLiveDataRegistration(4, itemTuesdayCheckedData);
                    if (itemTuesdayCheckedData != null) {
                        itemTuesdayChecked = itemTuesdayCheckedData.getValue();
                    }
                }
                if ((dirtyFlags & 0xc000L) != 0) {
                    CalendarDay itemTuesdayDay = null;
                    if (itemTuesday != null) {
                        // read item.tuesday.calendarDay
                        itemTuesdayDay = itemTuesday.getCalendarDay();
                    }
                    int dayOfMonth = 0;
                    if (itemTuesdayDay != null) {
                        itemTuesdayWeekDay = itemTuesdayDay.getWeekDay();
                        dayOfMonth = itemTuesdayDay.getDayOfMonth();
                    }
                    itemTuesdayDayOfMonth = String.valueOf(dayOfMonth);
                }
            }
            // Thursday uses 0x40 for enabled and 0x400 for checked, giving the mask 0xc440.
            if ((dirtyFlags & 0xc440L) != 0) {
                if (item != null) {
                    // read item.thursday
                    itemThursday = item.getThursday();
                }
                if ((dirtyFlags & 0xc000L) != 0) {
                    CalendarDay itemThursdayDay = null;
                    if (itemThursday != null) {
                        // read item.thursday.calendarDay
                        itemThursdayDay = itemThursday.getCalendarDay();
                    }
                    int dayOfMonth = 0;
                    if (itemThursdayDay != null) {
                        dayOfMonth = itemThursdayDay.getDayOfMonth();
                        itemThursdayWeekDay = itemThursdayDay.getWeekDay();
                    }
                    itemThursdayDayOfMonth = String.valueOf(dayOfMonth);
                }
                if ((dirtyFlags & 0xc040L) != 0) {
                    LiveData<Boolean> itemThursdayCanTrackData = null;
                    if (itemThursday != null) {
                        // read item.thursday.enabled
                        itemThursdayCanTrackData = itemThursday.getEnabled();
                    }
                    updateLiveDataRegistration(6, itemThursdayCanTrackData);
                    itemThursdayCanTrack = safeUnbox(itemThursdayCanTrackData != null ? itemThursdayCanTrackData.getValue() : null);
                }
                if ((dirtyFlags & 0xc400L) != 0) {
                    LiveData<Boolean> itemThursdayCheckedData = null;
                    if (itemThursday != null) {
                        // read item.thursday.checked
                        itemThursdayCheckedData = itemThursday.getChecked();
                    }
                    updateLiveDataRegistration(10, itemThursdayCheckedData);
                    if (itemThursdayCheckedData != null) {
                        itemThursdayChecked = itemThursdayCheckedData.getValue();
                    }
                }
            }
            // Saturday's bits are 0x800 (enabled) and 0x2000 (checked); 0xe800 is their union with
            // 0xc000.
            if ((dirtyFlags & 0xe800L) != 0) {
                if (item != null) {
                    // read item.saturday
                    itemSaturday = item.getSaturday();
                }
                if ((dirtyFlags & 0xc800L) != 0) {
                    LiveData<Boolean> itemSaturdayCanTrackData = null;
                    if (itemSaturday != null) {
                        // read item.saturday.enabled
                        itemSaturdayCanTrackData = itemSaturday.getEnabled();
                    }
                    updateLiveDataRegistration(11, itemSaturdayCanTrackData);
                    itemSaturdayCanTrack = safeUnbox(itemSaturdayCanTrackData != null ? itemSaturdayCanTrackData.getValue() : null);
                }
                if ((dirtyFlags & 0xc000L) != 0) {
                    CalendarDay itemSaturdayDay = null;
                    if (itemSaturday != null) {
                        // read item.saturday.calendarDay
                        itemSaturdayDay = itemSaturday.getCalendarDay();
                    }
                    int dayOfMonth = 0;
                    if (itemSaturdayDay != null) {
                        dayOfMonth = itemSaturdayDay.getDayOfMonth();
                        itemSaturdayWeekDay = itemSaturdayDay.getWeekDay();
                    }
                    itemSaturdayDayOfMonth = String.valueOf(dayOfMonth);
                }
                // 0xe000 is 0xc000 plus Saturday's checked bit 0x2000; it follows the same rule as
                // the other checked masks.
                if ((dirtyFlags & 0xe000L) != 0) {
                    LiveData<Boolean> itemSaturdayCheckedData = null;
                    if (itemSaturday != null) {
                        // read item.saturday.checked
                        itemSaturdayCheckedData = itemSaturday.getChecked();
                    }
                    updateLiveDataRegistration(13, itemSaturdayCheckedData);
                    if (itemSaturdayCheckedData != null) {
                        itemSaturdayChecked = itemSaturdayCheckedData.getValue();
                    }
                }
            }
            // Sunday combines bit 0x1 (checked, field 0) and bit 0x100 (enabled, field 8).
            if ((dirtyFlags & 0xc101L) != 0) {
                if (item != null) {
                    // read item.sunday
                    itemSunday = item.getSunday();
                }
                if ((dirtyFlags & 0xc001L) != 0) {
                    LiveData<Boolean> itemSundayCheckedData = null;
                    if (itemSunday != null) {
                        // read item.sunday.checked
                        itemSundayCheckedData = itemSunday.getChecked();
                    }
                    updateLiveDataRegistration(0, itemSundayCheckedData);
                    if (itemSundayCheckedData != null) {
                        itemSundayChecked = itemSundayCheckedData.getValue();
                    }
                }
                if ((dirtyFlags & 0xc100L) != 0) {
                    LiveData<Boolean> itemSundayCanTrackData = null;
                    if (itemSunday != null) {
                        // read item.sunday.enabled
                        itemSundayCanTrackData = itemSunday.getEnabled();
                    }
                    updateLiveDataRegistration(8, itemSundayCanTrackData);
                    itemSundayCanTrack = safeUnbox(itemSundayCanTrackData != null ? itemSundayCanTrackData.getValue() : null);
                }
                if ((dirtyFlags & 0xc000L) != 0) {
                    CalendarDay itemSundayDay = null;
                    if (itemSunday != null) {
                        // read item.sunday.calendarDay
                        itemSundayDay = itemSunday.getCalendarDay();
                    }
                    int dayOfMonth = 0;
                    if (itemSundayDay != null) {
                        itemSundayWeekDay = itemSundayDay.getWeekDay();
                        dayOfMonth = itemSundayDay.getDayOfMonth();
                    }
                    itemSundayDayOfMonth = String.valueOf(dayOfMonth);
                }
            }
        }
        // Write phase. Each button and its label are enabled or disabled together from the same
        // canTrack value.
        if ((dirtyFlags & 0xc100L) != 0) {
            this.sundayButton.setEnabled(itemSundayCanTrack);
            this.sundayLabel.setEnabled(itemSundayCanTrack);
        }
        // All fourteen texts are written together, and only after setItem or invalidateAll, since
        // only those two bits fill the text locals.
        if ((dirtyFlags & 0xc000L) != 0) {
            TextViewBindingAdapter.setText(this.sundayButton, itemSundayDayOfMonth);
            TextViewBindingAdapter.setText(this.mondayButton, itemMondayDayOfMonth);
            TextViewBindingAdapter.setText(this.tuesdayButton, itemTuesdayDayOfMonth);
            TextViewBindingAdapter.setText(this.wednesdayButton, itemWednesdayDayOfMonth);
            TextViewBindingAdapter.setText(this.thursdayButton, itemThursdayDayOfMonth);
            TextViewBindingAdapter.setText(this.fridayButton, itemFridayDayOfMonth);
            TextViewBindingAdapter.setText(this.saturdayButton, itemSaturdayDayOfMonth);
            TextViewBindingAdapter.setText(this.sundayLabel, itemSundayWeekDay);
            TextViewBindingAdapter.setText(this.mondayLabel, itemMondayWeekDay);
            TextViewBindingAdapter.setText(this.tuesdayLabel, itemTuesdayWeekDay);
            TextViewBindingAdapter.setText(this.wednesdayLabel, itemWednesdayWeekDay);
            TextViewBindingAdapter.setText(this.thursdayLabel, itemThursdayWeekDay);
            TextViewBindingAdapter.setText(this.fridayLabel, itemFridayWeekDay);
            TextViewBindingAdapter.setText(this.saturdayLabel, itemSaturdayWeekDay);
        }
        if ((dirtyFlags & 0xd000L) != 0) {
            this.mondayButton.setEnabled(itemMondayCanTrack);
            this.mondayLabel.setEnabled(itemMondayCanTrack);
        }
        if ((dirtyFlags & 0xc004L) != 0) {
            this.tuesdayButton.setEnabled(itemTuesdayCanTrack);
            this.tuesdayLabel.setEnabled(itemTuesdayCanTrack);
        }
        if ((dirtyFlags & 0xc008L) != 0) {
            this.wednesdayButton.setEnabled(itemWednesdayCanTrack);
            this.wednesdayLabel.setEnabled(itemWednesdayCanTrack);
        }
        if ((dirtyFlags & 0xc040L) != 0) {
            this.thursdayButton.setEnabled(itemThursdayCanTrack);
            this.thursdayLabel.setEnabled(itemThursdayCanTrack);
        }
        if ((dirtyFlags & 0xc080L) != 0) {
            this.fridayButton.setEnabled(itemFridayCanTrack);
            this.fridayLabel.setEnabled(itemFridayCanTrack);
        }
        if ((dirtyFlags & 0xc800L) != 0) {
            this.saturdayButton.setEnabled(itemSaturdayCanTrack);
            this.saturdayLabel.setEnabled(itemSaturdayCanTrack);
        }
        // Each icon is written only under its own checked bit plus 0xc000, so a change to one
        // day's checked value leaves the other six icons alone.
        if ((dirtyFlags & 0xc001L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.sundayIcon, itemSundayChecked);
        }
        if ((dirtyFlags & 0xc200L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.mondayIcon, itemMondayChecked);
        }
        if ((dirtyFlags & 0xc010L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.tuesdayIcon, itemTuesdayChecked);
        }
        if ((dirtyFlags & 0xc002L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.wednesdayIcon, itemWednesdayChecked);
        }
        if ((dirtyFlags & 0xc400L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.thursdayIcon, itemThursdayChecked);
        }
        if ((dirtyFlags & 0xc020L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.fridayIcon, itemFridayChecked);
        }
        if ((dirtyFlags & 0xe000L) != 0) {
            ViewUtils.setGoneUnlessTrue(this.saturdayIcon, itemSaturdayChecked);
        }
    }
}
