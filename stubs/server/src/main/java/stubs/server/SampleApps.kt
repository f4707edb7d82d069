// Stand-in back end: sample card definitions and micro apps (engine 9 JSON), kept small on purpose.
// Their methods (execute/method) are answered in CardRoutes.kt.
package stubs.server

/** Card definitions served by `app/cards`; a card's AppId names one of them. */
val sampleDefinitions = listOf(
    """{"Id": "demo.news", "Name": "News", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "CardType": 1, "IsDismissable": true, "IsOfflineModeSupported": true,
 "CardHeader": {"CardTypeLabel": {"Text": "News"}, "CardActionLabel": {"Text": "Read more"}},
 "InitialScreen": "SummaryScreen",
 "ViewModels": [
  {"Name": "NewsVM", "DataFields": [
    {"Name": "headline", "IsList": false, "Type": "String"},
    {"Name": "body", "IsList": false, "Type": "String"},
    {"Name": "imageUrl", "IsList": false, "Type": "String"},
    {"Name": "SocialMetadata", "IsList": false, "Type": "SocialVM"}], "Actions": []},
  {"Name": "SocialVM", "DataFields": [
    {"Name": "CardId", "IsList": false, "Type": "String"},
    {"Name": "LikedByUser", "IsList": false, "Type": "Boolean"},
    {"Name": "LikesCount", "IsList": false, "Type": "Int32"},
    {"Name": "CommentsCount", "IsList": false, "Type": "Int32"}], "Actions": []}],
 "Screens": [
  {"Name": "SummaryScreen", "ViewModelName": "NewsVM", "Content": {"Top": [
    {"Type": "CardTitle", "Id": "title"},
    {"Type": "Image", "Id": "image", "ImageType": 0, "Url": "{imageUrl}", "IsProxied": false},
    {"Type": "Label", "Id": "headline", "Text": "{headline}"},
    {"Type": "Social", "Id": "social", "DisplayMode": 0}],
   "Actions": [
    {"Type": "GoToDetail", "Id": "details", "Text": "Details"},
    {"Type": "Share", "Id": "share", "Text": "{headline}: read it in the app"}]}},
  {"Name": "DetailScreen", "ViewModelName": "NewsVM", "AppHeader": {"Title": "News"}, "Content": {"Top": [
    {"Type": "Label", "Id": "headline", "Text": "{headline}"},
    {"Type": "Image", "Id": "image", "ImageType": 0, "Url": "{imageUrl}", "IsProxied": false},
    {"Type": "Label", "Id": "body", "Text": "{body}"},
    {"Type": "Social", "Id": "social", "DisplayMode": 1}]}}]}""",

    """{"Id": "demo.task", "Name": "Task", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "CardType": 0, "IsDismissable": false, "IsOfflineModeSupported": false,
 "CardHeader": {"CardTypeLabel": {"Text": "Task"}, "CardActionLabel": {"Text": "Decide"}},
 "InitialScreen": "SummaryScreen",
 "ViewModels": [
  {"Name": "TaskVM", "DataFields": [
    {"Name": "details", "IsList": false, "Type": "String"},
    {"Name": "status", "IsList": false, "Type": "String"}],
   "Actions": [
    {"Name": "Approve", "ServiceName": "Tasks", "Parameters": [{"Name": "status", "Direction": 1, "Mapping": "status"}]},
    {"Name": "Reject", "ServiceName": "Tasks", "Parameters": [{"Name": "status", "Direction": 1, "Mapping": "status"}]}]}],
 "Screens": [
  {"Name": "SummaryScreen", "ViewModelName": "TaskVM", "Content": {"Top": [
    {"Type": "CardTitle", "Id": "title"},
    {"Type": "Label", "Id": "details", "Text": "{details}"},
    {"Type": "Label", "Id": "status", "Text": "Status: {status}"}],
   "Actions": [
    {"Type": "Invoke", "Id": "approve", "Text": "Approve", "ActionName": "Approve"},
    {"Type": "ConfirmInvoke", "Id": "reject", "Text": "Reject", "ActionName": "Reject",
     "ConfirmTitle": "Reject", "ConfirmMessage": "Reject this request?",
     "AlertContinueTitle": "Reject", "AlertCancelTitle": "Cancel"}]}}]}""",

    """{"Id": "demo.post", "Name": "Post", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "CardType": 1, "IsDismissable": true, "IsOfflineModeSupported": true,
 "CardHeader": {"CardTypeLabel": {"Text": "Post"}, "CardActionLabel": {"Text": "Open"}},
 "InitialScreen": "SummaryScreen",
 "ViewModels": [
  {"Name": "PostVM", "DataFields": [
    {"Name": "message", "IsList": false, "Type": "String"},
    {"Name": "imageUrl", "IsList": false, "Type": "String"},
    {"Name": "isQuestion", "IsList": false, "Type": "Boolean"},
    {"Name": "SocialMetadata", "IsList": false, "Type": "SocialVM"}], "Actions": []},
  {"Name": "SocialVM", "DataFields": [
    {"Name": "CardId", "IsList": false, "Type": "String"},
    {"Name": "LikedByUser", "IsList": false, "Type": "Boolean"},
    {"Name": "LikesCount", "IsList": false, "Type": "Int32"},
    {"Name": "CommentsCount", "IsList": false, "Type": "Int32"}], "Actions": []}],
 "Screens": [
  {"Name": "SummaryScreen", "ViewModelName": "PostVM", "Content": {"Top": [
    {"Type": "CardTitle", "Id": "title"},
    {"Type": "Label", "Id": "message", "Text": "{message}"},
    {"Type": "Image", "Id": "image", "ImageType": 0, "Url": "{imageUrl}", "IsProxied": false},
    {"Type": "Social", "Id": "social", "DisplayMode": 0}]}}]}""",

    """{"Id": "demo.tracker", "Name": "Activity", "Version": "1", "EngineVersion": "9", "CategoryAppId": 9,
 "CardType": 1, "IsDismissable": false, "IsOfflineModeSupported": false,
 "CardHeader": {"CardTypeLabel": {"Text": "Activity"}, "CardActionLabel": {"Text": "Track"}},
 "InitialScreen": "SummaryScreen",
 "ViewModels": [{"Name": "ActivityVM", "DataFields": [
    {"Name": "title", "IsList": false, "Type": "String"},
    {"Name": "description", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "SummaryScreen", "ViewModelName": "ActivityVM", "Content": {"Top": [
    {"Type": "CardTitle", "Id": "title"},
    {"Type": "Label", "Id": "description", "Text": "{description}"}]}},
  {"Name": "MiniSummaryScreen", "ViewModelName": "ActivityVM", "NavigationTarget": "**Tracker", "Content": {"Top": [
    {"Type": "Label", "Id": "title", "Text": "{title}"}]}}]}""",

    """{"Id": "demo.survey", "Name": "Survey", "Version": "1", "EngineVersion": "9", "CategoryAppId": 9,
 "CardType": 1, "IsDismissable": false, "IsOfflineModeSupported": false,
 "CardHeader": {"CardTypeLabel": {"Text": "Survey"}, "CardActionLabel": {"Text": "Start"}},
 "InitialScreen": "SummaryScreen",
 "ViewModels": [{"Name": "ActivityVM", "DataFields": [
    {"Name": "title", "IsList": false, "Type": "String"},
    {"Name": "description", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "SummaryScreen", "ViewModelName": "ActivityVM", "Content": {"Top": [
    {"Type": "CardTitle", "Id": "title"},
    {"Type": "Label", "Id": "description", "Text": "{description}"}]}},
  {"Name": "MiniSummaryScreen", "ViewModelName": "ActivityVM", "NavigationTarget": "**ListeningTools", "Content": {"Top": [
    {"Type": "Label", "Id": "title", "Text": "{title}"}]}}]}"""
)

