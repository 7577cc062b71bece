/*
 * Builds a complete in-app message dialog in code from the InAppMessage carried by an
 * ActivityData, then routes button clicks to actions, reports and display-state updates. The
 * three-argument constructor fixes the order of work. First, getImageUrls sorts the sections and
 * records the image name and button count. Next, buildSuperLayout calls buildContentView, which
 * sizes the dialog from the template type and the screen orientation and calls buildSectionRow
 * once per section. buildSectionRow writes buttonHeight, which buildContentView then reads to size
 * the background. A click passes through handleButtonClick to ActionHandler and then to the
 * SurveyCallback, and the close button reports a skip to that callback.
 */
package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.quadavan.AppSessionState;
import com.quadavan.BKProperties;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.ActivityLayoutUtils;
import com.quadavan.activity.badges.BadgeActivity;
import com.quadavan.activity.inappmessage.ButtonActionListener;
import com.quadavan.activity.inappmessage.InAppMessageAction;
import com.quadavan.activity.inappmessage.InAppMessageUtils;
import com.quadavan.activity.inappmessage.pojos.ActivityInfo;
import com.quadavan.activity.inappmessage.pojos.InAppMessage;
import com.quadavan.activity.inappmessage.pojos.InAppSection;
import com.quadavan.activity.inappmessage.pojos.InAppSectionElement;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityReporter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.SurveyApiClient;
import com.quadavan.uicomponents.BkGifView;
import com.quadavan.uicomponents.RoundedLinearLayout;
import com.quadavan.utils.AnimationTypes;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;
import com.quadavan.utils.DeviceTypeUtils;
import com.quadavan.utils.HexColorUtils;
import com.quadavan.utils.TextViewUtils;
import com.quadavan.utils.ViewAnimationUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout holding the whole message. Only the three-argument constructor adds any child
 * views; the one-argument constructor leaves the frame empty, with activity, listener and handler
 * all null.
 */
public class InAppMessageFrame extends RelativeLayout {
    /**
     * Rebuilt by InAppMessageUtils.buildActionPayload on each button click, just before the action
     * runs. It stays empty until the first click, and handleButtonClick reads it from here rather
     * than receiving it as a parameter.
     */
    public String actionPayload = "";
    /**
     * Starts at 1 and is overwritten from the message in buildSuperLayout. That happens before
     * buildContentView and buildSectionRow branch on it for the type 4 header, the type 8 image
     * fit and transparency, and the type 7 and 9 image sizing.
     */
    private int templateType = 1;
    private SurveyCallback surveyListener;
    private ActionHandler actionHandler;
    private ActivityData activity;
    /**
     * Holds two file URIs from getImageUrls: the background image at index 0 and the last type 1
     * image element at index 1.
     */
    private List<String> imageUrls;
    /**
     * Assigned the outer wrapper that buildContentView returns, not the vertical section layout.
     * The same method declares a local variable with this name. This wrapper is what
     * buildActionPayload receives on click.
     */
    private View contentView;
    /**
     * The image name of the last type 1 element across all sorted sections, set by getImageUrls.
     * It stays empty when no image element exists, so the image paths built from it then end at
     * the separator.
     */
    private String imageName = "";
    /**
     * Holds the same object as activity.getInAppMessage(), viewed as ActivityInfo, and is used for
     * action handling and report JSON.
     */
    private ActivityInfo activityInfo;
    private int buttonCount = 0;
    /**
     * Height in pixels of the last button built by buildSectionRow. buildContentView subtracts it
     * from the background view height, so it is only meaningful after the section loop has run;
     * with no buttons it stays 0.
     */
    private int buttonHeight = 0;


    /**
     * Builds nothing, so none of the message fields are set.
     */
    public InAppMessageFrame(Context context) {
        super(context);
    }

