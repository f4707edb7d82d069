/*
 * Reads an email control's body, address and subject from JSON, taking the address from a key
 * chosen by the index, and builds an EmailField to show it. Running the control hands it to the
 * actions delegate as a link action. Equality and hashing add the three strings to the base
 * class's checks.
 */
package com.prilavik.one.controls

import android.content.Context
import com.prilavik.one.actions.ActionExecutor
import com.prilavik.one.actions.ActionsDelegate
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.ViewModel
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.views.EmailField
import com.prilavik.one.views.FullScreenWebControl
import org.json.JSONObject

/**
 * Represents an Email control, which renders as an `EmailField` in the mobile app.
 */
class EmailControl: ActionAwareField<EmailField> {

    val body: String?
    val emailAddress: String?
    val subject: String?

    constructor(json: JSONObject, index: Int, parent: BaseComponent<*>?) : super(json, index, parent) {
        // isNull is true both for a missing key and for a JSON null, so getString only runs when a
        // value exists and an absent Body becomes null instead of throwing.
        this.body = if (json.isNull("Body")) null else json.getString("Body")
        // An index below 4 reads the address from "EMail", otherwise from "EmailAddress"; for
        // example, index 3 reads "EMail" and index 4 reads "EmailAddress".
        val getEmailAddress = if (index < 4) "EMail" else "EmailAddress"
        this.emailAddress = if (json.isNull(getEmailAddress)) null else json.getString(getEmailAddress)
        this.subject = if (json.isNull("Subject")) null else json.getString("Subject")
    }

    override suspend fun execute(context: Context, actionsDelegate: ActionsDelegate, viewModel: ViewModel, actionQueue: ActionsDelegate.ActionQueue): Boolean {

        // This control is passed as the link action, and the delegate's Boolean is returned
        // unchanged.
        return actionsDelegate.executeLinkAction(context, this, viewModel, actionQueue)
    }
    override fun createView(context: Context, cloudApplication: CloudApplication, viewModel: ViewModel?, container: FullScreenWebControl, actionsContext: ActionExecutor, metricsId: Metrics.MetricsId): EmailField =
        EmailField(context, cloudApplication, this, viewModel, metricsId, actionsContext)

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        // Comparing exact classes means an instance of a subclass is never equal to an
        // EmailControl.
        if (other == null || javaClass != other.javaClass) return false
        // The base fields must match before the three email strings are compared.
        if (!super.equals(other)) return false

        val that = other as EmailControl

        return (this.body == that.body
                && this.emailAddress == that.emailAddress
                && this.subject == that.subject)
    }

    override fun hashCode(): Int {
        // The same fields that equals compares are hashed here, with null counted as 0, so equal
        // controls get equal hashes.
        var result = super.hashCode()
        result = 31 * result + (body?.hashCode() ?: 0)
        result = 31 * result + (emailAddress?.hashCode() ?: 0)
        result = 31 * result + (subject?.hashCode() ?: 0)
        return result
    }
}