/**
 * Micro apps. `demo.app` (Notes, routing id Demo.Notes.App): a list with its methods, search, refresh,
 * a footer and a second screen. `demo.controls` (Showcase; no routing id, so it opens by app id):
 * every control type on three tabs, and a map with the current position, which a label shows.
 * `demo.actions` (Actions, routing id Demo.Actions.App): every action type. The badges app (routing
 * id Briribex.Badges.App, version "3").
 */
val sampleApps = listOf(
    """{"Id": "demo.app", "Name": "Notes", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "RoutingId": "Demo.Notes.App", "RefreshCardStreamOnExit": false, "InitialScreen": "Main",
 "ViewModels": [
  {"Name": "MainVM", "DataFields": [
    {"Name": "newNote", "IsList": false, "Type": "String"},
    {"Name": "query", "IsList": false, "Type": "String"},
    {"Name": "items", "IsList": true, "Type": "ItemVM"}],
   "Actions": [
    {"Name": "Load", "ServiceName": "Notes", "Parameters": [{"Name": "items", "Direction": 1, "Mapping": "items"}]},
    {"Name": "Add", "ServiceName": "Notes", "Parameters": [
      {"Name": "text", "Direction": 2, "Mapping": "newNote"},
      {"Name": "items", "Direction": 1, "Mapping": "items"}]},
    {"Name": "Search", "ServiceName": "Notes", "Parameters": [
      {"Name": "query", "Direction": 0, "Mapping": "query"},
      {"Name": "items", "Direction": 1, "Mapping": "items"}]},
    {"Name": "Fail", "ServiceName": "Notes", "Parameters": []}]},
  {"Name": "ItemVM", "DataFields": [
    {"Name": "title", "IsList": false, "Type": "String"},
    {"Name": "author", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "Main", "ViewModelName": "MainVM", "BackgroundStyle": "None", "AppHeader": {"Title": "Notes"},
   "InitialAction": {"Type": "Invoke", "ActionName": "Load"},
   "RefreshAction": {"Type": "Invoke", "ActionName": "Load"},
   "AppBar": {"Buttons": [{"Type": "Navigate", "Id": "footerAbout", "Text": "About the app", "TargetScreen": "About", "ClearStack": false}]},
   "Content": {
    "SearchField": {"Type": "Search", "Id": "search", "SearchText": "query", "WatermarkText": "Search notes",
     "SearchAction": {"Type": "Invoke", "ActionName": "Search"}},
    "Top": [
    {"Type": "Label", "Id": "intro", "Text": "Notes shared by your team"},
    {"Type": "SimpleList", "Id": "list", "DataSource": "items", "EmptyText": "No notes yet",
     "Template": [{"Type": "Label", "Text": "{title}"}, {"Type": "Label", "Text": "{author}"}]},
    {"Type": "TextBox", "Id": "note", "Value": "{newNote}", "Label": "New note", "WatermarkText": "Write a note",
     "Height": 1, "IsPassword": false, "KeyboardType": 0},
    {"Type": "Invoke", "Id": "add", "Text": "Add note", "ActionName": "Add"},
    {"Type": "Invoke", "Id": "fail", "Text": "Call a broken system", "ActionName": "Fail"},
    {"Type": "Navigate", "Id": "about", "Text": "About", "TargetScreen": "About", "ClearStack": false, "PresetStyle": 2}]}},
  {"Name": "About", "ViewModelName": "MainVM", "AppHeader": {"Title": "About"}, "Content": {"Top": [
    {"Type": "Label", "Id": "about", "Text": "A sample app of the stand-in server. Notes live in its memory."},
    {"Type": "Alert", "Id": "info", "Text": "Info", "Message": "Nothing is stored on the device."},
    {"Type": "GoBack", "Id": "back", "Text": "Back"}]}}]}""",

    """{"Id": "demo.controls", "Name": "Showcase", "Version": "2", "EngineVersion": "9", "CategoryAppId": 7,
 "RefreshCardStreamOnExit": false, "InitialScreen": "Main",
 "ViewModels": [
  {"Name": "ShowcaseVM", "DataFields": [
    {"Name": "name", "IsList": false, "Type": "String"},
    {"Name": "price", "IsList": false, "Type": "Double"},
    {"Name": "subscribed", "IsList": false, "Type": "Boolean"},
    {"Name": "dueDate", "IsList": false, "Type": "DateTime"},
    {"Name": "colours", "IsList": true, "Type": "ColourVM"},
    {"Name": "colour", "IsList": false, "Type": "ColourVM"},
    {"Name": "done", "IsList": false, "Type": "Int32"},
    {"Name": "total", "IsList": false, "Type": "Int32"},
    {"Name": "pollMode", "IsList": false, "Type": "Int32"},
    {"Name": "voted", "IsList": false, "Type": "Boolean"},
    {"Name": "choices", "IsList": true, "Type": "ChoiceVM"},
    {"Name": "imageUrl", "IsList": false, "Type": "String"},
    {"Name": "chartUrl", "IsList": false, "Type": "String"},
    {"Name": "latitude", "IsList": false, "Type": "String"},
    {"Name": "longitude", "IsList": false, "Type": "String"},
    {"Name": "currentLatitude", "IsList": false, "Type": "Double"},
    {"Name": "currentLongitude", "IsList": false, "Type": "Double"},
    {"Name": "day", "IsList": false, "Type": "String"},
    {"Name": "days", "IsList": false, "Type": "String"},
    {"Name": "rangeStart", "IsList": false, "Type": "String"},
    {"Name": "rangeEnd", "IsList": false, "Type": "String"},
    {"Name": "tasks", "IsList": true, "Type": "TaskVM"},
    {"Name": "selectedTask", "IsList": false, "Type": "TaskVM"},
    {"Name": "picked", "IsList": false, "Type": "String"}],
   "Actions": [
    {"Name": "Load", "ServiceName": "Showcase", "Parameters": [
      {"Name": "name", "Direction": 1, "Mapping": "name"},
      {"Name": "price", "Direction": 1, "Mapping": "price"},
      {"Name": "subscribed", "Direction": 1, "Mapping": "subscribed"},
      {"Name": "dueDate", "Direction": 1, "Mapping": "dueDate"},
      {"Name": "colours", "Direction": 1, "Mapping": "colours"},
      {"Name": "done", "Direction": 1, "Mapping": "done"},
      {"Name": "total", "Direction": 1, "Mapping": "total"},
      {"Name": "pollMode", "Direction": 1, "Mapping": "pollMode"},
      {"Name": "choices", "Direction": 1, "Mapping": "choices"},
      {"Name": "imageUrl", "Direction": 1, "Mapping": "imageUrl"},
      {"Name": "chartUrl", "Direction": 1, "Mapping": "chartUrl"},
      {"Name": "latitude", "Direction": 1, "Mapping": "latitude"},
      {"Name": "longitude", "Direction": 1, "Mapping": "longitude"},
      {"Name": "day", "Direction": 1, "Mapping": "day"},
      {"Name": "days", "Direction": 1, "Mapping": "days"},
      {"Name": "rangeStart", "Direction": 1, "Mapping": "rangeStart"},
      {"Name": "rangeEnd", "Direction": 1, "Mapping": "rangeEnd"},
      {"Name": "tasks", "Direction": 1, "Mapping": "tasks"}]}]},
  {"Name": "ColourVM", "DataFields": [{"Name": "name", "IsList": false, "Type": "String"}], "Actions": []},
  {"Name": "TaskVM", "DataFields": [{"Name": "title", "IsList": false, "Type": "String"}], "Actions": []},
  {"Name": "ChoiceVM", "DataFields": [
    {"Name": "ChoiceLabel", "IsList": false, "Type": "String"},
    {"Name": "Selected", "IsList": false, "Type": "Boolean"},
    {"Name": "UserEditable", "IsList": false, "Type": "Boolean"},
    {"Name": "UserEditableCharacterLimit", "IsList": false, "Type": "Int32"},
    {"Name": "Value", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "Main", "ViewModelName": "ShowcaseVM", "AppHeader": {"Title": "Showcase for {name}"},
   "InitialAction": {"Type": "Invoke", "ActionName": "Load"},
   "Content": {"Top": [
    {"Type": "TabSection", "Id": "textTab", "Text": "Text", "Children": [
      {"Type": "Label", "Id": "greeting", "Text": "Hello {name}, the price is {price|N}", "Style": "Headline1"},
      {"Type": "Label", "Id": "hidden", "Text": "Only for subscribers", "Visible": "{subscribed && !voted}"},
      {"Type": "Formatted", "Id": "formatted", "Text": ["Formatted ", "text"], "Styles": ["TextBold", "Text"], "TemplateStyle": 2},
      {"Type": "TextBox", "Id": "nameBox", "Value": "{name}", "Label": "Name", "WatermarkText": "Your name",
       "Height": 1, "IsPassword": false, "KeyboardType": 0},
      {"Type": "Switch", "Id": "subscribe", "Label": "Subscribe", "Value": "subscribed"},
      {"Type": "Date", "Id": "due", "Label": "Due date", "Value": "dueDate", "Mode": 0},
      {"Type": "Picker", "Id": "colourPicker", "Label": "Colour", "DataSource": "colours", "DisplayMember": "name",
       "SelectedItem": "colour", "WatermarkText": "Pick a colour",
       "SelectAction": {"Type": "Alert", "Text": "Colour", "Message": "You chose {colour.name}"}},
      {"Type": "Progress", "Id": "progress", "Label": "{done} of {total} done", "CurrentProgress": "{done}",
       "MaxProgress": "{total}", "LabelPosition": 1, "ProgressColor": {"R": 0, "G": 120, "B": 215}},
      {"Type": "Poll", "Id": "poll", "Mode": "pollMode", "HasSelection": "voted", "Items": "choices",
       "SelectAction": {"Type": "Alert", "Text": "Poll", "Message": "Voted: {voted}"}},
      {"Type": "Section", "Id": "section", "Text": "More about {name}", "Children": [
        {"Type": "Label", "Id": "sectionLabel", "Text": "Inside the section"}]}]},
    {"Type": "TabSection", "Id": "mediaTab", "Text": "Media", "Children": [
      {"Type": "Image", "Id": "image", "ImageType": 0, "Url": "{imageUrl}", "IsProxied": false, "IsTappable": "true"},
      {"Type": "Chart", "Id": "chart", "ImageType": 0, "Url": "{chartUrl}", "IsProxied": false},
      {"Type": "Carousel", "Id": "carousel", "AspectRatio": 1.5,
       "Frames": "[{\"FrameType\": 0, \"Url\": \"BASE_URL/media/images/welcome.png\", \"Caption\": \"First slide\"}, {\"FrameType\": 0, \"Url\": \"BASE_URL/media/images/results.png\", \"Caption\": \"Second slide\"}]"},
      {"Type": "Video", "Id": "video", "Url": "BASE_URL/media/video/intro.m3u8", "ThumbnailUrl": "BASE_URL/media/images/welcome.png", "VideoId": "intro"},
      {"Type": "Audio", "Id": "audio", "Url": "BASE_URL/media/audio/welcome.wav"},
      {"Type": "Web", "Id": "web", "HtmlContent": "<p>Web content</p>", "Height": 120, "IsFullScreen": false},
      {"Type": "Map", "Id": "map", "Latitude": "{latitude}", "Longitude": "{longitude}", "DisplayMember": "Head office",
       "Height": 3, "IsFullScreen": false, "ShowCurrentPosition": false},
      {"Type": "Map", "Id": "hereMap", "CurrentLatitude": "currentLatitude", "CurrentLongitude": "currentLongitude",
       "Height": 3, "IsFullScreen": false, "ShowCurrentPosition": true},
      {"Type": "Label", "Id": "here", "Text": "You are at {currentLatitude}, {currentLongitude}"},
      {"Type": "SetData", "Id": "locate", "Text": "Show my position", "Field": "currentLatitude", "DataType": 0,
       "Value": "currentLatitude", "Validate": false, "RefreshScreen": true},
      {"Type": "CalendarWeek", "Id": "week", "SelectedDay": "day", "HighlightedDays": "{days}", "ShowMonth": true,
       "SlidingWindow": {"DaysBefore": "3"}, "ValidRange": {"StartDate": "{rangeStart}", "EndDate": "{rangeEnd}"}}]},
    {"Type": "TabSection", "Id": "layoutTab", "Text": "Layout", "Children": [
      {"Type": "LayoutContainer", "Id": "grid", "Rows": [
        {"Type": "LayoutRow", "Distribution": 0, "Cells": [
          {"Type": "LayoutCell", "Ratio": 1, "Controls": [{"Type": "Label", "Text": "Left cell"}]},
          {"Type": "LayoutCell", "Ratio": 1, "Controls": [{"Type": "Label", "Text": "Right cell"}]}]}]},
      {"Type": "List", "Id": "taskList", "DataSource": "tasks", "EmptyText": "No tasks", "SelectedItem": "selectedTask",
       "Template": [{"Type": "Label", "Text": "{title} for {${'$'}root.name}"}],
       "SelectAction": {"Type": "Alert", "Text": "Task", "Message": "You picked {selectedTask.title}"}},
      {"Type": "V4Action", "Id": "plainButton", "Text": "A plain button", "Enabled": "false"}]}]}}]}""",

    """{"Id": "demo.actions", "Name": "Actions", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "RoutingId": "Demo.Actions.App", "RefreshCardStreamOnExit": false, "InitialScreen": "Main",
 "ViewModels": [
  {"Name": "ActionsVM", "DataFields": [
    {"Name": "status", "IsList": false, "Type": "String"},
    {"Name": "comment", "IsList": false, "Type": "String"},
    {"Name": "counter", "IsList": false, "Type": "Int32"},
    {"Name": "flag", "IsList": false, "Type": "Boolean"},
    {"Name": "stamp", "IsList": false, "Type": "String"},
    {"Name": "photo", "IsList": false, "Type": "String"},
    {"Name": "cardId", "IsList": false, "Type": "Int64"},
    {"Name": "chatId", "IsList": false, "Type": "Int64"},
    {"Name": "email", "IsList": false, "Type": "String"},
    {"Name": "phone", "IsList": false, "Type": "String"}],
   "Actions": [
    {"Name": "Load", "ServiceName": "Actions", "Parameters": [
      {"Name": "status", "Direction": 1, "Mapping": "status"},
      {"Name": "cardId", "Direction": 1, "Mapping": "cardId"},
      {"Name": "chatId", "Direction": 1, "Mapping": "chatId"},
      {"Name": "email", "Direction": 1, "Mapping": "email"},
      {"Name": "phone", "Direction": 1, "Mapping": "phone"}]},
    {"Name": "Approve", "ServiceName": "Actions", "Parameters": [{"Name": "status", "Direction": 3, "Mapping": "status"}]},
    {"Name": "Reject", "ServiceName": "Actions", "Parameters": [
      {"Name": "comment", "Direction": 0, "Mapping": "comment"},
      {"Name": "status", "Direction": 3, "Mapping": "status"}]},
    {"Name": "Keep", "ServiceName": "Actions", "Parameters": [{"Name": "status", "Direction": 3, "Mapping": "status"}]},
    {"Name": "Broken", "ServiceName": "Actions", "Parameters": []}]}],
 "Screens": [
  {"Name": "Main", "ViewModelName": "ActionsVM", "AppHeader": {"Title": "Actions"},
   "InitialAction": {"Type": "Invoke", "ActionName": "Load"},
   "Content": {"Top": [
    {"Type": "Label", "Id": "status", "Text": "Status: {status}"},
    {"Type": "Label", "Id": "values", "Text": "Counter {counter}, flag {flag}, comment [{comment}]"},
    {"Type": "Invoke", "Id": "approve", "Text": "Approve", "ActionName": "Approve"},
    {"Type": "ConfirmInvoke", "Id": "reject", "Text": "Reject", "ActionName": "Reject", "CancelActionName": "Keep",
     "ConfirmTitle": "Reject the request", "ConfirmMessage": "Tell us why.", "CommentText": "comment",
     "AlertContinueTitle": "Reject", "AlertCancelTitle": "Keep it"},
    {"Type": "Alert", "Id": "alert", "Text": "Show an alert", "Message": "Status is {status}"},
    {"Type": "Navigate", "Id": "navigate", "Text": "Details", "TargetScreen": "Details", "ClearStack": false},
    {"Type": "OpenApp", "Id": "openApp", "Text": "Open Notes", "RoutingId": "Demo.Notes.App", "CategoryAppId": "7"},
    {"Type": "OpenCard", "Id": "openCard", "Text": "Open the card", "CardId": "{cardId}", "TargetScreen": "0"},
    {"Type": "OpenChat", "Id": "openChat", "Text": "Open the chat", "ChatId": "{chatId}"},
    {"Type": "Link", "Id": "link", "Text": "Open the handbook", "Url": "BASE_URL/media/pages/welcome.html", "IsProxied": false},
    {"Type": "Document", "Id": "document", "Text": "Open the policy", "Url": "BASE_URL/media/files/handbook.txt", "IsProxied": false, "MimeType": 1},
    {"Type": "Email", "Id": "email", "Text": "Write an e-mail", "EmailAddress": "{email}", "Subject": "Hello", "Body": "Status {status}"},
    {"Type": "Phone", "Id": "phone", "Text": "Call the help desk", "PhoneNumber": "{phone}", "ActionType": 0},
    {"Type": "Share", "Id": "share", "Text": "Share the status"},
    {"Type": "MultiAction", "Id": "setAll", "Text": "Set the values", "Actions": [
      {"Type": "SetData", "Field": "counter", "DataType": 5, "Validate": false},
      {"Type": "SetData", "Field": "flag", "DataType": 8, "Validate": false},
      {"Type": "SetData", "Field": "comment", "DataType": 0, "Value": "{status} again", "Validate": false},
      {"Type": "SetData", "Field": "stamp", "DataType": 2, "Validate": false}]},
    {"Type": "MultiAction", "Id": "stopAtFalse", "Text": "Fail, then set", "Actions": [
      {"Type": "Invoke", "ActionName": "Broken"},
      {"Type": "SetData", "Field": "counter", "DataType": 7, "Validate": false}]},
    {"Type": "PhotoSelect", "Id": "photoSelect", "Text": "Add a photo", "PhotoValue": "photo", "ImageSize": 1}]}},
  {"Name": "Details", "ViewModelName": "ActionsVM", "AppHeader": {"Title": "Details"}, "Content": {"Top": [
    {"Type": "Label", "Id": "detailsStatus", "Text": "The request is {status}."},
    {"Type": "GoBack", "Id": "back", "Text": "Back"},
    {"Type": "Navigate", "Id": "startOver", "Text": "Start over", "TargetScreen": "Main", "ClearStack": true}]}}]}""",

"""{"Id": "badges.app", "Name": "Badges", "Version": "3", "EngineVersion": "9", "CategoryAppId": 8,
 "RoutingId": "Briribex.Badges.App", "RefreshCardStreamOnExit": false, "InitialScreen": "Main",
 "ViewModels": [
  {"Name": "BadgesVM", "DataFields": [{"Name": "badges", "IsList": true, "Type": "BadgeVM"}],
   "Actions": [{"Name": "Load", "ServiceName": "Badges", "Parameters": [{"Name": "badges", "Direction": 1, "Mapping": "badges"}]}]},
  {"Name": "BadgeVM", "DataFields": [
    {"Name": "title", "IsList": false, "Type": "String"},
    {"Name": "headline", "IsList": false, "Type": "String"},
    {"Name": "imageUrl", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "Main", "ViewModelName": "BadgesVM", "AppHeader": {"Title": "My badges"},
   "InitialAction": {"Type": "Invoke", "ActionName": "Load"},
   "Content": {"Top": [
    {"Type": "SimpleList", "Id": "list", "DataSource": "badges", "EmptyText": "No badges yet",
     "Template": [
      {"Type": "Image", "ImageType": 0, "Url": "{imageUrl}", "IsProxied": false},
      {"Type": "Label", "Text": "{title}"},
      {"Type": "Label", "Text": "{headline}"}]}]}}]}"""
)
