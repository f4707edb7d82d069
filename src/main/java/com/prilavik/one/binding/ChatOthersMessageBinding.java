/*
 * Binds a chat message row made of an actor icon, a text view, a footer and an included content
 * layout. The setters store followUp or message, set a dirty bit and request a rebind.
 * executeBindings later applies only the parts whose bits are set, then always runs the included
 * binding. That child binding follows this one for lifecycle owner, invalidation and pending
 * state. Dirty bits are read and cleared under the object's lock, so a setter on another thread is
 * not lost.
 */
package com.prilavik.one.binding;

import android.view.View;
import android.util.SparseIntArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.ViewUtils;

/**
 * DataBindingImpl for the chat others message layout.
 */
public class ChatOthersMessageBinding extends ChatOthersMessageBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;

    static {
        // Five binding slots. The include sits inside the view in slot 2 (footerLayout), and its
        // binding lands in slot 4, which the constructor hands to the base class as
        // contentBinding.
        includes = new ViewDataBinding.IncludedLayouts(5);
        includes.setIncludes(2, new String[]{"chat_conversation_message_content"}, new int[]{4}, new int[]{R.layout.chat_conversation_message_content});
        viewsWithIds = null;
    }
    // views
    private final ConstraintLayout rootLayout;
    private final LinearLayout footerLayout;
    private final TextView timeText;
    // dirty flag
    private long dirtyFlags = -1;

    /**
     * Constructor for the layout
     *
     * @param bindingComponent component
     * @param root root layout
     */
    public ChatOthersMessageBinding(DataBindingComponent bindingComponent,
                              View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }

    /**
     * Constructor for the layout
     *
     * @param bindingComponent component
     * @param root root layout
     * @param bindings objects bindings
     */
    private ChatOthersMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, used for the included content binding. Slot 1 becomes actorIcon
        // and slot 4 the included binding.
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (PlaceholderBinding) bindings[4]
        );

        // Clears the tag that mapBindings used to locate each bound view.
        this.actorIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.footerLayout = (LinearLayout) bindings[2];
        this.footerLayout.setTag(null);
        this.timeText = (TextView) bindings[3];
        this.timeText.setTag(null);

        setRootTag(root);
        // Sets only the 0x8 bit, which both masks in executeBindings include, so the first pass
        // applies every value and the included layout is invalidated too.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onContentChanged((PlaceholderBinding)object, fieldId);
        }
        return false;
    }

    private boolean onContentChanged(PlaceholderBinding content, int fieldId) {
        // Only field id 0 sets the content bit and returns true; any other id leaves the flags
        // alone.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included layout uses the same lifecycle owner as this row.
        this.contentBinding.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Set followUp
     * @param FollowUp
     */
    @Override
    public void setFollowUp(boolean FollowUp) {

        this.followUp = FollowUp;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();

    }

    /**
     * Set message
     * @param Message
     */
    @Override
    public void setMessage(String Message) {

        this.message = Message;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();

    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 27 goes to setFollowUp and 45 to setMessage; any other id returns false. A null for
        // id 27 throws when it is unboxed to boolean.
        if (27 == variableId) {
            setFollowUp((Boolean) variable);
        } else if (45 == variableId) {
            setMessage((String) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Bits are 0x1 content, 0x2 followUp, 0x4 message and 0x8 invalidate all. So 0xa is followUp
     * or all, and 0xc is message or all.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and resetting in one locked step means a setter that runs during this pass
            // sets a fresh bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean followUp = this.followUp;
        boolean inverseOfFollowUp = false;
        String message = this.message;

        // Example: after only setMessage the flags are 0x4. 0x4 & 0xa is 0, so visibility is left
        // alone, while 0x4 & 0xc selects the text update.
        if ((dirtyFlags & 0xaL) != 0) {
            inverseOfFollowUp = !followUp;
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // setGoneUnlessTrue shows the view when the value is true.
            ViewUtils.setGoneUnlessTrue(this.actorIcon, inverseOfFollowUp);
            ViewUtils.setGoneUnlessTrue(this.timeText, inverseOfFollowUp);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.timeText, message);
        }
        // Runs on every pass, whatever bits are set, so pending changes inside the included layout
        // are applied as well.
        ViewDataBinding.executeBindingsOn(this.contentBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout counts as pending for this row.
        if (contentBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x8L;
        }
        this.contentBinding.invalidateAll();
        requestRebind();
    }
}
