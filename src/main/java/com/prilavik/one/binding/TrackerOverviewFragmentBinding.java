/*
 * Keeps the views of a tracker overview screen in step with a TrackerViewModel's LiveData values
 * and a fragment's Handlers object, and sends typed input back to the model. A 64-bit dirty-flag
 * mask records what has changed. Flags 0–22 each stand for one LiveData of the view model, flag 23
 * for the handlers, flag 24 for the view model itself, and flag 25 for a full invalidation.
 * Setters and LiveData observers raise bits and request a rebind. executeBindings then takes and
 * clears the mask under the object's lock, re-reads only the LiveData whose bits are set,
 * re-points their observers and writes the values into the views.
 */
package com.prilavik.one.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.trackers.view.ui.TrackerOverviewFragment;
import com.prilavik.one.trackers.viewmodels.TrackerViewModel;
import com.prilavik.one.utils.ViewUtils;

public class TrackerOverviewFragmentBinding extends TrackerOverviewBinding {

  /**
   * No included layouts are passed to mapBindings, so every view is found directly in this
   * layout's tree.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps the ids of views that carry no binding expression to their slots in the bindings array,
   * so mapBindings can find them by id.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // These slots (32–36) follow the tagged views in slots 0–31, which makes 37 slots in all,
    // matching the count passed to mapBindings.
    sViewsWithIds.put(R.id.progress_section, 32);
    sViewsWithIds.put(R.id.team_invite, 33);
    sViewsWithIds.put(R.id.track_section, 34);
    sViewsWithIds.put(R.id.track_section_divider, 35);
    sViewsWithIds.put(R.id.button_icon, 36);
  }

  /**
   * The layout root from slot 0. It is held here only so its tag can be cleared.
   */
  private final ConstraintLayout mRootLayout;
  // The track button's label (slot 31), which shows the status text.
  private final TextView mStatusLabel;
  /**
   * Created on the first rebind that has handlers and then reused. Later rebinds only call bind on
   * it again, so the track button keeps the same listener object.
   */
  private TrackerPresenterClickListener mClickHandler;
  // Writes the number typed into the input field back to the view model.
  private InverseBindingListener mProgressCallback = new InverseBindingListener() {
    @Override
    public void onChange() {
      // The field's current text is parsed through ViewUtils on every text change, before the code
      // checks whether a view model is present.
      double inputValueToTrack = ViewUtils.parseTextAsDouble(inputField);
      TrackerViewModel adapterValueToTrack = adapter;
      boolean adapterValueToTrackX = (adapterValueToTrack != null);
      // When the view model or its valueToTrack LiveData is null, the parsed number is dropped and
      // nothing else happens.
      if (adapterValueToTrackX) {
        MutableLiveData<Double> adapterValueToTrack5 = adapterValueToTrack.getValueToTrack();
        boolean adapterValueToTrackX5 = (adapterValueToTrack5 != null);
        if (adapterValueToTrackX5) {
          // When this binding observes that LiveData at slot 11, this write raises flag 0x800. The
          // next rebind then passes the stored number to setNumericText on the same field.
          adapterValueToTrack5.setValue(inputValueToTrack);
        }
      }
    }
  };

