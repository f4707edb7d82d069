/*
 * Turns the root view of an inflated layout into its data binding object. A static table gives
 * each of 61 layout resource ids a code from 1 to 61. getDataBinder looks the id up, requires the
 * root view to have a tag, and sends codes 1–50 to createFirstGroupBinding and codes 51–61 to
 * createSecondGroupBinding. Each case there compares the tag with one exact string of the form
 * "layout/<layout name>_0". On a match it constructs the binding class paired with that layout,
 * passing the component and view through unchanged. Lookups by tag and by BR id return nothing,
 * and collectDependencies returns the base adapters library mapper as the only other mapper.
 */
package com.prilavik.one;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.prilavik.one.binding.AlertProgramcodeIconChangedBinding;
import com.prilavik.one.binding.ActivityLoginBinding;
import com.prilavik.one.binding.ActivityTrackerBinding2;
import com.prilavik.one.binding.AnswerBinding;
import com.prilavik.one.binding.AppListFieldBinding;
import com.prilavik.one.binding.AvatarItemBinding;
import com.prilavik.one.binding.BackendSystemsListBinding;
import com.prilavik.one.binding.CalendarDayBinding;
import com.prilavik.one.binding.CategoryDetailBindingImpl;
import com.prilavik.one.binding.ChannelSettingsBindingImpl;
import com.prilavik.one.binding.ChatActorSelectionBindingImpl;
import com.prilavik.one.binding.ChatActorWithNameBinding2;
import com.prilavik.one.binding.ChatActorWithNameBindingImpl;
import com.prilavik.one.binding.ChatConversationBinding;
import com.prilavik.one.binding.ChatConversationCreatedByBinding2;
import com.prilavik.one.binding.ChatConversationHeaderBinding;
import com.prilavik.one.binding.ChatConversationInfoBinding2;
import com.prilavik.one.binding.ChatConversationMessageItemBinding;
import com.prilavik.one.binding.ChatOthersMessageBinding;
import com.prilavik.one.binding.ChatRowBindingImpl;
import com.prilavik.one.binding.CommentItemBinding;
import com.prilavik.one.binding.EditProfileEntryBindingImpl;
import com.prilavik.one.binding.FeaturedCardBinding2;
import com.prilavik.one.binding.FragmentChannelListBinding;
import com.prilavik.one.binding.FragmentChatActorListBinding;
import com.prilavik.one.binding.FragmentCreateGroupConversationBinding;
import com.prilavik.one.binding.FragmentPinRegisterBinding;
import com.prilavik.one.binding.FragmentSocialLikersBinding;
import com.prilavik.one.binding.FragmentTrackerDescriptionBinding;
import com.prilavik.one.binding.LikerItemBindingImpl;
import com.prilavik.one.binding.ListRowBinding;
import com.prilavik.one.binding.LoginScreenBindingImpl;
import com.prilavik.one.binding.NotificationCenterItemBinding;
import com.prilavik.one.binding.PlaceholderBinding2;
import com.prilavik.one.binding.PostDetailBinding;
import com.prilavik.one.binding.PreferencesBinding;
import com.prilavik.one.binding.ProfileButtonBinding;
import com.prilavik.one.binding.ProfileFeedBinding;
import com.prilavik.one.binding.ProfileFragmentBinding;
import com.prilavik.one.binding.ProgramCodeBindingImpl;
import com.prilavik.one.binding.RadioGroupBinding2;
import com.prilavik.one.binding.RepliesBinding;
import com.prilavik.one.binding.RewardSectionBinding;
import com.prilavik.one.binding.SecuritySettingsBindingImpl;
import com.prilavik.one.binding.SettingsBinding;
import com.prilavik.one.binding.SocialFieldCompactBindingImpl;
import com.prilavik.one.binding.SocialWriteCommentBindingImpl;
import com.prilavik.one.binding.SearchBinding2;
import com.prilavik.one.binding.SurveyAnswerContainerBinding;
import com.prilavik.one.binding.SurveyProgressBindingImpl;
import com.prilavik.one.binding.SurveyScreenBinding;
import com.prilavik.one.binding.SystemItemBinding;
import com.prilavik.one.binding.TeamListBinding;
import com.prilavik.one.binding.TermsFragmentBinding;
import com.prilavik.one.binding.TextBinding;
import com.prilavik.one.binding.ToolbarActionBindingImpl;
import com.prilavik.one.binding.ToolbarBinding;
import com.prilavik.one.binding.TrackerActivityLogEntryBinding2;
import com.prilavik.one.binding.TrackerGetStartedFragmentBinding;
import com.prilavik.one.binding.TrackerOptionsBinding;
import com.prilavik.one.binding.TrackerOverviewFragmentBinding;
import com.prilavik.one.mytemobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-instance state. The only shared data is the static table, which is filled once when
 * the class loads and is only read after that, so one instance can serve any number of lookups.
 */
