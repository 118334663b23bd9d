/*
 * Runs the photo editor screen. It loads the photo named by the intent's data URI and shows it in
 * a GPU-filtered view, then lets the user layer sticker views, a frame, text captions and tone
 * adjustments over it, and finally flattens everything into a JPEG. Tool icons fill the shared
 * bottom strip rvselect with asset thumbnails, and taps on those thumbnails add stickers or frames
 * or choose a lookup effect. The field kindEdit holds the mode (0 browsing, 1 text editing, 3
 * adjusting); the toolbar action, the back key and touch dispatch all branch on it, and
 * clickable() locks the tools while a mode is open. Adjustment values live in fields that
 * gpuEffect() turns into one filter group, with pre-prefixed copies kept so a cancel can restore
 * them. Saving captures rlphoto's drawing cache, writes it to disk and opens SaveActivity, showing
 * an interstitial ad first when one is loaded.
 */
package com.selrodex.bracescamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.selrodex.bracescamera.adapter.ColorAdapter;
import com.selrodex.bracescamera.adapter.ColorAdapter2;
import com.selrodex.bracescamera.adapter.EffectAdapter;
import com.selrodex.bracescamera.adapter.FontAdapter;
import com.selrodex.bracescamera.adapter.GalleryAdapter;
import com.selrodex.bracescamera.bitmap.BitmapLoader;
import com.selrodex.bracescamera.bitmap.BitmapProcessing;
import com.selrodex.bracescamera.other.DisplayUtil;
import com.selrodex.bracescamera.other.NoneFilter;
import com.selrodex.bracescamera.other.StickerView;
import com.selrodex.bracescamera.other.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import me.grantland.widget.AutofitTextView;

public class EditActivity extends BaseActivity {
    /**
     * Stays empty while editing. savePhoto puts the filtered bitmap here only for the moment of
     * capture and clears it again in its finally block.
     */
    private ImageView ivphoto;
    /**
     * Container for the photo, the frame and every StickerView. Touch handling scans its children,
     * and it is the view captured on save. The layout listener in onCreate sets its size to match
     * the photo's aspect ratio.
     */
    private RelativeLayout rlphoto;
    /**
     * The working photo. It is loaded with a 1440x1440 bound and then scaled down to at most the
     * screen width, and its proportions drive the preview layout.
     */
    private Bitmap bmmain;
    /**
     * Outer area that is resized once, after the first layout, to leave room for the control band
     * and the banner.
     */
    private RelativeLayout rlback;

    /**
     * Shared horizontal strip whose adapter each tool replaces: gallery thumbnails, effects, or
     * the sticker color palette. dispatchTouchEvent compares its adapter with colorAdapter2 to
     * tell whether the palette is showing.
     */
    private RecyclerView rvselect;
    /**
     * Last listed asset paths. Each load method replaces it with folder-prefixed thumbnail names,
     * and the effect list is read from it later, inside a layout callback.
     */
    private String[] listItem;
    private String[] listfont;

    /**
     * Chooses between the loader item and the action item in onPrepareOptionsMenu. setupAppBar
     * clears it, and saveAndGo sets it while a save is running.
     */
    private boolean mShowLoader = true;
    /**
     * Action item icons, both tinted with the toolbar widget color. "Done" shows while a text or
     * adjust mode is open, and "save" shows otherwise.
     */
    private Drawable menuItemCropIconDone;
    private Drawable menuItemCropIconSave;
    private int mToolbarColor;
    private int mToolbarWidgetColor;
    private String mToolbarTitle;
    private TextView toolbarTitle;
    private GPUImageView gpuview;

    private GalleryAdapter galleryAdapter;
    private EffectAdapter effectAdapter;
    private ColorAdapter2 colorAdapter2;
    private ImageView iceffect, ichair, ictext;
    /**
     * ivframe is the overlay image for the chosen frame inside rlphoto; a null bitmap means no
     * frame is shown.
     */
    private ImageView ivframe, ivalign, ivcircle;

    private HorizontalScrollView hsvcontrol;

    /**
     * Tells the interstitial's close handler what to do next: true after a save (open
     * SaveActivity), false after leaving (finish the activity).
     */
    private boolean isNext;
    /**
     * Absolute path of the last saved JPEG, or an empty string when saving failed. It is read when
     * the interstitial closes.
     */
    private String savePath;

    private ImageView icearring, iccrown,
            icpiercing, iceyelash, iceyeshadow, iceyebrow, icjewerly, iclip, icsticker, icabc;


    /**
     * Text editor panel. Its visibility, together with llchange's, decides whether sticker touches
     * and thumbnail taps are handled at all.
     */
    private RelativeLayout rltext;
    private RecyclerView rvtext;
    private EditText edtext;
    private int widthScreen;
    /**
     * Live caption preview. Its drawing cache is what becomes the caption sticker's bitmap on
     * commit.
     */
    private AutofitTextView afltext;
    private MenuItem menuItemCrop;

    /**
     * Row of adjustment buttons, visible only in mode 3.
     */
    private LinearLayout llchange;
    private ImageView icbraces, icsparkle;
    /**
     * Editing mode: 0 while browsing tools, 1 while the text editor is open, 3 while the
     * adjustment slider is open. These are the only values the code ever assigns.
     */
    private int kindEdit = 0;
    /**
     * Text, color string and font asset path of the caption being edited. loadSampleText updates
     * each one only when given a non-empty value, and all three are copied into a StickerView on
     * commit.
     */
    private String textsample;
    private String colorsample;
    private String fontsample;
    private ImageView ivchangeexposure, ivchangecontrast, ivchangetemperature, ivchangesharpen, ivchangehighlight, ivchangeshadow, ivchangevignette;
    private RelativeLayout rlslider;
    private SeekBar sbslider;
    private TextView tvslider;
    /**
     * Slider geometry set by loadPointforSlider: the thumb size in pixels, the horizontal screen
     * centre, and the pixel step between tick marks. setTextSlider uses all three to place the
     * value label.
     */
    private int wthumb;
    private int center;
    private int dis;

    /**
     * Double-tap tracking for sticker bodies. The first tap records its time, and a second tap on
     * a sticker within 300 ms opens the text editor.
     */
    private boolean firstTouch = false;
    private long timetouch;
    /**
     * Set on ACTION_DOWN when the touch hit a focused sticker's control or any sticker's body. On
     * ACTION_UP, a false value clears sticker focus.
     */
    private boolean checkTouch;
    private ImageView icadjust;

    /**
     * Asset path of the chosen lookup effect. Any value containing thumb_effect_00001 means no
     * lookup filter is added.
     */
    private String filter = "thumb_effect_00001";
    /**
     * Current adjustment levels, stored as slider positions. Exposure and temperature are neutral
     * at 6, and their label shows the position minus 6; the other levels are neutral at 0.
     * gpuEffect skips a filter while its value is neutral.
     */
    private int exposure = 6;
    private int contrast = 0;
    private int highlight = 0;
    private int shadow = 0;
    private int sharpen = 0;
    private int temperature = 6;
    private int vignette = 0;

    /**
     * Values last confirmed with the action item. Cancelling the adjust mode copies these back
     * into the live fields.
     */
    private int preexposure = 6;
    private int precontrast = 0;
    private int prehighlight = 0;
    private int preshadow = 0;
    private int presharpen = 0;
    private int pretemperature = 6;
    private int prevignette = 0;
    /**
     * Which adjustment the slider edits: 1 exposure, 2 contrast, 3 sharpen, 4 highlight, 5 shadow,
     * 6 temperature, 7 vignette. It is 0 when no slider is open.
     */
    private int type = 0;

