package com.prilavik.one.engine

import android.app.DatePickerDialog
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.Switch
import androidx.viewpager.widget.ViewPager
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.audio.field.AudioField
import com.prilavik.one.media.audioService
import com.prilavik.one.trackers.view.ui.AppCalendarWeekField
import com.prilavik.one.views.AppButtonField
import com.prilavik.one.views.AppListField
import com.prilavik.one.views.AppWebViewField
import com.prilavik.one.views.CarouselField
import com.prilavik.one.views.ColumnFieldLayout
import com.prilavik.one.views.DateTimeFieldView
import com.prilavik.one.views.FormattedFieldView
import com.prilavik.one.views.ImageField
import com.prilavik.one.views.LabelField2
import com.prilavik.one.views.MapFieldLayout
import com.prilavik.one.views.PickerField
import com.prilavik.one.views.PollField
import com.prilavik.one.views.ProgressBarField
import com.prilavik.one.views.SectionField
import com.prilavik.one.views.SwitchField
import com.prilavik.one.views.TextFieldView
import com.prilavik.one.views.VideoField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import kotlin.reflect.KClass

/** The Showcase sample app, opened by app id: every control type on three tabs draws its view with the view model's data and writes back what the user changes. */
class ControlsTest : AppTest() {
    @Test
    fun everyControlDrawsItsDataAndWritesBackItsInput() {
        val device = signedIn()
        audioService
        device.openApp("Showcase")
        assertEquals(1, requests("app/definition/demo.controls/2/").size)

        val drawn = device.views().map { it.javaClass }.toSet()
        listOf<KClass<*>>(
            LabelField2::class, FormattedFieldView::class, TextFieldView::class, SwitchField::class, DateTimeFieldView::class,
            PickerField::class, ProgressBarField::class, PollField::class, SectionField::class, ImageField::class,
            CarouselField::class, VideoField::class, AudioField::class, AppWebViewField::class, MapFieldLayout::class,
            AppCalendarWeekField::class, ColumnFieldLayout::class, AppListField::class, AppButtonField::class
        ).forEach { assertTrue(it.simpleName, it.java in drawn) }
        // the image and the chart (an image control) show the pictures their bindings name
        assertEquals(2, device.views().filterIsInstance<ImageField>().count { field -> allViews(field).any { it is ImageView && it.drawable != null } })

        // each tab shows its own controls
        var screen = device.screen()
        listOf(
            "-: Showcase for Alex", "title_text: Text\ntitle_text: Media\ntitle_text: Layout",
            "label_text: Hello Alex, the price is 1,234.50", "formatted_line1: Formatted \nformatted_line2: text",
            "text_box: Alex", "appdatetimefielddate: 5/12/2026", "text1: Red", "progress_label: 3 of 8 done",
            "-: Tea\n-: Coffee", "section_title: More about Alex\nlabel_text: Inside the section"
        ).forEach { assertTrue("$it in\n$screen", screen.contains(it)) }
        assertFalse(screen.contains("Only for subscribers") || screen.contains("Head office"))
        screen = device.tap("Media").screen()
        listOf("frame_caption: First slide", "time_passed: 00:00", "-: Head office").forEach { assertTrue("$it in\n$screen", screen.contains(it)) }
        screen = device.tap("Layout").screen()
        listOf("label_text: Left cell\nlabel_text: Right cell", "label_text: Book the room for Alex\nlabel_text: Order lunch for Alex",
            "app_button_text: A plain button").forEach { assertTrue("$it in\n$screen", screen.contains(it)) }

        // the map placed its marker; a tap on it opens the marker's info window
        device.tap("Media").tap("Head office")
        assertTrue(device.screen().contains("title: Head office"))

        // the map with the current position asked for the location: granted, the device's place fills the
        // map's fields, which the label shows once the screen is drawn anew
        device.grantPermissions().tap("Show my position")
        assertTrue(device.screen().contains("label_text: You are at ${Device.LATITUDE}, ${Device.LONGITUDE}"))

        // the text box writes its field; the switch writes its field (shown by a visibility expression) and draws the screen anew
        device.tap("Text").type("text_box", "Robin")
        device.views().filterIsInstance<Switch>().single().performClick()
        device.settle()
        screen = device.screen()
        listOf("-: Showcase for Robin", "label_text: Hello Robin", "Only for subscribers")
            .forEach { assertTrue("$it in\n$screen", screen.contains(it)) }

        device.tap("Coffee")
        assertTrue(device.screen().contains("message: Voted: true"))
        device.tap("OK")
        device.select("apppickerfieldspinner", "Blue")
        assertTrue(device.screen().contains("message: You chose Blue"))
        device.tap("OK")

        val date = device.view("appdatetimefielddate")
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).updateDate(2026, 5, 1)
        device.tap("OK")
        assertTrue(device.screen().contains("appdatetimefielddate: 6/1/2026"))

        device.tap("Layout")
        assertEquals(2, device.views().filterIsInstance<ViewPager>().first().currentItem)
        device.tap("Order lunch for Robin")
        assertTrue(device.screen().contains("message: You picked Order lunch"))
    }
}