public class AppDataBinderMapper extends DataBinderMapper {

   /**
    * The key is an R.layout id and the value is the dispatch code that the two switch statements
    * use. SparseIntArray.get returns 0 for an id that was never put, so 0 is never used as a code,
    * and getDataBinder treats a code of 0 as "not one of these layouts".
    */
   private static final SparseIntArray layoutIdToCode;


   static {
      // The capacity of 61 equals the number of puts below, so the array is sized once and doesn't
      // grow while the class loads. Each code here must match a case label in one of the two
      // create methods. A code with no matching case reaches a default branch and yields null
      // instead of a binding.
      layoutIdToCode = new SparseIntArray(61);
      // Codes follow the alphabetical order of the layout names, starting at 1. Code 1 gives (1 −
      // 1) / 50 = 0 in getDataBinder, which selects the first group method and then its case 1.
      layoutIdToCode.put(R.layout.actionbar_chat_actor_management, 1);
      layoutIdToCode.put(R.layout.actionbar_chat_channel_settings, 2);
      layoutIdToCode.put(R.layout.actionbar_layout, 3);
      layoutIdToCode.put(R.layout.activity_card, 4);
      layoutIdToCode.put(R.layout.activity_login, 5);
      layoutIdToCode.put(R.layout.activity_survey, 6);
      layoutIdToCode.put(R.layout.activity_tracker, 7);
      layoutIdToCode.put(R.layout.alert_programcode_icon_changed, 8);
      layoutIdToCode.put(R.layout.app_calendar_field_item, 9);
      layoutIdToCode.put(R.layout.app_list_field, 10);
      layoutIdToCode.put(R.layout.app_list_field_item, 11);
      layoutIdToCode.put(R.layout.app_poll_field, 12);
      layoutIdToCode.put(R.layout.app_social_field_compact, 13);
      layoutIdToCode.put(R.layout.app_social_field_full, 14);
      layoutIdToCode.put(R.layout.chat_actor_selection, 15);
      layoutIdToCode.put(R.layout.chat_actor_with_conversation_select, 16);
      layoutIdToCode.put(R.layout.chat_actor_with_name, 17);
      layoutIdToCode.put(R.layout.chat_channel_list_item, 18);
      layoutIdToCode.put(R.layout.chat_conversation_created_by, 19);
      layoutIdToCode.put(R.layout.chat_conversation_header, 20);
      layoutIdToCode.put(R.layout.chat_conversation_info, 21);
      layoutIdToCode.put(R.layout.chat_conversation_message_content, 22);
      layoutIdToCode.put(R.layout.chat_conversation_message_item, 23);
      layoutIdToCode.put(R.layout.chat_conversation_others_message_item, 24);
      layoutIdToCode.put(R.layout.chat_conversation_timestamp, 25);
      layoutIdToCode.put(R.layout.edit_profile_entry, 26);
      layoutIdToCode.put(R.layout.featured_card, 27);
      layoutIdToCode.put(R.layout.fragment_backend_systems, 28);
      layoutIdToCode.put(R.layout.fragment_backend_systems_credentials, 29);
      layoutIdToCode.put(R.layout.fragment_channel_list, 30);
      layoutIdToCode.put(R.layout.fragment_channel_settings, 31);
      layoutIdToCode.put(R.layout.fragment_chat_actor_list, 32);
      layoutIdToCode.put(R.layout.fragment_conversation, 33);
      layoutIdToCode.put(R.layout.fragment_create_group_conversation, 34);
      layoutIdToCode.put(R.layout.fragment_pin_register, 35);
      layoutIdToCode.put(R.layout.fragment_preferences, 36);
      layoutIdToCode.put(R.layout.fragment_profile, 37);
      layoutIdToCode.put(R.layout.fragment_profile_feed, 38);
      layoutIdToCode.put(R.layout.fragment_programcode, 39);
      layoutIdToCode.put(R.layout.fragment_push_settings, 40);
      layoutIdToCode.put(R.layout.fragment_search, 41);
      layoutIdToCode.put(R.layout.fragment_security, 42);
      layoutIdToCode.put(R.layout.fragment_social_likers, 43);
      layoutIdToCode.put(R.layout.fragment_terms, 44);
      layoutIdToCode.put(R.layout.fragment_tracker_description, 45);
      layoutIdToCode.put(R.layout.fragment_tracker_leaderboard, 46);
      layoutIdToCode.put(R.layout.fragment_tracker_overview, 47);
      layoutIdToCode.put(R.layout.notification_center_item, 48);
      layoutIdToCode.put(R.layout.preferences_system_entry, 49);
      layoutIdToCode.put(R.layout.social_comment, 50);
      layoutIdToCode.put(R.layout.social_comment_with_replies, 51);
      layoutIdToCode.put(R.layout.social_liker, 52);
      layoutIdToCode.put(R.layout.social_write_comment, 53);
      layoutIdToCode.put(R.layout.survey_answer_container, 54);
      layoutIdToCode.put(R.layout.survey_question_container, 55);
      layoutIdToCode.put(R.layout.survey_row_question, 56);
      layoutIdToCode.put(R.layout.tracker_activity_log_entry, 57);
      layoutIdToCode.put(R.layout.tracker_completed_fragment, 58);
      layoutIdToCode.put(R.layout.tracker_get_started_fragment, 59);
      layoutIdToCode.put(R.layout.tracker_privacy_selector_dialog, 60);
      // 61 is the highest code, and (61 − 1) / 50 = 1, so every code in this table resolves to
      // group 0 or group 1.
      layoutIdToCode.put(R.layout.tracker_ranking_entry, 61);
   }

