/*
 * Adds what activatable components share: enabled and locked flags, abstract getters for title,
 * data binding, preset style, alignment and label, and a suspend execute that runs the action
 * through an ActionsDelegate and returns a Boolean. Locking is inherited from any chain of
 * MultiAction parents. Equality extends the BaseComponent check with the enabled flag and the
 * abstract getters.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.ViewModel
import com.prilavik.one.logging.AppLogger
import com.prilavik.one.views.AppFieldLayout
import org.json.JSONObject

/**
 * Base class for component types that can be activated.
 */
abstract class FieldComponent<T : AppFieldLayout<*>> : BaseComponent<T> {
    enum class PresetStyle {
        Outlined,

        Borderless,

        Filled;

        companion object {
            /**
             * Index 0 is Outlined, 1 is Borderless and 2 is Filled. An index of 3 or more is
             * logged and falls back to Outlined.
             */
            fun fromValue(index: Int): PresetStyle {
                return if (index < values().size) {
                    values()[index]
                } else {
                    AppLogger.logEvent(
                        "Unrecognized value for PresetStyle. Needs to be smaller than " + values().size + ". Actual value was: " + index
                    )
                    Outlined
                }
            }
        }
    }

    /**
     * Both flags start false. enabled takes part in equals and hashCode, while locked does not.
     */
    private var enabled = false
    private var locked = false
    open fun isEnabled(): Boolean {
        return enabled
    }

    open fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    open fun isEffectivelyLocked(): Boolean {
        val parent = parent
        // Evaluates as (parent is MultiAction && parent locked) || locked and recurses up
        // consecutive MultiAction parents. An action inside MultiAction A, which sits inside a
        // locked MultiAction B, is locked even when neither it nor A is. The walk stops at the
        // first parent that is not a MultiAction.
        return parent is MultiAction && parent.isEffectivelyLocked() || locked
    }

    open fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    abstract fun getTitle(): String?
    abstract fun getDataBinding(): ImageControl?
    abstract fun getPresetStyle(): PresetStyle?
    abstract fun getAlignment(): Alignment?
    abstract fun getLabel(): String?
    abstract suspend fun execute(
        context: Context,
        actionsDelegate: ActionsDelegate,
        viewModel: ViewModel,
        actionQueue: ActionsDelegate.ActionQueue
    ): Boolean

    protected constructor(parent: BaseComponent<*>?) : super(parent)
    constructor(json: JSONObject, version: Int, parent: BaseComponent<*>?) : super(json, version, parent)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        other as FieldComponent<*>
        // Compares through the getters, so a subclass that overrides isEnabled, as MultiAction
        // does, is compared by its own value.
        if (isEnabled() != other.isEnabled()) return false
        if (getTitle() != other.getTitle()) return false
        if (getDataBinding() != other.getDataBinding()) return false
        if (getPresetStyle() != other.getPresetStyle()) return false
        if (getAlignment() != other.getAlignment()) return false
        if (getLabel() != other.getLabel()) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (getTitle()?.hashCode() ?: 0)
        result = 31 * result + (getDataBinding()?.hashCode() ?: 0)
        result = 31 * result + (getPresetStyle()?.hashCode() ?: 0)
        result = 31 * result + (getAlignment()?.hashCode() ?: 0)
        result = 31 * result + (getLabel()?.hashCode() ?: 0)
        result = 31 * result + (if (isEnabled()) 1 else 0)
        return result
    }
}
