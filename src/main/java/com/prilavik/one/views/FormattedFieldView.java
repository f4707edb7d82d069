/*
 * Renders a read-only control made of up to four styled text lines with an optional image on
 * either side. initializeControl reveals the image containers the control asks for and narrows the
 * text column to make room; onBecameVisible then binds images and lines from the view model each
 * time the view shows. Left and right images share one list, consumed in order, and both methods
 * test the same getImageLeft and getImageRight flags, so leftImage and rightImage are set exactly
 * when those flags are true.
 */
package com.prilavik.one.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavik.one.app.CloudApplication;
import com.prilavik.one.app.ViewModel;
import com.prilavik.one.controls.FormattedControl;
import com.prilavik.one.controls.FormattedControl.TextSegment;
import com.prilavik.one.controls.ImageControl;
import com.prilavik.one.imagetools.DefaultImageDrawable;
import com.prilavik.one.imagetools.ImageLoader;
import com.prilavik.one.imagetools.ImageUtils;
import com.prilavik.one.metrics.Metrics;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.StringUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressLint("ViewConstructor")
public class FormattedFieldView extends AppFieldLayout<FormattedControl> {

    private ImageView leftImage;
    private ImageView rightImage;
    private TextView[] lineViews;

    public FormattedFieldView(Context context, CloudApplication appModel, FormattedControl formattedControl, ViewModel viewModel, Metrics.MetricsId metricsId) {
        super(context, appModel, formattedControl, viewModel, metricsId);
    }

    /**
     * Leaves the view untouched when the list is missing or too short for index. A drawable built
     * from the control is used first; only when none can be built is the image loaded from the
     * resolved URL, and an empty URL leaves the view as is. A hidden image clears the drawable.
     */
    private void bindImage(ImageView view, int index) {
        if (getOneControl().getImages() != null && getOneControl().getImages().size() > index) {
            ImageControl imageControl = getOneControl().getImages().get(index);
            if (imageControl.isVisible()) {
                DefaultImageDrawable drawable = ImageUtils.createDrawable(imageControl);
                if (drawable != null) {
                    view.setImageDrawable(drawable);
                } else {
                    String url = imageControl.resolveUrl(getViewModel());
                    if (StringUtils.isNotEmpty(url)) {
                        ImageLoader.loadIntoView(this, url, view);
                    }
                }
            } else {
                view.setImageDrawable(null);
            }
        }
    }

    @Override
    protected void initializeControl() {
        inflate(getContext(), R.layout.app_formatted_field, this);
        LinearLayout linesView = findViewById(R.id.formatted_lines);
        // Exactly four line views exist, so text segments beyond the fourth are never shown.
        lineViews = new TextView[]{findViewById(R.id.formatted_line1), findViewById(R.id.formatted_line2), findViewById(R.id.formatted_line3), findViewById(R.id.formatted_line4)};

        int imageCount = 0;
        int imagePadLeft = 0;
        int imagePadRight = 0;
        if (getOneControl().getImageLeft()) {
            leftImage = findViewById(R.id.formatted_left_image);
            ((View) leftImage.getParent()).setVisibility(View.VISIBLE);
            imageCount++;
            imagePadLeft = ImageUtils.dpToPx(2);
        }
        if (getOneControl().getImageRight()) {
            rightImage = findViewById(R.id.formatted_right_image);
            ((View) rightImage.getParent()).setVisibility(View.VISIBLE);
            imageCount++;
            imagePadRight = ImageUtils.dpToPx(2);
        }

        if (imageCount > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linesView.getLayoutParams();
            // Each shown image takes one unit of weight from the text column; with both images a
            // weight of 4 would become 2, and each shown side gets a 2 dp margin.
            layoutParams.weight -= imageCount;
            layoutParams.setMarginStart(imagePadLeft);
            layoutParams.setMarginEnd(imagePadRight);
            linesView.setLayoutParams(layoutParams);
        }
        // The field is display-only: it takes no focus and is not clickable.
        setFocusable(false);
        setClickable(false);
    }

    @Override
    protected void onBecameVisible() {

        Function0<Unit> callback = createMetricsCallback();

        // The right image takes index 1 when a left image exists and index 0 otherwise; with only
        // the right flag set it shows the first image in the list.
        int imageCount = 0;

        if (getOneControl().getImageLeft()) {
            bindImage(leftImage, imageCount);
            imageCount++;
        }
        if (getOneControl().getImageRight()) {
            bindImage(rightImage, imageCount);
        }

        List<TextSegment> lines = getOneControl().getTextSegments();

        for (int i = 0; i < lineViews.length; i++) {
            TextView line = lineViews[i];

            // Lines without a segment are cleared and set to GONE so they take no space; a style
            // is applied only to lines that show text.
            if (lines != null && i < lines.size()) {
                TextSegment textSegment = lines.get(i);
                line.setText(getViewModel().resolveBindings(textSegment.getText()));
                line.setVisibility(View.VISIBLE);
                textSegment.getStyle().applyStyle(line);
            } else {
                line.setText(null);
                line.setVisibility(View.GONE);
            }
        }

        runCallback(callback);
    }
}