   /**
    * Handles codes 1–50. The caller has already made sure the tag is not null. Each case checks
    * the tag against the one string its layout is expected to carry. If the tag differs, the case
    * throws IllegalArgumentException naming the layout and echoing the received tag, so a view
    * from another layout is rejected instead of being bound to the wrong class.
    */
   private final ViewDataBinding createFirstGroupBinding(DataBindingComponent component, View view, int code, Object tag) {
      switch(code) {
      case 1:
         // The literal is on the left of equals, so a tag that isn't a String, such as an Integer,
         // simply fails the comparison and reaches the throw. It does not cause a
         // ClassCastException.
         if(!"layout/actionbar_chat_actor_management_0".equals(tag)) {
            // The message is built only on the failure path, so a successful lookup allocates
            // nothing beyond the binding itself.
            StringBuilder message = new StringBuilder();
            message.append("The tag for actionbar_chat_actor_management is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // Binding class names don't follow the layout names, and this switch is the only link
         // between a layout and its binding. Renaming a layout means changing both its put in the
         // static table and the tag literal in its case.
         return new ToolbarActionBindingImpl(component, view);
      case 2:
         if(!"layout/actionbar_chat_channel_settings_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for actionbar_chat_channel_settings is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // actionbar_chat_channel_settings yields ToolbarBinding, while the neighbouring
         // actionbar_chat_actor_management (code 1) yields ToolbarActionBindingImpl. The two
         // classes are distinct, so keep each pairing when editing.
         return new ToolbarBinding(component, view);
      case 3:
         if(!"layout/actionbar_layout_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for actionbar_layout is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // actionbar_layout is bound by ProfileButtonBinding. Go by this case, not by the class
         // name, to find the binding a screen with this layout receives.
         return new ProfileButtonBinding(component, view);
      case 4:
         if(!"layout/activity_card_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for activity_card is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // activity_card is bound by CategoryDetailBindingImpl. This is another case where the
         // class name doesn't echo the layout name.
         return new CategoryDetailBindingImpl(component, view);
      case 5:
         if(!"layout/activity_login_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for activity_login is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ActivityLoginBinding(component, view);
      case 6:
         if(!"layout/activity_survey_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for activity_survey is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new SurveyScreenBinding(component, view);
      case 7:
         if(!"layout/activity_tracker_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for activity_tracker is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ActivityTrackerBinding2(component, view);
      case 8:
         if(!"layout/alert_programcode_icon_changed_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for alert_programcode_icon_changed is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new AlertProgramcodeIconChangedBinding(component, view);
      case 9:
         if(!"layout/app_calendar_field_item_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for app_calendar_field_item is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // app_calendar_field_item yields CalendarDayBinding, and app_list_field_item at code 11
         // yields ListRowBinding. These item layouts have their own classes, separate from their
         // parent field layouts.
         return new CalendarDayBinding(component, view);
      case 10:
         if(!"layout/app_list_field_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for app_list_field is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new AppListFieldBinding(component, view);
      case 11:
         if(!"layout/app_list_field_item_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for app_list_field_item is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ListRowBinding(component, view);
      case 12:
         if(!"layout/app_poll_field_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for app_poll_field is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // app_poll_field is bound by RadioGroupBinding2.
         return new RadioGroupBinding2(component, view);
      case 13:
         if(!"layout/app_social_field_compact_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for app_social_field_compact is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new SocialFieldCompactBindingImpl(component, view);
      case 14:
         if(!"layout/app_social_field_full_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for app_social_field_full is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // app_social_field_full yields PostDetailBinding, and its compact counterpart at code 13
         // yields SocialFieldCompactBindingImpl.
         return new PostDetailBinding(component, view);
      case 15:
         if(!"layout/chat_actor_selection_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_actor_selection is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ChatActorSelectionBindingImpl(component, view);
      case 16:
         if(!"layout/chat_actor_with_conversation_select_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_actor_with_conversation_select is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // Codes 16 and 17 belong to two different layouts and produce two different classes,
         // ChatActorWithNameBindingImpl here and ChatActorWithNameBinding2 below. Their names are
         // close, so keep them distinct when editing.
         return new ChatActorWithNameBindingImpl(component, view);
      case 17:
         if(!"layout/chat_actor_with_name_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_actor_with_name is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ChatActorWithNameBinding2(component, view);
      case 18:
         if(!"layout/chat_channel_list_item_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_channel_list_item is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // chat_channel_list_item is bound by ChatRowBindingImpl.
         return new ChatRowBindingImpl(component, view);
      case 19:
         if(!"layout/chat_conversation_created_by_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_conversation_created_by is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ChatConversationCreatedByBinding2(component, view);
      case 20:
         if(!"layout/chat_conversation_header_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_conversation_header is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ChatConversationHeaderBinding(component, view);
      case 21:
         if(!"layout/chat_conversation_info_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_conversation_info is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ChatConversationInfoBinding2(component, view);
      case 22:
         if(!"layout/chat_conversation_message_content_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_conversation_message_content is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // chat_conversation_message_content yields PlaceholderBinding2. The timestamp layout at
         // code 25 yields TextBinding.
         return new PlaceholderBinding2(component, view);
      case 23:
         if(!"layout/chat_conversation_message_item_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_conversation_message_item is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ChatConversationMessageItemBinding(component, view);
      case 24:
         if(!"layout/chat_conversation_others_message_item_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_conversation_others_message_item is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // The others-message layout has its own ChatOthersMessageBinding, separate from
         // ChatConversationMessageItemBinding at code 23.
         return new ChatOthersMessageBinding(component, view);
      case 25:
         if(!"layout/chat_conversation_timestamp_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for chat_conversation_timestamp is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new TextBinding(component, view);
      case 26:
         if(!"layout/edit_profile_entry_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for edit_profile_entry is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new EditProfileEntryBindingImpl(component, view);
      case 27:
         if(!"layout/featured_card_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for featured_card is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // featured_card is bound by FeaturedCardBinding2.
         return new FeaturedCardBinding2(component, view);
      case 28:
         if(!"layout/fragment_backend_systems_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_backend_systems is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new BackendSystemsListBinding(component, view);
      case 29:
         if(!"layout/fragment_backend_systems_credentials_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_backend_systems_credentials is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // The backend systems credentials layout yields LoginScreenBindingImpl, while its sibling
         // fragment_backend_systems at code 28 yields BackendSystemsListBinding.
         return new LoginScreenBindingImpl(component, view);
      case 30:
         if(!"layout/fragment_channel_list_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_channel_list is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new FragmentChannelListBinding(component, view);
      case 31:
         if(!"layout/fragment_channel_settings_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_channel_settings is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ChannelSettingsBindingImpl(component, view);
      case 32:
         if(!"layout/fragment_chat_actor_list_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_chat_actor_list is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new FragmentChatActorListBinding(component, view);
      case 33:
         if(!"layout/fragment_conversation_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_conversation is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // fragment_conversation is bound by ChatConversationBinding.
         return new ChatConversationBinding(component, view);
      case 34:
         if(!"layout/fragment_create_group_conversation_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_create_group_conversation is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new FragmentCreateGroupConversationBinding(component, view);
      case 35:
         if(!"layout/fragment_pin_register_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_pin_register is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new FragmentPinRegisterBinding(component, view);
      case 36:
         if(!"layout/fragment_preferences_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_preferences is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new PreferencesBinding(component, view);
      case 37:
         if(!"layout/fragment_profile_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_profile is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ProfileFragmentBinding(component, view);
      case 38:
         if(!"layout/fragment_profile_feed_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_profile_feed is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ProfileFeedBinding(component, view);
      case 39:
         if(!"layout/fragment_programcode_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_programcode is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new ProgramCodeBindingImpl(component, view);
      case 40:
         if(!"layout/fragment_push_settings_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_push_settings is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // Code 40, the push settings layout, yields SettingsBinding. The security layout at code
         // 42 has its own SecuritySettingsBindingImpl.
         return new SettingsBinding(component, view);
      case 41:
         if(!"layout/fragment_search_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_search is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new SearchBinding2(component, view);
      case 42:
         if(!"layout/fragment_security_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_security is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new SecuritySettingsBindingImpl(component, view);
      case 43:
         if(!"layout/fragment_social_likers_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_social_likers is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new FragmentSocialLikersBinding(component, view);
      case 44:
         if(!"layout/fragment_terms_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_terms is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new TermsFragmentBinding(component, view);
      case 45:
         if(!"layout/fragment_tracker_description_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_tracker_description is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new FragmentTrackerDescriptionBinding(component, view);
      case 46:
         if(!"layout/fragment_tracker_leaderboard_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_tracker_leaderboard is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // The tracker leaderboard layout is bound by TeamListBinding.
         return new TeamListBinding(component, view);
      case 47:
         if(!"layout/fragment_tracker_overview_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for fragment_tracker_overview is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new TrackerOverviewFragmentBinding(component, view);
      case 48:
         if(!"layout/notification_center_item_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for notification_center_item is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new NotificationCenterItemBinding(component, view);
      case 49:
         if(!"layout/preferences_system_entry_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for preferences_system_entry is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // preferences_system_entry yields SystemItemBinding.
         return new SystemItemBinding(component, view);
      case 50:
         if(!"layout/social_comment_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for social_comment is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // Code 50 is the last code this method serves. (50 − 1) / 50 = 0, while 51 gives (51 − 1)
         // / 50 = 1 and moves to the second method.
         return new CommentItemBinding(component, view);
      // Reached only by a code outside 1–50, which getDataBinder never passes here. Returning null
      // gives the same not-found result the caller uses for unmapped layout ids.
      default:
         return null;
      }
   }

   /**
    * Handles codes 51–61 with the same tag check and exception as createFirstGroupBinding. A new
    * layout given a code from 62 to 100 would still compute group 1, so its case belongs in this
    * switch.
    */
   private final ViewDataBinding createSecondGroupBinding(DataBindingComponent component, View view, int code, Object tag) {
      switch(code) {
      // Example: a view inflated from social_comment_with_replies has the root tag
      // "layout/social_comment_with_replies_0". Its layout id maps to 51, (51 − 1) / 50 = 1
      // selects this method, the tag matches, and a RepliesBinding is returned.
      case 51:
         if(!"layout/social_comment_with_replies_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for social_comment_with_replies is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new RepliesBinding(component, view);
      case 52:
         if(!"layout/social_liker_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for social_liker is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // social_liker is bound by LikerItemBindingImpl.
         return new LikerItemBindingImpl(component, view);
      case 53:
         if(!"layout/social_write_comment_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for social_write_comment is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new SocialWriteCommentBindingImpl(component, view);
      case 54:
         if(!"layout/survey_answer_container_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for survey_answer_container is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new SurveyAnswerContainerBinding(component, view);
      case 55:
         if(!"layout/survey_question_container_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for survey_question_container is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // survey_question_container yields SurveyProgressBindingImpl, while survey_row_question
         // at code 56 yields AnswerBinding.
         return new SurveyProgressBindingImpl(component, view);
      case 56:
         if(!"layout/survey_row_question_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for survey_row_question is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new AnswerBinding(component, view);
      case 57:
         if(!"layout/tracker_activity_log_entry_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for tracker_activity_log_entry is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new TrackerActivityLogEntryBinding2(component, view);
      case 58:
         if(!"layout/tracker_completed_fragment_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for tracker_completed_fragment is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // tracker_completed_fragment is bound by RewardSectionBinding.
         return new RewardSectionBinding(component, view);
      case 59:
         if(!"layout/tracker_get_started_fragment_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for tracker_get_started_fragment is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         return new TrackerGetStartedFragmentBinding(component, view);
      case 60:
         if(!"layout/tracker_privacy_selector_dialog_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for tracker_privacy_selector_dialog is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // The tracker privacy selector dialog layout yields TrackerOptionsBinding.
         return new TrackerOptionsBinding(component, view);
      case 61:
         if(!"layout/tracker_ranking_entry_0".equals(tag)) {
            StringBuilder message = new StringBuilder();
            message.append("The tag for tracker_ranking_entry is invalid. Received: ");
            message.append(tag);
            throw new IllegalArgumentException(message.toString());
         }

         // Code 61 is the highest in the table, so this is the last case any mapped layout can
         // reach.
         return new AvatarItemBinding(component, view);
      // Only a code above 61 lands here, and the null it returns means this mapper has no binding
      // for that layout.
      default:
         return null;
      }
   }

   /**
    * The app's layouts are looked up by id, never by tag, and its bindings use no BR names.
    */
   @Override
   public int getLayoutId(String tag) {
      // Zero is never a valid resource id, so a caller reads this as "not found" for every tag.
      return 0;
   }

   @Override
   public String convertBrIdToString(int id) {
      // Returns null for every id, including zero and negative values.
      return null;
   }

   @Override
   public List<DataBinderMapper> collectDependencies() {
      // A new list is built on each call. Capacity 1 matches the single add that follows.
      ArrayList<DataBinderMapper> dependencies = new ArrayList<>(1);
      // Declares the base adapters library mapper as this mapper's only dependency.
      dependencies.add(new DataBinderMapperImpl());
      return dependencies;
   }

   /**
    * Single-view path. It finds the code for the layout id, requires the root view to have a tag,
    * and forwards to a group method, which checks the tag's value and builds the binding. A
    * missing tag throws RuntimeException and a wrong tag throws IllegalArgumentException from the
    * group method. A layout id outside the table returns null.
    */
   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // An id that isn't in the table comes back as 0, because SparseIntArray.get is called
      // without a default value.
      int code = layoutIdToCode.get(layoutId);
      // The tag is read only for layouts in the table, so an unmapped layout returns null even
      // when its view has no tag.
      if(code > 0) {
         Object tag = view.getTag();
         // A null tag is rejected here with one message shared by all layouts. The per-layout
         // messages in the group methods only describe a tag that exists but doesn't match.
         if(tag == null) {
            throw new RuntimeException("view must have a tag");
         }

         // Codes are split into groups of 50 handled by separate methods.
         int group = (code - 1) / 50;
         // Code 37 gives (37 − 1) / 50 = 0 and code 55 gives (55 − 1) / 50 = 1. Integer division
         // truncates, so codes 50 and 51 fall on opposite sides.
         if(group != 0) {
            // A group above 1 would need a code of 101 or more, which no entry has, so the null
            // branch isn't taken with the current table.
            return group != 1?null:this.createSecondGroupBinding(component, view, code, tag);
         } else {
            return this.createFirstGroupBinding(component, view, code, tag);
         }
      } else {
         // Same null as the default branches in the group methods: this mapper has no binding for
         // the id.
         return null;
      }
   }

   /**
    * Multi-view path. It returns null in every case, and its only other effect is to throw when
    * the first view of a mapped layout has no tag.
    */
   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      // The conditions short-circuit from left to right. A null or empty array returns null before
      // views[0] is touched, and an unmapped layout id returns null before any tag is read. Only
      // views[0] is checked; the tags of later views are not inspected.
      if(views != null && views.length != 0 && layoutIdToCode.get(layoutId) > 0 && views[0].getTag() == null) {
         throw new RuntimeException("view must have a tag");
      } else {
         // Reached for a null or empty array, an unmapped layout id, or a first view whose tag is
         // set.
         return null;
      }
   }
}