    /**
     * Palette of #RRGGBB strings. Both the text color picker and the sticker color picker parse
     * these with Color.parseColor.
     */
    private String[] listColor = {
            "#000000",
            "#515A5A",
            "#AAB7B8",
            "#FFFFFF",

            "#873600",
            "#DC7633",
            "#9C640C",
            "#9A7D0A",

            "#0E6655",
            "#1D8348",
            "#52BE80",
            "#48C9B0",

            "#1A5276",
            "#2980B9",
            "#5DADE2",

            "#5B2C6F",
            "#A569BD",
            "#C39BD3",

            "#7B241C",
            "#C0392B",
            "#E74C3C",
            "#FA8072",
            "#F08080",
    };

    /**
     * Full-screen ad shown on leaving or after a save. Its close listener performs the navigation,
     * so every show() call hands control to the listener set in loadPopup.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit);
        Intent intent = getIntent();
        // setupViews must run after setContentView, because it looks up the toolbar. It must also
        // run before the icons below are tinted, because it sets mToolbarWidgetColor.
        setupViews(intent);
        isNext = false;

        widthScreen = DisplayUtil.getDisplayWidthPixels(this);

        // Loads the file at the intent's data URI path, bounded by 1440x1440. A null result shows
        // a toast and closes the screen before any view is set up.
        bmmain = BitmapLoader.load(this, new int[]{1440, 1440}, (new File(intent.getData().getPath())).getAbsolutePath());
        if (bmmain == null) {
            try {
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        // Scales wider photos down to the screen width while keeping the aspect ratio; for
        // example, 1440x1920 on a 1080-pixel screen becomes 1080x1440. Narrower photos keep their
        // size.
        if (bmmain.getWidth() > widthScreen) {
            bmmain = BitmapProcessing.resizeBitmap(bmmain, widthScreen, bmmain.getHeight() * widthScreen / bmmain.getWidth());
        }

        menuItemCropIconDone = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_done);
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource.
        menuItemCropIconDone.mutate();
        menuItemCropIconDone.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);

        menuItemCropIconSave = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_save);
        menuItemCropIconSave.mutate();
        menuItemCropIconSave.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);

        rlback = (RelativeLayout) findViewById(R.id.rlback);
        rlphoto = (RelativeLayout) findViewById(R.id.rlphoto);
        gpuview = (GPUImageView) findViewById(R.id.gpuview);
        // The GPU view renders bmmain through the current filter. ivphoto, drawn on top, stays
        // empty until a save.
        gpuview.setImage(bmmain);

        ivphoto = (ImageView) findViewById(R.id.ivphoto);
        rvselect = (RecyclerView) findViewById(R.id.rvselect);
        ivframe = (ImageView) findViewById(R.id.ivframe);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvselect.setLayoutManager(mLayoutManager);

        final AdView adView = (AdView) findViewById(R.id.adView);
        // Banner ads load only when Util.IS_DISPLAY_ADS is set. Debug builds also register this
        // device for test ads.
        if (Util.IS_DISPLAY_ADS) {
            if (Util.IS_DEBUG) {
                String android_id = Util.getDeviceID(this);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(android_id).build();
                adView.loadAd(adRequest);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        // Each category icon sets the toolbar title and fills rvselect with that asset folder's
        // thumbnails. The thumbnail the user picks is then handled in setClick.
        icearring = (ImageView) findViewById(R.id.icearring);
        icearring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.earrings));
                loadEarring();
            }
        });
        iccrown = (ImageView) findViewById(R.id.iccrown);
        iccrown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.crown));
                loadCrown();
            }
        });
        icpiercing = (ImageView) findViewById(R.id.icpiercing);
        icpiercing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.piercing));
                loadPiercing();
            }
        });
        iceyelash = (ImageView) findViewById(R.id.iceyelash);
        iceyelash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.eyelashes));
                loadEyelash();
            }
        });
        iceyeshadow = (ImageView) findViewById(R.id.iceyeshadow);
        iceyeshadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.eyeshadows));
                loadEyeshadow();
            }
        });
        iceyebrow = (ImageView) findViewById(R.id.iceyebrow);
        iceyebrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.eyebrow));
                loadEyebrow();
            }
        });
        icjewerly = (ImageView) findViewById(R.id.icjewerly);
        icjewerly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.jewerly));
                loadJewerly();
            }
        });
        iclip = (ImageView) findViewById(R.id.iclip);
        iclip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.lips));
                loadLip();
            }
        });

        icsticker = (ImageView) findViewById(R.id.icsticker);
        icsticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.stickers));
                loadSticker();
            }
        });
        icabc = (ImageView) findViewById(R.id.icabc);
        icabc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.captions));
                loadABC();
            }
        });
        icadjust = (ImageView) findViewById(R.id.icadjust);
        icadjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters adjust mode starting on exposure. type must be set before setTextSlider
                // and setChange, because both branch on it.
                kindEdit = 3;
                type = 1;
                setTextSlider(exposure);
                setChange();
                llchange.setVisibility(View.VISIBLE);
                rlslider.setVisibility(View.VISIBLE);

                // menuItemCrop is assigned in onCreateOptionsMenu, so these handlers depend on the
                // menu having been created before the first tap.
                menuItemCrop.setIcon(menuItemCropIconDone);
                clickable(false);
            }
        });

        iceffect = (ImageView) findViewById(R.id.iceffect);
        iceffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is reset to 0 so that no adjustment is selected while the user browses
                // effects.
                type = 0;
                toolbarTitle.setText(getResources().getString(R.string.effects));
                loadEffect();
            }
        });
        ichair = (ImageView) findViewById(R.id.ichair);
        ichair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.hairs));
                loadHair();
            }
        });
        icbraces = (ImageView) findViewById(R.id.icbraces);
        icbraces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.braces));
                loadBraces();
            }
        });
        icsparkle = (ImageView) findViewById(R.id.icsparkle);
        icsparkle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarTitle.setText(getResources().getString(R.string.sparkle));
                loadSparkle();
            }
        });

        ictext = (ImageView) findViewById(R.id.ictext);
        ictext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fresh caption. It clears both the editable field and the preview, resets
                // alignment to centre (tag 1) and the shadow to off (tag 0), and sets white text
                // in the main font. The empty text argument leaves textsample unchanged.
                kindEdit = 1;
                toolbarTitle.setText(getResources().getString(R.string.addtext));
                rltext.setVisibility(View.VISIBLE);
                rvtext.setVisibility(View.GONE);
                edtext.setVisibility(View.VISIBLE);
                edtext.requestFocus();

                afltext.setText("");
                edtext.setText("");

                ivalign.setTag(1);
                ivalign.setImageResource(R.drawable.iccentertextalignment);

                ivcircle.setTag(0);
                ivcircle.setImageResource(R.drawable.iccircle);
                afltext.setShadowLayer(0, 0, 0, Color.WHITE);

                clickable(false);

                loadSampleText("#ffffff", Util.FONT_MAIN, "");

                InputMethodManager imm = (InputMethodManager) EditActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);

                menuItemCrop.setIcon(menuItemCropIconDone);
            }
        });
        rltext = (RelativeLayout) findViewById(R.id.rltext);
        rvtext = (RecyclerView) findViewById(R.id.rvtext);
        afltext = (AutofitTextView) findViewById(R.id.afltext);
        edtext = (EditText) findViewById(R.id.edtext);

        ImageView ivchangetext = (ImageView) findViewById(R.id.ivchangetext);
        ivchangetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvtext.setVisibility(View.GONE);
                edtext.setVisibility(View.VISIBLE);
                edtext.requestFocus();
                InputMethodManager imm = (InputMethodManager) EditActivity.this.getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Comfortaa-Bold.ttf");
        edtext.setTypeface(tf);
        // Mirrors every keystroke into the autofit preview, which is the view rasterized on
        // commit.
        edtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                afltext.setText(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Swaps the editor row for the font list and hides the keyboard. A new layout manager is
        // created each time, before the adapter is set.
        ImageView ivchangefont = (ImageView) findViewById(R.id.ivchangefont);
        ivchangefont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvtext.setVisibility(View.VISIBLE);
                edtext.setVisibility(View.GONE);
                closeKeyboard();

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
                rvtext.setLayoutManager(mLayoutManager);

                loadFont();
            }
        });

        ImageView ivchangecolor = (ImageView) findViewById(R.id.ivchangecolor);
        ivchangecolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvtext.setVisibility(View.VISIBLE);
                edtext.setVisibility(View.GONE);
                closeKeyboard();

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(EditActivity.this, LinearLayoutManager.HORIZONTAL, false);
                rvtext.setLayoutManager(mLayoutManager);

                // Tapping a swatch changes only the color; the empty font and text arguments keep
                // their current values.
                ColorAdapter colorAdapter = new ColorAdapter(listColor, EditActivity.this);
                rvtext.setAdapter(colorAdapter);
                colorAdapter.setOnItemClickListener(new ColorAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, String data) {
                        loadSampleText(data, "", "");
                    }
                });
            }
        });
        ivalign = (ImageView) findViewById(R.id.ivalign);
        ivalign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlignText();
            }
        });
        ivcircle = (ImageView) findViewById(R.id.ivcircle);
        ivcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCircleText();
            }
        });

        ivchangeexposure = (ImageView) findViewById(R.id.ivchangeexposure);
        ivchangecontrast = (ImageView) findViewById(R.id.ivchangecontrast);
        ivchangesharpen = (ImageView) findViewById(R.id.ivchangesharpen);
        ivchangetemperature = (ImageView) findViewById(R.id.ivchangetemperature);
        ivchangehighlight = (ImageView) findViewById(R.id.ivchangehighlight);
        ivchangeshadow = (ImageView) findViewById(R.id.ivchangeshadow);
        ivchangevignette = (ImageView) findViewById(R.id.ivchangevignette);
        hsvcontrol = (HorizontalScrollView) findViewById(R.id.hsvcontrol);

        llchange = (LinearLayout) findViewById(R.id.llchange);
        rlslider = (RelativeLayout) findViewById(R.id.rlslider);
        sbslider = (SeekBar) findViewById(R.id.sbslider);
        tvslider = (TextView) findViewById(R.id.tvslider);

        // Must run after sbslider, tvslider and rlslider have been found, because it adds tick
        // marks to rlslider and a listener to sbslider.
        loadPointforSlider();

        // Each adjustment button selects its type and moves the slider to that adjustment's stored
        // value. Nothing is re-rendered until the slider is released.
        ivchangeexposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                setTextSlider(exposure);
                setChange();
            }
        });

        ivchangecontrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                setTextSlider(contrast);
                setChange();
            }
        });

        ivchangesharpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                setTextSlider(sharpen);
                setChange();
            }
        });

        ivchangehighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 4;
                setTextSlider(highlight);
                setChange();
            }
        });
        ivchangeshadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 5;
                setTextSlider(shadow);
                setChange();
            }
        });

        ivchangetemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 6;
                setTextSlider(temperature);
                setChange();
            }
        });
        ivchangevignette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 7;
                setTextSlider(vignette);
                setChange();
            }
        });

        // Starts on the braces gallery and prepares the first interstitial.
        loadBraces();
        loadPopup();

        // Runs once, after the first layout gives rlback a measured size. It removes itself so
        // that later layouts do not run it again.
        rlback.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rlback.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        rlback.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rlback.getMeasuredWidth(), rlback.getMeasuredHeight());

                    // The space below the toolbar shrinks by the smart banner height and a 125 dp
                    // control band. Portrait photos also get a 10 dp top margin.
                    int margin = DisplayUtil.dip2px(EditActivity.this, 10);
                    int high_ad = AdSize.SMART_BANNER.getHeightInPixels(EditActivity.this);
                    int hcontrol = DisplayUtil.dip2px(EditActivity.this, 125);

                    if (bmmain.getHeight() > bmmain.getWidth()) {
                        params = new RelativeLayout.LayoutParams(rlback.getMeasuredWidth(), rlback.getMeasuredHeight() - margin - high_ad - hcontrol);
                        params.setMargins(0, margin, 0, 0);
                    } else {
                        params = new RelativeLayout.LayoutParams(rlback.getMeasuredWidth(), rlback.getMeasuredHeight() - high_ad - hcontrol);
                        params.setMargins(0, 0, 0, 0);
                    }

                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    rlback.setLayoutParams(params);

                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, high_ad);
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    adView.setLayoutParams(adParams);

                    // Fits rlphoto to the photo's aspect ratio within the available height. For
                    // example, with 1045 px available, a 720x1080 photo needs 1045*720/1080 = 696
                    // px of width, which is under the screen width, so rlphoto becomes 696x1045
                    // and is centred horizontally. A 1080x720 photo on a 1080-wide screen needs
                    // only 720 px of height, so it spans the full width and is centred vertically.
                    if (bmmain.getWidth() >= bmmain.getHeight()) {
                        if (widthScreen * bmmain.getHeight() / bmmain.getWidth() > params.height) {
                            params = new RelativeLayout.LayoutParams(params.height * bmmain.getWidth() / bmmain.getHeight(), params.height);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            rlphoto.setLayoutParams(params);
                        } else {
                            params = new RelativeLayout.LayoutParams(widthScreen, widthScreen * bmmain.getHeight() / bmmain.getWidth());
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            rlphoto.setLayoutParams(params);
                        }
                    } else {
                        if (params.height * bmmain.getWidth() / bmmain.getHeight() > widthScreen) {
                            params = new RelativeLayout.LayoutParams(widthScreen, widthScreen * bmmain.getHeight() / bmmain.getWidth());
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            rlphoto.setLayoutParams(params);
                        } else {
                            params = new RelativeLayout.LayoutParams(params.height * bmmain.getWidth() / bmmain.getHeight(), params.height);
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            rlphoto.setLayoutParams(params);
                        }
                    }
                } catch (Exception e) {
                    // Any failure during layout is only printed, and the views keep their XML
                    // sizes.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cycles the caption alignment from centre to left to right and back to centre. The ivalign
     * tag (1, 2, 3) records the state, and that tag is later saved into the StickerView.
     */
    private void setAlignText() {
        if (ivalign.getTag().equals(1)) {
            afltext.setGravity(Gravity.LEFT);
            ivalign.setImageResource(R.drawable.icalignleft);
            ivalign.setTag(2);
        } else if (ivalign.getTag().equals(2)) {
            afltext.setGravity(Gravity.RIGHT);
            ivalign.setImageResource(R.drawable.icalignright);
            ivalign.setTag(3);
        } else if (ivalign.getTag().equals(3)) {
            afltext.setGravity(Gravity.CENTER);
            ivalign.setImageResource(R.drawable.iccentertextalignment);
            ivalign.setTag(1);
        }
    }

