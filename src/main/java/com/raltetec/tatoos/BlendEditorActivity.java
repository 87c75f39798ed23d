/*
 * Runs a photo editing screen: a base bitmap is shown in frameView, and the user can add filter
 * effects, a full-size overlay picture, image stickers and text stickers on top of it, then save
 * the composed result. The base image comes either from the static AppStorage.bitmap or from a
 * Glide load of the "imageUri" extra, and it fills both originalBitmap and workingBitmap. Filters
 * always render from workingBitmap, and flipping resets both fields to the flipped image. Tool
 * taps in onClick open one slide-in panel at a time, and the inner adapters and dialog read and
 * write the activity's fields directly. Saving captures mainLayout's drawing cache, writes it as a
 * PNG on a background task, then opens ViewCreatedImage with the file path.
 */
package com.raltetec.tatoos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltetec.piercing.photo.editor.R;
import com.raltetec.tatoos.data.StickerRepository;
import com.raltetec.tatoos.fragment.EffectFragment;
import com.raltetec.tatoos.model.StickerItem;
import com.raltetec.tatoos.storage.AppStorage;
import com.raltetec.tatoos.storage.GridSpacingDecoration;
import com.raltetec.tatoos.widget.StickerView;
import com.raltetec.tatoos.widget.StickerView.StickerOperationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class BlendEditorActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView themeButton;
    private ImageView effectsButton;
    private ImageView stickerButton;
    private ImageView flipButton;
    private ImageView textButton;
    private RelativeLayout mainLayout;
    private ImageView frameView;
    private ImageView overlayView;
    /**
     * One entry per overlay thumbnail, in list order; index 0 is the "none" entry that hides the
     * overlay.
     */
    public ArrayList<EffectItem> effectItems = new ArrayList<>();
    private RecyclerView effectList;
    private HorizontalScrollView effectsScroll;

    /**
     * Shared by reference with each CategoryPagerAdapter; a sticker tap clears it and puts in only
     * the tapped sticker's name.
     */
    private ArrayList<String> categories;
    private String savedImagePath;
    private ProgressDialog progressDialog;
    private RelativeLayout categoryPanel;
    private ViewPager categoryPager;
    /**
     * The drawing cache of mainLayout; it is owned by the view and stays valid only until the
     * cache is disabled in SaveImageTask.onImageSaved.
     */
    private Bitmap captureBitmap;
    /**
     * Stickers in stacking order as tracked here; the last element counts as the front-most one.
     */
    private ArrayList<View> stickerViews;
    /**
     * The sticker currently given setInEdit(true), or null before any sticker is added.
     */
    private StickerView selectedSticker;
    private LinearLayout bottomLayout;
    /**
     * The base that every filter renders from, so applying a second effect replaces the first
     * instead of stacking on it.
     */
    private Bitmap workingBitmap;
    /**
     * The unfiltered base, shown again when "effect_none" is tapped; flipping replaces it with its
     * mirror image.
     */
    private Bitmap originalBitmap;
    private ProgressBar progressBar;
    /**
     * An empty string means no category panel is open; toggleCategory compares against it.
     */
    private String selectedCategory = "";
    private boolean isBusy = false;

    /**
     * Mirrors a bitmap through a scale matrix: type 1 negates y for a top-to-bottom flip, and type
     * 2 negates x for a left-to-right flip. Any other type returns null without creating a bitmap.
     * The result is a new bitmap the size of the source, drawn with filtering on.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0F, -1.0F);
        } else {
            if (type != 2) {
                return null;
            }
            matrix.preScale(-1.0F, 1.0F);
        }

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void setFrameBitmap(Bitmap bitmap) {
        frameView.setImageBitmap(bitmap);
    }

    /**
     * Puts all five tool buttons back to their unselected icons, so onClick only has to set the
     * selected icon on the one that was tapped.
     */
    private void resetToolIcons(View view) {
         this.effectsButton.setImageResource(R.drawable.effectunselected);
         this.stickerButton.setImageResource(R.drawable.stickerunselected);
         this.flipButton.setImageResource(R.drawable.flipunselected);
         this.textButton.setImageResource(R.drawable.textsunelected);
         this.themeButton.setImageResource(R.drawable.themeunselected);
     }

    /**
     * Slides the panel out to the right and hides it when it is visible, and otherwise slides it
     * in from the right and shows it. The visibility is set at the same moment the animation
     * starts, so a hidden panel still plays its slide-out.
     */
    private void toggleWithSlide(View view, View view2) {

        int visible = View.VISIBLE;

        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            visible = View.GONE;
        } else {
            view.startAnimation(createSlideInAnimation());
        }

        view.setVisibility(visible);
    }

    /**
     * Keeps only one sticker in edit state by calling setInEdit(false) on the previous selection
     * before marking the new one.
     */
    private void selectSticker(StickerView stickerView) {
        if (BlendEditorActivity.this.selectedSticker != null) {
            BlendEditorActivity.this.selectedSticker.setInEdit(false);
        }
        BlendEditorActivity.this.selectedSticker = stickerView;
        BlendEditorActivity.this.selectedSticker.setInEdit(true);
    }

    /**
     * Creates and shows a dialog only when none is held, so a second call while one is showing
     * keeps the first message; dismissProgress clears the field so the next call builds a new
     * dialog.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Hands the saved PNG path to the result screen; "No" in isfrom_gallery marks the image as one
     * created here.
     */
    private void openResultImage() {
        Intent intent = new Intent(this, ViewCreatedImage.class);
        intent.putExtra("imageUri", savedImagePath);
        intent.putExtra("isfrom_gallery", "No");
        startActivity(intent);
    }

    /**
     * Wraps a bitmap in a new StickerView, adds it on top of mainLayout, records it in
     * stickerViews and makes it the selected sticker. Both image stickers and rendered text
     * stickers come through here.
     */
    private void addStickerBitmap(Bitmap bitmap) {

        final StickerView stickerView = new StickerView(this);

        stickerView.setBitmap(bitmap);


        stickerView.setOperationListener(new StickerOperationListener() {

            @Override
            public void onSelected(StickerView stickerView) {
                BlendEditorActivity.this.selectedSticker.setInEdit(false);
                BlendEditorActivity.this.selectedSticker = stickerView;
                BlendEditorActivity.this.selectedSticker.setInEdit(true);
            }

            @Override
            public void onDelete() {
                // Removes the sticker from the tracked list and from the layout, so it is no
                // longer saved with the canvas.
                stickerViews.remove(stickerView);
                mainLayout.removeView(stickerView);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews unless it is already last; for
                // example [a, b, c] with b brought forward becomes [a, c, b]. Only the list is
                // reordered here.
                int index = stickerViews.indexOf(stickerView);
                if (index != stickerViews.size() - 1) {
                    stickerViews.add(stickerViews.remove(index));
                }
            }
        });

        // The sticker spans the full width and the frame's measured height. Before layout, that
        // height is 0.
        int measuredHeight = frameView.getMeasuredHeight();
        // Full width and the frame's current measured height, so the sticker's touch area covers
        // the photo.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, measuredHeight);
        mainLayout.addView(stickerView, layoutParams);

        stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    /**
     * Does nothing for a panel that is already hidden, which lets callers hide every other panel
     * without checking first.
     */
    private void hideWithSlide(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the category that is already open closes the panel and clears selectedCategory. Any
     * other category builds a new pager adapter for it and shows the panel; for example tapping
     * "A" opens A, tapping "A" again closes it, and tapping "B" instead swaps the pager to B.
     */
    private void toggleCategory(String category) {
        if (selectedCategory.equals(category)) {
            selectedCategory = "";
            hideCategoryPanel();
            return;
        }

        selectedCategory = category;
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(
                getSupportFragmentManager(), categories, category);
        categoryPager.setAdapter(adapter);
        showCategoryPanel();
    }

    /**
     * Turns on mainLayout's drawing cache and takes it as the image to save; if no cache bitmap is
     * produced, nothing is saved and no dialog is shown.
     */
    private void saveCanvasImage() {
        this.mainLayout.setDrawingCacheEnabled(true);
        this.captureBitmap = this.mainLayout.getDrawingCache();

        if (this.captureBitmap != null) {
            new SaveImageTask().execute();
        }
    }

    /**
     * Only a dialog that is still showing is dismissed and released; a held dialog that is no
     * longer showing keeps the field set.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showCategoryPanel() {
        this.categoryPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Moves along x from one parent width to the right to the resting place over 500 ms, speeding
     * up as it goes; y does not change.
     */
    private Animation createSlideInAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * The reverse of createSlideInAnimation: from the resting place to one parent width to the
     * right, 500 ms, speeding up.
     */
    private Animation createSlideOutAnimation() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Back closes one open panel per press, checking the filter scroll, then the sticker strip,
     * then the overlay list; only when none of them is visible does the activity handle back
     * normally.
     */
    @Override
    public void onBackPressed() {
        View panel;
        if (this.effectsScroll.getVisibility() == View.VISIBLE)
            panel = this.effectsScroll;
        else if (this.bottomLayout.getVisibility() == View.VISIBLE)
            panel = this.bottomLayout;
        else if (this.effectList.getVisibility() == View.VISIBLE)
            panel = this.effectList;
        else {
            super.onBackPressed();
            return;
        }
        hideWithSlide(panel);
    }

    /**
     * Also resets selectedCategory so the next toggleCategory call with any name opens the panel.
     */
    public void hideCategoryPanel() {
        selectedCategory = "";
        this.categoryPanel.setVisibility(View.GONE);
    }

    /**
     * Click handler for the filter buttons: it maps the clicked view's id to an effect type and
     * renders it from workingBitmap. "effect_none" shows originalBitmap and matches no type, so no
     * filter runs. The progress dialog is shown at the start and closed one second later by a
     * posted Runnable, whether or not a filter ran.
     */
    public void buttonClicked(View view) {
        showProgress("Applying Effect");

        if (view.getId() == R.id.effect_none) {
            setFrameBitmap(this.originalBitmap);
        }

        EffectFilters.EffectType effectType = null;

        // Lookups
        if (view.getId() == R.id.e_amatorka) {
            effectType = EffectFilters.EffectType.LOOKUP_AMATORKA;
        }

        // Colors
        else if (view.getId() == R.id.e_colorbalance) {
            effectType = EffectFilters.EffectType.COLOR_BALANCE;
        } else if (view.getId() == R.id.e_contrast) {
            effectType = EffectFilters.EffectType.CONTRAST;
        } else if (view.getId() == R.id.e_exposure) {
            effectType = EffectFilters.EffectType.EXPOSURE;
        } else if (view.getId() == R.id.e_falsecolor) {
            effectType = EffectFilters.EffectType.FALSE_COLOR;
        } else if (view.getId() == R.id.e_gamma) {
            effectType = EffectFilters.EffectType.GAMMA;
        } else if (view.getId() == R.id.e_haze) {
            effectType = EffectFilters.EffectType.HAZE;
        } else if (view.getId() == R.id.e_hightlightshadow) {
            effectType = EffectFilters.EffectType.HIGHLIGHT_SHADOW;
        } else if (view.getId() == R.id.e_hue) {
            effectType = EffectFilters.EffectType.HUE;
        } else if (view.getId() == R.id.e_monochrome) {
            effectType = EffectFilters.EffectType.MONOCHROME;
        } else if (view.getId() == R.id.e_saturation) {
            effectType = EffectFilters.EffectType.SATURATION;
        } else if (view.getId() == R.id.e_sepia) {
            effectType = EffectFilters.EffectType.SEPIA;
        } else if (view.getId() == R.id.e_sharpness) {
            effectType = EffectFilters.EffectType.SHARPEN;
        } else if (view.getId() == R.id.e_tonecurve) {
            effectType = EffectFilters.EffectType.TONE_CURVE;
        }

        // Blur and Emboss
        else if (view.getId() == R.id.e_emboss) {
            effectType = EffectFilters.EffectType.EMBOSS;
        } else if (view.getId() == R.id.e_kuwahra) {
            effectType = EffectFilters.EffectType.KUWAHARA;
        }

        // Posterize
        else if (view.getId() == R.id.e_posterize) {
            effectType = EffectFilters.EffectType.POSTERIZE;
        }
        //Vignette
        else if (view.getId() == R.id.e_vintage) {
            effectType = EffectFilters.EffectType.VIGNETTE;
        }
        // Ids not listed above leave effectType null, so only the progress dialog appears for
        // them.
        if (effectType != null) {
            applyEffect(effectType);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 1000);
    }

    /**
     * Runs the filter on the GPU over workingBitmap and shows the returned bitmap; workingBitmap
     * itself is not replaced, so each effect starts from the same base. When there is no base yet,
     * nothing happens.
     */
    public void applyEffect(EffectFilters.EffectType type) {
        if (workingBitmap != null) {
            GPUImage mGPUImage = new GPUImage(this);
            mGPUImage.setImage(workingBitmap);

            mGPUImage.setFilter(EffectFilters.createFilter(this, type));
            Bitmap bitmap = mGPUImage.getBitmapWithFilterApplied();
            setFrameBitmap(bitmap);
        }
    }

    /**
     * Closes the category panel, then decodes the asset into a new sticker; a file that cannot be
     * opened shows a toast and adds nothing.
     */
    public void addStickerFromAsset(String assetPath, String name) {
        AssetManager assets = getApplicationContext().getAssets();
        hideCategoryPanel();
        try (InputStream stream = assets.open(assetPath)) {
            addStickerBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Please try another sticker", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the five tool buttons. Each case takes the selected sticker out of edit state, hides
     * the panels of the other tools, resets the icons and opens or closes its own panel. After the
     * switch the tapped button gets its selected icon and the category panel is closed. Unknown
     * ids return before any of that.
     */
    @Override
    public void onClick(View view) {
        int imageResource;
        ImageView clickView;

        switch (view.getId()) {
            case R.id.ivEffects:

                if (this.selectedSticker != null)
                    this.selectedSticker.setInEdit(false);

                hideWithSlide(this.bottomLayout);
                hideWithSlide(this.effectList);

                resetToolIcons(effectsButton);
                toggleWithSlide(this.effectsScroll, this.effectsButton);

                clickView = this.effectsButton;
                imageResource = R.drawable.effectselected;
                break;

            // Flipping needs a base image; without one the method returns and nothing changes.
            case R.id.ivFlip:
                if (frameView != null && this.originalBitmap != null) {
                    if (this.selectedSticker != null)
                        this.selectedSticker.setInEdit(false);

                    hideWithSlide(this.effectsScroll);
                    hideWithSlide(this.bottomLayout);

                    resetToolIcons(this.flipButton);
                    // The shown bitmap is flipped separately so any filter currently on screen
                    // stays visible, now mirrored.
                    Bitmap bitmap = ((BitmapDrawable) this.frameView.getDrawable()).getBitmap();
                    //Flip both
                    this.originalBitmap = flipBitmap(this.originalBitmap, 2);
                    this.frameView.setImageBitmap(flipBitmap(bitmap, 2));
                    // workingBitmap becomes the flipped original, so a later effect replaces the
                    // shown one instead of stacking on it.
                    this.workingBitmap = this.originalBitmap;
                    clickView = flipButton;
                    imageResource = R.drawable.flipselected;
                    break;
                } else {
                    return;
                }

            case R.id.ivOverlay:

                if (this.selectedSticker != null)
                    this.selectedSticker.setInEdit(false);

                hideWithSlide(this.bottomLayout);
                hideWithSlide(this.effectsScroll);

                resetToolIcons(themeButton);
                toggleWithSlide(this.effectList, themeButton);

                clickView = this.themeButton;
                imageResource = R.drawable.themeselected;
                break;

            case R.id.ivSticker:
                hideWithSlide(this.effectsScroll);
                hideWithSlide(this.effectList);

                resetToolIcons(this.stickerButton);
                toggleWithSlide(this.bottomLayout, this.stickerButton);

                if (this.selectedSticker != null) {
                    this.selectedSticker.setInEdit(false);
                }

                clickView = this.stickerButton;
                imageResource = R.drawable.stickerselected;
                break;

            // The text tool has no panel; it closes all three and opens a dialog that adds a text
            // sticker when confirmed.
            case R.id.ivText:

                if (this.selectedSticker != null) {
                    this.selectedSticker.setInEdit(false);
                }

                hideWithSlide(this.bottomLayout);
                hideWithSlide(this.effectsScroll);
                hideWithSlide(this.effectList);

                resetToolIcons(this.textButton);
                new TextDialog(BlendEditorActivity.this).show();
                clickView = this.textButton;
                imageResource = R.drawable.textselected;
                break;

            default:
                return;
        }

        clickView.setImageResource(imageResource);
        selectedCategory = "";
        hideCategoryPanel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blendeditoractivity);

        // On Android N and later, looks up StrictMode.disableDeathOnFileUriExposure by reflection
        // and calls it; any failure is printed and setup goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Edit Photo");
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));

        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        frameView = (ImageView) findViewById(R.id.ivFrame);
        effectsButton = (ImageView) findViewById(R.id.ivEffects);
        themeButton = (ImageView) findViewById(R.id.ivOverlay);
        categoryPanel = (RelativeLayout) findViewById(R.id.ll_fullview);
        textButton = (ImageView) findViewById(R.id.ivText);
        effectsScroll = (HorizontalScrollView) findViewById(R.id.scrollEffects);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottomview);
        RecyclerView stickerRecycleView = (RecyclerView) findViewById(R.id.rv_sticker);
        stickerButton = (ImageView) findViewById(R.id.ivSticker);
        flipButton = (ImageView) findViewById(R.id.ivFlip);
        effectList = (RecyclerView) findViewById(R.id.mRecycleview);
        overlayView = (ImageView) findViewById(R.id.bgOverlay);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        this.categories = new ArrayList<>();

        // The extra defaults to true, so an intent without it takes the bitmap left in
        // AppStorage.bitmap.
        boolean isFromBlend = getIntent().getBooleanExtra("isfromBlend", true);
        if (isFromBlend) {
            this.frameView.setImageBitmap(AppStorage.bitmap);
            this.workingBitmap = AppStorage.bitmap;
            this.originalBitmap = AppStorage.bitmap;
        } else {
            progressBar.setVisibility(View.VISIBLE);
            try {
                // Loads the image at 640 by 480 with disk and memory caching off. get() blocks
                // until the load finishes or fails; the listener fills the bitmaps or shows a
                // toast, and exceptions thrown by get() are only printed.
                Glide.with(getApplicationContext())
                        .asBitmap().load(getIntent().getStringExtra("imageUri"))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    if (resource != null)
                                        frameView.setImageBitmap(resource);
                                    // Both fields are set even when resource is null, which leaves
                                    // filters and flipping without a base.
                                    workingBitmap = resource;
                                    originalBitmap = resource;
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Gif images not supported", Toast.LENGTH_LONG).show();

                                }
                                // Returning false lets Glide carry on and deliver the result to
                                // its target as usual.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                                return false;
                            }
                        })
                        .submit(640, 480)
                        .get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A touch on the photo takes the selected sticker out of edit state; returning false
        // leaves the touch unconsumed.
        this.frameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (BlendEditorActivity.this.selectedSticker != null) {
                    BlendEditorActivity.this.selectedSticker.setInEdit(false);
                }
                return false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        effectList.setLayoutManager(layoutManager);

        stickerRecycleView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        // Sticker thumbnails come from StickerRepository and scroll horizontally; each tap opens
        // that sticker's category panel.
        stickerRecycleView.setAdapter(new StickerAdapter(StickerRepository.getStickers(getApplicationContext())));

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecycleView.addItemDecoration(new GridSpacingDecoration(spacingInPixels));
        categoryPager = (ViewPager) findViewById(R.id.pager);
        ((PagerTabStrip) findViewById(R.id.pager_tab_strip)).setTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        // The first entry is the "none" thumbnail that hides the overlay; the other five are
        // overlay pictures.
        effectItems.add(new EffectItem(R.drawable.enone));
        effectItems.add(new EffectItem(R.drawable.ol1));
        effectItems.add(new EffectItem(R.drawable.ol2));
        effectItems.add(new EffectItem(R.drawable.ol3));
        effectItems.add(new EffectItem(R.drawable.ol4));
        effectItems.add(new EffectItem(R.drawable.ol5));

        EffectAdapter eAdapter = new EffectAdapter(effectItems);
        effectList.setAdapter(eAdapter);
        // The overlay list starts hidden and is opened by the overlay tool button.
        effectList.setVisibility(View.GONE);
        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();

        this.themeButton.setOnClickListener(this);
        this.effectsButton.setOnClickListener(this);
        this.textButton.setOnClickListener(this);
        this.stickerButton.setOnClickListener(this);
        this.flipButton.setOnClickListener(this);

        // Must exist before any sticker is added, since addStickerBitmap and the sticker callbacks
        // use it.
        this.stickerViews = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Deselects the sticker and hides the three panels first, then captures mainLayout and
            // starts the background save.
            case R.id.save:

                if (this.selectedSticker != null) {
                    this.selectedSticker.setInEdit(false);
                }

                hideWithSlide(this.effectList);
                hideWithSlide(this.effectsScroll);
                hideWithSlide(this.bottomLayout);

                saveCanvasImage();
                break;
            // The toolbar's up arrow goes through the same panel-closing back logic.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The save and home cases break here instead of returning true, so the superclass also
        // receives the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows overlay thumbnails from drawable resources; a tap on one shows that picture over the
     * photo.
     */
    public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<EffectItem> mEffectItems;

        private EffectAdapter(ArrayList<EffectItem> effectItems) {
            mEffectItems = effectItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_item, parent, false);
            return new EffectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EffectViewHolder effectHolder = (EffectViewHolder) holder;
            EffectItem effectItem = mEffectItems.get(position);
            Glide.with(BlendEditorActivity.this)
                    .load(effectItem.drawableRes)
                    .into(effectHolder.thumbnail);
        }

        @Override
        public int getItemCount() {
            return mEffectItems.size();
        }

        public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbnail;

            private EffectViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.ivImage);
                thumbnail.setOnClickListener(this);
            }

            /**
             * Position 0 hides the overlay. Any other position shows its picture, resized to the
             * frame's measured height so it covers the same area as the photo.
             */
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ivImage) {
                    if (getAdapterPosition() == 0) {
                        overlayView.setVisibility(View.GONE);
                    } else {
                        overlayView.setVisibility(View.VISIBLE);
                        int measuredHeight = frameView.getMeasuredHeight();
                        overlayView.getLayoutParams().height = measuredHeight;
                        overlayView.requestLayout();
                        overlayView.setImageResource(mEffectItems.get(getAdapterPosition()).drawableRes);
                    }
                }
            }
        }
    }

    /**
     * A dialog for typing a text sticker with a chosen font, style, alignment, size and color;
     * confirming draws canvasLayout into a bitmap and adds it to the activity as a sticker.
     */
    public class TextDialog extends Dialog implements View.OnClickListener {

        private TextDialog(Activity activity) {
            super(activity);
        }

        private EditText textInput;
        private TextView okButton;
        private TextView cancelButton;
        private ImageView boldButton;
        private ImageView italicButton;
        private ImageView boldItalicButton;
        private ImageView normalButton;
        /**
         * Set when a font is picked in the spinner; the style buttons reuse it, and until a font
         * is picked it is null.
         */
        private Typeface typeface;
        private ImageView alignLeftButton;
        private ImageView alignRightButton;
        private ImageView alignCenterButton;
        private ImageView colorButton;
        private Spinner fontSpinner;
        private RelativeLayout canvasLayout;

        /**
         * Opens a color wheel starting at white; only the OK button applies the chosen color, and
         * picking on the wheel alone changes nothing.
         */
        private void showColorPicker() {
            com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(BlendEditorActivity.this)
                    .setTitle("Choose color")
                    .initialColor(Color.WHITE)
                    .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int i) {

                        }
                    })
                    .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] integers) {
                            applyTextColor(selectedColor);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .build()
                    .show();

        }

        private void applyTextColor(int color) {
            this.textInput.setTextColor(color);
        }

        /**
         * Snapshots canvasLayout at its current size into a new ARGB bitmap. The layout must
         * already have a nonzero width and height, because Bitmap.createBitmap rejects zero sizes.
         */
        private Bitmap renderTextBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), this.canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvasLayout.draw(canvas);
            return bitmap;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.alignleft:
                    this.textInput.setGravity(Gravity.START);
                    break;
                case R.id.aright:
                    this.textInput.setGravity(Gravity.END);
                    break;
                case R.id.acenter:
                    this.textInput.setGravity(Gravity.CENTER);
                    break;
                case R.id.imgtextcolor:
                    showColorPicker();
                    break;

                // Empty text shows a toast and keeps the dialog open. Otherwise the cursor is
                // hidden before rendering so it is not drawn into the sticker bitmap.
                case R.id.llokbutton:

                    if (!this.textInput.getText().toString().equals("")) {
                        this.textInput.setCursorVisible(false);
                        addStickerBitmap(renderTextBitmap());
                        dismiss();
                        // Puts the activity's text button back to its unselected icon, since the
                        // dialog closes without going through onClick.
                        textButton.setImageResource(R.drawable.textsunelected);
                        return;
                    }

                    Toast.makeText(getApplicationContext(), "Please write text.", Toast.LENGTH_LONG).show();

                    break;

                case R.id.llcancelbutton:
                    dismiss();
                    textButton.setImageResource(R.drawable.textsunelected);
                    break;

                // Each style button re-applies the current font with its own style.
                case R.id.textstypebold:
                    this.textInput.setTypeface(typeface, Typeface.BOLD);
                    break;

                case R.id.textstypebolditalik:
                    this.textInput.setTypeface(typeface, Typeface.BOLD_ITALIC);
                    break;

                case R.id.textstypeitalik:
                    this.textInput.setTypeface(typeface, Typeface.ITALIC);
                    break;

                case R.id.textstypenormal:
                    this.textInput.setTypeface(typeface, Typeface.NORMAL);
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popupdialogtext);

            // Font file names from the "fontcategory" array, each loaded from the assets "fonts/"
            // folder.
            final List<String> list = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
            this.canvasLayout = (RelativeLayout) findViewById(R.id.imglayout);
            this.okButton = (TextView) findViewById(R.id.llokbutton);
            this.textInput = (EditText) findViewById(R.id.tatootext);
            this.colorButton = (ImageView) findViewById(R.id.imgtextcolor);
            this.cancelButton = (TextView) findViewById(R.id.llcancelbutton);
            this.boldButton = (ImageView) findViewById(R.id.textstypebold);
            this.italicButton = (ImageView) findViewById(R.id.textstypeitalik);
            this.boldItalicButton = (ImageView) findViewById(R.id.textstypebolditalik);
            this.normalButton = (ImageView) findViewById(R.id.textstypenormal);
            this.alignLeftButton = (ImageView) findViewById(R.id.alignleft);
            this.alignCenterButton = (ImageView) findViewById(R.id.acenter);
            this.alignRightButton = (ImageView) findViewById(R.id.aright);
            this.fontSpinner = (Spinner) findViewById(R.id.buttonchange);

            FontSpinnerAdapter spinnerAdapter = new FontSpinnerAdapter(getApplicationContext(), list);
            this.fontSpinner.setAdapter(spinnerAdapter);

            this.fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    // The spinner position indexes the same list the adapter shows, so the chosen
                    // row and the loaded font file match.
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/" + list.get(i));
                    textInput.setTypeface(typeface);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            this.alignRightButton.setOnClickListener(this);
            this.alignLeftButton.setOnClickListener(this);
            this.alignCenterButton.setOnClickListener(this);
            this.okButton.setOnClickListener(this);
            this.cancelButton.setOnClickListener(this);
            this.colorButton.setOnClickListener(this);
            this.boldButton.setOnClickListener(this);
            this.italicButton.setOnClickListener(this);
            this.boldItalicButton.setOnClickListener(this);
            this.normalButton.setOnClickListener(this);

            DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarbrightness);
            // Starts at 25; each change sets the text size to the bar's value in scaled pixels.
            discreteSeekBar.setProgress(25);
            discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    textInput.setTextSize(value);
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
        }

        /**
         * Lists font files, each row labeled and drawn in its own font; rows are reused through
         * the holder kept in the view tag.
         */
        private class FontSpinnerAdapter extends BaseAdapter {

            Context context;
            List<String> fontFiles = new ArrayList<>();

            private FontSpinnerAdapter(Context context, List<String> fontFiles){
                this.context = context;
                this.fontFiles = fontFiles;
            }

            @Override
            public int getCount() {
                return fontFiles.size();
            }

            @Override
            public Object getItem(int i) {
                return fontFiles.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup viewGroup) {
                View view;
                FontItemHolder fontItemHolder;

                if (convertView == null) {
                    fontItemHolder = new FontItemHolder();
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.spinneritem, viewGroup, false);
                    fontItemHolder.label = (TextView) view.findViewById(R.id.txttype);
                    view.setTag(fontItemHolder);
                } else {
                    view = convertView;
                    fontItemHolder = (FontItemHolder) convertView.getTag();
                }

                // The label drops the first character and the last four; for "afont.ttf" it shows
                // "font". A name must be at least five characters long, or substring throws.
                fontItemHolder.label.setText(fontFiles.get(i).substring(1, fontFiles.get(i).length() - 4));

                // A Typeface is created from assets each time a row is bound.
                Typeface tpFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFiles.get(i));

                fontItemHolder.label.setTypeface(tpFace);
                return view;
            }

            class FontItemHolder{
                TextView label;
            }
        }
    }

    public class EffectItem {
        int drawableRes;

        EffectItem(int drawableRes) {
            this.drawableRes = drawableRes;
        }
    }

    /**
     * A single-page pager for the chosen category, titled with the first entry of the shared
     * categories list.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        String category;
        ArrayList<String> categories = new ArrayList<>();

        private CategoryPagerAdapter(FragmentManager fragmentManager, ArrayList<String> categories, String category) {
            super(fragmentManager);
            this.categories = categories;
            this.category = category;
        }

        /**
         * Every page is a new EffectFragment that gets the category name as its "category"
         * argument.
         */
        public Fragment getItem(int i) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("category", this.category);

            EffectFragment effectFragment = new EffectFragment();
            effectFragment.setArguments(arguments);
            return effectFragment;
        }

        public CharSequence getPageTitle(int i) {
            return this.categories.get(i);
        }

        /**
         * Always one page, so getPageTitle is only asked for index 0.
         */
        public int getCount() {
            return 1;
        }

        public int getItemPosition(Object object) {
            // The pager treats every existing page as gone and recreates it on a data change.
            return POSITION_NONE;
        }
    }

    /**
     * Shows sticker category thumbnails from the asset path in AppStorage.assetCategoryPath,
     * center-cropped.
     */
    public class StickerAdapter extends android.support.v7.widget.RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<StickerItem> stickers;

        private StickerAdapter(ArrayList<StickerItem> arrayList) {
            this.stickers = arrayList;
        }

        public int getItemCount() {
            return this.stickers.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof StickerViewHolder) {
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                Glide.with(BlendEditorActivity.this)
                        .load(AppStorage.assetCategoryPath + this.stickers.get(position).getFileName())
                        .apply(new RequestOptions().centerCrop())
                        .into(stickerViewHolder.image);
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            return new StickerViewHolder(view);
        }

        private class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            private StickerViewHolder(View view) {
                super(view);
                this.image = (ImageView) view.findViewById(R.id.img_display);
                this.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared list is refilled with only this sticker's name before the
                        // pager is built, so the single page gets the right title.
                        BlendEditorActivity.this.categories.clear();
                        BlendEditorActivity.this.categories.add(stickers.get(getAdapterPosition()).getName());
                        BlendEditorActivity.this.toggleCategory(stickers.get(getAdapterPosition()).getName());
                    }
                });
            }
        }
    }

    /**
     * Writes captureBitmap to a PNG file off the main thread, then opens the result screen on the
     * main thread. The outcome is passed through the savedPath field rather than the return value,
     * since doInBackground always returns null.
     */
    private class SaveImageTask extends AsyncTask<Void, String, String> {

        String savedPath = "";

        private SaveImageTask() {
        }

        public String saveBitmapToFile(Void... voidArr) {
            // The folder is external storage plus AppStorage.appName, created on demand. The file
            // name is BlendChristmas, the current time in milliseconds, and ".png".
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + AppStorage.appName);
            folder.mkdirs();
            File imageFile = new File(folder, "BlendChristmas" + System.currentTimeMillis() + ".png");
            // savedPath is set before anything is written, and cleared when the write below fails.
            savedPath = imageFile.getAbsolutePath();
            // An earlier file with the same name is removed first, so the new image does not end
            // up mixed with old bytes.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            try {
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                    // PNG is lossless, so the quality value has no effect. A false return is
                    // turned into an exception so the catch clears savedPath.
                    if (!BlendEditorActivity.this.captureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        throw new IOException("Could not write " + imageFile);
                    }
                }
                // Asks the media scanner to index the new file so it shows up in gallery apps.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(savedPath)));
                BlendEditorActivity.this.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
                savedPath = null;
            }
            return null;
        }

        /**
         * Does nothing if the activity is finishing. Otherwise it turns off the drawing cache only
         * now, because the background write was still reading that cache bitmap. A null savedPath
         * means the write failed and shows a toast, and a path opens the result screen.
         */
        public void onImageSaved(String result) {

            if (BlendEditorActivity.this.isFinishing()) {
                return;
            }

            BlendEditorActivity.this.mainLayout.setDrawingCacheEnabled(false);
            BlendEditorActivity.this.dismissProgress();

            if (savedPath == null) {
                Toast.makeText(BlendEditorActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            savedImagePath = savedPath;
            BlendEditorActivity.this.openResultImage();

        }

        @Override
        protected String doInBackground(Void... voidArr) {
            return saveBitmapToFile(voidArr);
        }

        @Override
        protected void onPostExecute(String result) {
            onImageSaved(result);
        }

        /**
         * Runs on the main thread before the background write; if a progress dialog is already
         * held, this call keeps it and its message.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BlendEditorActivity.this.showProgress(BlendEditorActivity.this.getResources().getString(R.string.save_image_progress));
        }
    }
}