  /**
   * mapBindings walks the root's view tree and fills a 37-slot array. Tagged views take slots
   * 0–31, and the views listed in sViewsWithIds take slots 32–36.
   */
  public TrackerOverviewFragmentBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
  }
  private TrackerOverviewFragmentBinding(DataBindingComponent bindingComponent, View root,  Object[] bindings) {
    // The 23 tells the base class how many local observable slots to reserve, one for each
    // LiveData slot 0–22 used in executeBindings. The views follow in the order the base class
    // expects. Slot 31 goes to the base class and is also kept as mStatusLabel.
    super(bindingComponent, root, 23
        , (RecyclerView) bindings[26]
        , (View) bindings[24]
        , (TextView) bindings[25]
        , (View) bindings[8]
        , (View) bindings[11]
        , (TextView) bindings[36]
        , (TextView) bindings[31]
        , (RecyclerView) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[27]
        , (View) bindings[3]
        , (TextView) bindings[12]
        , (TextView) bindings[13]
        , (ProgressBar) bindings[5]
        , (TextView) bindings[4]
        , (View) bindings[32]
        , (RecyclerView) bindings[17]
        , (View) bindings[15]
        , (View) bindings[18]
        , (TextView) bindings[16]
        , (TextView) bindings[9]
        , (TextView) bindings[10]
        , (TextView) bindings[33]
        , (RecyclerView) bindings[22]
        , (TextView) bindings[21]
        , (View) bindings[19]
        , (View) bindings[23]
        , (TextView) bindings[20]
        , (LinearLayout) bindings[30]
        , (View) bindings[34]
        , (View) bindings[35]
        , (EditText) bindings[28]
        , (View) bindings[14]
        , (TextView) bindings[29]
        );
    // mapBindings found these views through the tags the layout gave them. Once the views are held
    // in fields, the tags are cleared.
    this.tabsView.setTag(null);
    this.trackActionsView.setTag(null);
    this.trackActionsLabel.setTag(null);
    this.inviteSection.setTag(null);
    this.deviceSection.setTag(null);
    this.buttonIcon.setTag(null);
    this.mStatusLabel = (TextView) bindings[31];
    this.mStatusLabel.setTag(null);
    this.dateRangeView.setTag(null);
    this.leaderboardList.setTag(null);
    this.dailyTotalView.setTag(null);
    this.helpView.setTag(null);
    this.deviceTrackerInfo.setTag(null);
    this.tipView.setTag(null);
    this.goalLabel.setTag(null);
    this.percentLabel.setTag(null);
    this.mRootLayout = (ConstraintLayout) bindings[0];
    this.mRootLayout.setTag(null);
    this.progressBar.setTag(null);
    this.sumLabel.setTag(null);
    this.celebrationView.setTag(null);
    this.rewardView.setTag(null);
    this.rewardDivider.setTag(null);
    this.rewardLabel.setTag(null);
    this.titleView.setTag(null);
    this.subtitleView.setTag(null);
    this.chartView.setTag(null);
    this.chartLabel.setTag(null);
    this.chartTop.setTag(null);
    this.chartBottom.setTag(null);
    this.chartDivider.setTag(null);
    this.trackButton.setTag(null);
    this.inputField.setTag(null);
    this.lockIcon.setTag(null);
    this.progressLabel.setTag(null);
    // Links this binding to its root view so that it can later be looked up from that view.
    setRootTag(root);
    // Sets flag 25 before any other bits exist, so the first executeBindings refreshes every view
    // and installs the text watcher.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads the mask under the same lock that setters and observers use when they raise bits. It
    // returns true while any bit, including the handlers or full-invalidation bit, is still
    // waiting for a rebind.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // The mask is overwritten, not ORed. No bit is lost, because every mask tested in
      // executeBindings includes 0x2000000, so flag 25 alone selects every step.
      mDirtyFlags = 0x2000000L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The mask is copied and zeroed in one locked step. A change that arrives while views are
    // being updated sets a fresh bit for the next pass instead of being wiped out by this one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Local copies keep one handlers object and one view model for the whole pass, even if a
    // setter replaces the fields meanwhile.
    TrackerOverviewFragment.Handlers fragment = this.fragment;
    TrackerViewModel adapter = this.adapter;
    // The click listener is rebound when the handlers change or everything is invalidated.
    boolean fragmentChanged = (dirtyFlags & 0x2800000L) != 0;
    TrackerPresenterClickListener trackButtonClickListener;
    // With null handlers the listener stays null, and the button later gets a null click listener.
    if (fragmentChanged && fragment != null) {
      TrackerPresenterClickListener clickHandler = mClickHandler;
      if (clickHandler == null) {
        clickHandler = new TrackerPresenterClickListener();
        mClickHandler = clickHandler;
      }
      trackButtonClickListener = clickHandler.bind(fragment);
    } else {
      trackButtonClickListener = null;
    }

    // These defaults stay in place when the view model or a given LiveData is null. Text then
    // becomes null, visibility flags become null, and the numbers become 0 or 0.0.
    String adapterCurrentValueText = null;
    String adapterGoalText = null;
    String adapterSumLabel = null;
    String adapterTeamSizeText = null;
    Boolean adapterHasTrackingActions = null;
    String adapterStatusText = null;
    String adapterDailyTotalText = null;
    Boolean adapterHasAvailableDays = null;
    String adapterGoalLabel = null;
    Boolean adapterHasMyRanking = null;
    int adapterRoundedPercentGetValue = 0;
    double adapterValueToTrackGetValue = 0.0;
    Boolean adapterHasTeamEntries = null;
    String adapterDeviceLinkText = null;
    Boolean adapterHasActivityProgress = null;
    String adapterErrorMessage = null;
    String adapterPercentLabel = null;
    Boolean adapterCanTrackDaily = null;
    Boolean adapterIsValidInput = null;
    Boolean adapterCanAutoTrackFlag = null;
    String adapterInputValue = null;
    Boolean adapterCanConnectDevice = null;
    Boolean adapterIsTrackingAllowed = null;

    // 0x37fffff covers flags 0–22, 24 and 25, which is every bit except the handlers flag 23. A
    // change of handlers alone therefore reads no LiveData at all.
    if ((dirtyFlags & 0x37fffffL) != 0) {
      // Each read tests its own bit together with 0x3000000, which is flags 24 and 25. For
      // example, 0x3000001 is true for a change of currentValueText, a new view model or a full
      // invalidation. updateLiveDataRegistration points observer slot 0 at the current LiveData,
      // or releases it when that is null.
      if ((dirtyFlags & 0x3000001L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getCurrentValueText() : null;
        updateLiveDataRegistration(0, data);
        if (data != null) {
          adapterCurrentValueText = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000002L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getGoalText() : null;
        updateLiveDataRegistration(1, data);
        if (data != null) {
          adapterGoalText = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000004L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getSumLabel() : null;
        updateLiveDataRegistration(2, data);
        if (data != null) {
          adapterSumLabel = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000008L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getTeamSizeText() : null;
        updateLiveDataRegistration(3, data);
        if (data != null) {
          adapterTeamSizeText = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000010L) != 0) {
        // Slot 4's Boolean is read as is, so an unset value stays null rather than false.
        LiveData<Boolean> data = adapter != null ? adapter.getHasTrackingActions() : null;
        updateLiveDataRegistration(4, data);
        if (data != null) {
          adapterHasTrackingActions = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000020L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getStatusText() : null;
        updateLiveDataRegistration(5, data);
        if (data != null) {
          adapterStatusText = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000040L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getDailyTotalText() : null;
        updateLiveDataRegistration(6, data);
        if (data != null) {
          adapterDailyTotalText = data.getValue();
        }
      }
      // Flag 7 reads getHasCalendar into adapterHasAvailableDays. That value then sets the
      // visibility of dateRangeView, leaderboardList and tipView.
      if ((dirtyFlags & 0x3000080L) != 0) {
        LiveData<Boolean> data = adapter != null ? adapter.getHasCalendar() : null;
        updateLiveDataRegistration(7, data);
        if (data != null) {
          adapterHasAvailableDays = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000100L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getGoalLabel() : null;
        updateLiveDataRegistration(8, data);
        if (data != null) {
          adapterGoalLabel = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000200L) != 0) {
        LiveData<Boolean> data = adapter != null ? adapter.getHasMyRanking() : null;
        updateLiveDataRegistration(9, data);
        if (data != null) {
          adapterHasMyRanking = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3000400L) != 0) {
        // Unlike the text and Boolean reads, the number reads unbox straight into primitives.
        LiveData<Integer> data = adapter != null ? adapter.getRoundedPercent() : null;
        updateLiveDataRegistration(10, data);
        // safeUnbox turns a null Integer into 0. A missing view model, a missing LiveData or an
        // unset value all show as progress 0.
        adapterRoundedPercentGetValue = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
      }
      if ((dirtyFlags & 0x3000800L) != 0) {
        MutableLiveData<Double> data = adapter != null ? adapter.getValueToTrack() : null;
        updateLiveDataRegistration(11, data);
        // The Double is unboxed the same way, so an unset valueToTrack reaches setNumericText as
        // 0.0.
        adapterValueToTrackGetValue = ViewDataBinding.safeUnbox(data != null ? data.getValue() : null);
      }
      if ((dirtyFlags & 0x3001000L) != 0) {
        LiveData<Boolean> data = adapter != null ? adapter.getHasTeamEntries() : null;
        updateLiveDataRegistration(12, data);
        if (data != null) {
          adapterHasTeamEntries = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3002000L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getDeviceLinkText() : null;
        updateLiveDataRegistration(13, data);
        if (data != null) {
          adapterDeviceLinkText = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3004000L) != 0) {
        LiveData<Boolean> data = adapter != null ? adapter.getHasActivityProgress() : null;
        updateLiveDataRegistration(14, data);
        if (data != null) {
          adapterHasActivityProgress = data.getValue();
        }
      }
      // Flag 15 reads getMonthName into adapterErrorMessage, which is later passed to setText on
      // leaderboardList.
      if ((dirtyFlags & 0x3008000L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getMonthName() : null;
        updateLiveDataRegistration(15, data);
        if (data != null) {
          adapterErrorMessage = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3010000L) != 0) {
        LiveData<String> data = adapter != null ? adapter.getPercentLabel() : null;
        updateLiveDataRegistration(16, data);
        if (data != null) {
          adapterPercentLabel = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3020000L) != 0) {
        LiveData<Boolean> data = adapter != null ? adapter.getCanTrackDaily() : null;
        updateLiveDataRegistration(17, data);
        if (data != null) {
          adapterCanTrackDaily = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3040000L) != 0) {
        LiveData<Boolean> data = adapter != null ? adapter.isValidInput() : null;
        updateLiveDataRegistration(18, data);
        if (data != null) {
          adapterIsValidInput = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3080000L) != 0) {
        // Flag 19 reads getCanSubmitTracking into adapterCanAutoTrackFlag, which decides whether
        // trackButton is shown.
        LiveData<Boolean> data = adapter != null ? adapter.getCanSubmitTracking() : null;
        updateLiveDataRegistration(19, data);
        if (data != null) {
          adapterCanAutoTrackFlag = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3100000L) != 0) {
        // inputValue is a MutableLiveData, but it is only read here. No inverse listener writes it
        // back from a view.
        MutableLiveData<String> data = adapter != null ? adapter.getInputValue() : null;
        updateLiveDataRegistration(20, data);
        if (data != null) {
          adapterInputValue = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3200000L) != 0) {
        LiveData<Boolean> data = adapter != null ? adapter.getCanConnectDevice() : null;
        updateLiveDataRegistration(21, data);
        if (data != null) {
          adapterCanConnectDevice = data.getValue();
        }
      }
      if ((dirtyFlags & 0x3400000L) != 0) {
        // Flag 22 reads isValueInputVisible into adapterIsTrackingAllowed, which decides whether
        // inputField is shown.
        LiveData<Boolean> data = adapter != null ? adapter.isValueInputVisible() : null;
        updateLiveDataRegistration(22, data);
        if (data != null) {
          adapterIsTrackingAllowed = data.getValue();
        }
      }
    }

    // All Boolean flags may reach setGoneUnlessTrue as null: when the view model is missing, when
    // its LiveData is missing, or when the value is unset.
    if ((dirtyFlags & 0x3000010L) != 0) {
      // One flag drives a group of views together. For example, hasTrackingActions set to false or
      // null hides tabsView, trackActionsView and trackActionsLabel in the same pass.
      ViewUtils.setGoneUnlessTrue(this.tabsView, adapterHasTrackingActions);
      ViewUtils.setGoneUnlessTrue(this.trackActionsView, adapterHasTrackingActions);
      ViewUtils.setGoneUnlessTrue(this.trackActionsLabel, adapterHasTrackingActions);
    }
    if ((dirtyFlags & 0x3020000L) != 0) {
      // canTrackDaily hides or shows the invite section, the daily total text and the help view as
      // one group.
      ViewUtils.setGoneUnlessTrue(this.inviteSection, adapterCanTrackDaily);
      ViewUtils.setGoneUnlessTrue(this.dailyTotalView, adapterCanTrackDaily);
      ViewUtils.setGoneUnlessTrue(this.helpView, adapterCanTrackDaily);
    }
    if ((dirtyFlags & 0x3004000L) != 0) {
      // hasActivityProgress decides the visibility of eight views. Their text and progress values
      // are set by other flags, so a view can receive new text while it stays hidden.
      ViewUtils.setGoneUnlessTrue(this.deviceSection, adapterHasActivityProgress);
      ViewUtils.setGoneUnlessTrue(this.goalLabel, adapterHasActivityProgress);
      ViewUtils.setGoneUnlessTrue(this.percentLabel, adapterHasActivityProgress);
      ViewUtils.setGoneUnlessTrue(this.progressBar, adapterHasActivityProgress);
      ViewUtils.setGoneUnlessTrue(this.sumLabel, adapterHasActivityProgress);
      ViewUtils.setGoneUnlessTrue(this.titleView, adapterHasActivityProgress);
      ViewUtils.setGoneUnlessTrue(this.subtitleView, adapterHasActivityProgress);
      ViewUtils.setGoneUnlessTrue(this.lockIcon, adapterHasActivityProgress);
    }
    if ((dirtyFlags & 0x3000020L) != 0) {
      // TextViewBindingAdapter.setText leaves the view unchanged when the new text equals the text
      // it already shows.
      TextViewBindingAdapter.setText(this.mStatusLabel, adapterStatusText);
    }
    if ((dirtyFlags & 0x3000080L) != 0) {
      ViewUtils.setGoneUnlessTrue(this.dateRangeView, adapterHasAvailableDays);
      ViewUtils.setGoneUnlessTrue(this.leaderboardList, adapterHasAvailableDays);
      ViewUtils.setGoneUnlessTrue(this.tipView, adapterHasAvailableDays);
    }
    if ((dirtyFlags & 0x3008000L) != 0) {
      TextViewBindingAdapter.setText(this.leaderboardList, adapterErrorMessage);
    }
    if ((dirtyFlags & 0x3000040L) != 0) {
      TextViewBindingAdapter.setText(this.dailyTotalView, adapterDailyTotalText);
    }
    if ((dirtyFlags & 0x3200000L) != 0) {
      // Only deviceTrackerInfo depends on canConnectDevice.
      ViewUtils.setGoneUnlessTrue(this.deviceTrackerInfo, adapterCanConnectDevice);
    }
    if ((dirtyFlags & 0x3000002L) != 0) {
      TextViewBindingAdapter.setText(this.goalLabel, adapterGoalText);
    }
    if ((dirtyFlags & 0x3000100L) != 0) {
      // percentLabel takes its text from getGoalLabel, while sumLabel below takes its text from
      // getPercentLabel. The names are used as they stand.
      TextViewBindingAdapter.setText(this.percentLabel, adapterGoalLabel);
    }
    if ((dirtyFlags & 0x3000400L) != 0) {
      // Flag 10 sets only the progress value. The bar's visibility comes from hasActivityProgress.
      this.progressBar.setProgress(adapterRoundedPercentGetValue);
    }
    if ((dirtyFlags & 0x3010000L) != 0) {
      TextViewBindingAdapter.setText(this.sumLabel, adapterPercentLabel);
    }
    if ((dirtyFlags & 0x3000200L) != 0) {
      // hasMyRanking shows or hides the celebration view and the reward view, divider and label
      // together.
      ViewUtils.setGoneUnlessTrue(this.celebrationView, adapterHasMyRanking);
      ViewUtils.setGoneUnlessTrue(this.rewardView, adapterHasMyRanking);
      ViewUtils.setGoneUnlessTrue(this.rewardDivider, adapterHasMyRanking);
      ViewUtils.setGoneUnlessTrue(this.rewardLabel, adapterHasMyRanking);
    }
    if ((dirtyFlags & 0x3000001L) != 0) {
      TextViewBindingAdapter.setText(this.titleView, adapterCurrentValueText);
    }
    if ((dirtyFlags & 0x3000004L) != 0) {
      TextViewBindingAdapter.setText(this.subtitleView, adapterSumLabel);
    }
    if ((dirtyFlags & 0x3001000L) != 0) {
      // chartLabel is both hidden by hasTeamEntries and given teamSizeText below. These are
      // separate flags, so either one can change alone.
      ViewUtils.setGoneUnlessTrue(this.chartView, adapterHasTeamEntries);
      ViewUtils.setGoneUnlessTrue(this.chartLabel, adapterHasTeamEntries);
      ViewUtils.setGoneUnlessTrue(this.chartTop, adapterHasTeamEntries);
      ViewUtils.setGoneUnlessTrue(this.chartBottom, adapterHasTeamEntries);
      ViewUtils.setGoneUnlessTrue(this.chartDivider, adapterHasTeamEntries);
    }
    if ((dirtyFlags & 0x3000008L) != 0) {
      TextViewBindingAdapter.setText(this.chartLabel, adapterTeamSizeText);
    }
    if ((dirtyFlags & 0x3080000L) != 0) {
      ViewUtils.setGoneUnlessTrue(this.trackButton, adapterCanAutoTrackFlag);
    }
    // The listener is replaced only when flag 23 or flag 25 was set. Any other pass leaves the
    // current listener on the button.
    if (fragmentChanged) {
      this.trackButton.setOnClickListener(trackButtonClickListener);
    }
    if ((dirtyFlags & 0x3400000L) != 0) {
      ViewUtils.setGoneUnlessTrue(this.inputField, adapterIsTrackingAllowed);
    }
    if ((dirtyFlags & 0x3002000L) != 0) {
      // The input field's hint comes from deviceLinkText and is updated separately from its
      // numeric text.
      this.inputField.setHint(adapterDeviceLinkText);
    }
    if ((dirtyFlags & 0x3000800L) != 0) {
      // Writes the view model's number into the field. When the typed value has just been stored
      // by mProgressCallback, this is the same number coming back.
      ViewUtils.setNumericText(this.inputField, adapterValueToTrackGetValue);
    }
    if ((dirtyFlags & 0x2000000L) != 0) {
      // Runs only when flag 25 is set, which happens at construction or after invalidateAll, so
      // the watcher is not re-added on ordinary value changes. The three nulls mean no before, on
      // or after text listeners. Only the inverse listener is notified.
      TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, mProgressCallback);
    }
    if ((dirtyFlags & 0x3040000L) != 0) {
      // progressLabel's visibility follows isValidInput, and its text below comes from inputValue.
      ViewUtils.setGoneUnlessTrue(this.progressLabel, adapterIsValidInput);
    }
    if ((dirtyFlags & 0x3100000L) != 0) {
      TextViewBindingAdapter.setText(this.progressLabel, adapterInputValue);
    }
  }
  // A field id of 0 stands for a change of all properties.
  private boolean onChangeAdapterCurrentValueText(LiveData<java.lang.String> adapterCurrentValueText, int fieldId) {
    // Returning true tells the base class that this change needs a rebind. Any other field id is
    // ignored and returns false.
    if (fieldId == 0) {
      synchronized(this) {
        // The bit is ORed into the mask under the lock, so bits already waiting for the next
        // rebind are kept.
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterGoalText(LiveData<java.lang.String> adapterGoalText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterSumLabel(LiveData<java.lang.String> adapterSumLabel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterTeamSizeText(LiveData<java.lang.String> adapterTeamSizeText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterHasTrackingActions(LiveData<java.lang.Boolean> adapterHasTrackingActions, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterStatusText(LiveData<java.lang.String> adapterStatusText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterDailyTotalText(LiveData<java.lang.String> adapterDailyTotalText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterHasAvailableDays(LiveData<java.lang.Boolean> adapterHasAvailableDays, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterGoalLabel(LiveData<java.lang.String> adapterGoalLabel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterHasMyRanking(LiveData<java.lang.Boolean> adapterHasMyRanking, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterRoundedPercent(LiveData<java.lang.Integer> adapterRoundedPercent, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }
  /**
   * This observer also fires when mProgressCallback writes a typed value into valueToTrack.
   */
  private boolean onChangeAdapterValueToTrack(MutableLiveData<java.lang.Double> adapterValueToTrack, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterHasTeamEntries(LiveData<java.lang.Boolean> adapterHasTeamEntries, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterDeviceLinkText(LiveData<java.lang.String> adapterDeviceLinkText, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterHasActivityProgress(LiveData<java.lang.Boolean> adapterHasActivityProgress, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x4000L;
      }
      return true;
    }
    return false;
  }
  /**
   * Slot 15 holds the LiveData returned by getMonthName. This handler sets its flag 0x8000.
   */
  private boolean onChangeAdapterErrorMessage(LiveData<java.lang.String> adapterErrorMessage, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x8000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterPercentLabel(LiveData<java.lang.String> adapterPercentLabel, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x10000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterCanTrackDaily(LiveData<java.lang.Boolean> adapterCanTrackDaily, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x20000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterIsValidInput(LiveData<java.lang.Boolean> adapterIsValidInput, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x40000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterCanAutoTrackFlag(LiveData<java.lang.Boolean> adapterCanAutoTrackFlag, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x80000L;
      }
      return true;
    }
    return false;
  }
  /**
   * Slot 20, the inputValue LiveData, raises flag 0x100000, which updates progressLabel's text on
   * the next pass.
   */
  private boolean onChangeAdapterInputValue(MutableLiveData<java.lang.String> adapterInputValue, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x100000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterCanConnectDevice(LiveData<java.lang.Boolean> adapterCanConnectDevice, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x200000L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeAdapterIsTrackingAllowed(LiveData<java.lang.Boolean> adapterIsTrackingAllowed, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x400000L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, java.lang.Object object, int fieldId) {
    // The slot number is the one given to updateLiveDataRegistration for that LiveData, and each
    // handler sets bit 1 << slot. For example, slot 10 sets 0x400, which selects the
    // roundedPercent read and the progress bar update. An unknown slot returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeAdapterCurrentValueText((LiveData<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeAdapterGoalText((LiveData<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeAdapterSumLabel((LiveData<java.lang.String>) object, fieldId);
      case 3 :
        return onChangeAdapterTeamSizeText((LiveData<java.lang.String>) object, fieldId);
      case 4 :
        return onChangeAdapterHasTrackingActions((LiveData<java.lang.Boolean>) object, fieldId);
      case 5 :
        return onChangeAdapterStatusText((LiveData<java.lang.String>) object, fieldId);
      case 6 :
        return onChangeAdapterDailyTotalText((LiveData<java.lang.String>) object, fieldId);
      case 7 :
        return onChangeAdapterHasAvailableDays((LiveData<java.lang.Boolean>) object, fieldId);
      case 8 :
        return onChangeAdapterGoalLabel((LiveData<java.lang.String>) object, fieldId);
      case 9 :
        return onChangeAdapterHasMyRanking((LiveData<java.lang.Boolean>) object, fieldId);
      case 10 :
        return onChangeAdapterRoundedPercent((LiveData<java.lang.Integer>) object, fieldId);
      case 11 :
        return onChangeAdapterValueToTrack((MutableLiveData<java.lang.Double>) object, fieldId);
      case 12 :
        return onChangeAdapterHasTeamEntries((LiveData<java.lang.Boolean>) object, fieldId);
      case 13 :
        return onChangeAdapterDeviceLinkText((LiveData<java.lang.String>) object, fieldId);
      case 14 :
        return onChangeAdapterHasActivityProgress((LiveData<java.lang.Boolean>) object, fieldId);
      case 15 :
        return onChangeAdapterErrorMessage((LiveData<java.lang.String>) object, fieldId);
      case 16 :
        return onChangeAdapterPercentLabel((LiveData<java.lang.String>) object, fieldId);
      case 17 :
        return onChangeAdapterCanTrackDaily((LiveData<java.lang.Boolean>) object, fieldId);
      case 18 :
        return onChangeAdapterIsValidInput((LiveData<java.lang.Boolean>) object, fieldId);
      case 19 :
        return onChangeAdapterCanAutoTrackFlag((LiveData<java.lang.Boolean>) object, fieldId);
      case 20 :
        return onChangeAdapterInputValue((MutableLiveData<java.lang.String>) object, fieldId);
      case 21 :
        return onChangeAdapterCanConnectDevice((LiveData<java.lang.Boolean>) object, fieldId);
      case 22 :
        return onChangeAdapterIsTrackingAllowed((LiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }

  @Override
  public void setHandlers(TrackerOverviewFragment.Handlers Handlers) {
    // The field is assigned before its flag is raised, so the rebind that the flag triggers reads
    // the new handlers.
    this.fragment = Handlers;
    synchronized(this) {
      // Flag 23 alone refreshes only the track button's click listener. No LiveData is read again.
      mDirtyFlags |= 0x800000L;
    }
    // 21 is the variable id for the handlers, the same id that setVariable routes to this method.
    notifyPropertyChanged(21);
    super.requestRebind();
  }
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Variable id 21 goes to the handlers and 65 goes to the view model. Any other id returns
    // false, which tells the caller this layout has no such variable.
    if (variableId == 21) {
      setHandlers((TrackerOverviewFragment.Handlers) variable);
    } else if (variableId == 65) {
      setAdapter((TrackerViewModel) variable);
    } else {
      return false;
    }
    return true;
  }
  @Override
  public void setAdapter(TrackerViewModel TrackerViewModel) {
    // A new view model, or null, takes effect at the next rebind. At that point every LiveData
    // observer is moved to the new object's LiveData or released.
    this.adapter = TrackerViewModel;
    synchronized(this) {
      // Flag 24 is included in every LiveData read mask, so it re-reads all 23 values. It is not
      // part of the listener mask 0x2800000.
      mDirtyFlags |= 0x1000000L;
    }
    // 65 is the view model's variable id, the same one setVariable checks.
    notifyPropertyChanged(65);
    super.requestRebind();
  }
    /**
     * Forwards track button clicks to whichever handlers object was last bound. The binding keeps
     * one instance and only swaps its presenter.
     */
    public static class TrackerPresenterClickListener implements View.OnClickListener {
        private TrackerOverviewFragment.Handlers presenter;
        public TrackerPresenterClickListener bind(TrackerOverviewFragment.Handlers presenter) {
            this.presenter = presenter;
            // Returns null for a null presenter, so the button is given no listener instead of one
            // that has nothing to call.
            return (presenter == null) ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Passes the clicked view to the handlers object stored by the most recent bind.
            presenter.onTrackButtonClicked(arg0);
        }
    }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): adapter.currentValueText
      flag 1 (0x2L): adapter.goalText
      flag 2 (0x4L): adapter.sumLabel
      flag 3 (0x8L): adapter.teamSizeText
      flag 4 (0x10L): adapter.hasTrackingActions
      flag 5 (0x20L): adapter.statusText
      flag 6 (0x40L): adapter.dailyTotalText
      flag 7 (0x80L): adapter.hasCalendar
      flag 8 (0x100L): adapter.goalLabel
      flag 9 (0x200L): adapter.hasMyRanking
      flag 10 (0x400L): adapter.roundedPercent
      flag 11 (0x800L): adapter.valueToTrack
      flag 12 (0x1000L): adapter.hasTeamEntries
      flag 13 (0x2000L): adapter.deviceLinkText
      flag 14 (0x4000L): adapter.hasActivityProgress
      flag 15 (0x8000L): adapter.monthName
      flag 16 (0x10000L): adapter.percentLabel
      flag 17 (0x20000L): adapter.canTrackDaily
      flag 18 (0x40000L): adapter.isValidInput
      flag 19 (0x80000L): adapter.canSubmitTracking
      flag 20 (0x100000L): adapter.inputValue
      flag 21 (0x200000L): adapter.canConnectDevice
      flag 22 (0x400000L): adapter.isValueInputVisible
      flag 23 (0x800000L): fragment
      flag 24 (0x1000000L): adapter
      flag 25 (0x2000000L): null
    flag mapping end*/
}