    /**
     * Toggles a white drop shadow on the preview. The ivcircle tag (0 off, 1 on) records the state
     * for the sticker.
     */
    private void setCircleText() {
        if (ivcircle.getTag().equals(0)) {
            ivcircle.setImageResource(R.drawable.iccirclepressed);
            ivcircle.setTag(1);
            afltext.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
        } else if (ivcircle.getTag().equals(1)) {
            ivcircle.setTag(0);
            ivcircle.setImageResource(R.drawable.iccircle);
            afltext.setShadowLayer(0, 0, 0, Color.WHITE);
        }
    }

    /**
     * Creates the interstitial. Its close listener either opens SaveActivity with savePath and
     * preloads the next ad, or finishes the activity, depending on isNext.
     */
    private void loadPopup() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitialads));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (isNext) {
                    requestNewInterstitial();
                    Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                    intent.setData(Uri.parse(savePath));
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
        requestNewInterstitial();
    }

    /**
     * Loads the next interstitial only when ads are enabled. Otherwise isLoaded() stays false, and
     * callers navigate directly.
     */
    private void requestNewInterstitial() {
        if (Util.IS_DISPLAY_ADS) {
            if (Util.IS_DEBUG) {
                String android_id = Util.getDeviceID(this);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(android_id).build();
                mInterstitialAd.loadAd(adRequest);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Installs the thumbnail handler on the current galleryAdapter, so it has to be called after
     * every new adapter. Taps are ignored while the text panel or the adjust panel is open. Paths
     * containing thumb_frame_ set the frame, paths containing any of the listed category words
     * become a new sticker, and anything else is ignored.
     */
    private void setClick() {
        galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                if (rltext.getVisibility() == View.GONE
                        && llchange.getVisibility() == View.GONE) {
                    if (data.contains("thumb_frame_")) {
                        addFrame(data);
                    } else if (data.contains("braces")
                            || data.contains("crown")
                            || data.contains("earrings")
                            || data.contains("eyebrow")
                            || data.contains("hair_")
                            || data.contains("piercing")
                            || data.contains("sparkle_")
                            || data.contains("eyelashes")
                            || data.contains("eyeshadows")
                            || data.contains("jewerly")
                            || data.contains("lips")
                            || data.contains("stickers")
                            || data.contains("texts")
                            || data.contains("wreath")) {
                        addStickerItem(data);
                    }
                }
            }
        });
    }

    /**
     * Applies the same open-panel guard as setClick. A path containing thumb_effect_ becomes the
     * lookup effect, and the whole filter group is rebuilt.
     */
    private void effectClick() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                if (rltext.getVisibility() == View.GONE
                        && llchange.getVisibility() == View.GONE) {
                    if (data.contains("thumb_effect_")) {
                        filter = data;
                        gpuEffect();
                    }
                }
            }
        });
    }

    /**
     * Tints and starts the animated loader icon, then keeps a reference to the action item, whose
     * icon the mode handlers swap between save and done.
     */
    @SuppressLint("PrivateResource")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoader = menuItem.getIcon();
        if (menuItemLoader != null) {
            try {
                menuItemLoader.mutate();
                menuItemLoader.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItem.setIcon(menuItemLoader);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) menuItem.getIcon()).start();
        }
        menuItemCrop = menu.findItem(R.id.menu_crop);
        menuItemCrop.setIcon(menuItemCropIconSave);
        return true;
    }

    /**
     * Exactly one of the two items is visible, chosen by mShowLoader.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_crop).setVisible(!mShowLoader);
        menu.findItem(R.id.menu_loader).setVisible(mShowLoader);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The action item and the home (cross) button mean different things in each mode: save or
     * leave in mode 0, commit or discard the caption in mode 1, keep or revert the adjustments in
     * mode 3. Every path ends by restoring the save icon.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (kindEdit == 0) {
            if (menuItem.getItemId() == R.id.menu_crop) {
                // Setting isNext to true makes the ad's close listener open SaveActivity once the
                // save has finished.
                isNext = true;
                clickSave();
            } else if (menuItem.getItemId() == android.R.id.home) {
                isNext = false;
                // When the ad is ready, its close listener finishes the activity instead of this
                // branch.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    finish();
                }
            }
        } else if (kindEdit == 1) {
            if (menuItem.getItemId() == R.id.menu_crop) {
                // An empty caption commits nothing, but the panel still closes below.
                textsample = afltext.getText().toString();

                if (!textsample.equals("")) {
                    // The preview is rasterized through its drawing cache, and the bitmap is taken
                    // before caching is turned off again.
                    afltext.setDrawingCacheEnabled(true);
                    afltext.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    Bitmap bmtemp = Bitmap.createBitmap(afltext.getDrawingCache());
                    afltext.setDrawingCacheEnabled(false);

                    boolean isExist = false;
                    // Updates the first sticker flagged as being edited, which is set when an
                    // existing caption was opened. If no sticker is flagged, the caption becomes a
                    // new sticker.
                    for (int i = 0; i < rlphoto.getChildCount(); i++) {
                        try {
                            if (rlphoto.getChildAt(i) instanceof StickerView) {
                                if (((StickerView) rlphoto.getChildAt(i)).isEdit()) {
                                    isExist = true;
                                    ((StickerView) rlphoto.getChildAt(i)).setEdit(false);

                                    ((StickerView) rlphoto.getChildAt(i)).setText(textsample);
                                    ((StickerView) rlphoto.getChildAt(i)).setColor(colorsample);
                                    ((StickerView) rlphoto.getChildAt(i)).setFont(fontsample);
                                    ((StickerView) rlphoto.getChildAt(i)).setAlign((int) ivalign.getTag());
                                    ((StickerView) rlphoto.getChildAt(i)).setCircle((int) ivcircle.getTag());
                                    ((StickerView) rlphoto.getChildAt(i)).setWaterMark(bmtemp, false);

                                    isExist = true;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.i("Photos to Collage", e.getMessage());
                        }
                    }

                    if (!isExist) {
                        addText(bmtemp);
                    }
                }
            } else if (menuItem.getItemId() == android.R.id.home) {
                // Discarding only clears the edit flags, so a sticker that was opened keeps its
                // previous look.
                resetEditSticker();
            }

            rltext.setVisibility(View.GONE);
            kindEdit = 0;
            toolbarTitle.setText(getResources().getString(R.string.editphoto));
            clickable(true);
            closeKeyboard();
        } else if (kindEdit == 3) {
            if (menuItem.getItemId() == R.id.menu_crop) {
                // Confirming makes the current values the new point that a later cancel reverts
                // to.
                preexposure = exposure;
                precontrast = contrast;
                prehighlight = highlight;
                preshadow = shadow;
                presharpen = sharpen;
                pretemperature = temperature;
                prevignette = vignette;
            } else {
                // Cancelling restores the last confirmed values and re-renders the preview with
                // them.
                exposure = preexposure;
                contrast = precontrast;
                highlight = prehighlight;
                shadow = preshadow;
                sharpen = presharpen;
                temperature = pretemperature;
                vignette = prevignette;
                gpuEffect();
            }

            hsvcontrol.setVisibility(View.VISIBLE);
            rvselect.setVisibility(View.VISIBLE);
            llchange.setVisibility(View.GONE);
            rlslider.setVisibility(View.GONE);

            kindEdit = 0;
            type = 0;
            toolbarTitle.setText(getResources().getString(R.string.editphoto));
            clickable(true);
        }
        menuItemCrop.setIcon(menuItemCropIconSave);
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Back mirrors the home button: in mode 0 it leaves (through the ad when one is loaded), in
     * mode 1 it discards the caption, in mode 3 it reverts the adjustments. In modes 1 and 3 it
     * returns without calling super, so the activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (kindEdit == 0) {
                isNext = false;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return true;
                }
                finish();
            } else if (kindEdit == 1) {
                resetEditSticker();

                kindEdit = 0;
                rltext.setVisibility(View.GONE);
                toolbarTitle.setText(getResources().getString(R.string.editphoto));
                clickable(true);
                menuItemCrop.setIcon(menuItemCropIconSave);
                return false;
            } else if (kindEdit == 3) {
                exposure = preexposure;
                contrast = precontrast;
                highlight = prehighlight;
                shadow = preshadow;
                sharpen = presharpen;
                temperature = pretemperature;
                vignette = prevignette;
                gpuEffect();

                kindEdit = 0;
                type = 0;
                hsvcontrol.setVisibility(View.VISIBLE);
                rvselect.setVisibility(View.VISIBLE);
                llchange.setVisibility(View.GONE);
                rlslider.setVisibility(View.GONE);

                toolbarTitle.setText(getResources().getString(R.string.editphoto));
                clickable(true);
                menuItemCrop.setIcon(menuItemCropIconSave);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the toolbar colors and title from intent extras, falling back to resources when they
     * are absent, then styles the app bar.
     */
    @SuppressLint("PrivateResource")
    private void setupViews(@NonNull Intent intent) {
        mToolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        mToolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        mToolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        mToolbarTitle = !TextUtils.isEmpty(mToolbarTitle) ? mToolbarTitle : getResources().getString(R.string.editphoto);

        setupAppBar();
    }

    /**
     * The custom title TextView takes the place of the built-in title, which is disabled, and the
     * navigation icon is a tinted cross. mShowLoader is cleared so the action item shows instead
     * of the loader.
     */
    private void setupAppBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(mToolbarColor);
        toolbar.setTitleTextColor(mToolbarWidgetColor);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(mToolbarWidgetColor);
        toolbarTitle.setText(mToolbarTitle);

        Typeface tf = Typeface.createFromAsset(this.getAssets(), Util.FONT_MAIN);
        toolbarTitle.setTypeface(tf);

        Drawable homeAsUpIndicator = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        homeAsUpIndicator.setColorFilter(mToolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(homeAsUpIndicator);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mShowLoader = false;
    }

    /**
     * Asks for storage write permission with request code 102 when it is missing, and
     * onRequestPermissionsResult calls this method again once it is granted. When permission is
     * already held, it starts the save task.
     */
    private void clickSave() {
        if (ActivityCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 102);
        } else {
            new saveAndGo().execute();
        }
    }

    /**
     * Flattens the on-screen composition into a JPEG and returns its path, or an empty string on
     * failure. It reads views, so it has to run on the main thread.
     */
    private String savePhoto() {
        String path = "";
        try {
            // Puts the filtered bitmap into ivphoto so that the capture of rlphoto includes the
            // photo, effects applied, as an ordinary image. If reading the filtered bitmap fails,
            // nothing is saved.
            ivphoto.setImageBitmap(gpuview.getGPUImage().getBitmapWithFilterApplied());
        } catch (Exception e) {
            return path;
        }
        rlphoto.setDrawingCacheEnabled(true);
        rlphoto.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The capture has rlphoto's on-screen pixel size, not the loaded photo's size, and
        // includes the frame and stickers in child order.
        Bitmap b = rlphoto.getDrawingCache();
        SimpleDateFormat mformat = new SimpleDateFormat("yyyyMMdd");
        String date = mformat.format(new Date());
        // The file name is the yyyyMMdd date followed by the current epoch milliseconds and .jpg,
        // so two saves on the same day still get different names.
        date = date + String.valueOf(System.currentTimeMillis()) + ".jpg";

        File myPath = new File(pathtoSave());
        if (!myPath.exists()) {
            myPath.mkdirs();
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 100 in memory first, then writes the bytes in a single
            // call.
            b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            File f = new File(myPath.getAbsolutePath() + File.separator + date);
            f.createNewFile();

            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.flush();
            fo.close();

            path = myPath.getAbsolutePath() + File.separator + date;

            // Below Android Q the file is registered with the media store by its path. On Q and
            // later the file stays in the app's own directory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    addImageGallery(path);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.i("Photos to Collage", e.getMessage());
        } finally {
            // Always drops the capture cache and empties ivphoto so the GPU view shows through
            // again, whether or not the write succeeded.
            rlphoto.setDrawingCacheEnabled(false);
            ivphoto.setImageBitmap(null);
        }
        return path;
    }

    /**
     * Inserts a media row that points at the file path, with a JPEG MIME type.
     */
    private void addImageGallery(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * doInBackground does no work. The save happens in onPostExecute on the main thread, where
     * savePhoto can read views.
     */
    class saveAndGo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String path) {
            savePath = savePhoto();
            // The loader flag is cleared once saving is done, whatever the result.
            mShowLoader = false;

            // A non-empty path means success. If the ad is ready it is shown, and its close
            // listener opens SaveActivity because isNext is true; otherwise the code goes straight
            // to SaveActivity.
            if (!savePath.equals("")) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    requestNewInterstitial();
                    Intent intent = new Intent().setClass(EditActivity.this, SaveActivity.class);
                    intent.setData(Uri.parse(savePath));
                    startActivity(intent);
                }
            } else {
                Toast.makeText(EditActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Flags the loader for onPrepareOptionsMenu before the save runs.
            mShowLoader = true;
        }
    }

    /**
     * Picks the album directory. On Android Q and later this is the app-specific external files
     * directory, or internal storage when external storage is not mounted. Earlier versions use
     * Pictures/<album> on shared external storage, falling back to the storage root or to internal
     * storage.
     */
    private String pathtoSave() {
        String state = Environment.getExternalStorageState();
        String storagePath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                storagePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + Util.ALBUM;
            } else {
                storagePath = getFilesDir() + File.separator + Util.ALBUM;
            }
        } else {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    storagePath = Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + Util.ALBUM;
                } catch (Exception e) {
                    storagePath = Environment.getExternalStorageDirectory()
                            + File.separator + Util.ALBUM;
                }
            } else {
                storagePath = getFilesDir() + File.separator + Util.ALBUM;
            }
        }
        return storagePath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 102:
                // Only the first grant result is read, matching the single permission requested in
                // clickSave.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clickSave();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Adds a new StickerView over the photo and loads the full asset by removing thumb_ from the
     * thumbnail path. The bitmap is scaled so its longer side is half the screen width: on a 1080
     * px screen, an 800x400 asset becomes 540x270 and a 400x800 asset becomes 270x540. The view's
     * tag keeps the thumbnail path.
     */
    private void addStickerItem(String path) {
        StickerView stickerView = new StickerView(this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        // The sticker view is added before its bitmap is set, and being the last child it sits
        // above earlier stickers in rlphoto.
        rlphoto.addView(stickerView, params);

        Bitmap bmsticker = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, path.replace("thumb_", ""));

        if (bmsticker.getWidth() >= bmsticker.getHeight()) {
            bmsticker = BitmapProcessing.resizeBitmap(bmsticker, widthScreen / 2, bmsticker.getHeight() * (widthScreen / 2) / bmsticker.getWidth());
        } else {
            bmsticker = BitmapProcessing.resizeBitmap(bmsticker, bmsticker.getWidth() * (widthScreen / 2) / bmsticker.getHeight(), widthScreen / 2);
        }

        stickerView.setWaterMark(bmsticker, true);
        stickerView.setTag(path);
    }

    /**
     * A path containing frame_00000 clears the frame. Any other path loads the full frame asset
     * into ivframe, bounded by 1440x1440.
     */
    private void addFrame(String path) {
        if (path.contains("frame_00000")) {
            ivframe.setImageBitmap(null);
        } else {
            ivframe.setImageBitmap(BitmapLoader.loadFromAsset(this, new int[]{1440, 1440}, path.replace("thumb_", "")));
        }
    }

    /**
     * Sizes the image the same way as addStickerItem, but constructs the StickerView with true
     * instead of false.
     */
    private void addABC(String path) {
        StickerView stickerView = new StickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(stickerView, params);

        Bitmap bmsticker = BitmapLoader.loadFromAsset(this, new int[]{720, 720}, path.replace("thumb_", ""));

        if (bmsticker.getWidth() >= bmsticker.getHeight()) {
            bmsticker = BitmapProcessing.resizeBitmap(bmsticker, widthScreen / 2, bmsticker.getHeight() * (widthScreen / 2) / bmsticker.getWidth());
        } else {
            bmsticker = BitmapProcessing.resizeBitmap(bmsticker, bmsticker.getWidth() * (widthScreen / 2) / bmsticker.getHeight(), widthScreen / 2);
        }

        stickerView.setWaterMark(bmsticker, true);
        stickerView.setTag(path);
    }

    /**
     * Loads the given path unchanged, without stripping thumb_, with a 512x512 bound, then applies
     * the same half-screen sizing.
     */
    private void addSnap(String path) {
        StickerView stickerView = new StickerView(this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(stickerView, params);

        Bitmap bmsticker = BitmapLoader.loadFromAsset(this, new int[]{512, 512}, path);

        if (bmsticker.getWidth() >= bmsticker.getHeight()) {
            bmsticker = BitmapProcessing.resizeBitmap(bmsticker, widthScreen / 2, bmsticker.getHeight() * (widthScreen / 2) / bmsticker.getWidth());
        } else {
            bmsticker = BitmapProcessing.resizeBitmap(bmsticker, bmsticker.getWidth() * (widthScreen / 2) / bmsticker.getHeight(), widthScreen / 2);
        }

        stickerView.setWaterMark(bmsticker, true);
        stickerView.setTag(path);
    }

    /**
     * Wraps a rasterized caption in a new StickerView tagged "text". It stores the caption's text,
     * color, font, alignment and shadow state so that a later edit can restore the editor.
     */
    private void addText(Bitmap bmtext) {
        StickerView stickerView = new StickerView(this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        rlphoto.addView(stickerView, params);
        stickerView.setWaterMark(bmtext, true);
        stickerView.setTag("text");

        stickerView.setColor(colorsample);
        stickerView.setFont(fontsample);
        stickerView.setText(textsample);
        stickerView.setAlign((int) (ivalign.getTag()));
        stickerView.setCircle((int) (ivcircle.getTag()));
    }

    /**
     * Makes every sticker unfocusable. Focus marks the single sticker whose controls respond in
     * dispatchTouchEvent.
     */
    private void resetStickersFocus() {
        for (int j = 0; j < rlphoto.getChildCount(); j++) {
            try {
                if (rlphoto.getChildAt(j) instanceof StickerView) {
                    rlphoto.getChildAt(j).setFocusable(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Clears the edit flag on all stickers, so the next commit adds a new caption rather than
     * overwriting an existing one.
     */
    private void resetEditSticker() {
        for (int j = 0; j < rlphoto.getChildCount(); j++) {
            try {
                if (rlphoto.getChildAt(j) instanceof StickerView) {
                    ((StickerView) (rlphoto.getChildAt(j))).setEdit(false);
                }
            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Sticker hit-testing happens here, before normal dispatch, and only while neither the text
     * panel nor the adjust panel is open. On ACTION_DOWN the children are scanned from the topmost
     * down. For each one it checks the delete, controller, edit and flip areas of a focused
     * sticker, then the content area of any sticker, and the first hit ends the scan.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (rltext.getVisibility() == View.GONE && llchange.getVisibility() == View.GONE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                checkTouch = false;
                // Touch coordinates are shifted into rlphoto's frame using the offsets from Util,
                // the same frame the StickerView hit checks receive.
                int actionX = (int) event.getX() - Util.getRelativeLeft(rlphoto);
                int actionY = (int) event.getY() - Util.getRelativeTop(rlphoto);
                for (int j = rlphoto.getChildCount() - 1; j >= 0; j--) {
                    try {
                        if (rlphoto.getChildAt(j) instanceof StickerView) {
                            if (((StickerView) (rlphoto.getChildAt(j))).isInDelete(actionX, actionY)
                                    && rlphoto.getChildAt(j).isFocusable()) {
                                checkTouch = true;
                                break;
                            } else if (((StickerView) (rlphoto.getChildAt(j))).isInController(actionX, actionY)
                                    && rlphoto.getChildAt(j).isFocusable()) {
                                checkTouch = true;
                                break;
                            } else if (((StickerView) (rlphoto.getChildAt(j))).isInEdit(actionX, actionY)
                                    && rlphoto.getChildAt(j).isFocusable()) {
                                checkTouch = true;

                                // Stickers whose getText() is not empty are treated as captions,
                                // and their edit control reopens the text editor with their stored
                                // state. For other stickers the edit control shows the color
                                // palette in rvselect instead.
                                if (!((StickerView) (rlphoto.getChildAt(j))).getText().equals("")) {
                                    toolbarTitle.setText(getResources().getString(R.string.edittext));
                                    kindEdit = 1;
                                    ((StickerView) rlphoto.getChildAt(j)).setEdit(true);

                                    menuItemCrop.setIcon(menuItemCropIconDone);

                                    rltext.setVisibility(View.VISIBLE);
                                    rvtext.setVisibility(View.GONE);
                                    edtext.setVisibility(View.VISIBLE);
                                    // Restores the editor controls from the sticker. The stored
                                    // alignment tag maps 1 to centre, 2 to left and 3 to right,
                                    // and the circle tag maps 0 and 1 to shadow off and on.
                                    ivalign.setTag(((StickerView) (rlphoto.getChildAt(j))).getAlign());
                                    edtext.requestFocus();
                                    if (ivalign.getTag().equals(1)) {
                                        afltext.setGravity(Gravity.CENTER);
                                        ivalign.setImageResource(R.drawable.iccentertextalignment);
                                    } else if (ivalign.getTag().equals(2)) {
                                        afltext.setGravity(Gravity.LEFT);
                                        ivalign.setImageResource(R.drawable.icalignleft);
                                    } else if (ivalign.getTag().equals(3)) {
                                        afltext.setGravity(Gravity.RIGHT);
                                        ivalign.setImageResource(R.drawable.icalignright);
                                    }

                                    ivcircle.setTag(((StickerView) (rlphoto.getChildAt(j))).getCircle());
                                    if (ivcircle.getTag().equals(0)) {
                                        ivcircle.setImageResource(R.drawable.iccircle);
                                        afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                                    } else if (ivcircle.getTag().equals(1)) {
                                        ivcircle.setImageResource(R.drawable.iccirclepressed);
                                        afltext.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                    }

                                    loadSampleText(((StickerView) (rlphoto.getChildAt(j))).getColor(),
                                            ((StickerView) (rlphoto.getChildAt(j))).getFont(),
                                            ((StickerView) (rlphoto.getChildAt(j))).getText());

                                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
                                } else {
                                    // The palette adapter is sized to rvselect's current height.
                                    colorAdapter2 = new ColorAdapter2(listColor, this, rvselect.getHeight());
                                    rvselect.setAdapter(colorAdapter2);
                                    colorAdapter2.setOnItemClickListener(new ColorAdapter2.OnRecyclerViewItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, String data) {
                                            // Recolors the first focused sticker whose
                                            // isDrawedit() is true. Parse errors and other
                                            // exceptions are skipped silently.
                                            for (int k = 0; k < rlphoto.getChildCount(); k++) {
                                                try {
                                                    if (rlphoto.getChildAt(k) instanceof StickerView) {
                                                        if (rlphoto.getChildAt(k).isFocusable()
                                                                && ((StickerView) rlphoto.getChildAt(k)).isDrawedit()) {
                                                            ((StickerView) rlphoto.getChildAt(k)).changeColor(Color.parseColor(data));
                                                            break;
                                                        }
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    });
                                }
                                break;
                            } else if (((StickerView) (rlphoto.getChildAt(j))).isInFlip(actionX, actionY)
                                    && rlphoto.getChildAt(j).isFocusable()) {
                                checkTouch = true;
                                break;
                            } else if (((StickerView) (rlphoto.getChildAt(j))).getContentRect().contains(actionX, actionY)) {

                                // Tapping a sticker body gives it sole focus and brings it to the
                                // front. The same tap also counts toward a double tap.
                                checkTouch = true;

                                if (!rlphoto.getChildAt(j).isFocusable()) {
                                    resetStickersFocus();
                                    rlphoto.getChildAt(j).setFocusable(true);
                                    rlphoto.getChildAt(j).bringToFront();
                                }

                                // A second tap within 300 ms opens the text editor
                                if (firstTouch) {
                                    // Example: taps at 1000 ms and 1250 ms are 250 ms apart, which
                                    // is at most 300, so the editor opens and the pair resets. If
                                    // the second tap came at 1400 ms instead, it would start a new
                                    // pair with timetouch set to 1400.
                                    if ((System.currentTimeMillis() - timetouch) <= 300) {
                                        firstTouch = false;

                                        if (!((StickerView) (rlphoto.getChildAt(j))).getText().equals("")) {
                                            toolbarTitle.setText(getResources().getString(R.string.edittext));
                                            kindEdit = 1;
                                            ((StickerView) rlphoto.getChildAt(j)).setEdit(true);

                                            menuItemCrop.setIcon(menuItemCropIconDone);

                                            rltext.setVisibility(View.VISIBLE);
                                            rvtext.setVisibility(View.GONE);
                                            edtext.setVisibility(View.VISIBLE);
                                            ivalign.setTag(((StickerView) (rlphoto.getChildAt(j))).getAlign());
                                            edtext.requestFocus();
                                            if (ivalign.getTag().equals(1)) {
                                                afltext.setGravity(Gravity.CENTER);
                                                ivalign.setImageResource(R.drawable.iccentertextalignment);
                                            } else if (ivalign.getTag().equals(2)) {
                                                afltext.setGravity(Gravity.LEFT);
                                                ivalign.setImageResource(R.drawable.icalignleft);
                                            } else if (ivalign.getTag().equals(3)) {
                                                afltext.setGravity(Gravity.RIGHT);
                                                ivalign.setImageResource(R.drawable.icalignright);
                                            }

                                            ivcircle.setTag(((StickerView) (rlphoto.getChildAt(j))).getCircle());
                                            if (ivcircle.getTag().equals(0)) {
                                                ivcircle.setImageResource(R.drawable.iccircle);
                                                afltext.setShadowLayer(0, 0, 0, Color.WHITE);
                                            } else if (ivcircle.getTag().equals(1)) {
                                                ivcircle.setImageResource(R.drawable.iccirclepressed);
                                                afltext.setShadowLayer(1.6f, 4.0f, 4.0f, Color.WHITE);
                                            }

                                            loadSampleText(((StickerView) (rlphoto.getChildAt(j))).getColor(),
                                                    ((StickerView) (rlphoto.getChildAt(j))).getFont(),
                                                    ((StickerView) (rlphoto.getChildAt(j))).getText());

                                            InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(edtext, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    } else {
                                        firstTouch = true;
                                        timetouch = System.currentTimeMillis();
                                    }
                                } else {
                                    firstTouch = true;
                                    timetouch = System.currentTimeMillis();
                                }

                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("Photos to Collage", e.getMessage());
                    }
                }
            }

            // When nothing was hit, sticker focus is cleared. The exception is a tap inside the
            // rvselect strip while the sticker palette is showing, so choosing a color does not
            // drop the focused sticker.
            if ((event.getAction() == MotionEvent.ACTION_UP)) {
                Rect scroRect = new Rect(0, rvselect.getTop(), widthScreen, (rvselect.getTop() + rvselect.getHeight()));
                if (!checkTouch) {
                    if (rvselect.getAdapter() == colorAdapter2) {
                        if (!scroRect.contains((int) event.getX(), (int) event.getY())) {
                            resetStickersFocus();
                        }
                    } else {
                        resetStickersFocus();
                    }
                }
            }
        }
        // Exceptions from normal dispatch are swallowed, and the event is reported as unhandled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a 30 dp thumb from slidersmall, lays 13 tick marks across rlslider, and then wires up
     * the slider. The tick spacing is dis = (screen width − 2 × thumb) / 12. On a 1080 px screen
     * with a 90 px thumb that gives 75, with ticks 30 px wide at a top margin of 120 and left
     * edges running from 75 to 975.
     */
    private void loadPointforSlider() {

        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);

            wthumb = DisplayUtil.dip2px(this, 30);
            bitmap = BitmapProcessing.resizeBitmap(bitmap, wthumb, wthumb);
            sbslider.setThumb(new BitmapDrawable(getResources(), bitmap));

            int iconsize = wthumb / 3;
            int topmargin = wthumb + iconsize;
            center = widthScreen / 2;
            dis = (widthScreen - (wthumb * 2)) / 12;
            int first = wthumb - iconsize / 2;

            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall);

            for (int i = 0; i < 13; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconsize, iconsize);
                params.setMargins(first, topmargin, 0, 0);
                ImageView icpoint = new ImageView(this);
                icpoint.setLayoutParams(params);
                icpoint.setImageBitmap(bitmap);
                rlslider.addView(icpoint);

                first = first + dis;
            }

            // bringToFront keeps the slider drawn and touchable above the tick images just added.
            sbslider.bringToFront();
            sbslider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // While the user drags, only the label moves. The value is stored and the
                    // preview re-rendered once the finger lifts, so the filter group is not
                    // rebuilt on every step.
                    if (fromUser) {
                        setTextSlider(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The field to store is picked by type, so the slider must have been opened
                    // through an adjustment button first.
                    if (type == 1) {
                        exposure = seekBar.getProgress();
                    } else if (type == 2) {
                        contrast = seekBar.getProgress();
                    } else if (type == 3) {
                        sharpen = seekBar.getProgress();
                    } else if (type == 4) {
                        highlight = seekBar.getProgress();
                    } else if (type == 5) {
                        shadow = seekBar.getProgress();
                    } else if (type == 6) {
                        temperature = seekBar.getProgress();
                    } else if (type == 7) {
                        vignette = seekBar.getProgress();
                    }
                    setTextSlider(seekBar.getProgress());
                    gpuEffect();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Moves the slider and its floating label to position index. Exposure and temperature display
     * index − 6, and the other adjustments display the raw index. The label's left margin is
     * centre − thumb + (index − 6) × dis; with centre 540, thumb 90 and dis 75, index 9 gives 675.
     */
    private void setTextSlider(int index) {
        try {
            sbslider.setProgress(index);

            if (type == 1) {
                tvslider.setText(String.valueOf(index - 6));
            } else if (type == 2) {
                tvslider.setText(String.valueOf(index));
            } else if (type == 3) {
                tvslider.setText(String.valueOf(index));
            } else if (type == 4) {
                tvslider.setText(String.valueOf(index));
            } else if (type == 5) {
                tvslider.setText(String.valueOf(index));
            } else if (type == 6) {
                tvslider.setText(String.valueOf(index - 6));
            } else if (type == 7) {
                tvslider.setText(String.valueOf(index));
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvslider.getLayoutParams();
            params.setMargins(center - wthumb + (index - 6) * dis, DisplayUtil.dip2px(this, 5), 0, 0);
            tvslider.setLayoutParams(params);
        } catch (Exception e) {

        }
    }

    /**
     * Lists the asset folder, keeps only names containing thumb_, prefixes each with the folder to
     * form asset paths, and shows them in a new GalleryAdapter. A null listing leaves the current
     * strip unchanged. The load methods that follow repeat these steps for other folders.
     */
    private void loadHair() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("hair");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("hair/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadEarring() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("earrings");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("earrings/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadCrown() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("crown");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("crown/" + aListItem);
            }
        }
        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadPiercing() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("piercing");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("piercing/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadEyeshadow() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("eyeshadows");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("eyeshadows/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadEyelash() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("eyelashes");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("eyelashes/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadEyebrow() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("eyebrow");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("eyebrow/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * These paths contain "wreath", one of the words setClick accepts for adding a sticker.
     */
    private void loadWreath() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("wreath");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("wreath/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadJewerly() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("jewerly");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("jewerly/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadLip() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("lips");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("lips/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadSticker() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("stickers/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadBraces() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("braces");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("braces/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    private void loadSparkle() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("sparkles");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("sparkles/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * Caption images come from the texts folder. Because their paths contain "texts", setClick
     * routes them through addStickerItem like other stickers.
     */
    private void loadABC() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("texts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("texts/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        galleryAdapter = new GalleryAdapter(listItem, this);
        rvselect.setAdapter(galleryAdapter);
        setClick();
    }

    /**
     * The effect adapter needs rvselect's height, so it is created in a one-shot global layout
     * listener rather than right away. listItem is read when that callback runs.
     */
    private void loadEffect() {
        AssetManager assetManager = getAssets();
        try {
            listItem = assetManager.list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem == null) return;
        List<String> tempList = new ArrayList<>();
        for (String aListItem : listItem) {
            if (aListItem.contains("thumb_")) {
                tempList.add("effects/" + aListItem);
            }
        }

        listItem = tempList.toArray(new String[tempList.size()]);
        rvselect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rvselect.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rvselect.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                effectAdapter = new EffectAdapter(listItem, EditActivity.this, rvselect.getHeight());
                rvselect.setAdapter(effectAdapter);
                effectClick();
            }
        });
    }

    /**
     * Every file in fonts is offered, with no thumb_ filter. The names are prefixed in place so
     * they become asset paths for Typeface.createFromAsset.
     */
    private void loadFont() {
        AssetManager assetManager = getAssets();
        try {
            listfont = assetManager.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listfont == null) return;
        for (int i = 0; i < listfont.length; i++) {
            listfont[i] = "fonts/" + listfont[i];
        }
        FontAdapter fontAdapter = new FontAdapter(listfont, this);
        rvtext.setAdapter(fontAdapter);
        fontAdapter.setOnItemClickListener(new FontAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, String data) {
                loadSampleText("", data, "");
            }
        });
    }

    /**
     * Applies each non-empty argument to the preview and remembers it for the sticker, while an
     * empty string keeps the current value. Callers can therefore change one attribute by passing
     * empty strings for the rest. The color must be a string that Color.parseColor accepts.
     */
    private void loadSampleText(String color, String font, String text) {
        if (!text.equals("")) {
            afltext.setText(text);
            edtext.setText(text);
            textsample = text;
        }

        if (!color.equals("")) {
            afltext.setTextColor(Color.parseColor(color));
            colorsample = color;
        }

        if (!font.equals("")) {
            Typeface tf = Typeface.createFromAsset(this.getAssets(), font);
            afltext.setTypeface(tf);
            fontsample = font;
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus, and does nothing when no view has
     * focus.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Locks or unlocks all tool icons and the photo container together. Modes call it with false
     * on entry and with true on exit.
     */
    private void clickable(boolean click) {
        iceffect.setClickable(click);
        ichair.setClickable(click);
        ictext.setClickable(click);
        icbraces.setClickable(click);
        icsparkle.setClickable(click);
        icearring.setClickable(click);
        iccrown.setClickable(click);
        icpiercing.setClickable(click);
        iceyelash.setClickable(click);
        iceyeshadow.setClickable(click);
        iceyebrow.setClickable(click);
        iclip.setClickable(click);
        icjewerly.setClickable(click);
        icsticker.setClickable(click);
        icabc.setClickable(click);
        icadjust.setClickable(click);

        rlphoto.setClickable(click);
    }

    /**
     * Rebuilds the whole filter chain from the stored values on every call. Filters are added in a
     * fixed order, and only for values away from neutral; when there are none, the NoneFilter is
     * set. Any exception leaves the previous filter showing.
     */
    private void gpuEffect() {
        try {
            Boolean check = false;
            GPUImageFilterGroup list = new GPUImageFilterGroup();
            if (exposure != 6) {
                check = true;

                // Gamma is 1 − (exposure − 6) × 0.1, so position 9 gives 0.7 and position 3 gives
                // 1.3.
                float exposureVal = 2.0f - (1.0f + (exposure - 6) * 0.1f);
                GPUImageGammaFilter exposureFilter = new GPUImageGammaFilter();
                exposureFilter.setGamma(exposureVal);
                list.addFilter(exposureFilter);
            }

            if (contrast != 0) {
                check = true;

                // Contrast is 1 + 0.1 × level; for example, level 5 gives 1.5.
                float contrastVal = 1.0f + 0.1f * contrast;
                GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
                contrastFilter.setContrast(contrastVal);
                list.addFilter(contrastFilter);
            }

            if (sharpen != 0) {
                check = true;

                // Sharpness is 0.1 × level; for example, level 4 gives 0.4.
                float sharpenVal = (float) 0.1 * sharpen;
                GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                sharpenFilter.setSharpness(sharpenVal);
                list.addFilter(sharpenFilter);
            }

            // Highlights and shadows share one filter, added when either is non-zero. Highlights =
            // 1 − 0.08 × highlight (level 5 gives 0.6), and shadows = 0.08 × shadow (level 5 gives
            // 0.4).
            if (highlight != 0 || shadow != 0) {
                check = true;

                float hightlightVal = 1.0f - ((float) 0.08 * highlight);
                float shadowVal = (float) 0.08 * shadow;
                GPUImageHighlightShadowFilter highlightFilter = new GPUImageHighlightShadowFilter();
                highlightFilter.setHighlights(hightlightVal);
                highlightFilter.setShadows(shadowVal);
                list.addFilter(highlightFilter);
            }

            if (temperature != 6) {
                check = true;

                // Cooler steps move 200 and warmer steps move 400 from 5000, so position 3 gives
                // 4400 and position 9 gives 6200.
                int speed = 200;
                if (temperature < 6) speed = 200;
                else speed = 400;

                float temperatureVal = 5000.0f + (speed * (temperature - 6));
                GPUImageWhiteBalanceFilter balaceFilter = new GPUImageWhiteBalanceFilter();
                balaceFilter.setTemperature(temperatureVal);
                list.addFilter(balaceFilter);
            }

            if (vignette != 0) {
                check = true;

                // A black vignette centred at (0.5, 0.5) that starts at 0.3. Its end value shrinks
                // by 0.01 per step; for example, level 10 gives 0.9.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                float[] vignetteColor = new float[]{0.0f, 0.0f, 0.0f};
                float innerVal = 0.3f;
                float vignetteVal = 1.0f - 0.01f * vignette;

                GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter(centerPoint, vignetteColor, innerVal, vignetteVal);
                list.addFilter(vignetteFilter);
            }

            // The lookup table is the full-size asset of the chosen thumbnail, with thumb_ removed
            // and jpg replaced by png. For example, effects/thumb_effect_00003.jpg becomes
            // effects/effect_00003.png.
            if (!filter.contains("thumb_effect_00001")) {
                check = true;
                GPUImageLookupFilter effectFilter = new GPUImageLookupFilter();
                effectFilter.setBitmap(BitmapLoader.loadFromAsset(EditActivity.this, new int[]{512, 512}, filter.replace("thumb_", "").replace("jpg", "png")));
                list.addFilter(effectFilter);
            }

            if (check) {
                // requestRender makes the GPU view redraw with the new filter.
                gpuview.setFilter(list);
                gpuview.requestRender();
            } else {
                gpuview.setFilter(new NoneFilter());
                gpuview.requestRender();
            }
        } catch (Exception e) {

        }
    }


    /**
     * Only retitles the toolbar for the selected type; it leaves the slider and the filters
     * untouched.
     */
    private void setChange() {
        try {
            if (type == 1) {
                toolbarTitle.setText(getResources().getString(R.string.editexposure));
            } else if (type == 2) {
                toolbarTitle.setText(getResources().getString(R.string.editcontrast));
            } else if (type == 3) {
                toolbarTitle.setText(getResources().getString(R.string.editsharpen));
            } else if (type == 4) {
                toolbarTitle.setText(getResources().getString(R.string.edithightlightsave));
            } else if (type == 5) {
                toolbarTitle.setText(getResources().getString(R.string.editshadowsave));
            } else if (type == 6) {
                toolbarTitle.setText(getResources().getString(R.string.edittemperature));
            } else if (type == 7) {
                toolbarTitle.setText(getResources().getString(R.string.editvignette));
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }
}
