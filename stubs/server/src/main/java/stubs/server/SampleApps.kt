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
    {"Type": "Social", "Id": "social", "DisplayMode": 0}]}},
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

/** Micro apps: `demo.app` (notes, version "1") and the badges app (routing id Briribex.Badges.App, version "3"). */
val sampleApps = listOf(
    """{"Id": "demo.app", "Name": "Notes", "Version": "1", "EngineVersion": "9", "CategoryAppId": 7,
 "RoutingId": "Demo.Notes.App", "RefreshCardStreamOnExit": false, "InitialScreen": "Main",
 "ViewModels": [
  {"Name": "MainVM", "DataFields": [
    {"Name": "newNote", "IsList": false, "Type": "String"},
    {"Name": "items", "IsList": true, "Type": "ItemVM"}],
   "Actions": [
    {"Name": "Load", "ServiceName": "Notes", "Parameters": [{"Name": "items", "Direction": 1, "Mapping": "items"}]},
    {"Name": "Add", "ServiceName": "Notes", "Parameters": [
      {"Name": "text", "Direction": 0, "Mapping": "newNote"},
      {"Name": "items", "Direction": 1, "Mapping": "items"}]},
    {"Name": "Fail", "ServiceName": "Notes", "Parameters": []}]},
  {"Name": "ItemVM", "DataFields": [
    {"Name": "title", "IsList": false, "Type": "String"},
    {"Name": "author", "IsList": false, "Type": "String"}], "Actions": []}],
 "Screens": [
  {"Name": "Main", "ViewModelName": "MainVM", "BackgroundStyle": "None", "AppHeader": {"Title": "Notes"},
   "InitialAction": {"Type": "Invoke", "ActionName": "Load"},
   "RefreshAction": {"Type": "Invoke", "ActionName": "Load"},
   "Content": {"Top": [
    {"Type": "Label", "Id": "intro", "Text": "Notes shared by your team"},
    {"Type": "SimpleList", "Id": "list", "DataSource": "items", "EmptyText": "No notes yet",
     "Template": [{"Type": "Label", "Text": "{title}"}, {"Type": "Label", "Text": "{author}"}]},
    {"Type": "TextBox", "Id": "note", "DataSource": "newNote", "Label": "New note"},
    {"Type": "Invoke", "Id": "add", "Text": "Add note", "ActionName": "Add"},
    {"Type": "Invoke", "Id": "fail", "Text": "Call a broken system", "ActionName": "Fail"},
    {"Type": "Navigate", "Id": "about", "Text": "About", "TargetScreen": "About", "ClearStack": false, "PresetStyle": 2}]}},
  {"Name": "About", "ViewModelName": "MainVM", "AppHeader": {"Title": "About"}, "Content": {"Top": [
    {"Type": "Label", "Id": "about", "Text": "A sample app of the stand-in server. Notes live in its memory."},
    {"Type": "Alert", "Id": "info", "Text": "Info", "Message": "Nothing is stored on the device."},
    {"Type": "GoBack", "Id": "back", "Text": "Back"}]}}]}""",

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
