/*
 * Turns a JSON control description into the matching BaseComponent subclass. Every public entry
 * point funnels into createFromJson, which picks the type key by schema version unless a forced
 * type is given. The type string is then mapped to a constructor that receives the JSON, the
 * version and the optional parent. Input without a usable type, or with an unknown type, is logged
 * and yields null instead of throwing.
 */
package com.prilavik.one.controls

import com.prilavik.one.common.Logger
import com.prilavik.one.logging.AppLogger
import org.json.JSONObject

object ControlFactory {

    /**
     * Creates a top-level control with no parent.
     */
    fun create(json: JSONObject, version: Int): BaseComponent<*>? {
        return createFromJson(json, version, null, null)
    }

    /**
     * Creates a control nested under the given parent, which is passed on to the new control's
     * constructor.
     */
    fun createChild(json: JSONObject, version: Int, parent : BaseComponent<*>): BaseComponent<*>? {
        return createFromJson(json, version, parent, null)
    }

    /**
     * A null json yields null without logging. A non-null forceType skips the JSON type lookup
     * entirely.
     */
    fun createFromJson(
        json: JSONObject?,
        version: Int,
        parent: BaseComponent<*>?,
        forceType: String?
    ): BaseComponent<*>? {
        val jsonObject = json ?: return null

        // Versions below 4 read TypeInfo and later ones read Type. For example,
        // {"TypeInfo":"Label"} gives a LabelControl at version 3 but null at version 4, because
        // Type is absent. isNull also covers missing keys, so getString is only reached when a
        // value is present.
        val type = forceType ?: if (version < 4) {
            if (jsonObject.isNull("TypeInfo")) {
                null
            } else {
                jsonObject.getString("TypeInfo")
            }
        } else {
            if (jsonObject.isNull("Type")) {
                null
            } else {
                jsonObject.getString("Type")
            }
        }

        if (type == null) {
            AppLogger.logEvent("Could not find type info in provided JSON: $json")
            return null
        }

        // Many types accept two names, such as Label and AppLabelField. The name alone decides the
        // class, whatever the version, so either name works under both schemas.
        return when (type) {
            "FooterControl" ->  LayoutContainer.Footer(jsonObject, version, parent)
            "FooterCellControl" -> RowControl.CellRowControl(jsonObject, version, parent)
            "FooterRowControl" -> LayoutRow.FooterRow(jsonObject, version, parent)
            "LayoutRow" -> LayoutRow(jsonObject, version, parent)
            "LayoutContainer" -> LayoutContainer(jsonObject, version, parent)
            "LayoutCell" -> RowControl(jsonObject, version, parent)

            "Label", "AppLabelField" -> LabelControl(jsonObject, version, parent)
            "Image", "AppImageField" -> ImageControl(jsonObject, version, parent)
            "Link", "AppLinkField" -> LinkControl(jsonObject, version, parent)
            "Video" -> VideoField(jsonObject, version, parent)
            "AppSimpleListField", "SimpleList" -> ListControl(jsonObject, version, parent)
            "AppMultiActionField", "MultiAction" -> MultiAction(jsonObject, version, parent)
            "AppSelectPictureField", "PhotoSelect" -> PhotoSelectAction(jsonObject, version, parent)
            "AppTabSectionField", "TabSection" -> ContentPanel(jsonObject, version, parent)
            "AppFormattedField", "Formatted" -> FormattedControl(jsonObject, version, parent)
            "Picker", "AppPickerField" -> SelectControl(jsonObject, version, parent)
            "AppMapField", "Map" -> MapField(jsonObject, version, parent)
            "AppPhoneCallField", "Phone" -> PhoneAction(jsonObject, version, parent)
            "Section", "AppSectionField" -> SectionControl(jsonObject, version, parent)
            "Date", "AppDateField" -> DateAction(jsonObject, version, parent)
            "Email", "AppEMailField" -> EmailControl(jsonObject, version, parent)
            "TextBox", "AppTextField" -> TextBoxControl(jsonObject, version, parent)

            "Audio" -> AudioComponent(jsonObject, version, parent)
            "Progress" -> ProgressControl(jsonObject, version, parent)
            "Poll" -> PollControl(jsonObject, version, parent)
            "Chart" -> ChartControl(jsonObject, version, parent)
            "Carousel" -> CarouselControl(jsonObject, version, parent)
            "Invoke", "InvokeAction" -> NamedAction(jsonObject, version, parent)
            "List", "AppListField" -> ListItemActions(jsonObject, version, parent)
            "Web", "AppWebField" -> WebComponent(jsonObject, version, parent)
            "CalendarWeek" -> CalendarComponent(jsonObject, version, parent)

            "Share" -> FieldElement(jsonObject, version, parent)
            "V4Action" -> ImageTextField(jsonObject, version, parent)
            "Navigate", "NavigateAction" -> NavigateAction(jsonObject, version, parent)
            "Alert", "AlertAction" -> MessageAction(jsonObject, version, parent)
            "AppSearchField", "Search" -> SearchControl(jsonObject, version, parent)

            "ConfirmInvoke", "ConfirmInvokeAction" -> ConfirmAction(jsonObject, version, parent)

            "SetViewModelDataAction", "SetData" -> SetDataAction(jsonObject, version, parent)
            "OpenApp", "AppLinkToAppField" -> OpenAppActionData(jsonObject, version, parent)
            "Document" -> DocumentAction(jsonObject, version, parent)


            "Switch", "AppBoolField" -> SelectableTextControl(jsonObject, version, parent)


            "CardTitle" -> CardTitleControl(jsonObject, version, parent)
            "GoBackAction","GoBack" -> ActionControl(jsonObject, version, parent)
            "OpenCard" ->  OpenCardActionData(jsonObject, version, parent)
            "OpenChat" -> ChatAction(jsonObject, version, parent)
            "GoToDetail" -> TextControl(jsonObject, version, parent)

            "Social" -> SocialControl(jsonObject, version, parent)

            else -> {
                // Unknown names are logged and return null, so callers must handle a missing
                // control.
                AppLogger.logEvent("Unrecognized control type: $type")
                null
            }
        }
    }

    /**
     * Builds a parentless control under the given type name, ignoring any type stored in the JSON.
     */
    fun createOfType(json: JSONObject, version: Int, forceType: String): BaseComponent<*>? {
        return createFromJson(json, version, null, forceType)
    }
}