    /**
     * Sorts the sections by order, then scans every element. The last type 1 element sets
     * imageName and each type 4 element adds one to buttonCount. The count is never reset, so a
     * second call would double it.
     */
    private List<String> getImageUrls() {
        String imageURL;
        List<String> imageUrls = new ArrayList<>();
        // Built even when the background image name is empty, giving a URI that ends with the
        // separator.
        imageURL = "file://" + activity.getInAppMessage().getResourcePath() + File.separator + activity.getInAppMessage().getBackgroundImage();
        imageUrls.add(imageURL);
        ArrayList<InAppSection> sections = activity.getInAppMessage().getSections();
        // Sorts the list from getSections in place by ascending order. Equal orders compare as 0,
        // and because Collections.sort is stable, such sections keep their previous relative
        // order.
        Collections.sort(
                sections, new Comparator<InAppSection>() {
                    @Override
                    public int compare(InAppSection sectionA, InAppSection sectionB) {
                        if (sectionA.getOrder() == sectionB.getOrder()) {
                            return 0;
                        } else if (sectionA.getOrder() > sectionB.getOrder()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
        for (int i = 0; i < sections.size(); i++) {
            InAppSection s = sections.get(i);
            for (int j = 0; j < s.getElements().size(); j++) {
                // element type 1 is an image
                if (s.getElements().get(j).getElementType() == 1) {
                    // Overwritten for each image element. For example, if the sections ordered 1
                    // and 2 each contain an image, only the name from the section with order 2 is
                    // kept.
                    imageName = s.getElements().get(j).getImageName();
                }
                // element type 4 is a button
                if (s.getElements().get(j).getElementType() == 4) {
                    buttonCount++;
                }
            }
        }

        // The second URL uses imageName as it stands after the loop.
        imageURL = "file://" + activity.getInAppMessage().getResourcePath() + File.separator + imageName;
        imageUrls.add(imageURL);
        return imageUrls;
    }

    /**
     * Wraps the content in a full-size RelativeLayout with id IAM_ID_MAIN_LAYOUT. The close
     * button, when the flag allows it, is added after the content, so it draws above it.
     */
    private RelativeLayout buildSuperLayout(List<String> imageUrls) {
        InAppMessage message = activity.getInAppMessage();
        // Must be set before buildContentView runs, because that method and buildSectionRow read
        // the field rather than the message.
        templateType = message.getTemplateType();

        RelativeLayout.LayoutParams superLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        RelativeLayout superLayout = new RelativeLayout(getContext());
        superLayout.setContentDescription("superLayout");
        superLayout.setLayoutParams(superLayoutParams);
        superLayout.setId(R.id.IAM_ID_MAIN_LAYOUT);
        superLayoutParams.addRule(CENTER_IN_PARENT);
        contentView = buildContentView(imageUrls, message);
        superLayout.addView(contentView);

        // A close button is created only when the flag equals 1; any other value adds none.
        if (message.getCloseButtonFlag() == 1) {
            ImageButton btnClose = createCloseButton();
            superLayout.addView(btnClose);
        }
        return superLayout;
    }

    /**
     * The order of steps matters. activity and activityInfo must be set before getImageUrls reads
     * the message. getImageUrls must run before buildSuperLayout, because the type 8 sizing, the
     * image elements and the type 4 header all read the imageName it sets.
     */
    public InAppMessageFrame(Context context, ActivityData activity, SurveyCallback listener) {
        super(context);
        this.surveyListener = listener;
        this.activity = activity;
        this.activityInfo = this.activity.getInAppMessage();
        // The handler keeps only a weak reference back to this frame.
        actionHandler = new ActionHandler(this);
        imageUrls = getImageUrls();
        addView(buildSuperLayout(imageUrls));
    }

    /**
     * Builds the JSON body reported after a button action. jid is added only when it is non-empty.
     * On JSONException the error is logged and the partly filled object is returned, not null.
     */
    protected static JSONObject buildActionJson(
            InAppSectionElement elementInfo, ActivityInfo activityInfo,
            int allUsersFlag, String jid) {
        JSONObject actionJsonObj = null;
        try {
            actionJsonObj = new JSONObject();
            actionJsonObj.put("activityId", activityInfo.getActivity().getActivityId());
            actionJsonObj.put("activityType", BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
            actionJsonObj.put("campaignId", activityInfo.getActivity().getCampaignId());
            actionJsonObj.put("elementId", elementInfo.getElementId());
            // reT carries the element's action type, the same value that decides the share
            // handling elsewhere.
            actionJsonObj.put("reT", elementInfo.getActionType());
            actionJsonObj.put("allUsersFlag", allUsersFlag);
            if (!TextUtils.isEmpty(jid))
                actionJsonObj.put("jid", jid);
            JSONObject deviceDataJsonObj = new JSONObject();

            deviceDataJsonObj.put("platform", DeviceInfo.platform);
            deviceDataJsonObj.put("version", DeviceInfo.getVersion());

            deviceDataJsonObj.put("deviceName", DeviceInfo.getDeviceName());

            // The device data is nested under the outer key platform, and that nested object has
            // its own platform field.
            actionJsonObj.put("platform", deviceDataJsonObj);
            // Only badge activities add localeCode.
            if (activityInfo instanceof BadgeActivity) {
                actionJsonObj.put("localeCode", ((BadgeActivity) activityInfo).getLocaleCode());
            }
        } catch (JSONException ex) {
            BKUtilLogger.showErrorLog("bk_test", "Json exception");
        }
        return actionJsonObj;
    }

    /**
     * Chooses dialog percentages from the template type and orientation and converts them to
     * pixels. For template 8 it reshapes the dialog to the image's aspect ratio. It then stacks
     * one fixed-height container per sorted section inside a vertical LinearLayout, with a
     * background view layered underneath, and returns the outer LinearLayout wrapper.
     */
    @NonNull
    private View buildContentView(List<String> imageUrls, InAppMessage activityData) {


        int templateRadius = activityData.getTemplateRadius();
        LinearLayout background = new LinearLayout(getContext());

        // Radius flag 1 switches to RoundedLinearLayout on API 16 and later; in every other case a
        // plain LinearLayout is kept.
        if (templateRadius == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                background = new RoundedLinearLayout(getContext());
            }
        }

        RelativeLayout innerLayout = new RelativeLayout(getContext());

        // Added to innerLayout first, so the sections added later draw above it.
        AppCompatImageView backgroundView = new BkGifView(getContext());
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        innerLayout.addView(backgroundView);

        RelativeLayout contentLayout2 = new RelativeLayout(getContext());

        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setContentDescription("mainLayout");

        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setId(R.id.IAM_ID_INNER_LAYOUT);

        int orientation = DeviceTypeUtils.getOrientation(getContext());
        int dialogHeight = 50;
        // The default width is 0 percent in portrait and 50 in landscape and is passed to
        // percentOfScreen unchanged. Only the full-screen template 8 case changes the width.
        int dialogWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 50;

        // Dialog size in percent of the screen, by template type
        switch (activityData.getTemplateType()) {
            case 1:
            case 2:
            case 3:
            case 9:
                if (DeviceTypeUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    dialogHeight = 65;
                } else {
                    dialogHeight = 80;
                }
                break;

            case 4:
            case 7:
                if (DeviceTypeUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    dialogHeight = 60;
                } else {
                    dialogHeight = 80;
                }
                break;

            // Types 5 and 10 keep the 50 percent default height in portrait and use 80 in
            // landscape.
            case 5:
            case 10:
                if (DeviceTypeUtils.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
                    dialogHeight = 80;
                }
                break;

            case 6:
                if (DeviceTypeUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    dialogHeight = 40;
                } else {
                    dialogHeight = 60;
                }
                break;

            // Template 8 with full-screen flag 1 takes 100 percent of the screen in both
            // dimensions, whatever the orientation.
            case 8:
                if (activityData.getFullScreenFlag() == 1) {
                    dialogHeight = 100;
                    dialogWidth = 100;
                } else {
                    if (DeviceTypeUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                        dialogHeight = 60;
                    } else {
                        dialogHeight = 80;
                    }
                }
                break;

            default:
                if (DeviceTypeUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    dialogHeight = 60;
                } else {
                    dialogHeight = 80;
                }
                break;
        }

        // Here true yields the width and false yields the height, each in pixels from a screen
        // percentage.
        int layoutWidth = ActivityLayoutUtils.percentOfScreen(true, dialogWidth, getContext());
        int layoutHeight = ActivityLayoutUtils.percentOfScreen(false, dialogHeight, getContext());

        // Template 8 reshapes the dialog to the proportions of the imageName file. Any exception
        // while decoding or measuring is printed, and the screen-percentage size is kept.
        if (activityData.getTemplateType() == 8) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                String imagePath = activityData.getResourcePath() + File.separator + imageName;
                Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, options);
                //Get the aspect ratio of the layout
                String layoutRatio = DeviceTypeUtils.getAspectRatio(layoutWidth, layoutHeight);
                int width = scaledBitmap.getWidth();
                int height = scaledBitmap.getHeight();

                //Compare the image ratio with the layout ratio and resize
                //the layout width and height to fit the image
                String imageRatio = DeviceTypeUtils.getAspectRatio(width, height);
                BKUtilLogger.devD("Bitmap created");
                // When the two ratio strings already match, the layout keeps its size.
                if (!layoutRatio.equalsIgnoreCase(imageRatio)) {
                    // A square image makes both sides equal to the smaller layout side; for
                    // example, 600 by 900 becomes 600 by 600.
                    if (width == height) {
                        layoutWidth = layoutWidth < layoutHeight ? layoutWidth : layoutHeight;
                        layoutHeight = layoutWidth;
                    } else {
                        // smallValue actually holds the larger layout side, so each branch below
                        // pairs the image's long side with the layout's long side.
                        int bigValue = Math.max(width, height);
                        int smallValue = Math.max(layoutWidth, layoutHeight);
                        // Both tall: the height is kept and the width follows the image ratio. For
                        // example, a 300 by 900 image in a 600 by 1000 layout gives a width of
                        // 300*1000/900 = 333 after integer division.
                        if (bigValue == height && smallValue == layoutHeight) {
                            layoutWidth = (width * layoutHeight) / height;
                        } else if (bigValue == width && smallValue == layoutWidth) {
                            layoutHeight = (height * layoutWidth) / width;
                        } else if (bigValue == width && smallValue == layoutHeight) {
                            // the layout keeps its size
                        } else if (bigValue == height && smallValue == layoutWidth) {
                            // A taller image in a wider layout keeps the height and narrows the width.
                            layoutWidth = (width * layoutHeight) / height;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        BKUtilLogger.showDebugLog("bk_test", "layout height:" + layoutHeight);

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        RelativeLayout.LayoutParams innerLayoutParams;
        // Template 4 moves the content down by half the header image size and makes the inner
        // layout that much taller. The header image, added later at the top, then straddles the
        // content's top edge.
        if (templateType == 4) {
            contentLayoutParams.setMargins(0, HeaderImageUtils.getImageSize(getContext()) / 2, 0, 0);
            innerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, layoutHeight + HeaderImageUtils.getImageSize(getContext()) / 2);
        } else
            innerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(innerLayoutParams);
        // Receives the final dialog size, including the type 4 top margin, because the params
        // object carries that margin.
        contentView.setLayoutParams(contentLayoutParams);

        contentLayout2.setLayoutParams(contentLayoutParams);
        ArrayList<InAppSection> sections = activityData.getSections();

        contentLayout2.setBackgroundColor(Color.WHITE);

        // The same ascending sort by order as in getImageUrls, applied to the list read here.
        Collections.sort(
                sections, new Comparator<InAppSection>() {
                    @Override
                    public int compare(InAppSection sectionA, InAppSection sectionB) {
                        if (sectionA.getOrder() == sectionB.getOrder()) {
                            return 0;
                        } else if (sectionA.getOrder() > sectionB.getOrder()) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });

        LinearLayout sectionLayout3 = new LinearLayout(getContext());
        // A running remainder that starts at the full height and loses each section's rounded
        // pixel height in turn.
        int lastHeight = layoutHeight;

        for (int i = 0; i < sections.size(); i++) {
            LinearLayout sectionContainer = new LinearLayout(getContext());
            InAppSection s = sections.get(i);
            // Each section's height is its percentage of layoutHeight, rounded to whole pixels;
            // for example, 33.3 percent of 1000 gives 333.
            double sectionHeight = (int) Math.round(layoutHeight * s.getHeightPercent() / 100.0);

            int roundupHeight = (int) Math.round(sectionHeight);
            lastHeight = lastHeight - roundupHeight;

            // the last section takes the rounding remainder
            if (i == sections.size() - 1 && lastHeight != 0) {
                // For example, three sections of 33.3 percent in 1000 pixels each round to 333,
                // leaving a remainder of 1, so the last section gets 334 and the total matches
                // layoutHeight. If the percentages add up to more than 100, the remainder is
                // negative and the last section shrinks.
                sectionHeight = sectionHeight + lastHeight;
            }

            ViewGroup.LayoutParams sectionParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) sectionHeight);
            sectionContainer.setLayoutParams(sectionParams);
            sectionLayout3.setLayoutParams(sectionParams);
            // The row receives the adjusted height, so element percentages in the last section
            // apply to the height that absorbed the remainder.
            sectionContainer.addView(buildSectionRow(s.getElements(), (int) sectionHeight, imageUrls));
            contentView.addView(sectionContainer);
        }
        innerLayout.addView(contentView);

        int top = 0;

        // The header image is added after the sections, so it draws above them in the
        // RelativeLayout.
        if (templateType == 4) {
            innerLayout.addView(buildBackgroundImage(imageUrls, false));
            top = HeaderImageUtils.getImageSize(getContext()) / 2;
        }
        // Depends on buttonHeight having been set during the section loop above. For example, a
        // 1000 pixel dialog whose last button is 120 pixels gets an 880 pixel background view;
        // with no buttons the background keeps the full height.
        int templateTypeHeight = layoutHeight - buttonHeight;
        RelativeLayout.LayoutParams backgroundViewParams = new RelativeLayout.LayoutParams(layoutWidth, templateTypeHeight);

        if (templateType == 4) {
            backgroundViewParams.setMargins(0, top, 0, 0);
        }
        backgroundView.setLayoutParams(backgroundViewParams);

        String backgroundImage = activityData.getBackgroundImage();

        // With no background image, the view takes the message color, except template 8, which
        // stays transparent. An empty color leaves the view with no background set.
        if (backgroundImage.isEmpty()) {
            String templateBGColor = activityData.getBackgroundColor();
            if (!templateBGColor.isEmpty()) {
                backgroundView.setBackgroundColor(templateType == 8 ? Color.TRANSPARENT : Color.parseColor(templateBGColor));
            }
        } else {
            String bgImageURL = "file://" + activityData.getResourcePath() + File.separator + backgroundImage;

            loadImage(getContext(), bgImageURL, backgroundView, false);
        }
        background.addView(innerLayout);

        RelativeLayout.LayoutParams backgroundParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backgroundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.setLayoutParams(backgroundParams);

        return background;
    }

    /**
     * Creates an image button placed at the top right that reports a skip to the listener. If UI
     * preferences exist in AppSessionState they restyle it; otherwise an error is logged and the
     * default look is kept.
     */
    private ImageButton createCloseButton() {

        ImageButton btnClose = new ImageButton(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.IAM_ID_MAIN_LAYOUT);
        btnClose.setId(R.id.IAM_ID_CLOSE_BUTTON);
        btnClose.setLayoutParams(layoutParams);
        btnClose.setImageResource(R.drawable.close_button);
        btnClose.setBackgroundColor(Color.TRANSPARENT);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences
                    .setPreferencesForImageButton(btnClose, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE,
                                                  BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                surveyListener.onActivitySkipped();
            }
        });
        return btnClose;
    }

    /**
     * Hands the file URI to Picasso, which loads it into the view asynchronously, so the image can
     * appear after the layout pass.
     */
    private void loadImage(Context context, String imageURL,
                           final ImageView imgView, boolean isBackgroundImage) {
        Picasso.get().load(Uri.parse(imageURL)).into(imgView);
    }

    /**
     * Builds one horizontal, centered row for a section. Each element's height is a percentage of
     * the section height and its width a percentage of the parent width. Element types 1 to 4 each
     * get a view, and any other type adds nothing to the row.
     */
    private View buildSectionRow(
            final ArrayList<InAppSectionElement> elementsInfo, int sectionHeight, List<String> imageUrls) {
        LinearLayout sectionLayout = new LinearLayout(getContext());
        sectionLayout.setOrientation(LinearLayout.HORIZONTAL);
        sectionLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        sectionLayout.setLayoutParams(layoutParams);
        int parentWidth = 0;

        // Repeats the dialog width rule from buildContentView without the type 8 image fit: 100
        // percent for a full-screen type 8, otherwise 0 percent in portrait and 50 in landscape.
        if (this.templateType == 8 && activity.getInAppMessage().getFullScreenFlag() == 1) {
            parentWidth = ActivityLayoutUtils.percentOfScreen(true, 100, getContext());
        } else {

            if (DeviceTypeUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                parentWidth = ActivityLayoutUtils.percentOfScreen(true, 0, getContext());
            } else {
                parentWidth = ActivityLayoutUtils.percentOfScreen(true, 50, getContext());
            }
        }

        for (int i = 0; i < elementsInfo.size(); i++) {
            final InAppSectionElement sectionElement = elementsInfo.get(i);
            LinearLayout.LayoutParams sectionElementParams;
            // For example, an element at 25 percent of a 400 pixel section is 100 pixels tall, and
            // at 80 percent of a 1000 pixel parent it is 800 pixels wide.
            double sectionEleHeight = (sectionHeight * sectionElement.getHeightPercent()) / 100.0;
            double sectionEleWidth = (parentWidth * sectionElement.getWidthPercent()) / 100.0;

            BigDecimal bd = new BigDecimal(sectionEleHeight);
            bd.setScale(2, BigDecimal.ROUND_CEILING);
            BKUtilLogger.showDebugLog(
                    "bk_test", "section height:" + bd + " section element type:" + sectionElement.getElementType() + " section width: " +
                            sectionEleWidth);
            // The int cast truncates both sizes; for example, 133.33 becomes 133.
            sectionElementParams = new LinearLayout.LayoutParams((int) sectionEleWidth, (int) bd.floatValue());
            // Padding values are percentages: left and right of the parent width, top and bottom
            // of the section height. Each is cast to int before use, so 2.5 percent becomes 2, and
            // 5 percent of 1000 gives 50.
            float paddingLeft = percentOf((int) sectionElement.getPaddingLeft(), parentWidth);
            float paddingRight = percentOf((int) sectionElement.getPaddingRight(), parentWidth);
            float paddingTop = percentOf((int) sectionElement.getPaddingTop(), sectionHeight);
            float paddingBottom = percentOf((int) sectionElement.getPaddingBottom(), sectionHeight);

            InAppMessage message = activity.getInAppMessage();

            // For image elements, template 8 fills the row. Other templates make a square on the
            // shorter side; for example, 300 high by 200 wide gives 200 by 200. Templates 7 and 9
            // keep the rectangular size when the height is not greater than the width.
            if (sectionElement.getElementType() == 1) {
                AppCompatImageView image = new AppCompatImageView(getContext());
                if (templateType == 8) {
                    sectionElementParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    if (sectionEleHeight > sectionEleWidth) {
                        sectionElementParams = new LinearLayout.LayoutParams((int) sectionEleWidth, (int) sectionEleWidth);
                    } else {
                        if (templateType != 7 &&
                                templateType != 9) {
                            sectionElementParams = new LinearLayout.LayoutParams((int) sectionEleHeight, (int) sectionEleHeight);
                        }

                    }
                }


                BKUtilLogger.devD("sectionElementParams :" + sectionElementParams.width + ", height : " + sectionElementParams.height);
                image.setLayoutParams(sectionElementParams);

                // The path uses the imageName field set by getImageUrls, not a name read from this
                // element.
                String imagePath = "file://" + message.getResourcePath() + File.separator + imageName;

                loadImage(getContext(), imagePath, image, false);

                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                sectionLayout.addView(image);
            } else if (sectionElement.getElementType() == 3) {
                ScrollView scrollView = new ScrollView(getContext());
                RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
                scrollViewParams.addRule(CENTER_HORIZONTAL);
                scrollView.setLayoutParams(scrollViewParams);

                TextView textView = new TextView(getContext());
                RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textLayoutParams.addRule(CENTER_HORIZONTAL);
                textView.setLayoutParams(sectionElementParams);
                sectionElementParams.setMargins((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);

                textView.setPadding((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);
                // An invalid color is logged, and the text keeps its default color.
                if (HexColorUtils.isValidHexColor(sectionElement.getTextColor())) {
                    textView.setTextColor(Color.parseColor(sectionElement.getTextColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageUtils.scaleTextSize(sectionElement.getFontSize(), getContext()));
                // The text comes from exposed content when a matching key exists, otherwise from
                // the element's own text, as resolved in getElementText.
                TextViewUtils.setText(textView, getElementText(sectionElement, message));

                InAppMessageUtils.applyTextAlignment(sectionElement.getTextAlignment(), textView);
                InAppMessageUtils.applyFontStyle(sectionElement.getFontStyle(), textView, getElementText(sectionElement, message));

                // Replaces the sized params set earlier with full-width, wrap-content params, so
                // the scroll view sizes the text. From then on only the padding applies, not the
                // earlier margins.
                textView.setLayoutParams(textLayoutParams);
                scrollView.addView(textView);
                sectionLayout.addView(scrollView);
                ViewAnimationUtils.animate(scrollView, AnimationTypes.Direction.BOTTOM, 1000);
            } else if (sectionElement.getElementType() == 2) {
                TextView text = new TextView(getContext());
                text.setLayoutParams(sectionElementParams);
                sectionElementParams.setMargins((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);
                if (HexColorUtils.isValidHexColor(sectionElement.getTextColor())) {
                    text.setTextColor(Color.parseColor(sectionElement.getTextColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageUtils.scaleTextSize(sectionElement.getFontSize(), getContext()));
                text.setText(getElementText(sectionElement, message));
                text.setEllipsize(TextUtils.TruncateAt.END);
                sectionLayout.addView(text);

                InAppMessageUtils.applyFontStyle(sectionElement.getFontStyle(), text, getElementText(sectionElement, message));
                InAppMessageUtils.applyTextAlignment(sectionElement.getTextAlignment(), text);
            } else if (sectionElement.getElementType() == 4) {
                final Button button = new Button(getContext());
                button.setLayoutParams(sectionElementParams);
                // Each button overwrites this value, so with two buttons the height of the one
                // built later is used for the background height in buildContentView.
                buttonHeight = (int) sectionEleHeight;
                sectionElementParams.setMargins((int) paddingLeft, (int) paddingTop, (int) paddingRight, (int) paddingBottom);
                if (HexColorUtils.isValidHexColor(sectionElement.getTextColor())) {
                    button.setTextColor(Color.parseColor(sectionElement.getTextColor()));
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, InAppMessageUtils.scaleTextSize(sectionElement.getFontSize(), getContext()));
                button.setText(getElementText(sectionElement, message));
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setSingleLine(true);
                button.setHorizontallyScrolling(false);
                InAppMessageUtils.applyFontStyle(sectionElement.getFontStyle(), button, getElementText(sectionElement, message));

                String btnBackgroundColor = sectionElement.getBackgroundColor();
                if (HexColorUtils.isValidHexColor(btnBackgroundColor)) {
                    // Gradient flag 1 draws from the given color at the bottom to the derived
                    // gradient color at the top. setBackground needs API 16, so older devices use
                    // setBackgroundDrawable instead.
                    if (sectionElement.getGradientFlag() == 1) {


                        int[] colors = {Color.parseColor(btnBackgroundColor), InAppMessageUtils.getGradientColor(btnBackgroundColor)};
                        GradientDrawable bkSurveyGrDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
                        bkSurveyGrDrawable.setCornerRadius(0f);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            button.setBackground(bkSurveyGrDrawable);
                        } else {
                            button.setBackgroundDrawable(bkSurveyGrDrawable);
                        }
                    } else {
                        button.setBackgroundColor(Color.parseColor(btnBackgroundColor));
                    }
                } else {
                    BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
                }
                button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Must run before handleButtonClick, which reads the payload from
                                // the field. It is built at click time, after layout, from the
                                // wrapper view and the last button height.
                                actionPayload = InAppMessageUtils.buildActionPayload(contentView, activityInfo, buttonHeight);
                                handleButtonClick(sectionElement, button);
                                // action type 7 is a share action
                                if (sectionElement.getActionType() != 7) {
                                    // Completion is reported only after the action has run; share
                                    // actions never call onActivityCompleted.
                                    surveyListener.onActivityCompleted();
                                } else {
                                    BKUtilLogger.showInfoLog("bk_test", "Action type share");
                                }
                            }
                        });
                // Landscape buttons drop all padding, including any the theme sets by default.
                if (DeviceTypeUtils.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                    button.setPadding(0, 0, 0, 0);
                }
                sectionLayout.addView(button);

            }
        }
        return sectionLayout;
    }

    // Handles the action of a clicked button
    protected void handleButtonClick(InAppSectionElement sectionElement, Button button) {

        // Passes the button's context, the message and the actionPayload field as it stands at
        // this moment.
        actionHandler.performAction(sectionElement,
                                    button.getContext(),
                                    activityInfo, surveyListener, actionPayload);

    }


    /**
     * Exposed content overrides the element text by type: 2 uses title, 3 uses desc, 4 uses btn-1
     * for button index 0 and btn-2 for any other index, and 5 uses btn-2. A null map or missing
     * key falls back to the element's text, and the result always passes through resolveText.
     */
    private static String getElementText(InAppSectionElement element,
                                         InAppMessage data) {
        String resultText = null;
        Map<String, Object> exposedContent = data.getExposedContent();

        if (exposedContent != null) {
            switch (element.getElementType()) {
                case 2:
                    resultText = findStringValue(exposedContent, "title");
                    break;
                case 3:
                    resultText = findStringValue(exposedContent, "desc");
                    break;
                case 4:
                    if (element.getButtonIndex() == 0) {
                        resultText = findStringValue(exposedContent, "btn-1");
                    } else {
                        resultText = findStringValue(exposedContent, "btn-2");
                    }

                    break;
                case 5:
                    resultText = findStringValue(exposedContent, "btn-2");
                    break;
                default:
                    break;
            }
        }

        return data.resolveText(resultText != null ? resultText : element.getText());
    }

    @Nullable
    private static String findStringValue(Map<String, Object> map, String key) {
        Object keyValue = map.get(key);
        return keyValue != null ? keyValue.toString() : null;
    }

    /**
     * Header image for template 4: a square of HeaderImageUtils.getImageSize, centered
     * horizontally at the top of the inner layout. It loads the same imageName file as the image
     * elements.
     */
    private View buildBackgroundImage(List<String> imageUrls, boolean includeBackground) {
        String backgroundImageURL = activity.getInAppMessage().getResourcePath() + File.separator + imageName;
        ImageView background = new AppCompatImageView(getContext());
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(HeaderImageUtils.getImageSize(getContext()),
                                                                                        HeaderImageUtils.getImageSize(getContext()));
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        background.setLayoutParams(imageLayoutParams);
        loadImage(getContext(), "file://" + backgroundImageURL, background, true);
        return background;
    }

    /**
     * Computes an integer percentage, multiplying before dividing. For example, 7 percent of 250
     * is 1750/100 = 17, with the fraction dropped before the float is returned.
     */
    private float percentOf(int input, int ofBase) {
        return (input * ofBase / 100);
    }

    /**
     * Runs a button's action, reports it and updates the activity's display state. It reaches the
     * frame through a WeakReference, so it does not keep the frame reachable.
     */
    private final class ActionHandler implements ButtonActionListener {
        private final WeakReference<InAppMessageFrame> frameRef;

        public ActionHandler(InAppMessageFrame frame) {
            frameRef = new WeakReference<>(frame);
        }

        public void performAction(
                InAppSectionElement sectionElement, Context context,
                ActivityInfo activityInfo, SurveyCallback surveyCallback, String actionPayload) {
            InAppMessageAction action =
                    new InAppMessageAction(context, sectionElement, surveyCallback, activityInfo);
            // The action runs before any reporting, using the payload captured at click time.
            action.perform(sectionElement.getActionType(), actionPayload, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
            // The all-users flag and jid are read from the frame through the weak reference.
            JSONObject assessmentReportObj = InAppMessageFrame.buildActionJson(sectionElement, activityInfo,
                                                                               frameRef.get().activity.getInAppMessage().getAllUsersFlag(),
                                                                               frameRef.get().activity.getJid());

            // Share actions, type 7, skip sending the activity response, but the report JSON is
            // still built for the display-action step below.
            if (sectionElement.getActionType() != 7) {
                SurveyApiClient surveyApiClient = new SurveyApiClient(context);
                surveyApiClient.sendActivityResponse(assessmentReportObj);
            } else {
                BKUtilLogger.showInfoLog("bk_test", "Action type share");
            }
            // Display action 2 calls updateActivityState with true, while 1 and any unlisted value
            // use false. Action 3 sends a don't-show-again event with the same report JSON and
            // marks the activity hidden.
            int displayAction = sectionElement.getDisplayAction();
            switch (displayAction) {
                case 1:
                    ActivityReporter activityReporter = new ActivityReporter(context);
                    activityReporter.updateActivityState(activityInfo.getActivity().getActivityId(), activityInfo.getActivity().getCampaignId(), false);
                    break;
                case 2:
                    activityReporter = new ActivityReporter(context);
                    activityReporter.updateActivityState(activityInfo.getActivity().getActivityId(), activityInfo.getActivity().getCampaignId(), true);
                    break;
                case 3:
                    SurveyApiClient surveyApiClient = new SurveyApiClient(context);
                    surveyApiClient.sendEvent(assessmentReportObj,
                                        BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN);
                    activityReporter = new ActivityReporter(context);
                    activityReporter.markActivityHidden(activityInfo.getActivity().getActivityId(), activityInfo.getActivity().getCampaignId());
                    break;
                default:
                    activityReporter = new ActivityReporter(context);
                    activityReporter.updateActivityState(activityInfo.getActivity().getActivityId(), activityInfo.getActivity().getCampaignId(), false);
            }
        }
    }

}
